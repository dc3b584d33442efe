/*
 * Tests the PDF lecture screen. setUp makes lecture i2 current through the outline and keeps the
 * intent; each test builds PDFActivity from it. A test then polls for a MuPDFReaderView inside
 * pdf_layout, whose appearance shows the file was fetched and opened. Covered are the page label
 * and saved page, previous and next at both ends of the course, a failed download, and refetching
 * a cache file that was deleted or cut short.
 */
package com.solrifen.zhitu.phone.ui.study;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.artifex.mupdfdemo.MuPDFReaderView;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.course.Lecture;
import com.solrifen.zhitu.phone.ui.CourseMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** The PDF lecture 函数讲义 (i2, 3 pages) of course 101, opened from the course outline. */
@RunWith(RobolectricTestRunner.class)
public class PDFActivityTest extends AppRunner {

    private ZhituApplication app;
    /**
     * The intent the outline produced for i2; tests build PDFActivity from it so it opens as if
     * launched by the outline.
     */
    private Intent sent;
    private CourseMainActivity outline;

    @Before
    public void setUp() throws Exception {
        app = logInToStudy();
        outline = openOutline();
        sent = tap(outline, "函数讲义", R.id.lecture_layout);
        assertEquals(PDFActivity.class.getName(), sent.getComponent().getClassName());
    }

    /**
     * Searches pdf_layout's children for the reader and returns null until one is added, which is
     * what the tests poll on.
     */
    private static MuPDFReaderView reader(PDFActivity activity) {
        ViewGroup layout = activity.findViewById(R.id.pdf_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof MuPDFReaderView) {
                return (MuPDFReaderView) layout.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void downloadsShowsPagesAndSavesThePage() throws Exception {
        PDFActivity activity = Robolectric.buildActivity(PDFActivity.class, sent).setup().get();
        waitFor(() -> reader(activity) != null);
        // cacheDownStatus 3 marks the cached file complete, and the page label starts at 1/3.
        assertEquals(3, app.lecturePlaylist.getCurrentLecture().cacheDownStatus);
        assertTrue(texts(activity).contains("1/3"));

        // Index 1 is the second page; the server's lastPos for i2 must become 2, the page counted
        // from 1.
        reader(activity).setDisplayedViewIndex(1);
        assertTrue(texts(activity).contains("2/3"));
        waitFor(() -> StudyOutline.progress("i2").getLong("lastPos") == 2);
    }

    @Test
    public void previousWithNothingToOpenStaysAndNextOpensTheNextLecture() throws Exception {
        PDFActivity activity = Robolectric.buildActivity(PDFActivity.class, sent).setup().get();
        waitFor(() -> reader(activity) != null);
        // The lecture before it a discussion, as a course may start: no screen opens it.
        app.lecturePlaylist.getLecture("lecture-i1").itemType = 40;
        activity.findViewById(R.id.last_btn).performClick();
        assertEquals("上面没有数据了~~", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.next_btn).performClick();
        // i3 is a video lecture, so next must open the online video screen, make i3 current and
        // finish this one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewVideoOnLineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("i3", app.lecturePlaylist.getCurrentLecture().lectureId);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pastTheLastLectureNextStaysAndPreviousOpensTheOneBefore() throws Exception {
        // 导数讲义 (i7) is the course's last lecture a screen opens (i8 is a test).
        PDFActivity activity = Robolectric.buildActivity(PDFActivity.class, tap(outline, "导数讲义", R.id.lecture_layout)).setup().get();
        waitFor(() -> reader(activity) != null);

        activity.findViewById(R.id.next_btn).performClick();
        assertEquals("下面没有数据了~~", ShadowToast.getTextOfLatestToast());
        // Past the last lecture a screen opens, next starts nothing; previous must make i6 current
        // and open the online video screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.last_btn).performClick();
        assertEquals(NewVideoOnLineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("i6", app.lecturePlaylist.getCurrentLecture().lectureId);
    }

    @Test
    public void aFileThatFailsToDownloadIsNeitherShownNorMarkedCached() throws Exception {
        Lecture lecture = app.lecturePlaylist.getCurrentLecture();
        // Rewriting the path segment makes the download fail.
        lecture.url = lecture.url.replace("/files/pdf/", "/files/none/");
        PDFActivity activity = Robolectric.buildActivity(PDFActivity.class, sent).setup().get();
        waitFor(() -> !activity.loadThread.isAlive());
        waitFor(() -> true);
        // A failed download leaves cacheDownStatus at 1 rather than 3, adds no reader and leaves
        // next unclickable.
        assertEquals(1, lecture.cacheDownStatus);
        assertEquals(null, reader(activity));
        assertFalse(activity.findViewById(R.id.next_btn).isClickable());
        // The spinner goes and the user is told.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.pdf_layout)).getChildCount());
        assertEquals("服务器或网络出现错误，请稍后再试~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCacheFileThatWentOrWasCutShortIsFetchedAgain() throws Exception {
        PDFActivity first = Robolectric.buildActivity(PDFActivity.class, sent).setup().get();
        waitFor(() -> reader(first) != null);
        Lecture lecture = app.lecturePlaylist.getCurrentLecture();
        File cache = new File(lecture.cacheFilePath);
        // The complete cache bytes are kept to compare with the resumed download.
        byte[] whole = Files.readAllBytes(cache.toPath());

        // Deleted while marked complete.
        cache.delete();
        PDFActivity again = Robolectric.buildActivity(PDFActivity.class, sent).setup().get();
        waitFor(() -> reader(again) != null);

        // Left as an interrupted download leaves it: the rest comes from where it stopped.
        try (RandomAccessFile file = new RandomAccessFile(cache, "rw")) {
            // Cut to 100 bytes, with status 1 and cacheStart 100 as an interrupted download leaves
            // them.
            file.setLength(100);
        }
        lecture.cacheDownStatus = 1;
        lecture.cacheStart = 100;
        PDFActivity resumed = Robolectric.buildActivity(PDFActivity.class, sent).setup().get();
        waitFor(() -> reader(resumed) != null);
        // Resuming from byte 100 must rebuild the file byte for byte.
        assertArrayEquals(whole, Files.readAllBytes(cache.toPath()));
    }
}
