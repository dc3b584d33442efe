/*
 * Tests the unified-auth login screen. start() builds UnifyLucherActivity with courseTag "0" and
 * waits until the application's schools arrive. pickSchool() opens the school picker through
 * button1, finds 示例大学 by name in its sorted list, clicks it and feeds the picker's result back.
 * The tests then log in with a number and password and check the started home intent and saved
 * user values, or the toast that explains a refusal.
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

/** The unified-auth login: schools (sys.org type 40), the school picker, auth.login + sys.auth. */
@RunWith(RobolectricTestRunner.class)
public class UnifyLucherActivityTest extends AppRunner {
    private UnifyLucherActivity start() throws Exception {
        final ZhituApplication app = (ZhituApplication) RuntimeEnvironment.getApplication();
        UnifyLucherActivity activity = Robolectric.buildActivity(UnifyLucherActivity.class,
                new Intent(app, UnifyLucherActivity.class).putExtra("courseTag", "0")).setup().get();
        // The schools are fetched after launch, so the picker is opened only once they are in.
        waitFor(() -> !app.schools.isEmpty());
        return activity;
    }

    /** Picks 示例大学 in the school picker the screen opens. */
    private void pickSchool(UnifyLucherActivity activity) {
        activity.findViewById(R.id.button1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A start for result is also recorded as a plain start, so it is drained here. Otherwise
        // the later check for a started HomeActivity would read the picker's intent.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(99, pick.requestCode);

        // The picker is built from the intent the screen sent, so it receives the screen's school
        // list.
        Activity picker = Robolectric.buildActivity(SelectSchoolActivity.class, pick.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        int row = 0;
        // The row is found by name because the picker reorders schools by pinyin, so the server's
        // order does not give the position.
        while (!"示例大学".equals(((unnamed.SchoolItem) list.getAdapter().getItem(row)).getName())) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The result is delivered under request code 99, as onActivityResult would receive it when
        // the picker returns.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void picksTheSchoolAndLogsInThroughItsAuth() throws Exception {
        UnifyLucherActivity activity = start();
        pickSchool(activity);
        ((EditText) activity.findViewById(R.id.editText2)).setText("2024001");
        ((EditText) activity.findViewById(R.id.editText3)).setText("secret");
        activity.findViewById(R.id.stu_login_btn).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // User id 42, login type 1 and the school name as the school code are the values the auth
        // login for 2024001 is expected to save.
        assertEquals(42, UserPrefs.getUserId(prefs));
        assertEquals(1, UserPrefs.getLoginType(prefs));
        assertEquals("示例大学", UserPrefs.getSchoolCode(prefs));
    }

    @Test
    public void loginNeedsASchoolAndTheSchoolsAnswer() throws Exception {
        UnifyLucherActivity activity = start();
        activity.findViewById(R.id.stu_login_btn).performClick();
        // Without a picked school, the screen refuses before sending any request.
        assertEquals("请选择单位", ShadowToast.getTextOfLatestToast());

        // a wrong password: the school's auth answers with its message, no home
        pickSchool(activity);
        ((EditText) activity.findViewById(R.id.editText2)).setText("2024001");
        ((EditText) activity.findViewById(R.id.editText3)).setText("wrong");
        activity.findViewById(R.id.stu_login_btn).performClick();
        waitFor(() -> "学号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
