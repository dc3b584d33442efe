/*
 * Drives NewLaucherActivity under Robolectric against the test server: a manual login from the
 * form, a rejected password, the automatic login of saved login types 0, 1 and 2, the offline
 * path, failed automatic logins, and the find-course link. Each login path ends either in
 * waitForHome or in a check of the login flag that UserPrefs keeps in the default shared
 * preferences. A flag of "0" goes with a successful login and "-1" with a failed one. The tests
 * write saved logins into the same store that the activity reads when it starts.
 */
package com.solrifen.zhitu.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.ui.FindCourseActivity;
import com.solrifen.zhitu.phone.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiUrls;
import unnamed.DiscoveryCoursePage;
import unnamed.UserPrefs;

/** The old login screen: manual login (sys.login) and the auto-login of each saved login type. */
@RunWith(RobolectricTestRunner.class)
public class NewLaucherActivityTest extends AppRunner {
    /**
     * The default shared preferences, where UserPrefs saves and reads the login, so the tests and
     * the activity share one store.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Fetched again in each test, because Robolectric gives each test a fresh application.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Passes only when the activity has queued exactly the HomeActivity start and has finished
     * itself. The intent is consumed, so a later check sees only what was started after it.
     */
    static void waitForHome(final Activity activity) throws Exception {
        // peek leaves the intent queued, so the getNextStartedActivity on the next line still
        // finds it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logsInWithTheAccountAndOpensHome() throws Exception {
        // setup runs create, start and resume, so the form's views exist and can be filled in
        // before the click.
        NewLaucherActivity activity = Robolectric.buildActivity(NewLaucherActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emial_edit)).setText("student");
        ((EditText) activity.findViewById(R.id.email_password_edit)).setText("secret");
        ((CheckBox) activity.findViewById(R.id.displaypw)).setChecked(true);
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) activity.findViewById(R.id.email_password_edit)).getInputType() & InputType.TYPE_MASK_CLASS);
        // The click sends the typed account and password to the server.
        activity.findViewById(R.id.stu_login_btn).performClick();

        waitForHome(activity);
        // The server answers "student" with user id 42. The manual form saves login type 0 and
        // flag "0".
        assertEquals(42, UserPrefs.getUserId(prefs));
        assertEquals(0, UserPrefs.getLoginType(prefs));
        assertEquals("0", UserPrefs.getLoginFlag(prefs));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        final NewLaucherActivity activity = Robolectric.buildActivity(NewLaucherActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emial_edit)).setText("student");
        ((EditText) activity.findViewById(R.id.email_password_edit)).setText("wrong");
        activity.findViewById(R.id.stu_login_btn).performClick();

        // The toast carries the server's own text. Afterwards no screen has been started and the
        // flag is "-1".
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("-1", UserPrefs.getLoginFlag(prefs));
    }

    @Test
    public void autoLoginSendsTheSavedTypesCommands() throws Exception {
        // type 1: the school's unified auth (auth.login at the school's address, then sys.auth)
        String schoolUrl = ApiUrls.baseUrl.replace("/api/", "/auth/1001");
        // Saved as type 1 with a school address built from ApiUrls.baseUrl by swapping "/api/" for
        // "/auth/1001": a base ending in /api/ ends in /auth/1001 instead.
        UserPrefs.saveLoginInfo(prefs, 1, "2024001", "secret", 42, "张三", "", 1, "0", "示例大学", schoolUrl, 0, "");
        waitForHome(Robolectric.buildActivity(NewLaucherActivity.class).setup().get());
        assertEquals(42, UserPrefs.getUserId(prefs));

        // type 2: the no-code school login (sys.login.no with the saved org id)
        UserPrefs.saveLoginInfo(prefs, 2, "T001", "secret", 0, "", "", 0, "0", "样例职业学院", "", 0, "2001");
        waitForHome(Robolectric.buildActivity(NewLaucherActivity.class).setup().get());
        // 43 differs from the 42 of the type-1 run, so the saved id must come from this login's
        // answer and not from the earlier one.
        assertEquals(43, UserPrefs.getUserId(prefs));
    }

    @Test
    public void autoLoginWithoutNetworkGoesStraightHome() {
        // A type 0 account, saved before the activity starts, so that setup finds it.
        UserPrefs.saveLoginInfo(prefs, 0, "student", "secret", 42, "张三", "", 1, "0", "", "", 0, "");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network cleared, the connectivity manager reports no connection.
        shadowOf(cm).clearAllNetworks();

        NewLaucherActivity activity = Robolectric.buildActivity(NewLaucherActivity.class).setup().get();
        // No waitFor is needed here, because the start to HomeActivity is already queued when
        // setup returns.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFailedAutoLoginForgetsTheSavedUser() throws Exception {
        // "changed" is not the password the server accepts ("secret"), so the automatic login is
        // rejected.
        UserPrefs.saveLoginInfo(prefs, 0, "student", "changed", 42, "张三", "", 1, "0", "", "", 0, "");
        final NewLaucherActivity activity = Robolectric.buildActivity(NewLaucherActivity.class).setup().get();

        waitFor(() -> "-1".equals(UserPrefs.getLoginFlag(prefs)));
        // A rejected automatic login stays on this screen instead of going home.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The school types too (unified auth, no-code), with the server's message.
        String schoolUrl = ApiUrls.baseUrl.replace("/api/", "/auth/1001");
        // Types 1 and 2 each get a fresh activity. Only the flag and the latest toast are checked,
        // so the activity itself is not kept.
        for (int type = 1; type <= 2; type++) {
            UserPrefs.saveLoginInfo(prefs, type, "2024001", "changed", 42, "张三", "", 1, "0", "示例大学", schoolUrl, 0, "1001");
            Robolectric.buildActivity(NewLaucherActivity.class).setup();
            waitFor(() -> "-1".equals(UserPrefs.getLoginFlag(prefs)));
            assertEquals("学号或密码错误", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void findCourseOpensTheDiscoveryPage() {
        NewLaucherActivity activity = Robolectric.buildActivity(NewLaucherActivity.class).setup().get();
        // textViewgyg is the find-course link, and tapping it queues FindCourseActivity.
        activity.findViewById(R.id.textViewgyg).performClick();
        Intent find = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindCourseActivity.class.getName(), find.getComponent().getClassName());

        // The page is built from the very intent the link started, so any extras reach it as they
        // would on a device.
        FindCourseActivity page = Robolectric.buildActivity(FindCourseActivity.class, find).setup().get();
        // Idling the main looper lets pending fragment work finish before the container is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof DiscoveryCoursePage);
    }
}
