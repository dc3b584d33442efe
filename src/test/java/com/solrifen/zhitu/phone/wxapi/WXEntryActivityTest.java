/*
 * Builds the callback activity with only EXTRA_TEXT in its intent, runs nothing past create(), and
 * checks that the text shows as a toast and the activity has asked to finish.
 */
package com.solrifen.zhitu.phone.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the WeChat callback shows a shared text and closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void textMessageIsShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, "分享的课程");
        // Only create() runs, so both the toast and the finish request must come from onCreate.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        assertEquals("分享的课程", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
