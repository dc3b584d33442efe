/*
 * Drives the course outline screen for a logged-in student on course 101, opened fresh in setUp.
 * It covers the list rows, where chapters, sections and lectures share one ListView, plus lecture
 * clicks, the tabs, share and the download controls of each lecture. Rows are built with the
 * adapter's getView and clicked directly. Download state is read from the activity's
 * downloadManager by 42 and the lecture id, and tests wait on DownloadInfo states because
 * transfers finish off the main thread. Several tests stop the server or pause a transfer midway.
 * Tests that leave a download behind remove it at the end.
 */
package com.solrifen.zhitu.phone.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.DownloadInfo;
import com.solrifen.zhitu.phone.ui.study.NewVideoOnLineActivity;
import com.solrifen.zhitu.phone.ui.study.PDFActivity;
import com.solrifen.zhitu.phone.ui.test.TestActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiUrls;
import unnamed.CourseDbManager;

/** Issues 6 and 8: the course outline, opening lectures, tabs, share, downloads. */
@RunWith(RobolectricTestRunner.class)
public class CourseMainActivityTest extends AppRunner {
    // Rows of 101: 0 u1, 1 l1, 2 i1 video, 3 i2 pdf, 4 l2, 5 i3, 6 i4, 7 i5 test, 8 u2, 9 l3, 10 i6, 11 i7, 12 i8
    private CourseMainActivity activity;
    /**
     * The outline's content_list, looked up once in setUp; the row map above gives its positions.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        logIn("student");
        activity = openOutline();
        list = (ListView) activity.findViewById(R.id.content_list);
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row on each call. So row(10) read after
        // a state change shows the current state, not an older view.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a lecture's operate button while it downloads or is stopped; returns the popup's list. */
    private ListView popupMenu(int position) {
        row(position).findViewById(R.id.file_layout).performClick();
        // The application's shadow returns the latest PopupWindow shown, which is the one this
        // click opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.getWidth() > 0 && popup.getHeight() > 0); // a popup made from a context alone has none
        return (ListView) popup.getContentView().findViewById(R.id.listView);
    }

    /**
     * Reads the whole response body in 16 KB chunks. try-with-resources closes the stream even if
     * a read throws.
     */
    private static byte[] fetch(HttpURLConnection conn) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[16384];
            // read returns -1 only at the end of the stream; any other count, zero included, is
            // written as it is.
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void outlineShownAndStoredForOffline() throws Exception {
        // 13 rows: 2 chapters, 3 sections and 8 lectures, as in the row map.
        assertEquals(13, list.getAdapter().getCount());
        View video = row(2);
        assertEquals("函数的概念", text(video, R.id.course_speak_name_txt));
        assertEquals("第1.1讲", text(video, R.id.course_speak_list_txt));
        assertEquals("10:00", text(video, R.id.lecture_duration_txt));
        // Video rows show their length as minutes and seconds; the PDF row shows a page count in
        // the same view.
        assertEquals("3页", text(row(3), R.id.lecture_duration_txt));
        // Chapter rows count their sections (讲), section rows their lectures (节).
        assertEquals("共2讲", text(row(0), R.id.course_chapter_txt));
        assertEquals("共2节", text(row(1), R.id.course_chapter_txt));
        assertEquals("共3节", text(row(4), R.id.course_chapter_txt));

        final CourseDbManager dao = new CourseDbManager(activity);
        // The outline is stored in the background, so the test waits for the chapter count. 42
        // plus the course and session ids select the stored outline.
        waitFor(() -> dao.getChapters(42, "101", "201").size() == 2);
        assertEquals(2, dao.getChapters(42, "101", "201").size());
        // Both of i1's subtitles (中文, English) are stored, not only the first.
        waitFor(() -> dao.getSubtitleList(42, "i1").size() == 2);
        assertEquals(2, dao.getSubtitleList(42, "i1").size());
    }

    @Test
    public void anOutlineThatFailedToLoadSurvivesAReturnAndTheMenu() throws Exception {
        // The student has not joined 103: the outline is refused and no list is set.
        ActivityController<CourseMainActivity> refused = Robolectric.buildActivity(CourseMainActivity.class,
                course(CourseMainActivity.class, "103", "203", "中国古代文学")).setup();
        waitFor(() -> "请先选课".equals(ShadowToast.getTextOfLatestToast()));
        // pause() then resume() replays a return to the screen, and its resume path must cope with
        // having no list.
        refused.pause().resume();
        for (int id : new int[] {R.id.coursemain_deleteall, R.id.button1}) {
            // Each button opens a confirm dialog. Its positive button is pressed and the looper
            // idled, so the confirmed action finishes before the next click.
            refused.get().findViewById(id).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, ((ListView) refused.get().findViewById(R.id.content_list)).getAdapter());
    }

