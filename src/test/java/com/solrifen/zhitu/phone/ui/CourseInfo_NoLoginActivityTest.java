/*
 * Opens the guest version of the course detail from the Intent that course(...) builds, and waits
 * for its language text before any check. The trailer button hands a video address to
 * VideoPlayActivity, and a closed signup makes the enroll button unclickable. On the logged-in
 * detail screen, a guest's join goes through an alert dialog to the login screen, which also
 * finishes the detail screen.
 */
package com.solrifen.zhitu.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 6: course detail for a guest, and its trailer button. A guest reaches course details from
 * the discovery page (FindCourseActivity), which opens CourseInfoActivity; its join asks to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseInfo_NoLoginActivityTest extends AppRunner {
    /**
     * Passes an empty last argument to course(...). It waits for the language text so that every
     * later check sees the loaded detail.
     */
    private CourseInfo_NoLoginActivity open(String courseId, String sessionId) throws Exception {
        CourseInfo_NoLoginActivity activity = Robolectric.buildActivity(CourseInfo_NoLoginActivity.class,
                course(CourseInfo_NoLoginActivity.class, courseId, sessionId, "")).setup().get();
        waitFor(() -> texts(activity).contains("中文"));
        return activity;
    }

    @Test
    public void guestSeesDetailAndOpensTrailer() throws Exception {
        CourseInfo_NoLoginActivity activity = open("101", "201");
        assertTrue(texts(activity).contains("高等数学"));
        assertTrue(texts(activity).contains("3小时/周 (16周)"));
        assertEquals("加入课程", ((Button) activity.findViewById(R.id.button1)).getText().toString());

        // The uid extra holds the trailer's address. Only its ending is checked, so the server's
        // host and port do not matter.
        activity.findViewById(R.id.video_pause_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("uid").endsWith("/files/v/trailer201.mp4"));
    }

    @Test
    public void signupOverDisablesEnroll() throws Exception {
        CourseInfo_NoLoginActivity activity = open("103", "203");
        Button enroll = (Button) activity.findViewById(R.id.button1);
        assertEquals("报名已结束", enroll.getText().toString());
        // The button is made unclickable as well as relabelled, so a tap on it does nothing.
        assertFalse(enroll.isClickable());
    }

    @Test
    public void guestJoiningOnTheDetailPageIsSentToLogin() throws Exception {
        // setUp does not log in here, so openDetail shows the logged-in detail screen to a guest.
        CourseInfoActivity activity = openDetail("102", "202");
        activity.findViewById(R.id.button1).performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还未登录，请到登录界面登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the dialog click takes effect before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(com.solrifen.zhitu.phone.news.activity.LoginActiviy.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
