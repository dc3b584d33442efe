/*
 * Runs WelcomeNewActivity's first-run guide under Robolectric: the six-page pager and its dots,
 * the start button that leads to GuideViewDoor, the door's timed hand-off to LoginActiviy, and the
 * skip once the guide has been seen. The seen state is a version string saved through
 * PreferenceUtils under "WelcomeActivity". A second start in the same test finds the current
 * version and goes straight to login. An older saved version shows the guide again.
 */
package com.solrifen.zhitu.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.activity.LoginActiviy;
import com.solrifen.zhitu.phone.widget.GuideViewDoor;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PreferenceUtils;

/** The first-run guide: pages with dots, the door, then login; skipped once seen for this version. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeNewActivityTest {

    /**
     * Drawables loaded from the same resource share one ConstantState, so equal states mean that
     * the dot's image came from that drawable resource.
     */
    private static boolean showsDot(Activity activity, int dotId, int drawableId) {
        return ((ImageView) activity.findViewById(dotId)).getDrawable().getConstantState()
                .equals(activity.getResources().getDrawable(drawableId).getConstantState());
    }

    @Test
    public void guidePagesThenDoorThenLoginAndSkippedNextTime() {
        WelcomeNewActivity guide = Robolectric.buildActivity(WelcomeNewActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Six pages means indexes 0 to 5.
        assertEquals(6, pager.getAdapter().getCount());
        // Each page is visited in turn, and the looper is idled after each change so that work
        // posted by the change runs before the next one.
        for (int page = 1; page < 6; page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On index 5, dot page5 is focused and page4 has gone back to unfocused.
        assertTrue(showsDot(guide, R.id.page5, R.drawable.page_indicator_focused));
        assertTrue(showsDot(guide, R.id.page4, R.drawable.page_indicator_unfocused));

        guide.findViewById(R.id.startBtn).performClick();
        Intent door = shadowOf(guide).getNextStartedActivity();
        assertEquals(GuideViewDoor.class.getName(), door.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        GuideViewDoor doorScreen = Robolectric.buildActivity(GuideViewDoor.class, door).setup().get();
        // Nothing has started after 2000 ms, and LoginActiviy has started by 2300 ms, so the door
        // waits more than 2000 ms and at most 2300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(doorScreen).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(LoginActiviy.class.getName(), shadowOf(doorScreen).getNextStartedActivity().getComponent().getClassName());

        // the second start, same version: straight to login
        WelcomeNewActivity again = Robolectric.buildActivity(WelcomeNewActivity.class).setup().get();
        // The start is queued during setup, so the guide is never shown on the second start.
        assertEquals(LoginActiviy.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aGuideSeenForAnOlderVersionShowsAgain() {
        // Built without setup, so onCreate never runs. It serves only as the Context for
        // PreferenceUtils.
        WelcomeNewActivity first = Robolectric.buildActivity(WelcomeNewActivity.class).get();
        PreferenceUtils.putString(first, "WelcomeActivity", "1.0.3", "1.0.3");
        WelcomeNewActivity guide = Robolectric.buildActivity(WelcomeNewActivity.class).setup().get();
        // With "1.0.3" saved, the guide stays open and starts nothing.
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertEquals(6, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}
