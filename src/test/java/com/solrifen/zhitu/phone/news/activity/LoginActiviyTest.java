/*
 * Exercises LoginActiviy from an Intent with no extras: the school-account LoginPage with its
 * school picker, empty-field and failure messages, the retry of a school list that failed to load,
 * the ZhituLoginPage platform account and the switching between the two pages, and the shared
 * message container. The helpers work on the current activity held in a field. start builds it and
 * waits for LoginPage. pickSchool runs SelectSchoolActivity and hands its result back. login fills
 * in a page and taps its button. waitForStarted consumes started intents until the wanted screen
 * appears. The server and waitFor, texts and waitForLoginPage are inherited from AppRunner.
 */
package com.solrifen.zhitu.phone.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.module.basis.ui.message.MessageManager;
import com.module.basis.ui.message.MessageParams;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;
import com.solrifen.zhitu.phone.ui.HomeActivity;
import com.solrifen.zhitu.phone.ui.SelectSchoolActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LoginManager;
import unnamed.LoginPage;
import unnamed.ZhituLoginPage;
import unnamed.PrefsUtil;
import unnamed.UserPrefs;

/** Login, started as the splash starts it: school account (page 1) and platform account (page 2). */
@RunWith(RobolectricTestRunner.class)
public class LoginActiviyTest extends AppRunner {
    /**
     * The screen under test. Each call to start replaces it, and every helper acts on the latest
     * one.
     */
    private LoginActiviy activity;

    private LoginActiviy start() throws Exception {
        // The Intent has no extras, so the screen chooses its page only from the saved login
        // state.
        activity = Robolectric.buildActivity(LoginActiviy.class, new Intent()).setup().get();
        waitForLoginPage(activity, LoginPage.class);
        return activity;
    }

    /** The shown view of the login page of that class (LoginPage or ZhituLoginPage). */
    private View page(Class<?> pageClass) {
        // Returns the view of the first fragment of that class, or null if none has been added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (pageClass.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    private void login(Class<?> pageClass, String number, String password) throws Exception {
        // Both pages use the same field and button ids, so the lookups are made inside the wanted
        // page's view rather than the whole activity.
        View page = waitForLoginPage(activity, pageClass);
        ((EditText) page.findViewById(R.id.et_number)).setText(number);
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        page.findViewById(R.id.tv_login_btn).performClick();
    }

    /**
     * The last intent that waitForStarted took, whichever screen it was for.
     */
    private Intent nextStarted;

