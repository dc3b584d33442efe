/*
 * Exercises three widgets on the application context with no server. GroupListView turns groups
 * and children into one flat adapter whose recycled row holds only the current view.
 * PullToRefreshView scrolls by half the finger's travel and calls its adapter back as the pull
 * goes on. AsyncImageView keeps what it shows when a bitmap arrives for a URL it no longer shows.
 * The label helper reuses a given TextView or makes one, as list adapters do with recycled rows.
 */
package m.framework.ui.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import m.framework.ui.widget.asyncview.AsyncImageView;
import unnamed.ImageCache;
import unnamed.PullRefreshAdapter;

/** The m.framework widget kit (JOBS.md 34): GroupListView's rows, PullToRefreshView's pull, AsyncImageView's results. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshWidgetsTest {
    /**
     * Robolectric's application, shared by every view built in these scenarios.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private TextView label(View convertView, String text) {
        // A given convertView is reused and retitled, so a recycled view keeps its identity; the
        // cast assumes it is a TextView.
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        view.setText(text);
        return view;
    }

    /** A recycled row container shows the row asked for, group title or child, and only it. */
    @Test
    public void aRecycledRowHoldsTheViewOfItsOwnKind() {
        GroupListView list = new GroupListView(context);
        list.setAdapter(new GroupListView.GroupAdapter() {
            public int getGroupCount() { return 2; }
            // Group 0 has one child and group 1 none, so the flat list is group 0, child 0.0,
            // group 1: three rows.
            public int getChildrenCount(int group) { return group == 0 ? 1 : 0; }
            public Object getChild(int group, int child) { return "child " + group + "." + child; }
            public String getGroupTitle(int group) { return "group " + group; }
            public View getGroupView(int group, View convertView, ViewGroup parent) { return label(convertView, getGroupTitle(group)); }
            public View getChildView(int group, int child, View convertView, ViewGroup parent) { return label(convertView, (String) getChild(group, child)); }
        });
        ListAdapter rows = list.getAdapter();
        assertEquals(3, rows.getCount());
        // The row for position 0 is a container, reused below for every position.
        ViewGroup row = (ViewGroup) rows.getView(0, null, list);
        String[] shown = {"group 0", "child 0.0", "group 1"};
        for (int position = 0; position < 3; position++) {
            // Given back as convertView, the container must come back as the same object, holding
            // exactly one child with that position's text.
            assertSame(row, rows.getView(position, row, list));
            assertEquals(1, row.getChildCount());
            assertEquals(shown[position], ((TextView) row.getChildAt(0)).getText().toString());
        }
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // One synthetic event at x 10 and the given y, with down time and event time both now,
        // sent straight to the view's dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    /** Pulled past its header's height and let go: the header stays out for the refresh, then hides. */
    @Test
    public void aPullPastTheHeaderRefreshesAndTheHeaderHidesWhenDone() {
        final List<String> events = new ArrayList<>();
        final TextView header = label(null, "下拉刷新");
        // 100 px is the scroll distance at which a pull counts as past the header.
        header.setHeight(100);
        PullToRefreshView view = new PullToRefreshView(context);
        view.setAdapter(new PullRefreshAdapter() {
            public View getBodyView() { return label(null, "内容"); }
            public View getHeaderView() { return header; }
            public void onPullDown(int percent) { events.add("pull " + percent); }
            public void onRefresh() { events.add("refresh"); }
            public void onReversed() { events.add("reversed"); }
            public boolean isPullReady() { return true; }
        });
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view); // its posts run once shown
        touch(view, MotionEvent.ACTION_DOWN, 0);
        touch(view, MotionEvent.ACTION_MOVE, 100); // half the finger's travel: half the 100 px header
        assertEquals(-50, view.getScrollY());
        // 300 px of travel would scroll 150 px, more than the header. On release the view rests at
        // exactly the header's height, -100, and refresh is the last event.
        touch(view, MotionEvent.ACTION_MOVE, 300);
        touch(view, MotionEvent.ACTION_UP, 300);
        assertEquals(-100, view.getScrollY());
        // The first pull event reports 50 percent: 50 of the header's 100 px.
        assertEquals("pull 50", events.get(0));
        assertEquals("refresh", events.get(events.size() - 1));

        view.onRefreshComplete();
        // Ending the refresh scrolls back; a second of looper time lets that finish, and the
        // adapter hears reversed last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, view.getScrollY());
        assertEquals("reversed", events.get(events.size() - 1));
    }

    /** A reused AsyncImageView keeps its new URL's cached image when the older URL's result comes in late. */
    @Test
    public void aLateResultForAnOlderUrlLeavesTheNewImage() throws Exception {
        AsyncImageView view = new AsyncImageView(context);
        String url = "http://localhost/new.png";
        // The cache directory is set before loadImage, so the lookup sees the file written below.
        ImageCache.setCacheDir(context.getCacheDir().getPath());
        // The file is named by url.hashCode() in hex plus .img and holds a 2x2 PNG, so loadImage
        // can find new.png's image in the cache.
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), Integer.toHexString(url.hashCode()) + ".img"))) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        view.loadImage(url, android.R.drawable.ic_delete);
        // Whatever loadImage put up, the cached image or the ic_delete placeholder, is the
        // drawable that must remain.
        Drawable shown = view.getDrawable();
        // A 1x1 result for old.png, a URL the view no longer shows, arrives late. After the looper
        // runs whatever it posts, the drawable must be the same object.
        view.onImageGot("http://localhost/old.png", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(shown, view.getDrawable());
    }
}
