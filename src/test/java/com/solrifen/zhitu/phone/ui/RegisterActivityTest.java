/*
 * Tests registration against the test MoocServer. setUp builds RegisterActivity and waits until
 * the captcha image loads. requestSmsCode types a captcha and PHONE and asks for the SMS code. The
 * server's lastCaptchaText and smsCode(PHONE) give the test the answers a user would read. A
 * successful registration is confirmed by logging in with the same phone through MoocApi.
 */
package com.solrifen.zhitu.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;

import mooc.server.MoocServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.MoocApi;
import unnamed.SignUtils;

/** Registration as the login page opens it: captcha image, SMS code, register. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppRunner {
    private static final String PHONE = "13900001111";
    private RegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The captcha drawable is set only once its request returns, so each test starts after it
        // is shown.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable() != null);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void requestSmsCode(String captcha) {
        type(R.id.editText1, captcha);
        type(R.id.emial_edit, PHONE);
        activity.findViewById(R.id.message_btn).performClick();
    }

    @Test
    public void registeredPhoneCanThenLogIn() throws Exception {
        requestSmsCode(MoocServer.lastCaptchaText());
        // smsCode(PHONE) stays null until the server has accepted the captcha and sent a code.
        waitFor(() -> MoocServer.smsCode(PHONE) != null);

        type(R.id.editText2, MoocServer.smsCode(PHONE));
        type(R.id.email_password_edit, "pw123456");
        ((CheckBox) activity.findViewById(R.id.displaypw)).setChecked(true);
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) activity.findViewById(R.id.email_password_edit)).getInputType() & InputType.TYPE_MASK_CLASS);
        activity.findViewById(R.id.stu_login_btn).performClick();

        waitForToast("注册成功...");
        assertTrue(activity.isFinishing());
        // The password is encoded with SignUtils the same way the login sends it. A non-null login
        // result means the account now exists on the server.
        assertNotNull(new MoocApi().login(PHONE, SignUtils.encodePassword("pw123456")));
    }

    @Test
    public void aFailedCaptchaRequestClosesTheLoadingDialog() throws Exception {
        // Stopping the server makes the captcha request of a second screen fail. The latest dialog
        // is that screen's loading dialog, which must still close.
        server.stop();
        Robolectric.buildActivity(RegisterActivity.class).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachErrorReplyIsShown() throws Exception {
        activity.findViewById(R.id.message_btn).performClick();
        // With no captcha typed, the screen shows a toast right away without sending a request.
        assertEquals("请输入图片验证码", ShadowToast.getTextOfLatestToast());

        requestSmsCode("wrong");
        waitForToast("图片验证码错误");
        // A rejected captcha means no SMS code is stored for the phone.
        assertNull(MoocServer.smsCode(PHONE));

        type(R.id.editText2, "000000");
        type(R.id.email_password_edit, "pw123456");
        activity.findViewById(R.id.stu_login_btn).performClick();
        waitForToast("短信验证码错误");
        // A wrong SMS code keeps the screen open.
        assertTrue(!activity.isFinishing());
    }
}
