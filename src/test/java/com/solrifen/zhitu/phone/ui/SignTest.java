package com.solrifen.zhitu.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;

import mooc.server.MoocServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CookieHelper;
import unnamed.MoocApi;
import unnamed.PrefUtil;
import unnamed.SignUtils;

/** Check-in: Sign posts to the URL it is given with the session cookie and shows the reply. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
    private MoocServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Sign checkIn(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Sign.class)
                .putExtra("postUrl", server.url() + "/sign/" + id);
        Sign sign = Robolectric.buildActivity(Sign.class, intent).setup().get();
        TextView message = sign.findViewById(R.id.textView3);
        long deadline = SystemClock.uptimeMillis() + 10000;
        while (message.getText().length() == 0 && SystemClock.uptimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return sign;
    }

    private int shownImage(Sign sign) {
        ImageView image = sign.findViewById(R.id.imageView1);
        return shadowOf(image.getBackground()).getCreatedFromResId();
    }

    @Test
    public void loggedInCheckInShowsSuccess() throws Exception {
        assertTrue(new MoocApi().login("student", SignUtils.encodePassword("secret")) != null);

        Sign sign = checkIn("k1");

        assertEquals("签到成功", ((TextView) sign.findViewById(R.id.textView3)).getText().toString());
        assertEquals("高等数学 第3周签到", ((TextView) sign.findViewById(R.id.textView1)).getText().toString());
        assertEquals(R.drawable.biggo, shownImage(sign));
    }

    @Test
    public void checkInWithoutSessionOrUnknownShowsFailure() throws Exception {
        PrefUtil.putString("cookie", "");
        Sign sign = checkIn("k1");
        assertEquals("请重新登录", ((TextView) sign.findViewById(R.id.textView3)).getText().toString());
        assertEquals(R.drawable.failure, shownImage(sign));

        assertTrue(new MoocApi().login("student", SignUtils.encodePassword("secret")) != null);
        sign = checkIn("nope");
        assertEquals("签到不存在", ((TextView) sign.findViewById(R.id.textView3)).getText().toString());
        assertEquals(R.drawable.failure, shownImage(sign));
    }
}
