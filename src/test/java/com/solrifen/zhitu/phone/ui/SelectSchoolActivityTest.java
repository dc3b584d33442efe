/*
 * Tests the school picker as the login page opens it. openPicker fetches the server's schools
 * through MoocApi, puts them in the "schoolList" extra and builds SelectSchoolActivity. names()
 * reads the adapter's current items as SchoolItem names, so it reflects the list after sorting and
 * after filtering. The tests check pinyin order, the result a click returns, the side bar's jump
 * to a letter, and the filter box.
 */
package com.solrifen.zhitu.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.news.bean.School;
import com.solrifen.zhitu.phone.widget.ClearEditText;
import com.solrifen.zhitu.phone.widget.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.MoocApi;
import unnamed.SchoolItem;

/** The school picker, started as the login page starts it: with the schools the server lists. */
@RunWith(RobolectricTestRunner.class)
public class SelectSchoolActivityTest extends AppRunner {
    private SelectSchoolActivity openPicker() {
        List<School> schools = new MoocApi().getSchools();
        Intent intent = new Intent();
        // The cast throws ClassCastException unless the list that getSchools returns is
        // Serializable.
        intent.putExtra("schoolList", (Serializable) schools);
        return Robolectric.buildActivity(SelectSchoolActivity.class, intent).setup().get();
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((SchoolItem) list.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    @Test
    public void listsSchoolsByPinyinAndAPickReturnsTheSchool() {
        SelectSchoolActivity activity = openPicker();
        ListView list = (ListView) activity.findViewById(R.id.country_lvcountry);
        // The server lists 示例大学 (shi) before 测试学院 (ce).
        assertEquals(List.of("测试学院", "示例大学"), names(list));

        // The view passed is null, so the click handler has to work from the position. Position 1
        // is 示例大学 after sorting.
        list.performItemClick(null, 1, 1);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The picked school comes back as RESULT_OK with its id and name extras, and the picker
        // finishes.
        assertEquals("1001", shadow.getResultIntent().getStringExtra("id"));
        assertEquals("示例大学", shadow.getResultIntent().getStringExtra("name"));
    }

    @Test
    public void sideBarLetterJumpsToItsFirstSchool() {
        SelectSchoolActivity activity = openPicker();
        ListView list = (ListView) activity.findViewById(R.id.country_lvcountry);
        SideBar sideBar = (SideBar) activity.findViewById(R.id.sidrbar);
        // S is the 19th letter, so y is (19 - 0.5) / letters.length of the bar's height, the
        // middle of slot index 18. For example, with 20 slots and a 200 px bar, 18.5 / 20 × 200 =
        // 185 px.
        float y = sideBar.getHeight() * ("ABCDEFGHIJKLMNOPQRS".length() - 0.5f) / SideBar.letters.length;
        long now = SystemClock.uptimeMillis();

        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Idling runs the work the touch posts before the overlay text and the selection are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("S", ((TextView) activity.findViewById(R.id.dialog)).getText().toString());
        // Touching S selects position 1, the first school listed under S.
        assertEquals(1, list.getSelectedItemPosition());
    }

    @Test
    public void filterNarrowsByNameOrPinyinPrefixAndEmptyRestores() {
        SelectSchoolActivity activity = openPicker();
        ListView list = (ListView) activity.findViewById(R.id.country_lvcountry);
        ClearEditText filter = (ClearEditText) activity.findViewById(R.id.filter_edit);

        // The filter matches a pinyin prefix or text in the name, and empty text brings back the
        // whole sorted list.
        filter.setText("shi");
        assertEquals(List.of("示例大学"), names(list));
        filter.setText("学院");
        assertEquals(List.of("测试学院"), names(list));
        filter.setText("");
        assertEquals(List.of("测试学院", "示例大学"), names(list));
    }
}
