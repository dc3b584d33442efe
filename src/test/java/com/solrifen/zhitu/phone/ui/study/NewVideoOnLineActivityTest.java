package com.solrifen.zhitu.phone.ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.course.Lecture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.vov.vitamio.widget.VideoView;
import mooc.server.MoocServer;
import unnamed.CourseDbManager;
import unnamed.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class NewVideoOnLineActivityTest {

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

    private ActivityController<NewVideoOnLineActivity> open(String itemId) throws Exception {
        StudyFixture.openFromOutline(app, itemId);
        return Robolectric.buildActivity(NewVideoOnLineActivity.class,
                new Intent(app, NewVideoOnLineActivity.class)).setup();
    }

    @Test
    public void playsSavesPositionAndLogAndResumesThere() throws Exception {
        ActivityController<NewVideoOnLineActivity> controller = open("i1");
        NewVideoOnLineActivity activity = controller.get();
        assertEquals("函数的概念", ((TextView) activity.findViewById(R.id.lecture_name_txt)).getText().toString());
        VideoView video = activity.findViewById(R.id.onlie_videoview);
        StudyFixture.waitFor(() -> video.getCurrentPosition() > 9000);
        StudyFixture.waitFor(() -> StudyFixture.progress("i1").getLong("lastPos") > 8000);
        long saved = StudyFixture.progress("i1").getLong("lastPos");
        StudyFixture.waitFor(() -> {
            for (JSONObject log : server.learnLogs()) {
                if ("i1".equals(log.optString("ii")) && "10".equals(log.optString("at")) && "s1".equals(log.optString("si"))) {
                    return true;
                }
            }
            return false;
        });
        controller.pause().stop().destroy();

        VideoView again = open("i1").get().findViewById(R.id.onlie_videoview);
        StudyFixture.waitFor(() -> again.isPlaying());
        assertTrue(again.getCurrentPosition() >= saved);
    }

    @Test
    public void showsTheLecturesSubtitles() throws Exception {
        NewVideoOnLineActivity activity = open("i1").get();
        TextView label = activity.findViewById(R.id.mediacontroller_zimu);
        TextView line = activity.findViewById(R.id.textsub);
        StudyFixture.waitFor(() -> "中文".equals(label.getText().toString()));
        StudyFixture.waitFor(() -> line.getText().toString().startsWith("[zh] 函数的概念"));
    }

    @Test
    public void withoutNetworkKeepsPositionAndLogLocally() throws Exception {
        StudyFixture.openFromOutline(app, "i1");
        StudyFixture.disconnect(app);
        ActivityController<NewVideoOnLineActivity> controller = Robolectric.buildActivity(NewVideoOnLineActivity.class,
                new Intent(app, NewVideoOnLineActivity.class)).setup();
        VideoView video = controller.get().findViewById(R.id.onlie_videoview);
        StudyFixture.waitFor(() -> video.getCurrentPosition() > 9000);

        long userId = UserPrefs.getUserId(PreferenceManager.getDefaultSharedPreferences(app));
        CourseDbManager store = new CourseDbManager(app);
        Lecture local = null;
        for (Lecture l : store.getLecturesToUpdate(userId)) {
            if ("i1".equals(l.lectureId)) {
                local = l;
            }
        }
        assertTrue(local != null && local.lastPos > 8000);
        assertTrue(store.getUnsyncedLogs(userId).size() > 0);
        assertEquals(0, StudyFixture.progress("i1").getLong("lastPos"));
    }
}
