package com.solrifen.zhitu.phone.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;
import com.solrifen.zhitu.phone.ui.CourseMainActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import mooc.server.MoocServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppFlags;
import unnamed.LoginManager;
import unnamed.MoocApi;
import unnamed.SignUtils;
import unnamed.UserPrefs;

/**
 * Taking a test (course c1, item i5: q1 single 40, q2 multiple 40, q3 true/false 20), its result and
 * its review, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private MoocServer server;
    private ZhituApplication app;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        app = (ZhituApplication) RuntimeEnvironment.getApplication();
        // Logs in as ZhituLoginHolder does: MoocApi on a worker thread, then LoginManager/UserPrefs.
        LoginUserInfo user = Executors.newSingleThreadExecutor().submit(new Callable<LoginUserInfo>() {
            @Override
            public LoginUserInfo call() {
                return new MoocApi().login("student", SignUtils.encodePassword("secret"));
            }
        }).get();
        LoginManager.getInstance().setLoginUser(user);
        UserPrefs.saveLoginInfo(AppFlags.appContext, 1, "student", SignUtils.encodePassword("secret"), user.userId,
                user.aliasName, user.avatarUrl, user.inSchool, "0", "", "", user.spoc, "");
        // The settings switch that lets lectures open off Wi-Fi.
        app.isUpdating = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The outline of course c1 as HomeFragment/CourseInfoActivity open it, once its rows are loaded. */
    private CourseMainActivity outline() {
        Intent intent = new Intent(app, CourseMainActivity.class);
        intent.putExtra("courseName", "高等数学");
        intent.putExtra("courseId", "c1");
        intent.putExtra("coverUrl", "");
        intent.putExtra("sessionId", "s1");
        intent.putExtra("videoUrl", "");
        final CourseMainActivity outline = Robolectric.buildActivity(CourseMainActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) outline.findViewById(R.id.content_list)).getAdapter() != null;
            }
        });
        return outline;
    }

    /** The outline row named "第一章测验" (item i5). */
    private static View testRow(CourseMainActivity outline) {
        ListView list = (ListView) outline.findViewById(R.id.content_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.course_speak_name_txt);
            if (name != null && "第一章测验".equals(name.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no test row");
    }

    /** Taps a part of the test row and starts the test screen with the intent the outline sent. */
    private static TestActivity open(CourseMainActivity outline, int part) {
        testRow(outline).findViewById(part).performClick();
        Intent sent = shadowOf(outline).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), sent.getComponent().getClassName());
        final TestActivity activity = Robolectric.buildActivity(TestActivity.class, sent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.options_layout) != null;
            }
        });
        return activity;
    }

    private TestActivity open(String withkey) {
        return open(outline(), "1".equals(withkey) ? R.id.text_yl_layout : R.id.lecture_layout);
    }

    private static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static View option(TestActivity activity, int i) {
        return ((ViewGroup) activity.findViewById(R.id.options_layout)).getChildAt(i);
    }

    private static void tap(TestActivity activity, int... options) {
        for (int i : options) {
            option(activity, i).performClick();
        }
    }

    private static void next(TestActivity activity) {
        activity.findViewById(R.id.submit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Answers the three quizzes, sees the result page, and waits for the score the server sent. */
    private static String answer(final TestActivity activity, int q1, int[] q2, int q3) {
        tap(activity, q1);
        next(activity);
        tap(activity, q2);
        next(activity);
        tap(activity, q3);
        next(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView score = (TextView) activity.findViewById(R.id.score_txt);
                return score != null && score.getText().length() > 0;
            }
        });
        return ((TextView) activity.findViewById(R.id.score_txt)).getText().toString();
    }

    @Test
    public void takesTestWithNextAndPreviousKeepingAnswers() {
        TestActivity activity = open("0");
        List<String> texts = AppRunner.texts(activity);
        assertTrue(texts.toString(), texts.contains("单选题") && texts.contains("/3") && texts.contains("第一章测验"));

        tap(activity, 1);
        next(activity);
        assertTrue(AppRunner.texts(activity).contains("多选题"));
        tap(activity, 0, 2);
        activity.findViewById(R.id.last_question_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Back on q1 the pick is still there; q1 → q2 again shows both multiple picks kept.
        assertTrue(AppRunner.texts(activity).contains("单选题"));
        next(activity);
        assertTrue(option(activity, 0).findViewById(R.id.multiple_item_icon).isSelected());
        next(activity);
        assertTrue(AppRunner.texts(activity).contains("判断题"));
        tap(activity, 1);
        activity.findViewById(R.id.submit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        final TestActivity a = activity;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView score = (TextView) a.findViewById(R.id.score_txt);
                return score != null && score.getText().length() > 0;
            }
        });
        assertEquals("100", ((TextView) activity.findViewById(R.id.score_txt)).getText().toString());
    }

    @Test
    public void resultIsTheServerScoreAndTheOutlineShowsTheTestFinished() {
        final CourseMainActivity outline = outline();
        assertEquals(View.GONE, testRow(outline).findViewById(R.id.text_yl_layout).getVisibility());
        TestActivity activity = open(outline, R.id.lecture_layout);
        assertEquals("100", answer(activity, 1, new int[]{0, 2}, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(activity.isFinishing());
        // The broadcasts reach the outline, which loads again and shows the score and the review row.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return testRow(outline).findViewById(R.id.text_yl_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("得分:100", ((TextView) testRow(outline).findViewById(R.id.lecture_duration_txt)).getText().toString());
    }

    @Test
    public void wrongAndHalfRightAnswersScoreNothing() {
        // q1 wrong (0 of 40), q2 only one of its two right options (0 of 40), q3 right (20).
        assertEquals("20", answer(open("0"), 0, new int[]{0}, 1));
    }

    @Test
    public void unansweredQuestionCannotBeLeftAndAClearedMultipleScoresNothing() {
        TestActivity activity = open("0");
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("请把当前的题目做完，才可以进入下一题~~", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.texts(activity).contains("单选题"));
        // q2 picked and cleared again is sent empty; the rest right: 40 + 0 + 20.
        assertEquals("60", answer(activity, 1, new int[]{0, 0}, 1));
    }

    @Test
    public void reviewShowsUserAndRightAnswersReadOnlyAndSubmitsNothing() {
        answer(open("0"), 0, new int[]{0, 2}, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        TestActivity review = open("1");
        assertEquals("60", ((TextView) review.findViewById(R.id.lecture_name_txt)).getText().toString());
        int red = app.getResources().getColor(R.color.red);
        int green = app.getResources().getColor(R.color.green);
        TextView picked = (TextView) option(review, 0).findViewById(R.id.radio_item_content);
        TextView right = (TextView) option(review, 1).findViewById(R.id.radio_item_content);
        assertEquals(red, picked.getCurrentTextColor());
        assertEquals(green, right.getCurrentTextColor());
        tap(review, 2);
        assertFalse(option(review, 2).findViewById(R.id.radio_item_icon).isSelected());
        next(review);
        next(review);
        next(review);
        assertTrue(AppRunner.texts(review).contains("您的本次测试得分："));
        assertEquals("60", ((TextView) review.findViewById(R.id.score_txt)).getText().toString());
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(review.isFinishing());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
    }
}
