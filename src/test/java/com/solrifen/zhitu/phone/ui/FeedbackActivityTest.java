/*
 * Submits feedback text through the screen's edit field and button, and reads each result from the
 * latest toast. A successful send clears the field. A stopped server gives the failure toast and
 * leaves the sending dialog closed. Empty text and blank text are refused at two different points,
 * the screen and the server.
 */
package com.solrifen.zhitu.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback: the text goes to pad.feedback.do; an empty one is refused, a failed send is told. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends AppRunner {
    private String submit(FeedbackActivity activity, String text) throws Exception {
        // Toasts are reset first, so the wait below sees only this submit's toast and not one left
        // by an earlier submit.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.advice_edit)).setText(text);
        activity.findViewById(R.id.advice_submit_btn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackIsSentAndFieldCleared() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        assertEquals("提交成功！！", submit(activity, "视频加载有点慢"));
        // On success the field is cleared, so the same text is not sent twice.
        assertEquals("", ((EditText) activity.findViewById(R.id.advice_edit)).getText().toString());
    }

    @Test
    public void aFailedSendIsShownAndTheDialogCloses() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The server is stopped after setup, so the screen is built but the send fails.
        server.stop();

        assertEquals("提交失败!!", submit(activity, "视频加载有点慢"));
        // The latest dialog, shown while sending, must also be dismissed when the send fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        // Empty text gets the screen's own message; no request is made for it.
        assertEquals("请输入反馈内容！", submit(activity, ""));
        // Blank text passes the screen's check; the server refuses it and the text stays.
        assertEquals("提交失败!!反馈内容不能为空", submit(activity, "  "));
        assertEquals("  ", ((EditText) activity.findViewById(R.id.advice_edit)).getText().toString());
    }
}
