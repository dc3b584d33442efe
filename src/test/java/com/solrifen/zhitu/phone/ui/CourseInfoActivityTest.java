/*
 * Opens the course detail screen for a logged-in teacher and drives its join button through the
 * server's replies. Course 102 accepts the join and 103 refuses it; 101 is used only to check the
 * order of its attribute rows. Each test reaches the screen through openDetail with a course id
 * and a session id, then reads its texts, toasts and list rows.
 */
package com.solrifen.zhitu.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: course detail for a logged-in user, joining, entering the course. */
@RunWith(RobolectricTestRunner.class)
public class CourseInfoActivityTest extends AppRunner {
    @Before
    public void setUp() throws Exception {
        // Every test here runs logged in; the guest behaviour is covered in
        // CourseInfo_NoLoginActivityTest.
        logIn("teacher");
    }

    @Test
    public void joinThenEnter() throws Exception {
        final CourseInfoActivity activity = openDetail("102", "202");
        final Button join = (Button) activity.findViewById(R.id.button1);
        assertEquals("加入课程", join.getText().toString());
        // The weekly hours and the week count are checked as one formatted string among the
        // screen's texts.
        org.junit.Assert.assertTrue(texts(activity).contains("4小时/周 (18周)"));

        join.performClick();
        // The join reply arrives later, so the test waits for the label to change before reading
        // the toast.
        waitFor(() -> "进入学习".equals(join.getText().toString()));
        assertEquals("选课成功,可以进入学习", ShadowToast.getTextOfLatestToast());

        // The second click on the same button now enters the course. The extra is the session id,
        // 202, not the course id.
        join.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("sessionId"));
    }

    @Test
    public void joinRefusedKeepsButton() throws Exception {
        CourseInfoActivity activity = openDetail("103", "203");
        final Button join = (Button) activity.findViewById(R.id.button1);
        join.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A refused join shows the server's reason as a toast and leaves the button label
        // unchanged.
        assertEquals("报名已结束，不能选课", ShadowToast.getTextOfLatestToast());
        assertEquals("加入课程", join.getText().toString());
    }

    @Test
    public void attributeTitlesFollowTheirKeys() throws Exception {
        CourseInfoActivity activity = openDetail("101", "201");
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.listView1);
        // Position 0 is the header; the attribute with key "03" is the third row after it.
        android.view.View row = list.getAdapter().getView(3, null, list);
        assertEquals("学习目标", ((android.widget.TextView) row.findViewById(R.id.textView1)).getText().toString());
    }
}