    private void waitForStarted(Class<?> screen) throws Exception {
        waitFor(() -> {
            // get consumes each intent, so starts to other screens are dropped while the test
            // waits for the wanted one.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                nextStarted = next;
            }
            return next != null && next.getComponent().getClassName().equals(screen.getName());
        });
    }

    private void waitForMessage(String text) throws Exception {
        // The message is looked for among the texts shown in the activity's views.
        waitFor(() -> texts(activity).contains(text));
    }

    private void pickSchool(String orgId) throws Exception {
        // The school list loads in the background; until then the picker does not open.
        waitFor(() -> {
            // The picker is started for a result. Each try taps again until a start to
            // SelectSchoolActivity is queued among the for-result starts.
            activity.findViewById(R.id.rl_select_school_btn).performClick();
            Intent next = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(activity).peekNextStartedActivityForResult().intent;
            return next != null && next.getComponent().getClassName().equals(SelectSchoolActivity.class.getName());
        });
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The same start is also queued among the plain started activities. Taking it here keeps a
        // later waitForStarted from meeting the picker.
        shadowOf(activity).getNextStartedActivity();
        SelectSchoolActivity select = Robolectric.buildActivity(SelectSchoolActivity.class, picker).setup().get();
        android.widget.ListView list = (android.widget.ListView) select.findViewById(R.id.country_lvcountry);
        // The row is chosen by its SchoolItem id rather than by its position, so the order the
        // server sends the list in does not matter.
        for (int i = 0; i < list.getCount(); i++) {
            if (orgId.equals(((unnamed.SchoolItem) list.getAdapter().getItem(i)).getId())) {
                list.performItemClick(null, i, i);
            }
        }
        // Hands the picker's result code and intent back to the login screen, as if the picker had
        // finished.
        shadowOf(activity).receiveResult(picker, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void schoolLoginSavesTheUserOpensHomeAndLogsInByItselfNextStart() throws Exception {
        start();
        // Picked again and again, each school keeps its own id.
        pickSchool("1001");
        // Picking 1001, then 1002, then 1001 again checks that each choice brings its own id and
        // that the last pick wins.
        pickSchool("1002");
        pickSchool("1001");
        assertEquals("学号/教职工号", ((EditText) activity.findViewById(R.id.et_number)).getHint().toString());

        login(LoginPage.class, "2024001", "secret");

        waitForStarted(HomeActivity.class);
        assertTrue(activity.isFinishing());
        LoginUserInfo user = LoginManager.getInstance().getLoginUser();
        assertEquals(42, user.userId);
        // A school-account login saves login type 0, while the platform login below saves type 1.
        assertEquals(0, user.loginType);
        assertEquals(42, UserPrefs.getUserId(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())));
        // The saved school holds its id as a quoted string, so "1001" shows that the last pick was
        // kept.
        assertTrue(PrefsUtil.getValue("login_school", String.class, "").contains("\"1001\""));

        // Next start: the saved user and school log in without a tap.
        start();
        waitForStarted(HomeActivity.class);
    }

    @Test
    public void schoolLoginShowsEmptyFieldAndFailureMessages() throws Exception {
        start();
        pickSchool("1001");

        // The account is filled in and the password is empty, so the check fails before any
        // request is sent.
        login(LoginPage.class, "2024001", "");
        waitForMessage("请输入帐号或密码");

        login(LoginPage.class, "2024001", "wrong");
        waitForMessage("登录认证失败！");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed login leaves no user in LoginManager.
        assertNull(LoginManager.getInstance().getLoginUser());
    }

    @Test
    public void aFailedSchoolListLoadIsRetriedFromThePickerButton() throws Exception {
        // With the server stopped before start, the background load of the school list fails.
        server.stop();
        start();
        // Each tap of the picker button without a list shows the empty-list message. The test name
        // says the load is retried from that button.
        waitFor(() -> {
            activity.findViewById(R.id.rl_select_school_btn).performClick();
            return texts(activity).contains("获取单位列表为空，请稍后再试！");
        });
        // The field is given a fresh server, so pickSchool's taps can now load the list.
        server = AppRunner.startServer();

        pickSchool("1002");
        assertEquals("学号/教职工号", ((EditText) activity.findViewById(R.id.et_number)).getHint().toString());
    }

    @Test
    public void platformLoginOnPageTwoAndSwitchingBack() throws Exception {
        start();
        // This link shows page 2 and hides LoginPage with GONE.
        activity.findViewById(R.id.rl_login_zhitu).performClick();
        waitForLoginPage(activity, ZhituLoginPage.class);
        assertTrue(texts(activity).contains("慕课账号登录"));
        assertEquals(View.GONE, page(LoginPage.class).getVisibility());

        // The title bar's right button goes back to page 1, and page 1's link comes back to page 2.
        page(ZhituLoginPage.class).findViewById(R.id.tv_title_bar_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page(LoginPage.class).getVisibility());
        assertEquals(View.GONE, page(ZhituLoginPage.class).getVisibility());
        activity.findViewById(R.id.rl_login_zhitu).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // An empty account on page 2 gives the email-or-username message.
        login(ZhituLoginPage.class, "", "secret");
        waitForMessage("请输入邮箱地址或用户名");

        login(ZhituLoginPage.class, "student", "secret");
        waitForStarted(HomeActivity.class);
        // A platform-account login saves login type 1.
        assertEquals(1, LoginManager.getInstance().getLoginUser().loginType);
        assertEquals(42, LoginManager.getInstance().getLoginUser().userId);
    }

    private void tapMessage() {
        View container = activity.findViewById(R.id.rl_system_msg_container);
        // The down and up events share one timestamp at point (10, 10), which is read as a tap on
        // the container.
        long t = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login's messages share one container; each keeps none of the timer, touch or tap handling of the one before. */
    @Test
    public void aMessageKeepsNothingOfTheOneBefore() throws Exception {
        start();
        MessageManager.showSingleMessage("请输入密码", MessageManager.SingleMessageType.WARNING);
        MessageManager.showProgress("登录认证中...", false);
        // Two seconds pass and the progress text is still shown, so no timer left by the warning
        // removed it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(texts(activity).contains("登录认证中..."));

        final boolean[] cancelled = {false};
        // The callback only records whether it ran, so the test can check that a later tap does
        // not reach it.
        MessageManager.showMessage(0, MessageParams.PROGRESS, "", "登录认证中...", false, null, "", false,
                () -> cancelled[0] = true, "", false, 0, 0);
        MessageManager.dismiss();
        MessageManager.showSingleMessage("登录认证失败！", MessageManager.SingleMessageType.ERROR);
        // This tap lands on the error message that replaced the progress. The earlier callback
        // must not run, and the error must stay.
        tapMessage();
        assertFalse(cancelled[0]);
        assertTrue(texts(activity).contains("登录认证失败！"));

        MessageManager.showProgress("登录认证中...", true);
        MessageManager.showProgress("登录认证中...", false);
        // After two progress messages in a row, a tap leaves no progress text shown.
        tapMessage();
        assertFalse(texts(activity).contains("登录认证中..."));
    }
}