    @Test
    public void continueOpensTheLastLecture() {
        activity.findViewById(R.id.coursemain_continue).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewVideoOnLineActivity.class.getName(), next.getComponent().getClassName());
        // The continue button also sets the application's playlist to the lecture it opens, i1.
        assertEquals("i1", ((ZhituApplication) activity.getApplication()).lecturePlaylist.getCurrentLecture().lectureId);
    }

    @Test
    public void lectureClickOpensTheScreenOfItsType() {
        activity.application.mobileNetworkAllowed = true;
        row(3).findViewById(R.id.lecture_layout).performClick();
        assertEquals(PDFActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Row 7 is i5, a test item. TestActivity gets the item id and withkey "0".
        row(7).findViewById(R.id.lecture_layout).performClick();
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("i5", test.getStringExtra("itemId"));
        assertEquals("0", test.getStringExtra("withkey"));
    }

    @Test
    public void tabsSwitchToDiscussion() {
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tl_nav);
        // Child 1 of tl_nav is the discussion tab and child 0 the outline. Switching shows one of
        // the two views and hides the list.
        tabs.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_discussion).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        tabs.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void shareHandsTheTextToTheChooser() {
        activity.findViewById(R.id.sharelayout).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text travels in the ACTION_SEND Intent that the chooser wraps under
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.baidu.com"));
    }

    @Test
    public void downloadOneLectureThenDeleteAll() throws Exception {
        activity.application.mobileNetworkAllowed = true;
        // The saved file sits under appCacheDir in files/42/10 and is named by the lecture's
        // title, not its id.
        final File file = new File(ApiUrls.appCacheDir + "files/42/10/函数的概念");
        row(2).findViewById(R.id.file_layout).performClick();
        // The click itself registers the DownloadInfo, so it can be read at once. Its state then
        // changes on the download thread.
        final DownloadInfo info = activity.downloadManager.getDownloadInfo(42, "i1");
        waitFor(() -> info.getState() == HttpHandler.State.SUCCESS);
        assertEquals(HttpHandler.State.SUCCESS, info.getState());
        assertTrue(file.length() > 0);
        // The recorded file length must equal the bytes on disk.
        assertEquals(file.length(), info.getFileLength());
        // lecture_del_img appears on the row once the download has succeeded.
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.lecture_del_img).getVisibility());

        activity.findViewById(R.id.coursemain_deleteall).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the confirmed delete-all runs. After it, the file is gone and the
        // manager no longer knows i1.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(null, activity.downloadManager.getDownloadInfo(42, "i1"));
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        // Row 10 is i6, whose served video (2 MB, streamed) takes long enough to be paused.
        activity.application.mobileNetworkAllowed = true;
        row(10).findViewById(R.id.file_layout).performClick();
        final DownloadInfo info = activity.downloadManager.getDownloadInfo(42, "i6");
        // The test waits only for LOADING, so the pause arrives while bytes are still coming in.
        waitFor(() -> info.getState() == HttpHandler.State.LOADING);
        assertEquals(View.VISIBLE, row(10).findViewById(R.id.roundProgressBar1).getVisibility());

        ListView menu = popupMenu(10);
        // Item 0 clears and item 1 toggles the transfer. performItemClick at position 1 with id 1
        // presses the pause item.
        assertEquals("清除", menu.getAdapter().getItem(0));
        assertEquals("暂停", menu.getAdapter().getItem(1));
        menu.performItemClick(null, 1, 1);
        waitFor(() -> info.getState() == HttpHandler.State.STOPPED);
        final File file = new File(info.getFileSavePath());
        // The size of the partial file when it stopped is kept as the baseline for the resume
        // check.
        final long paused = file.length();
        // 2097152 bytes is the full 2 MB video, so a file above zero and below that size shows the
        // stop cut the transfer short.
        assertTrue(paused > 0 && paused < 2097152);
        assertEquals(View.VISIBLE, row(10).findViewById(R.id.pause_wait_img).getVisibility());

        menu = popupMenu(10);
        // After the stop, item 1 offers to resume.
        assertEquals("继续", menu.getAdapter().getItem(1));
        menu.performItemClick(null, 1, 1);
        waitFor(() -> info.getState() == HttpHandler.State.LOADING);
        // It goes on from the partial file instead of starting again.
        assertTrue(info.getProgress() > paused);
        waitFor(() -> info.getState() == HttpHandler.State.SUCCESS);

        // The served body is fetched again separately. Its declared length and its bytes must
        // equal the file, so a resume that repeated or skipped bytes fails here.
        HttpURLConnection conn = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
        byte[] served = fetch(conn);
        assertEquals(conn.getContentLengthLong(), file.length());
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        // On a finished lecture, a tap on the control opens a delete dialog instead of the popup.
        row(10).findViewById(R.id.file_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
    }

    @Test
    public void downloadOffWifiIsRefused() {
        TestNetwork.connect(false);
        // mobileNetworkAllowed is not set here. With the network from connect(false), the click is
        // refused before any DownloadInfo is registered.
        row(2).findViewById(R.id.file_layout).performClick();
        assertEquals("当前不是WiFi网络，如需蜂窝下载请到设置界面打开开关", ShadowToast.getTextOfLatestToast());
        assertEquals(null, activity.downloadManager.getDownloadInfo(42, "i1"));
    }

    @Test
    public void settingsWifiSwitchPausesRunningDownloads() throws Exception {
        // The settings screen is open behind the outline (it shares the user's DownloadManager).
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // menu_setting opens the settings; the looper is idled so the settings screen is in place
        // before the switch is pressed.
        home.findViewById(R.id.menu_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.application.mobileNetworkAllowed = true;
        row(10).findViewById(R.id.file_layout).performClick();
        final DownloadInfo info = activity.downloadManager.getDownloadInfo(42, "i6");
        waitFor(() -> info.getState() == HttpHandler.State.LOADING);

        home.findViewById(R.id.wifiswitchbtn).performClick();
        // The looper is run through one second of clock time so that delayed work started by the
        // switch can run. Then the test waits for the stop.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> info.getState() == HttpHandler.State.STOPPED);
        assertEquals(HttpHandler.State.STOPPED, info.getState());
        assertTrue(new File(info.getFileSavePath()).length() < 2097152);
        // The stopped download is taken out of the manager at the end of the test.
        activity.downloadManager.removeDownload(info);
    }

    @Test
    public void downloadsRunOneAtATime() throws Exception {
        activity.application.mobileNetworkAllowed = true;
        row(10).findViewById(R.id.file_layout).performClick();
        // big is already LOADING before small is added, so small's state shows the queue: WAITING,
        // with the pause/wait icon on its row.
        final DownloadInfo big = activity.downloadManager.getDownloadInfo(42, "i6");
        waitFor(() -> big.getState() == HttpHandler.State.LOADING);
        row(2).findViewById(R.id.file_layout).performClick();
        final DownloadInfo small = activity.downloadManager.getDownloadInfo(42, "i1");
        assertEquals(HttpHandler.State.WAITING, small.getState());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.pause_wait_img).getVisibility());

        // Pausing the running one starts the waiting one.
        popupMenu(10).performItemClick(null, 1, 1);
        waitFor(() -> small.getState() == HttpHandler.State.SUCCESS);
        assertEquals(HttpHandler.State.SUCCESS, small.getState());
        // The paused download stays STOPPED; it does not restart after small finishes.
        assertEquals(HttpHandler.State.STOPPED, big.getState());
        activity.downloadManager.removeDownload(big);
        activity.downloadManager.removeDownload(small);
    }

    @Test
    public void aFailedDownloadCanBeResumed() throws Exception {
        activity.application.mobileNetworkAllowed = true;
        // The server is stopped before the click, so the i1 transfer fails. A failed row shows the
        // same icon as a paused one.
        server.stop();
        row(2).findViewById(R.id.file_layout).performClick();
        final DownloadInfo info = activity.downloadManager.getDownloadInfo(42, "i1");
        waitFor(() -> info.getState() == HttpHandler.State.FAILURE);
        assertEquals(HttpHandler.State.FAILURE, info.getState());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.pause_wait_img).getVisibility());

        // A new server goes back into the inherited server field. The popup then resumes a failed
        // download just as it does a paused one.
        server = AppRunner.startServer();
        ListView menu = popupMenu(2);
        assertEquals("继续", menu.getAdapter().getItem(1));
        menu.performItemClick(null, 1, 1);
        waitFor(() -> info.getState() == HttpHandler.State.SUCCESS);
        assertEquals(HttpHandler.State.SUCCESS, info.getState());
        activity.downloadManager.removeDownload(info);
    }
}
