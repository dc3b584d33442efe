/*
 * Drives the home screen end to end in Robolectric. login() walks the login activity through its
 * account page and returns the intent it starts. openHome() builds HomeActivity from that intent
 * and waits until both course tabs have rows. Each test then clicks views, pulls lists, drags
 * switches or sends a broadcast. Results are read from what the activity leaves behind: the queue
 * of started intents, the latest toast, the fragment in home_content and the values saved under
 * the "Setting" preferences. getNextStartedActivity removes each intent it returns, so each test
 * takes intents in the order its clicks start them.
 */
package com.solrifen.zhitu.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.news.activity.LoginActiviy;
import com.solrifen.zhitu.phone.widget.PullToRefreshView;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.DiscoveryCoursePage;
import unnamed.HomeFragment;
import unnamed.LoginManager;
import unnamed.LoginPage;
import unnamed.PrefUtil;
import unnamed.PreferenceUtils;
import unnamed.SettingFragment;
import unnamed.ZhituLoginPage;

/** The home screen after a MOOC-account login: menu, my courses, settings, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppRunner {
    /** Logs in as student on the login screen's account page; returns the intent it starts. */
    private Intent login() throws Exception {
        // setup() takes the activity through create, start and resume. The first login page must
        // be showing before rl_login_zhitu is clicked, and the account page must be showing before
        // its fields are filled.
        final LoginActiviy login = Robolectric.buildActivity(LoginActiviy.class).setup().get();
        waitForLoginPage(login, LoginPage.class);
        login.findViewById(R.id.rl_login_zhitu).performClick();
        View page = waitForLoginPage(login, ZhituLoginPage.class);
        ((EditText) page.findViewById(R.id.et_number)).setText("student");
        ((EditText) page.findViewById(R.id.et_password)).setText("secret");
        page.findViewById(R.id.tv_login_btn).performClick();
        // The login reply is handled asynchronously. peekNextStartedActivity checks without
        // removing, so the intent stays queued for getNextStartedActivity to take and return.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private HomeActivity openHome() throws Exception {
        Intent intent = login();
        // Home is built from the login's own intent, so it gets whatever extras the login put on
        // it.
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Tests read rows and counts from both tabs, so both adapters must be non-empty before
        // openHome returns. Waiting on only one could leave the other still loading.
        waitFor(() -> ((ListView) home.findViewById(R.id.my_course_listview)).getAdapter().getCount() > 0
                && ((ListView) home.findViewById(R.id.my_course_listview_upcoming)).getAdapter().getCount() > 0);
        return home;
    }

    private Fragment content(HomeActivity home) {
        // Menu clicks commit fragment transactions that run on the main looper. Idling it first
        // makes findFragmentById return the new fragment instead of the one shown before the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    private static View row(ListView list, int position) {
        // A ListView only creates child views when it is laid out, so it is measured and laid out
        // at a fixed 720 by 1280 px. position is a child index, which matches the adapter position
        // only while the list is scrolled to the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(position);
    }

    private static void pull(PullToRefreshView view, String trigger) throws Exception {
        // The refresh triggers are called by name through reflection instead of a touch gesture.
        // getDeclaredMethod finds private no-argument methods; if the method is renamed, it throws
        // NoSuchMethodException.
        Method m = PullToRefreshView.class.getDeclaredMethod(trigger);
        m.setAccessible(true);
        m.invoke(view);
    }

    /** Drags the view's thumb dx px to the right (left when negative) and lets go. */
    private static void drag(View view, float dx) {
        // All three events share one timestamp and y = 1. x goes from 50 to 50 + dx, so dx = -45
        // ends at x = 5. Idling for one second lets the work posted on release run before the
        // stored value is checked.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50 + dx, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50 + dx, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void myCoursesListTheJoinedCoursesPerTabAndOpenTheirPages() throws Exception {
        HomeActivity home = openHome();
        ListView conduct = home.findViewById(R.id.my_course_listview);
        ListView upcoming = home.findViewById(R.id.my_course_listview_upcoming);
        assertEquals(1, conduct.getAdapter().getCount());
        assertEquals(1, upcoming.getAdapter().getCount());
        // student joined 201 (running) and 202 (upcoming), nothing that has ended.
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_course_layout_end).getVisibility());

        View first = row(conduct, 0);
        assertEquals("2024春", ((TextView) first.findViewById(R.id.course_name)).getText().toString());
        // A running course opens CourseMainActivity with both the course id and the session id of
        // the joined offering.
        conduct.performItemClick(first, 0, 0);
        Intent main = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("101", main.getStringExtra("courseId"));
        assertEquals("201", main.getStringExtra("sessionId"));

        // An upcoming course opens the course info screen instead, with type "0".
        upcoming.performItemClick(row(upcoming, 0), 0, 0);
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("202", info.getStringExtra("sessionId"));
        assertEquals("0", info.getStringExtra("type"));
    }

    @Test
    public void pullToRefreshFetchesNothingNewAndPagingStopsAtTheTotal() throws Exception {
        HomeActivity home = openHome();
        PullToRefreshView conduct = home.findViewById(R.id.mycourse_pull_refresh_view);

        // Resetting here makes the toasts checked below come from this refresh, not from the
        // login.
        ShadowToast.reset();
        pull(conduct, "triggerHeaderRefresh");
        // idleFor advances the main looper clock, so work posted with a delay of up to 600 ms runs
        // before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("没有最新的课程", ShadowToast.getTextOfLatestToast());

        pull(conduct, "triggerFooterRefresh");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("无更多课程~", ShadowToast.getTextOfLatestToast());
        // With the total already loaded, paging adds no rows, and the count stays at 1.
        assertEquals(1, ((ListView) home.findViewById(R.id.my_course_listview)).getAdapter().getCount());
    }

    @Test
    public void leftMenuShowsTheUserAndSwitchesTheContent() throws Exception {
        HomeActivity home = openHome();
        assertEquals("张三", ((TextView) home.findViewById(R.id.menu_head_name)).getText().toString());
        assertTrue(content(home) instanceof HomeFragment);

        home.findViewById(R.id.menu_setting).performClick();
        assertTrue(content(home) instanceof SettingFragment);
        // Each menu row replaces the fragment in home_content and sets the title; titleView is
        // read directly as a field.
        assertEquals("应用设置", home.titleView.getText().toString());

        home.findViewById(R.id.menu_morecourse).performClick();
        assertTrue(content(home) instanceof DiscoveryCoursePage);
        assertEquals("发现课程", home.titleView.getText().toString());

        home.findViewById(R.id.menu_mycourse).performClick();
        assertTrue(content(home) instanceof HomeFragment);
        assertEquals("我的课程", home.titleView.getText().toString());

        // The empty "ended" tab offers discovery, which goes through the menu row.
        home.findViewById(R.id.goto_discovery_1).performClick();
        assertTrue(content(home) instanceof DiscoveryCoursePage);
    }

    @Test
    public void settingsRowsStoreSwitchesOpenAboutAndLogOut() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.menu_setting).performClick();
        // Called only for its looper idle, so the settings fragment's views exist before they are
        // looked up.
        content(home);

        home.findViewById(R.id.nextswitchbtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The switch stores "1" under app.nextTag in the "Setting" preferences and sets
        // app.autoPlayNext. Reading with the default "0" means a missing key counts as off.
        assertEquals("1", PreferenceUtils.getString(home, "Setting", home.app.nextTag, "0"));
        assertTrue(home.app.autoPlayNext);
        // The Wi-Fi switch follows a drag: dragged the wrong way it stays off, to the right it turns on.
        View wifi = home.findViewById(R.id.wifiswitchbtn);
        // Drag distances are given in dp and converted to px: at density 1.5, -30 dp is -45 px and
        // 64 dp is 96 px.
        float dp = wifi.getResources().getDisplayMetrics().density;
        drag(wifi, -30 * dp);
        assertEquals("0", PreferenceUtils.getString(home, "Setting", home.app.wifiTag, "0"));
        drag(wifi, 64 * dp);
        assertEquals("1", PreferenceUtils.getString(home, "Setting", home.app.wifiTag, "0"));

        home.findViewById(R.id.about_layout).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.out_layout).performClick();
        // Logging out asks for confirmation first. Clicking the positive button of the latest
        // dialog confirms, and idling runs the work that click posts.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActiviy.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The next start shows the login page instead of logging in again.
        assertNull(LoginManager.getInstance().getLoginUser());
        // A fresh login activity, given one second on the looper, must start no activity.
        LoginActiviy again = Robolectric.buildActivity(LoginActiviy.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void sessionTimeOutBroadcastGoesBackToLogin() throws Exception {
        HomeActivity home = openHome();
        // The action string must match the one HomeActivity listens for. Idling delivers the
        // broadcast on the main looper.
        home.sendBroadcast(new Intent("com.solrifen.zhitu.phone.Session_Time_Out_Action"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActiviy.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void expiredSessionReplyGoesBackToLogin() throws Exception {
        Intent intent = login();
        // The stored cookie is emptied after login but before home is built, so home's first
        // requests go out without a session.
        PrefUtil.putString("cookie", "");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitFor(() -> home.isFinishing());

        assertTrue(home.isFinishing());
        // The intent is taken only after home is finishing, and it must exist: home starts the
        // login activity as it leaves.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActiviy.class.getName(), next.getComponent().getClassName());
    }
}
