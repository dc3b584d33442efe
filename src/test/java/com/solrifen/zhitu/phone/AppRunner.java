package com.solrifen.zhitu.phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.module.basis.ui.loading.LoadingPager;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;
import com.solrifen.zhitu.phone.ui.CourseInfoActivity;
import com.solrifen.zhitu.phone.ui.CourseMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import mooc.server.MoocServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.LoginManager;
import unnamed.MoocApi;
import unnamed.PostsState;
import unnamed.SignUtils;
import unnamed.ThreadPool;
import unnamed.UserPrefs;

/**
 * What the start command and the tests share: the server replacement, the screen's texts, a
 * screenshot. Tests that extend it get the server around each test, and the ways the app's
 * screens are reached: logged in, the course outline, the course detail.
 */
public abstract class AppRunner {
    /**
     * A new server starts before each test and stops after it.
     */
    protected MoocServer server;

    @Before
    public void serverUp() throws IOException, InterruptedException {
        server = startServer();
    }

    @After
    public void serverDown() {
        server.stop();
    }

    /**
     * The server replacement on loopback, at the port the app's setting (ApiUrls) points at. Also
     * forgets the login a previous test left in the LoginManager singleton, which outlives
     * Robolectric's per-test application and preferences, and the post-saved/deleted flags of PostsState
     * (a fresh process starts without them; set, the course screen reloads its posts on its first resume).
     */
    public static MoocServer startServer() throws IOException, InterruptedException {
        // A previous test's background work could still cache its user in LoginManager after the logout.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.getExecutor();
        // Waits at most 250 × 20 ms = 5 s for pool threads to go idle before the logout below.
        for (int i = 0; i < 250 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(20);
        }
        // A bare Activity is built only to pass to logout.
        LoginManager.getInstance().logout(Robolectric.buildActivity(Activity.class).get());
        PostsState.postSucceeded = false;
        PostsState.postEdited = false;
        PostsState.stateFlag = false;
        // Takes the next started intent off the application's record, so a test's own
        // getNextStartedActivity does not get it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The port comes from the mooc.server.port system property, 8686 when unset, and must
        // match what ApiUrls points at. The data path is relative to the working directory.
        return MoocServer.start(Integer.getInteger("mooc.server.port", 8686), new File("stubs/mooc/server/data.json"));
    }

    /** The texts of the shown TextViews (buttons and fields too), in screen order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field falls back to its hint, so blank inputs still show up by their hint
            // text.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Fixed 720×1280 with EXACTLY specs, so each shot has the same size whatever the device
        // config.
        int w = 720;
        int h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates any missing directories. An existing directory is fine too.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper, 100 ms of its clock a step, until the condition holds (at most 10 s real time). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, while each step moves the looper's clock 100 ms. With
        // 20 ms sleeps, 10 s real can be up to about 500 steps, or 50 s of looper time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives pool threads time to finish and post their results to the main
            // looper.
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the activity's login page of that class (LoginPage or ZhituLoginPage) shows its fields and returns
     * its view: a page's view is posted only after its loading pager has run on a pool thread.
     */
    public static View waitForLoginPage(FragmentActivity activity, Class<?> pageClass) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals.
        final View[] page = new View[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Checking for et_number waits for the page's real content, not only its view.
                // When several fragments match, the last one wins.
                if (pageClass.isInstance(f) && f.getView() != null && f.getView().findViewById(R.id.et_number) != null) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** Waits until each loading pager on the screen has its result shown (its load runs on a pool thread). */
    public static void waitForLoadedPages(Activity activity) throws Exception {
        waitFor(() -> !loading(activity.getWindow().getDecorView()));
    }

    private static boolean loading(View view) {
        if (view instanceof LoadingPager) {
            View loadingView = ((LoadingPager) view).getLoadingView();
            // Only a loading view that is currently VISIBLE counts. The search stops at the first
            // one found.
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (loading(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Logs in as the platform login page does (MoocApi, LoginManager, UserPrefs); the password is "secret". */
    public static void logIn(String account) {
        // Encoded the same way before both the server call and storage, so prefs hold the encoded
        // form.
        String password = SignUtils.encodePassword("secret");
        LoginUserInfo user = new MoocApi().login(account, password);
        user.loginAccount = account;
        user.loginPassword = password;
        // Type 1 is set in both the user and the prefs. Flag "0" marks the record as logged in.
        // School code, login url and org id are saved empty.
        user.loginType = 1;
        LoginManager.getInstance().setLoginUser(user);
        UserPrefs.saveLoginInfo(RuntimeEnvironment.getApplication(), 1, account, password, user.userId, user.aliasName,
                user.avatarUrl, user.inSchool, "0", "", "", user.spoc, "");
    }

    /** Logs in as student, with the settings switch on that lets lectures open off Wi-Fi; the application. */
    public static ZhituApplication logInToStudy() {
        ZhituApplication app = (ZhituApplication) RuntimeEnvironment.getApplication();
        logIn("student");
        app.mobileNetworkAllowed = true;
        return app;
    }

    public static Intent course(Class<?> screen, String courseId, String sessionId, String courseName) {
        // coverUrl and videoUrl are always empty. The extra keys must match what the screens read.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("courseId", courseId)
                .putExtra("sessionId", sessionId).putExtra("courseName", courseName)
                .putExtra("coverUrl", "").putExtra("videoUrl", "");
    }

    /** Course 101's outline with the extras HomeFragment's "in progress" tab sends, once its rows are shown. */
    public static CourseMainActivity openOutline() throws Exception {
        CourseMainActivity outline = Robolectric.buildActivity(CourseMainActivity.class,
                course(CourseMainActivity.class, "101", "201", "高等数学")).setup().get();
        // The adapter is set only once the outline's rows are loaded.
        waitFor(() -> ((ListView) outline.findViewById(R.id.content_list)).getAdapter() != null);
        return outline;
    }

    /** The outline row of the lecture with that name. */
    public static View row(CourseMainActivity outline, String lectureName) {
        ListView list = (ListView) outline.findViewById(R.id.content_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView builds a fresh row each time. Its click listeners run even though
            // it is not in the list's hierarchy.
            View row = adapter.getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.course_speak_name_txt);
            // Names are compared whole, and the first matching row wins.
            if (name != null && lectureName.equals(name.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + lectureName);
    }

    /** Taps that part of the lecture's row and returns the intent the outline started. */
    public static Intent tap(CourseMainActivity outline, String lectureName, int part) {
        row(outline, lectureName).findViewById(part).performClick();
        // Only the next started intent is taken. The assert fails when the tap started nothing.
        Intent sent = shadowOf(outline).getNextStartedActivity();
        assertTrue("nothing started", sent != null);
        return sent;
    }

    /** The course detail as the course lists open it (type 1), once its bottom bar is shown. */
    public static CourseInfoActivity openDetail(String courseId, String sessionId) throws Exception {
        CourseInfoActivity activity = Robolectric.buildActivity(CourseInfoActivity.class,
                course(CourseInfoActivity.class, courseId, sessionId, "").putExtra("type", "1")).setup().get();
        // The bottom bar becoming visible is taken as the sign that the detail has loaded.
        waitFor(() -> activity.findViewById(R.id.buttomlayout).getVisibility() == View.VISIBLE);
        return activity;
    }
}
