package com.solrifen.zhitu.phone.ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.artifex.mupdfdemo.MuPDFReaderView;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.course.Lecture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mooc.server.MoocServer;

@RunWith(RobolectricTestRunner.class)
public class PDFActivityTest {

    private MoocServer server;
    private ZhituApplication app;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        app = (ZhituApplication) RuntimeEnvironment.getApplication();
        StudyFixture.login(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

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
        Lecture lecture = StudyFixture.openFromOutline(app, "i2");
        PDFActivity activity = Robolectric.buildActivity(PDFActivity.class, new Intent(app, PDFActivity.class)).setup().get();
        StudyFixture.waitFor(() -> reader(activity) != null);
        assertEquals(3, lecture.cacheDownStatus);
        assertTrue(AppRunner.texts(activity).contains("1/3"));

        reader(activity).setDisplayedViewIndex(1);
        assertTrue(AppRunner.texts(activity).contains("2/3"));
        StudyFixture.waitFor(() -> StudyFixture.progress("i2").getLong("lastPos") == 2);
    }

    @Test
    public void nextButtonOpensTheNextLectureOfTheCourse() throws Exception {
        StudyFixture.openFromOutline(app, "i2");
        PDFActivity activity = Robolectric.buildActivity(PDFActivity.class, new Intent(app, PDFActivity.class)).setup().get();
        StudyFixture.waitFor(() -> reader(activity) != null);

        activity.findViewById(R.id.next_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewVideoOnLineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("i3", app.imageCache.getCurrentLecture().lectureId);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFileThatFailsToDownloadIsNeitherShownNorMarkedCached() throws Exception {
        Lecture lecture = StudyFixture.openFromOutline(app, "i2");
        lecture.url = lecture.url.replace("/files/pdf/", "/files/none/");
        PDFActivity activity = Robolectric.buildActivity(PDFActivity.class, new Intent(app, PDFActivity.class)).setup().get();
        StudyFixture.waitFor(() -> !activity.loadThread.isAlive());
        StudyFixture.waitFor(() -> true);
        assertEquals(1, lecture.cacheDownStatus);
        assertEquals(null, reader(activity));
        assertFalse(activity.findViewById(R.id.next_btn).isClickable());
    }
}
