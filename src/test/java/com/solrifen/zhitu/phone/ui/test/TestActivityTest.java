/*
 * Drives the test screen in Robolectric, logged in as a student. Each scenario opens the course
 * outline, taps the 第一章测验 row and builds a TestActivity from the intent the outline started.
 * Helpers pick options by their position in options_layout and move on with submit_btn. After each
 * click they advance the paused main looper's clock, then poll until score_txt has text. The
 * scenarios cover keeping answers across next and previous, the score the server returns, a failed
 * load, partial scoring, the guard on unanswered questions, the read-only view of a taken test,
 * and HTML quiz text.
 */
package com.solrifen.zhitu.phone.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.ui.CourseMainActivity;
import com.solrifen.zhitu.phone.widget.HtmlTextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Taking a test (course 101, item i5: q1 single 40, q2 multiple 40, q3 true/false 20), its result and
 * its review, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest extends AppRunner {

    /**
     * The application that logInToStudy returns. It supplies the colours checked in the read-only
     * view and the count of broadcasts the app has sent.
     */
    private ZhituApplication app;

    @Before
    public void setUp() throws Exception {
        // Runs before every scenario, so each one starts logged in with a fresh activity stack.
        app = logInToStudy();
    }

    /** Taps a part of the test row (第一章测验, item i5) and starts the test screen with the intent the outline sent. */
    private static TestActivity open(CourseMainActivity outline, int part) throws Exception {
        Intent sent = tap(outline, "第一章测验", part);
        // Checks that the outline's tap aimed at TestActivity before building it, so a wrong
        // target fails here and not later as a missing view.
        assertEquals(TestActivity.class.getName(), sent.getComponent().getClassName());
        // setup() runs create, start and resume with the outline's extras. The questions arrive
        // after that, so the wait below lasts until options_layout exists.
        final TestActivity activity = Robolectric.buildActivity(TestActivity.class, sent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.options_layout) != null;
            }
        });
        return activity;
    }

    private TestActivity open(String withkey) throws Exception {
        // "1" goes through text_yl_layout, the part of the row that opens a finished test
        // read-only; anything else goes through lecture_layout to take the test. For example,
        // open("0") answers and open("1") looks back.
        return open(openOutline(), "1".equals(withkey) ? R.id.text_yl_layout : R.id.lecture_layout);
    }

    private static View option(TestActivity activity, int i) {
        // Options are the children of options_layout in order, so i counts from zero: option 0 is
        // the first choice shown.
        return ((ViewGroup) activity.findViewById(R.id.options_layout)).getChildAt(i);
    }

    private static void tap(TestActivity activity, int... options) {
        // Clicks each index in turn. On a multiple-choice question a repeated index clicks the
        // same option twice, which the cleared-multiple scenario uses to pick and then unpick it.
        for (int i : options) {
            option(activity, i).performClick();
        }
    }

    private static void next(TestActivity activity) {
        activity.findViewById(R.id.submit_btn).performClick();
        // Clicks act at once, but anything they schedule on the main thread only runs when the
        // paused looper's clock moves. 200 ms is enough for the screen to change before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Answers the three quizzes, sees the result page, and waits for the score the server sent. */
    private static String answer(final TestActivity activity, int q1, int[] q2, int q3) throws Exception {
        // q1 and q3 are single indexes, and q2 is the list of multiple-choice indexes clicked in
        // order. Each next() submits the current question, and the third one leads to the result
        // page.
        tap(activity, q1);
        next(activity);
        tap(activity, q2);
        next(activity);
        tap(activity, q3);
        next(activity);
        // The score comes back from the server, so score_txt is polled until it exists and holds
        // text instead of being read right away.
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
    public void takesTestWithNextAndPreviousKeepingAnswers() throws Exception {
        TestActivity activity = open("0");
        List<String> texts = texts(activity);
        // The first screen must show the question type, the /3 count and the title; the full text
        // list is the failure message.
        assertTrue(texts.toString(), texts.contains("单选题") && texts.contains("/3") && texts.contains("第一章测验"));

        tap(activity, 1);
        next(activity);
        assertTrue(texts(activity).contains("多选题"));
        // Picks options 0 and 2 of q2, the pair that makes the score below 100.
        tap(activity, 0, 2);
        // The previous button goes back to q1 without a submit, so q2's picks must be kept in
        // memory to survive.
        activity.findViewById(R.id.last_question_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Back on q1 the pick is still there; q1 → q2 again shows both multiple picks kept.
        assertTrue(texts(activity).contains("单选题"));
        next(activity);
        // Option 0's icon is still selected after moving forward again, so the multiple picks were
        // kept.
        assertTrue(option(activity, 0).findViewById(R.id.multiple_item_icon).isSelected());
        next(activity);
        assertTrue(texts(activity).contains("判断题"));
        tap(activity, 1);
        // On the last question submit_btn sends everything: with 1, {0, 2} and 1 all right, the
        // score is 40 + 40 + 20 = 100.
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
    public void resultIsTheServerScoreAndTheOutlineShowsTheTestFinished() throws Exception {
        final CourseMainActivity outline = openOutline();
        // Before the test is taken, the row's read-only part is hidden.
        assertEquals(View.GONE, row(outline, "第一章测验").findViewById(R.id.text_yl_layout).getVisibility());
        TestActivity activity = open(outline, R.id.lecture_layout);
        // All answers are right, giving 40 + 40 + 20 = 100.
        assertEquals("100", answer(activity, 1, new int[]{0, 2}, 1));
        // After 2.1 s of looper time the result screen has asked to finish on its own, with no
        // user action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(activity.isFinishing());
        // The broadcasts reach the outline, which loads again and shows the score and the review row.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(outline, "第一章测验").findViewById(R.id.text_yl_layout).getVisibility() == View.VISIBLE;
            }
        });
        // The row's duration text now carries the server's score after 得分:.
        assertEquals("得分:100", ((TextView) row(outline, "第一章测验").findViewById(R.id.lecture_duration_txt)).getText().toString());
    }

    @Test
    public void aFailedRequestClosesTheLoadingDialog() throws Exception {
        // The intent is taken while the server still runs, so only the test screen's own request
        // meets the stopped server.
        Intent sent = tap(openOutline(), "第一章测验", R.id.lecture_layout);
        server.stop();
        Robolectric.buildActivity(TestActivity.class, sent).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取信息失败...".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The toast alone is not enough: the loading dialog must also have been dismissed on the
        // failure path.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongAndHalfRightAnswersScoreNothing() throws Exception {
        // q1 wrong (0 of 40), q2 only one of its two right options (0 of 40), q3 right (20).
        assertEquals("20", answer(open("0"), 0, new int[]{0}, 1));
    }

    @Test
    public void unansweredQuestionCannotBeLeftAndAClearedMultipleScoresNothing() throws Exception {
        TestActivity activity = open("0");
        // Submitting with nothing picked is refused with a toast, and the screen stays on q1.
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("请把当前的题目做完，才可以进入下一题~~", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(activity).contains("单选题"));
        // q2 picked and cleared again is sent empty; the rest right: 40 + 0 + 20.
        assertEquals("60", answer(activity, 1, new int[]{0, 0}, 1));
    }

    @Test
    public void reviewShowsUserAndRightAnswersReadOnlyAndSubmitsNothing() throws Exception {
        // Answers with q1 wrong, so the stored score is 0 + 40 + 20 = 60 for the read-only view to
        // show.
        answer(open("0"), 0, new int[]{0, 2}, 1);
        // Lets the result screen finish before the same row is opened again read-only.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        TestActivity review = open("1");
        // In the read-only view, lecture_name_txt shows the stored score.
        assertEquals("60", ((TextView) review.findViewById(R.id.lecture_name_txt)).getText().toString());
        int red = app.getResources().getColor(R.color.red);
        int green = app.getResources().getColor(R.color.green);
        // Option 0 was the wrong pick and option 1 is the right answer: red marks the pick and
        // green the right one.
        TextView picked = (TextView) option(review, 0).findViewById(R.id.radio_item_content);
        TextView right = (TextView) option(review, 1).findViewById(R.id.radio_item_content);
        assertEquals(red, picked.getCurrentTextColor());
        assertEquals(green, right.getCurrentTextColor());
        // A click on option 2 selects nothing, because the view is read-only.
        tap(review, 2);
        assertFalse(option(review, 2).findViewById(R.id.radio_item_icon).isSelected());
        // Three nexts pass q1, q2 and q3 without submitting and reach the result page with the
        // stored 60.
        next(review);
        next(review);
        next(review);
        assertTrue(texts(review).contains("您的本次测试得分："));
        assertEquals("60", ((TextView) review.findViewById(R.id.score_txt)).getText().toString());
        // Broadcasts are counted before the screen closes, so an equal count afterwards shows that
        // closing the read-only view told the outline nothing.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(review.isFinishing());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
    }

    /** A quiz text whose image source is a URL, not inline image data, still shows. */
    @Test
    public void quizTextWithAnImageUrlShows() {
        HtmlTextView quiz = new HtmlTextView(app);
        // setHtmlText turns the markup into display text. Only the text after the img tag is
        // checked, so whatever the image becomes in between does not matter.
        quiz.setHtmlText("下图<img src=\"http://localhost/ab.png\">中的函数是奇函数");
        assertTrue(quiz.getText().toString().endsWith("中的函数是奇函数"));
    }
}
