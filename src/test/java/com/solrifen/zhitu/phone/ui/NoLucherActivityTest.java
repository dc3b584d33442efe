/*
 * Tests the no-code login screen. startAndPickTheSchool builds NoLucherActivity with courseTag "0"
 * and waits until the application's schoolList is filled. It then clicks textView2 to start
 * NoSchoolActivity for result, builds that picker from the same intent, clicks its first row and
 * feeds the picker's result back. Each test fills editText2 and editText3, clicks stu_login_btn,
 * and checks the started intent, the toast or the user values saved to the default preferences.
 */
package com.solrifen.zhitu.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.application.ZhituApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserPrefs;

/** The no-code login: schools (sys.org type 10), NoSchoolActivity, sys.login.no. */
@RunWith(RobolectricTestRunner.class)
public class NoLucherActivityTest extends AppRunner {
    private NoLucherActivity startAndPickTheSchool() throws Exception {
        final ZhituApplication app = (ZhituApplication) RuntimeEnvironment.getApplication();
        NoLucherActivity activity = Robolectric.buildActivity(NoLucherActivity.class,
                new Intent(app, NoLucherActivity.class).putExtra("courseTag", "0")).setup().get();
        // The schools arrive asynchronously, so the test waits for them before opening the picker.
        waitFor(() -> !app.schoolList.isEmpty());

        activity.findViewById(R.id.textView2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A start for result is recorded in both queues. Taking it from the plain queue as well
        // keeps it from being read later as the login's HomeActivity start.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(98, pick.requestCode);
        Activity picker = Robolectric.buildActivity(NoSchoolActivity.class, pick.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        // getView with no convertView builds row 0 without laying out the list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // receiveResult hands the picker's result code and data to the screen's onActivityResult
        // under request code 98, as a real return would.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return activity;
    }

    @Test
    public void logsInWithTheNumberAtTheChosenSchool() throws Exception {
        NoLucherActivity activity = startAndPickTheSchool();
        ((EditText) activity.findViewById(R.id.editText2)).setText("T001");
        ((EditText) activity.findViewById(R.id.editText3)).setText("secret");
        activity.findViewById(R.id.stu_login_btn).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // User id 43, login type 2 and org id "2001" are the values the login reply for T001 is
        // expected to store.
        assertEquals(43, UserPrefs.getUserId(prefs));
        assertEquals(2, UserPrefs.getLoginType(prefs));
        assertEquals("2001", UserPrefs.getOrgId(prefs));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        NoLucherActivity activity = startAndPickTheSchool();
        // With both fields empty, the screen shows a toast and sends nothing, so the toast is
        // checked at once without waiting.
        activity.findViewById(R.id.stu_login_btn).performClick();
        assertEquals("请输入帐号或密码", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.editText2)).setText("T001");
        ((EditText) activity.findViewById(R.id.editText3)).setText("wrong");
        activity.findViewById(R.id.stu_login_btn).performClick();
        waitFor(() -> "学号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
