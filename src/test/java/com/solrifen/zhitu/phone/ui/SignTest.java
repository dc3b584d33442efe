/*
 * Tests the check-in screen. checkIn builds Sign with a postUrl on the test server for the given
 * id and waits until the message view has text. shownImage reports which drawable resource the
 * image background was created from. The cases are a logged-in check-in, one without a session
 * cookie, and one for an unknown id.
 */
package com.solrifen.zhitu.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PrefUtil;

/** Check-in: Sign posts to the URL it is given with the session cookie and shows the reply. */
@RunWith(RobolectricTestRunner.class)
public class SignTest extends AppRunner {
    private Sign checkIn(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Sign.class)
                .putExtra("postUrl", server.url() + "/sign/" + id);
        Sign sign = Robolectric.buildActivity(Sign.class, intent).setup().get();
        TextView message = sign.findViewById(R.id.textView3);
        // The reply arrives asynchronously; an empty message means it has not been shown yet.
        waitFor(() -> message.getText().length() > 0);
        return sign;
    }

    private int shownImage(Sign sign) {
        ImageView image = sign.findViewById(R.id.imageView1);
        // getCreatedFromResId identifies the image shown without comparing bitmaps.
        return shadowOf(image.getBackground()).getCreatedFromResId();
    }

    @Test
    public void loggedInCheckInShowsSuccess() throws Exception {
        logIn("student");
        Sign sign = checkIn("k1");

        assertEquals("签到成功", ((TextView) sign.findViewById(R.id.textView3)).getText().toString());
        assertEquals("高等数学 第3周签到", ((TextView) sign.findViewById(R.id.textView1)).getText().toString());
        assertEquals(R.drawable.biggo, shownImage(sign));
    }

    @Test
    public void checkInWithoutSessionOrUnknownShowsFailure() throws Exception {
        // With an empty cookie the post carries no session, so the reply asks the user to log in
        // again.
        PrefUtil.putString("cookie", "");
        Sign sign = checkIn("k1");
        assertEquals("请重新登录", ((TextView) sign.findViewById(R.id.textView3)).getText().toString());
        assertEquals(R.drawable.failure, shownImage(sign));

        logIn("student");
        // After logging in again, an id the server does not know also shows the failure image.
        sign = checkIn("nope");
        assertEquals("签到不存在", ((TextView) sign.findViewById(R.id.textView3)).getText().toString());
        assertEquals(R.drawable.failure, shownImage(sign));
    }
}
