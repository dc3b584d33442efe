/*
 * Turns each intent's "ServiceFlag" into one server request, handling one intent at a time on
 * IntentService's worker thread. onHandleIntent reads the extras for that flag and calls a loader,
 * which packs form pairs for sendRequest. sendRequest posts synchronously to ApiUrls.baseUrl plus
 * a path with the stored cookie. It then broadcasts the reply text under a per-request action,
 * sometimes with request values echoed in a Bundle. Category loading instead posts signed body
 * parameters asynchronously through xUtils, and on code "000000" it appends parsed entries to the
 * application's shared categories list. Failures on either path are only logged or ignored and
 * produce no broadcast.
 */
package com.solrifen.zhitu.phone.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.Category;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AppLog;
import unnamed.CookieHelper;
import unnamed.SignUtils;

/**
 * 网络请求的服务
 */
public class ZhiTuService extends IntentService {

    /**
     * The string passed to super names the worker thread that IntentService runs onHandleIntent
     * on.
     */
    public ZhiTuService() {
        super("ZhiTuService");
    }

    /**
     * Both lifecycle overrides only defer to IntentService and add no setup or teardown.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called once per queued intent on the worker thread, and the next intent waits until this
     * returns. Each literal calls equals on the flag, so a null or unknown flag matches no branch
     * and the intent is dropped without a log line or broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String flag = intent.getStringExtra("ServiceFlag");
        // 此接口过期废弃
        if ("My_Course_Service_Flag".equals(flag)) {
            // 我的课程
            AppLog.w("ZhiTuService", "----- onHandleIntent ----- 我的课程   过时了废弃 ---------");
            // Page numbers start at 1 when the caller gives none.
            int curPage = intent.getIntExtra("curPage", 1);
            // The page size here is fixed at 5, and no pageCount extra is read for this flag.
            int pageCount = 5;
            loadMyCourses(curPage, pageCount);
        } else if ("Course_Resources_Service_Flag".equals(flag)) {
            // 资源列表
            AppLog.w("ZhiTuService", "----- onHandleIntent ----- 资源列表 ---------");
            // A missing courseId extra gives null, which is passed on unchanged.
            String courseId = intent.getStringExtra("courseId");
            loadCourseResources(courseId);
        } else if ("Get_Course_Comm_Service_Flag".equals(flag)) {
            // 获取课程评价
            AppLog.w("ZhiTuService", "----- onHandleIntent ----- 获取课程评价 ---------");
            // Missing long extras default to -1 throughout this method, so an intent without
            // "userId" passes userId -1 on.
            long userId = intent.getLongExtra("userId", -1);
            String courseId = intent.getStringExtra("courseId");
            int curPage = intent.getIntExtra("curPage", 1);
            int pageCount = intent.getIntExtra("pageCount", 10);
            loadCourseComments(userId, courseId, curPage, pageCount);
        } else if ("Course_Info_Service_Flag".equals(flag)) {
            // 已选课程信息 (课程描述、讲师介绍、考核标准)
            AppLog.w("ZhiTuService", "----- onHandleIntent ----- 课程信息 (已选课程，包括课程描述、讲师介绍、考核标准) ---------");
            long userId = intent.getLongExtra("userId", -1);
            String courseId = intent.getStringExtra("courseId");
            loadCourseInfo(userId, courseId);
        }
        else if ("More_Course_category_Service_Flag".equals(flag)) {
            // 课程类别
            AppLog.w("ZhiTuService", "----- onHandleIntent ----- 课程类别 ---------");
            loadSubjects();
        } else if ("More_Course_Service_Flag".equals(flag)) {
            // 更多课程
            AppLog.w("ZhiTuService", "----- onHandleIntent ----- 更多课程  ---------");
            long categoryId = intent.getLongExtra("categoryId", -1);
            int curPage = intent.getIntExtra("curPage", 1);
            long userId = intent.getLongExtra("userId", -1);
            int pageCount = intent.getIntExtra("pageCount", 5);
            // -1 is the getLongExtra default, so it stands for no category. An intent without
            // "categoryId" goes to loadMoreCourses, while categoryId 7 goes to loadCategoryCourses
            // and posts categoryId=7. Both reach pad.moreCourse.do and broadcast the same action.
            if (categoryId == -1) {
                loadMoreCourses(userId, curPage, pageCount);
            } else {
                loadCategoryCourses(userId, curPage, pageCount, categoryId);
            }
        } else if ("Search_Course_Service_Flag".equals(flag)) {
            // 搜索课程
            AppLog.w("ZhiTuService", "----- onHandleIntent ----- 搜索课程  ---------");
            // Search posts to the same endpoint as the course lists; the keyWord pair and the
            // Search_Action broadcast tell it apart.
            int curPage = intent.getIntExtra("curPage", 1);
            long userId = intent.getLongExtra("userId", -1);
            int pageCount = intent.getIntExtra("pageCount", 5);
            String keyWord = intent.getStringExtra("keyWord");
            searchCourses(userId, curPage, pageCount, keyWord);
        }
        else if ("Course_Details_Service_Flag".equals(flag)) {
            // 课程详情
            AppLog.w("ZhiTuService", "----- onHandleIntent ----- 课程详情 (更多课程，包括目录、评论、简介) ---------");
            String courseId = intent.getStringExtra("courseId");
            int curPage = intent.getIntExtra("curPage", 1);
            int pageCount = intent.getIntExtra("pageCount", 10);
            // tag is not posted; it only travels back in the broadcast extras next to the reply.
            String tag = intent.getStringExtra("tag");
            loadCourseDetails(courseId, curPage, pageCount, tag);
        }
        else if ("Course_Grade_Service_Flag".equals(flag)) {
            // 课程评分评价
            AppLog.d("ZhiTuService", "----- onHandleIntent ----- 课程评分评价 ---------");
            long userId = intent.getLongExtra("userId", -1);
            String courseId = intent.getStringExtra("courseId");
            // star falls back to 4 when the sender omits it.
            int star = intent.getIntExtra("star", 4);
            String content = intent.getStringExtra("content");
            int pageCount = intent.getIntExtra("pageCount", 10);
            submitCourseGrade(userId, courseId, star, content, pageCount);
        }
        else if ("Real_Time_Update_Service_Flag".equals(flag)) {
            // 进度更新（实时）
            AppLog.w("ZhiTuService", "----- onHandleIntent ----- 进度更新（实时） ---------");
            String courseId = intent.getStringExtra("courseId");
            long lectureId = intent.getLongExtra("lectureId", -1);
            int progress = intent.getIntExtra("progress", 0);
            // isOver defaults to 1 and is posted under the name videoOver.
            int isOver = intent.getIntExtra("isOver", 1);
            updateRealTimeProgress(courseId, lectureId, progress, isOver);
        }
        else if ("Progress_Update_List_Service_Flag".equals(flag)) {
            // 进度更新（离线学习，后上线）
            AppLog.w("ZhiTuService", "----- onHandleIntent ----- 进度更新（离线学习，后上线） ---------");
            long userId = intent.getLongExtra("userId", -1);
            // progresses is forwarded as one form value and is not parsed or checked here.
            String progresses = intent.getStringExtra("progresses");
            updateOfflineProgress(userId, progresses);
        }
        else if ("Submit_Score_Service_Flag".equals(flag)) {
            // 提交测试结果
            AppLog.w("ZhiTuService", "----- onHandleIntent ----- 提交测试结果  ---------");
            long userId = intent.getLongExtra("userId", -1);
            long chapterId = intent.getLongExtra("chapterId", -1);
            // score falls back to 0 when the extra is missing.
            int score = intent.getIntExtra("score", 0);
            submitTestScore(userId, chapterId, score);
        }
        else if ("Can_Next_Service_Flag".equals(flag)) {
            // 判断能否进入下一讲学习
            AppLog.w("ZhiTuService", "----- onHandleIntent ----- 判断能否进入下一讲学习  ---------");
            long userId = intent.getLongExtra("userId", -1);
            long chapterId = intent.getLongExtra("chapterId", -1);
            checkCanGoNext(userId, chapterId);
        }
        else if ("Get_Test_Service_Flag".equals(flag)) {
            // 请求测试数据
            AppLog.w("ZhiTuService", "----- onHandleIntent ----- 请求测试数据  ---------");
            long userId = intent.getLongExtra("userId", -1);
            long chapterId = intent.getLongExtra("chapterId", -1);
            // itemsCount defaults to 5 and is posted as given.
            int itemsCount = intent.getIntExtra("itemsCount", 5);
            requestTestData(userId, chapterId, itemsCount);
        }
        
    }
    
    /**
     * 请求测试数据
     * @param userId
     * @param chapterId
     * @param itemsCount
     */
    private void requestTestData(long userId, long chapterId, int itemsCount) {
        AppLog.i("ZhiTuService", "222请求测试数据 url: " + ApiUrls.baseUrl + "pad.test.do");
        AppLog.i("ZhiTuService", "222请求测试数据 : userId="+userId+"&chapterId=" + chapterId + "&itemsCount=" + itemsCount);
        // The capacity 2 matches the two pairs added and is only a sizing hint.
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair("chapterId", "" + chapterId));
        params.add(new BasicNameValuePair("itemsCount", "" + itemsCount));
        // A null bundle means the broadcast carries only backFromServer.
        sendRequest("pad.test.do", params, "com.solrifen.zhitu.phone.Get_Test_Action", null);
    }
    /**
     * 课程评分评价
     * @param userId
     * @param courseId
     * @param star
     * @param content
     * @param pageCount
     */
    private void submitCourseGrade(long userId, String courseId, int star,
            String content, int pageCount) {
        AppLog.i("ZhiTuService", "课程评分评价 url: " + ApiUrls.baseUrl + "pad.courseComment.do");
        AppLog.i("ZhiTuService", "课程评分评价 : userId="+userId+"&courseId=" + courseId + "&star=" + star+"&content="+content+"&pageCount="+pageCount);
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        params.add(new BasicNameValuePair("courseId", courseId));
        params.add(new BasicNameValuePair("star", "" + star));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("pageCount", "" + pageCount));
        // Receivers of Course_Grade_Action get only the server's reply text, because star and
        // content are not echoed back in extras.
        sendRequest("pad.courseComment.do", params, "com.solrifen.zhitu.phone.Course_Grade_Action", null);
    }
    /**
     * 实时更新进度
     * @param courseId
     * @param lectureId
     * @param progress
     * @param videoOver
     */
    private void updateRealTimeProgress(String courseId, long lectureId, int progress, int videoOver) {
        AppLog.i("ZhiTuService", "实时更新进度 url: " + ApiUrls.baseUrl + "pad.updateMyDuration.do");
        AppLog.i("ZhiTuService", "实时更新进度 : courseId=" + courseId + "&lectureId=" + lectureId + "&progress=" + progress+"&videoOver="+videoOver);
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("lectureId", "" + lectureId));
        params.add(new BasicNameValuePair("progress", "" + progress));
        params.add(new BasicNameValuePair("videoOver", "" + videoOver));
        sendRequest("pad.updateMyDuration.do", params, "com.solrifen.zhitu.phone.Real_Time_Update_Action", null);
    }
    /**
     * 提交测试结果
     * @param userId
     * @param chapterId
     * @param score
     */
    private void submitTestScore(long userId, long chapterId, int score) {
        AppLog.i("ZhiTuService", "222提交测试结果  url: " + ApiUrls.baseUrl + "pad.submitScore.do");
        AppLog.i("ZhiTuService", "222提交测试结果 : userId="+userId+"&chapterId=" + chapterId + "&score=" + score);
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair("chapterId", "" + chapterId));
        params.add(new BasicNameValuePair("score", "" + score));
        // The action here is the bare string "submitScore", not a package-prefixed name like the
        // others, so a receiver must register for exactly that string.
        sendRequest("pad.submitScore.do", params, "submitScore", null);
    }
    /**
     * 判断能否进入下一讲学习
     * @param userId
     * @param chapterId
     */
    private void checkCanGoNext(long userId, long chapterId) {
        AppLog.e("ZhiTuService", "判断能否进入下一讲学习  url: " + ApiUrls.baseUrl + "pad.next.do");
        AppLog.e("ZhiTuService", "判断能否进入下一讲学习 : userId="+userId+"&chapterId=" + chapterId);
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("chapterId", "" + chapterId));
        // Only chapterId is posted, and the reply is passed on without being read here.
        sendRequest("pad.next.do", params, "com.solrifen.zhitu.phone.Can_Next_Action", null);
    }
    /**
     * 更新进度（离线学习，后上线）
     * @param userId
     * @param progresses
     */
    private void updateOfflineProgress(long userId, String progresses) {
        AppLog.i("ZhiTuService", "更新进度（离线学习，后上线） url: " + ApiUrls.baseUrl + "pad.updateDurationOffline.do");
        AppLog.i("ZhiTuService", "更新进度（离线学习，后上线） : userId="+userId+"&progresses=" + progresses);
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        // userId is posted as a form field here, so a missing extra sends the text "-1".
        params.add(new BasicNameValuePair("userId", "" + userId));
        params.add(new BasicNameValuePair("progresses", progresses));
        sendRequest("pad.updateDurationOffline.do", params, "com.solrifen.zhitu.phone.Progress_Update_List_Action", null);
    }
    
    /**
     * 获取课程详情信息
     * @param userId
     * @param courseId
     */
    private void loadCourseInfo(long userId, String courseId) {
        AppLog.d("ZhiTuService", "获取课程详情信息 请求 = url：" + ApiUrls.baseUrl + "pad.selectedCourseDetail.do");
        AppLog.d("ZhiTuService", "获取课程详情信息 请求 = userId="+userId+"&courseId=" + courseId);
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair("courseId", courseId));
        // The same applies here: the -1 default reaches the server as the text "-1".
        params.add(new BasicNameValuePair("userId", "" + userId));
        sendRequest("pad.selectedCourseDetail.do", params, "com.solrifen.zhitu.phone.Course_Info_Action", null);
    }

    /**
     * 加载课程详情信息(更多页面)
     * @param courseCode
     */
    private void loadCourseDetails(String courseCode, int curPage, int pageCount, String tag) {
        AppLog.d("ZhiTuService", "222请求 课程信息(更多页面) ------ url:" + ApiUrls.baseUrl
                + "pad.courseDetail.do");
        AppLog.d("ZhiTuService", "222请求 课程信息(更多页面) ------ courseId=" + courseCode + "&curPage="+curPage+"&pageCount="+pageCount);
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("courseId", courseCode));
        params.add(new BasicNameValuePair("curPage", "" + curPage));
        params.add(new BasicNameValuePair("pageCount", "" + pageCount));

        Bundle bundle = new Bundle();
        // Only tag goes into the bundle; curPage and pageCount are sent but not echoed.
        bundle.putString("tag", tag);
        
        sendRequest("pad.courseDetail.do", params, "com.solrifen.zhitu.phone.Course_Details_Action", bundle);
    }

    /**
     * 加载我的课程
     */
    private void loadMyCourses(int curPage, int pageCount) {
        AppLog.i("ZhiTuService", "222我的课程的请求 url: " + ApiUrls.baseUrl + "pad.myCourse.do");
        AppLog.i("ZhiTuService", "222我的课程的请求 : curPage=" + curPage + "&pageCount=" + pageCount);
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair("curPage", "" + curPage));
        params.add(new BasicNameValuePair("pageCount", "" + pageCount));
        
        Bundle bundle = new Bundle();
        // curPage is echoed in the broadcast extras, so the receiver gets the page number together
        // with the reply.
        bundle.putInt("curPage", curPage);
        
        sendRequest("pad.myCourse.do", params, "com.solrifen.zhitu.phone.My_Course_Action", bundle);
    }
    
    /**
     * 加载课程类别
     */
    private void loadSubjects() {
        
        // The application is captured as final because the anonymous callback below reads its
        // categories list after this method has returned.
        final ZhituApplication app = (ZhituApplication) getApplication();
        
        RequestParams params = new RequestParams();
        // The stored cookie is attached as a header, as in sendRequest.
        params.setHeader("Cookie", CookieHelper.getCookie());
        params.addBodyParameter("cmd", "course.subject");
        params.addBodyParameter("client", "chinamoocs");
        
        // 签名参数
        params.addBodyParameter("level", "1");
        
        // 签名参数
        List<String> signParams = new ArrayList<String>();
        signParams.add("course.subject");
        signParams.add("chinamoocs");
        signParams.add("" + 1);
        signParams.add("YOUR_CLIENT_SECRET");
        
        // If SignUtils.sign throws, the exception is swallowed, and the empty default is
        // lowercased and posted as the sign.
        String sign = "";
        try {
            sign = SignUtils.sign(signParams);
        } catch (Exception e) {
        }
        params.addBodyParameter("sign", sign.toLowerCase());
        
        HttpUtils httpUtils = new HttpUtils();
        // send returns before the reply arrives, so onHandleIntent ends here and the next queued
        // intent may start while this request is still pending.
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {}
            
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AppLog.d("ZhiTuService", "我的课程  返回： " + responseInfo.result);
                // The cookie is saved for any reply that reaches onSuccess, before the body is
                // parsed and whatever its code.
                CookieHelper.saveCookie(responseInfo);  // save cookie
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // optString gives an empty string when "code" is absent, so such a reply skips
                    // the branch below.
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message",
                                                          "服务器或网络出现错误，请稍后再试~");
                    // Only code "000000" fills the list; any other code leaves it unchanged and
                    // sends no broadcast.
                    if ("000000".equals(code)) {
                        // getJSONObject throws if "result" is missing. The catch below then prints
                        // it, and the list stays as it was.
                        JSONObject resultJsonObj = jsonObject.getJSONObject("result");
                        
                        JSONArray subjects = resultJsonObj.optJSONArray("subjects");
                        
                        // fillCategories only appends, so entries already in app.categories remain
                        // and a second successful load adds them again.
                        fillCategories(subjects, app.categories);
                        
                        CookieHelper.saveCookie(responseInfo);  // save cookie
                    }
                    
                } catch (JSONException e) {
                    // A parse failure only prints the stack trace, and no error reaches any
                    // caller.
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(HttpException error, String msg) {}
        });
        
    }

    /**
     * subjects must be non-null. optJSONArray returns null when "subjects" is absent, and
     * length() would then throw. A non-object element makes optJSONObject return null, and the
     * next line throws. Missing fields become "" because optString defaults to the empty string.
     */
    private void fillCategories(JSONArray subjects, List<Category> categories) {
        // Elements are read in index order, so new categories keep the server's order after any
        // existing entries.
        for (int i=0;i<subjects.length();i++) {
            JSONObject subject = subjects.optJSONObject(i);
            Category category = new Category();
            
            // For example, {"code":"3","name":"Math","icon":"u"} yields a Category with id "3",
            // name "Math" and url "u", since the icon field feeds url.
            category.id = subject.optString("code");
            category.name = subject.optString("name");
            category.url = subject.optString("icon");
            categories.add(category);
        }
    }

    /**
     * 请求更多课程
     */
    private void loadMoreCourses(long userId, int curPage, int pageCount) {
        AppLog.d("ZhiTuService", "222请求更多课程 url: " + ApiUrls.baseUrl + "pad.moreCourse.do");
        AppLog.d("ZhiTuService", "222请求更多课程 : userId="+userId+"&curPage=" + curPage + "&pageCount=" + pageCount);
        // curPage and pageCount are the only pairs posted for the unfiltered list.
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair("curPage", "" + curPage));
        params.add(new BasicNameValuePair("pageCount", "" + pageCount));
        
        Bundle bundle = new Bundle();
        // curPage returns in the extras with the reply.
        bundle.putInt("curPage", curPage);
        
        sendRequest("pad.moreCourse.do", params, "com.solrifen.zhitu.phone.More_Course_Action", bundle);
    }
    
    /**
     * 请求分类的课程
     */
    private void loadCategoryCourses(long userId, int curPage, int pageCount, long categoryId) {
        AppLog.d("ZhiTuService", "222请求更多课程 url: " + ApiUrls.baseUrl + "pad.moreCourse.do");
        AppLog.d("ZhiTuService", "222请求更多课程 : userId="+userId+"&curPage=" + curPage + "&pageCount=" + pageCount +"&categoryId=" +categoryId);
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("curPage", "" + curPage));
        params.add(new BasicNameValuePair("pageCount", "" + pageCount));
        // categoryId is appended as decimal text, so 12 becomes "12".
        params.add(new BasicNameValuePair("categoryId", categoryId + ""));
        
        Bundle bundle = new Bundle();
        bundle.putInt("curPage", curPage);
        
        sendRequest("pad.moreCourse.do", params, "com.solrifen.zhitu.phone.More_Course_Action", bundle);
    }
    
    /**
     * 请求搜索课程
     */
    private void searchCourses(long userId, int curPage, int pageCount, String keyWord) {
        AppLog.w("ZhiTuService", "222请求搜索课程 userId: " + userId + ", curPage: " +curPage +", pageCount: "+ pageCount + ", keyWord:"+ keyWord);
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("curPage", "" + curPage));
        params.add(new BasicNameValuePair("pageCount", "" + pageCount));
        params.add(new BasicNameValuePair("keyWord", keyWord));
        
        Bundle bundle = new Bundle();
        bundle.putInt("curPage", curPage);
        // Both curPage and keyWord are echoed, so the receiver gets the search term with its
        // reply.
        bundle.putString("keyWord", keyWord);
        
        sendRequest("pad.moreCourse.do", params, "com.solrifen.zhitu.phone.Search_Action", bundle);
    }
    
    /**
     * 加载课程资源列表
     * 
     * @param courseId
     */
    private void loadCourseResources(String courseId) {
        AppLog.i("ZhiTuService", "222资源列表 、进度信息请求 url: " +  ApiUrls.baseUrl  + "pad.selectedCourse.do");
        AppLog.i("ZhiTuService", "222资源列表 、进度信息请求 : courseId=" + courseId);
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("courseId", courseId));

        Bundle bundle = new Bundle();
        // courseId is echoed so the receiver gets it with the resource list reply.
        bundle.putString("courseId", courseId);
        
        sendRequest("pad.selectedCourse.do", params, "com.solrifen.zhitu.phone.Course_Resources_Action", bundle);
    }

    /**
     * 加载课程评论
     * 
     * @param userId
     * @param courseId
     * @param curPage
     * @param pageCount
     */
    private void loadCourseComments(long userId, String courseId, int curPage, int pageCount) {
        AppLog.i("ZhiTuService", "222查看课程评价 请求  url: " +  ApiUrls.baseUrl  + "pad.courseCommentList.do");
        AppLog.i("ZhiTuService", "222查看课程评价 : userId=" + userId +"&courseId="+courseId+"&curPage="+curPage+"&pageCount="+pageCount);
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("courseId", courseId));
        params.add(new BasicNameValuePair("curPage", "" + curPage));
        params.add(new BasicNameValuePair("pageCount", "" + pageCount));
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseId);
        // courseId and curPage come back together in the extras.
        bundle.putInt("curPage", curPage);
        
        sendRequest("pad.courseCommentList.do", params, "com.solrifen.zhitu.phone.Course_Comment_Action", bundle);
    }
    
    /**
     * 统一请求接口
     * 
     * @param path
     * @param params
     * @param action
     * @param bundle
     */
    private void sendRequest(final String path, final List<NameValuePair> params,
                             final String action, final Bundle bundle) {
        // Runs on the service's worker thread: POST baseUrl + path, then the reply goes out as the
        // broadcast action, with the bundle and the reply text as "backFromServer".
        HttpClient client = new DefaultHttpClient();
        // A new DefaultHttpClient is built per call, so no connection or client state carries over
        // between requests.
        HttpPost request = new HttpPost(ApiUrls.baseUrl + path);
        // Only the cookie read from CookieHelper is sent. Cookies in the reply are not saved here,
        // unlike in loadSubjects.
        request.setHeader("Cookie", CookieHelper.getCookie());
        try {
            // Pairs are form-encoded as UTF-8 in list order, so chapterId 3 and score 80 give the
            // body "chapterId=3&score=80".
            request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            // execute blocks this worker thread until the reply comes or an exception is thrown.
            HttpResponse response = client.execute(request);
            // The whole body is read as a string whatever the HTTP status, so an error page is
            // broadcast like a normal reply.
            String backFromServer = EntityUtils.toString(response.getEntity(), "utf-8");
            AppLog.d("ZhiTuService", path + " 返回： " + backFromServer);
            Intent intent = new Intent(action);
            if (bundle != null) {
                // Bundle extras go in first and backFromServer after, so a bundle key of that name
                // would be overwritten by the reply.
                intent.putExtras(bundle);
            }
            intent.putExtra("backFromServer", backFromServer);
            // The broadcast is implicit, so every receiver registered for this action string gets
            // it.
            sendBroadcast(intent);
        } catch (Exception e) {
            // Any exception from encoding, network or reading ends here with a log line. No
            // broadcast is sent, so receivers hear nothing for this request.
            AppLog.w("ZhiTuService", path + " 请求失败: " + e);
        }
    }

    
}
