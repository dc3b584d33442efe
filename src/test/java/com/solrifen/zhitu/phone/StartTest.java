/*
 * Follows the app from its launcher to the login screen and checks the rules along that path: the
 * manifest's application and launcher activity, the splash and its delay, the school list that the
 * login page loads, the page shown to a saved platform user, the flag set by the network receiver,
 * the release of a destroyed screen, and session clearing compared with logout. The tests share
 * state only through the Robolectric application, its preferences, the LoginManager singleton and
 * the static AppFlags fields. logIn, texts, waitFor and waitForLoginPage are inherited from
 * AppRunner.
 */
package com.solrifen.zhitu.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;

import com.module.basis.util.net.NetworkConnectChangedReceiver;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.news.activity.LoginActiviy;
import com.solrifen.zhitu.phone.news.bean.School;
import com.solrifen.zhitu.phone.ui.FeedbackActivity;
import com.solrifen.zhitu.phone.ui.HomeActivity;
import com.solrifen.zhitu.phone.ui.SelectSchoolActivity;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.AppFlags;
import unnamed.LoginManager;
import unnamed.LoginPage;
import unnamed.PrefsUtil;
import unnamed.ZhituLoginPage;

/** The app starts from its launcher to the login screen; the rules of that path. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRunner {
    @Test
    public void launcherOpensLoginPageWithTheServedSchools() throws Exception {
        // The application class comes from the manifest, so this shows that ZhituApplication is
        // the one declared there.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ZhituApplication);
        // The package manager builds this intent from the manifest's launcher entry, which is the
        // same way a phone's home screen starts the app.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // The logo's animation is already set by the time setup has finished.
        assertNotNull(((ImageView) splash.findViewById(R.id.imageView1)).getAnimation());
        // backgroundLayout is read directly from the activity, and its background must be set
        // during setup.
        assertNotNull(splash.backgroundLayout.getBackground());
        // The splash stays for its delay before handing on.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Nothing has started at time zero, and LoginActiviy has started after 1100 ms of looper
        // time. So the delay is above zero and at most 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActiviy.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, which takes it off the back stack.
        assertTrue(splash.isFinishing());

        final LoginActiviy login = Robolectric.buildActivity(LoginActiviy.class, next).setup().get();
        waitForLoginPage(login, LoginPage.class);
        List<String> texts = texts(login);
        // The list is used as the failure message, so a failing run prints every text that was
        // found.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("用户登录", "邮箱/用户名/手机号", "密码", "登录", "慕课账号登录", "注册")));

        // The page loads the school list in the background; the picker gets what the server served.
        final List<String> names = new ArrayList<>();
        // Each try taps the picker button. Before the list has loaded, no intent is started, or
        // the intent has no "schoolList" extra, and the try returns false. getNextStartedActivity
        // consumes each intent, so a try never sees the intent of the one before it.
        waitFor(() -> {
            login.findViewById(R.id.rl_select_school_btn).performClick();
            Intent picker = shadowOf(login).getNextStartedActivity();
            if (picker == null || picker.getSerializableExtra("schoolList") == null) {
                return false;
            }
            assertEquals(SelectSchoolActivity.class.getName(), picker.getComponent().getClassName());
            names.clear();
            for (Object school : (List<?>) picker.getSerializableExtra("schoolList")) {
                names.add(((School) school).orgName);
            }
            return true;
        });
        // Order counts here: the names must arrive in the order the server served them.
        assertEquals(Arrays.asList("示例大学", "测试学院"), names);
    }

    @Test
    public void savedMoocUserGetsTheAccountPage() throws Exception {
        // With a platform user saved, the login screen opens on ZhituLoginPage instead of
        // LoginPage.
        logIn("student");
        LoginActiviy login = Robolectric.buildActivity(LoginActiviy.class).setup().get();
        waitForLoginPage(login, ZhituLoginPage.class);
        ZhituLoginPage page = null;
        // If several fragments are ZhituLoginPage, the loop keeps the last one it meets.
        for (Object fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ZhituLoginPage) {
                page = (ZhituLoginPage) fragment;
            }
        }
        assertNotNull(page);
        assertTrue(page.isVisible());
        assertTrue(texts(login).contains("慕课账号登录"));
        // The saved account logs in again by itself and goes home.
        waitFor(() -> {
            // peek is used so the intent stays queued. The wait ends only when a start to
            // HomeActivity is found.
            Intent home = shadowOf(login).peekNextStartedActivity();
            return home != null && HomeActivity.class.getName().equals(home.getComponent().getClassName());
        });
    }

    @Test
    public void networkBroadcastsSetTheFlagTheListsRead() {
        // The receiver is called directly instead of being registered, so each onReceive runs at
        // once on this thread.
        NetworkConnectChangedReceiver receiver = new NetworkConnectChangedReceiver();
        Application app = RuntimeEnvironment.getApplication();
        // Wi-Fi goes off, and no other network is connected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Wi-Fi is disabled and no other network is active, so the receiver clears
        // networkConnected.
        receiver.onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertFalse(AppFlags.networkConnected);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // The connectivity broadcast carries a connected mobile NetworkInfo. The receiver sets the
        // flag from it and records TYPE_MOBILE as the network type.
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, mobile));
        assertTrue(AppFlags.networkConnected);
        assertEquals(ConnectivityManager.TYPE_MOBILE, AppFlags.networkType);
        // A state in between leaves the flag as it was.
        receiver.onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
        assertTrue(AppFlags.networkConnected);
    }

    @Test
    public void aClosedScreenIsNotKeptByTheApplication() {
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        // A weak reference does not keep the activity alive, so it is cleared once nothing else
        // holds the activity.
        WeakReference<Activity> closed = new WeakReference<>(screen.get());
        screen.pause().stop().destroy();
        // The controller holds the activity, so the local reference must be dropped before the
        // collector can free it.
        screen = null;
        // System.gc is only a request, so it is repeated up to 20 times, and the loop stops as
        // soon as the reference is cleared.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
        }
        // If the reference is still set, something that outlives the screen, such as the
        // application, still holds the destroyed activity.
        assertNull(closed.get());
    }

    @Test
    public void clearSessionKeepsTheUserIdAndLogoutForgetsTheUser() throws Exception {
        logIn("student");
        // clearSession keeps the user id, which PrefsUtil stores as the string "42".
        LoginManager.getInstance().clearSession();
        assertEquals("42", PrefsUtil.getValue("user_id", String.class, ""));
        // The first call pulls the messages, and keeps the time of the pull.
        waitFor(() -> PrefsUtil.getValue("pull_message_time", long.class, 0L) > 0);

        // Any activity can be passed to logout. The test checks that it is finished and that
        // LoginActiviy is started from it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().logout(home);
        assertNull(LoginManager.getInstance().getLoginUser());
        // Logout removes both the user held in memory and the saved login_user_info.
        assertNull(PrefsUtil.getValue("login_user_info", String.class, null));
        assertTrue(home.isFinishing());
        assertEquals(LoginActiviy.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
