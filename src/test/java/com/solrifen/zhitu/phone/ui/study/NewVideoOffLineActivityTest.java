package com.solrifen.zhitu.phone.ui.study;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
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

import java.io.File;

import io.vov.vitamio.widget.VideoView;
import mooc.server.MoocServer;
import unnamed.ApiUrls;
import unnamed.CourseDbManager;
import unnamed.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class NewVideoOffLineActivityTest {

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

    @Test
    public void playsTheDownloadedFile() throws Exception {
        long userId = UserPrefs.getUserId(PreferenceManager.getDefaultSharedPreferences(app));
        Lecture lecture = StudyFixture.openFromOutline(app, "i3");
        // Downloaded where the outline's download puts it, and marked downloaded (down_tatus 3).
        String path = ApiUrls.appCacheDir + "files/" + userId + "/" + lecture.itemType + "/" + lecture.lectureName;
        final File[] file = new File[1];
        new HttpUtils().download(lecture.url, path, true, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                file[0] = responseInfo.result;
            }

            @Override
            public void onFailure(HttpException e, String msg) {
            }
        });
        StudyFixture.waitFor(() -> file[0] != null);
        lecture.downStatus = 3;
        lecture.filePath = file[0].getPath();
        new CourseDbManager(app).updateDownStatus(userId, lecture.lectureId, 3, lecture.filePath);

        NewVideoOffLineActivity activity = Robolectric.buildActivity(NewVideoOffLineActivity.class,
                new Intent(app, NewVideoOffLineActivity.class)).setup().get();
        VideoView video = activity.findViewById(R.id.onlie_videoview);
        StudyFixture.waitFor(() -> video.isPlaying() && video.getCurrentPosition() > 1000);
    }
}
