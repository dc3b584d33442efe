package com.solrifen.zhitu.phone.ui.study;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.course.Chapter;
import com.solrifen.zhitu.phone.entity.course.CourseInfo;
import com.solrifen.zhitu.phone.entity.course.Lecture;
import com.solrifen.zhitu.phone.entity.course.Section;
import com.solrifen.zhitu.phone.entity.course.ShowLecture;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.Callable;

import unnamed.ApiUrls;
import unnamed.CookieHelper;
import unnamed.CourseDbManager;
import unnamed.CourseJsonParser;
import unnamed.LecturePlaylist;
import unnamed.MoocApi;
import unnamed.SignUtils;
import unnamed.UserPrefs;

/**
 * What the study screens are opened with: the student logged in through MoocApi/UserPrefs, and the
 * course outline read from course.learn and put into app.imageCache as CourseMainActivity and
 * ContentSelectedAdapter do it (those two are not in the build yet), with the given lecture current.
 */
final class StudyFixture {

    private StudyFixture() {
    }

    static void login(Context context) {
        String password = SignUtils.encodePassword("secret");
        LoginUserInfo user = new MoocApi().login("student", password);
        UserPrefs.saveLoginInfo(context, 1, "student", password, user.userId, user.aliasName, user.avatarUrl,
                user.inSchool, "0", "", "", user.spoc, "");
    }

    /** course.learn for c1/s1, parsed, stored and listed as the outline does; itemId is made current. */
    static Lecture openFromOutline(ZhituApplication app, String itemId) throws Exception {
        long userId = UserPrefs.getUserId(PreferenceManager.getDefaultSharedPreferences(app));
        JSONArray units = units();

        CourseInfo info = new CourseInfo("c1", "高等数学", "s1", "", "");
        CourseDbManager dao = new CourseDbManager(app);
        if (app.imageCache == null) {
            app.imageCache = new LecturePlaylist();
        }
        app.imageCache.clear();
        for (int k = 0; k < units.length(); k++) {
            JSONObject unit = units.getJSONObject(k);
            Chapter chapter = new Chapter(userId, "c1");
            chapter.chapterId = unit.optString("unitId");
            chapter.chapterNo = unit.optString("unitNo");
            chapter.chapterName = unit.optString("unitName");
            dao.insertChapter(chapter, userId, "c1", "s1");
            JSONArray lessons = unit.getJSONArray("lessons");
            for (int m = 0; m < lessons.length(); m++) {
                JSONObject lesson = lessons.getJSONObject(m);
                Section section = new Section(userId, "c1", chapter.chapterId);
                section.sectionId = lesson.optString("lessonId");
                section.sectionNo = lesson.optString("lessonNo");
                section.sectionName = lesson.optString("lessonName");
                CourseJsonParser.parseLectures(lesson.getJSONArray("items"), section, info);
                dao.insertSection(chapter.chapterId, userId, "c1", "s1", section);
                for (Lecture lecture : section.lectures) {
                    dao.insertLecture(lecture, userId, "c1", "s1", section.chapterId, section.sectionId);
                    for (Map<String, String> caption : lecture.subList) {
                        dao.insertSubtitle(userId, lecture, caption.get("label"), "", caption.get("code"), caption.get("url"));
                    }
                    lecture.chapterNo = section.sectionNo;
                    lecture.courseId = section.courseId;
                    lecture.courseSesstionId = "s1";
                    lecture.rel = new ShowLecture();
                    lecture.rel.status = lecture.status;
                    app.imageCache.addLecture(lecture);
                }
                app.imageCache.addSection(section);
            }
            app.imageCache.addChapter(chapter);
        }
        Lecture lecture = app.imageCache.getLecture("lecture-" + itemId);
        app.imageCache.selectLecture(lecture);
        return lecture;
    }

    /** The outline's units as course.learn returns them for c1/s1 (the request CourseMainActivity sends). */
    static JSONArray units() throws Exception {
        RequestParams params = new RequestParams();
        params.setHeader("Cookie", CookieHelper.getCookie());
        params.addBodyParameter("cmd", "course.learn");
        params.addBodyParameter("client", "chinamoocs");
        params.addBodyParameter("course", "c1");
        params.addBodyParameter("session", "s1");
        params.addBodyParameter("all", "1");
        final String[] reply = new String[1];
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                reply[0] = responseInfo.result;
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                reply[0] = "";
            }
        });
        waitFor(() -> reply[0] != null);
        return new JSONObject(reply[0]).getJSONObject("result").getJSONArray("units");
    }

    /** Every network the device has is reported disconnected. */
    static void disconnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    /** Runs the main looper, 100 ms of its clock a step, until the condition holds (at most 10 s real time). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The item's lastPos/maxPos as course.learn now returns them. */
    static JSONObject progress(String itemId) throws Exception {
        JSONArray units = units();
        for (int k = 0; k < units.length(); k++) {
            JSONArray lessons = units.getJSONObject(k).getJSONArray("lessons");
            for (int m = 0; m < lessons.length(); m++) {
                JSONArray items = lessons.getJSONObject(m).getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    if (itemId.equals(items.getJSONObject(i).getString("itemId"))) {
                        return items.getJSONObject(i);
                    }
                }
            }
        }
        return null;
    }
}
