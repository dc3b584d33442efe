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

import mooc.server.MoocServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 6: course detail for a guest, and its trailer button. A guest reaches course details from
 * the discovery page (FindCourseActivity), which opens CourseInfoActivity; its join asks to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseInfo_NoLoginActivityTest {
    private MoocServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CourseInfo_NoLoginActivity open(String courseId, String sessionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseInfo_NoLoginActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("courseName", "");
        intent.putExtra("coverUrl", "");
        intent.putExtra("videoUrl", "");
        CourseInfo_NoLoginActivity activity = Robolectric.buildActivity(CourseInfo_NoLoginActivity.class, intent).setup().get();
        long deadline = System.currentTimeMillis() + 10000;
        while (!AppRunner.texts(activity).contains("中文") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void guestSeesDetailAndOpensTrailer() {
        CourseInfo_NoLoginActivity activity = open("c1", "s1");
        assertTrue(AppRunner.texts(activity).contains("高等数学"));
        assertTrue(AppRunner.texts(activity).contains("3小时/周 (16周)"));
        assertEquals("加入课程", ((Button) activity.findViewById(R.id.button1)).getText().toString());

        activity.findViewById(R.id.video_pause_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("uid").endsWith("/files/v/trailers1.mp4"));
    }

    @Test
    public void signupOverDisablesEnroll() {
        CourseInfo_NoLoginActivity activity = open("c3", "s3");
        Button enroll = (Button) activity.findViewById(R.id.button1);
        assertEquals("报名已结束", enroll.getText().toString());
        assertFalse(enroll.isClickable());
    }

    @Test
    public void guestJoiningOnTheDetailPageIsSentToLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseInfoActivity.class);
        intent.putExtra("courseId", "c2");
        intent.putExtra("sessionId", "s2");
        intent.putExtra("courseName", "大学物理");
        intent.putExtra("coverUrl", "");
        intent.putExtra("videoUrl", "");
        intent.putExtra("type", "1");
        CourseInfoActivity activity = Robolectric.buildActivity(CourseInfoActivity.class, intent).setup().get();
        long deadline = System.currentTimeMillis() + 10000;
        while (activity.findViewById(R.id.buttomlayout).getVisibility() != android.view.View.VISIBLE
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.button1).performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还未登录，请到登录界面登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(com.solrifen.zhitu.phone.news.activity.LoginActiviy.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
