/*
 * Shows one course session. It reads the course identity from the launching intent, then loads the
 * chapter outline, either from the server or, when offline, from the local course database, and
 * binds it to a chapter list adapter. A fetched outline is parsed into chapters, sections and
 * lectures, shown, and then written to the database on a background thread. A segment tab swaps
 * the chapter list for a discussion post list, and animators collapse or expand the cover
 * according to scrolling and the chosen tab. Clicks go through one switch, and openLecture picks
 * the screen to open by item type.
 */
package com.solrifen.zhitu.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.baidu.mobstat.StatService;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.module.basis.ui.activity.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.course.Chapter;
import com.solrifen.zhitu.phone.entity.course.CourseInfo;
import com.solrifen.zhitu.phone.entity.course.Lecture;
import com.solrifen.zhitu.phone.entity.course.Section;
import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.service.DownloadService;
import com.solrifen.zhitu.phone.ui.study.NewVideoOffLineActivity;
import com.solrifen.zhitu.phone.ui.study.NewVideoOnLineActivity;
import com.solrifen.zhitu.phone.ui.study.PDFActivity;
import com.solrifen.zhitu.phone.ui.test.TestActivity;

import io.vov.vitamio.activity.DownloadPopMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkUtils;
import unnamed.CookieHelper;
import unnamed.UpdateDialog;
import unnamed.FileUtil;
import unnamed.AppLog;
import unnamed.SignUtils;
import unnamed.StringUtil;
import unnamed.ShareHelper;
import unnamed.ShareDialog;
import unnamed.ThreadPool;
import unnamed.AppHelper;
import unnamed.ApiUrls;
import unnamed.UserPrefs;
import unnamed.CourseDbManager;
import unnamed.CourseJsonParser;
import unnamed.DownloadManager;
import unnamed.LecturePlaylist;
import unnamed.PostsDetailPage;
import unnamed.PublishPostsPage;
import unnamed.DiscussionPostsList;
import unnamed.DiscussionMenuHolder;
import unnamed.PostsState;
import unnamed.ContentSelectedAdapter;

/**
 * Screen for one course session: a chapter list with a collapsible cover and a discussion tab.
 * Opening a course clears the shared application.lecturePlaylist, and closing it clears the cache
 * again.
 */
public class CourseMainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Log tag for the AppLog calls in the outline request callbacks.
     */
    private String TAG = CourseMainActivity.class.getSimpleName();

    public String courseId; // 课程id
    public String sessionId; // 课程场次id
    public String videoUrl; // 视频地址
    public String courseName; // 课程名称
    public String teacherName; // 老师名称
    private String coverUrl; // 课程封面图地址
    /**
     * Copy of coverUrl that initViews uses to pick an absolute or relative image address.
     */
    public String url;

    private LinearLayout sourceLayout; // 整个正文部分的布局
    public RelativeLayout listTitleLayout; // 章节列表顶部标题
    private RelativeLayout continueLayout; // 继续学习布局
    private RelativeLayout coverLayout; // 课程封面布局
    private ListView contentList; // 章节列表
    private SegmentTabLayout tabLayout; // 列表和讨论区切换tab
    private RelativeLayout discussionLayout; // 讨论区列表
    private RelativeLayout discussionMenuLayout;
    public RelativeLayout shareLayout;

    public RelativeLayout failureLayout; // 加载失败布局
    public TextView contextText;
    private ObjectAnimator hideCoverAnimator; // 隐藏封面动画
    private ObjectAnimator showCoverAnimator; // 显示封面动画

    private RelativeLayout menuLayout; // 章节列表的菜单布局
    private TextView positionText; // 显示课程当前进度
    private Button descriptButton; // 课程详情按钮(课程和老师描述)
    /**
     * Only updated when the list's scroll state changes. The tab listener reads it to decide
     * whether returning to the chapter tab should reopen the cover.
     */
    private int firstVisiblePosition; // 章节第一个可见item的position
    /**
     * Full cover height in pixels, set once in initViews. Both animators run between this value
     * and 0.
     */
    private int coverHeight; // 课程封面的高度

    private CourseInfo courseInfo; // 课程信息
    public DownloadManager downloadManager; // 下载管理器
    private ContentSelectedAdapter lectureAdapter; // 列表adapter
    public CourseDbManager courseDao;
    public ZhituApplication application; // 应用程序内部公共数据
    private DiscussionPostsList discussionPresenter; // 讨论区帖子列表
    private SharedPreferences preferences;

    public DownloadPopMenu loadingHelper;
    /**
     * Sampled once in initData. It decides whether the outline comes from the server or from the
     * course database.
     */
    public boolean networkConnected; // 网络连接

    public boolean pendingRefresh = false;

    /**
     * The five extras use the same keys that initData reads back. The caller must be an Activity
     * because the slide transition is applied to it right after the start.
     */
    public static void launch(Activity from, String courseName, String courseId, String coverUrl, String sessionId, String videoUrl) {
        Intent intent = new Intent(from, CourseMainActivity.class);
        intent.putExtra("courseName", courseName);
        intent.putExtra("courseId", courseId);
        intent.putExtra("coverUrl", coverUrl);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("videoUrl", videoUrl);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
    }

    /**
     *
     * onCreate: 1、初始化数据 2、初始化视图
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. preferences and application must be set before initData runs, because
        // initData reads application.lecturePlaylist and the user id from preferences.
        super.onCreate(savedInstanceState);
        BaseActivity.setCurrentActivity(this);
        setContentView(R.layout.coursemain);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        application = (ZhituApplication) getApplication();
        courseDao = new CourseDbManager(getApplicationContext());
        // The download manager is looked up per user id, so each user works with their own
        // download list.
        downloadManager = DownloadService.getDownloadManager(getApplicationContext(), UserPrefs.getUserId(preferences));
        downloadManager.printDownloadList();

        // initData also runs initViews. The tab listener below and the discussion presenter
        // therefore find coverLayout, contentList, the animators and sessionId already set.
        initData();

        application.addActivity(this);

        // A test screen sends these when it closes or its answers were marked; the outline is
        // loaded again so the test row shows its finished state and score.
        testBackReceiver = new TestBackReceiver();
        // The receiver listens for two actions, and both lead to the same reload.
        IntentFilter testFilter = new IntentFilter("com.solrifen.zhitu.phone.Get_Back_Test_Action");
        testFilter.addAction("android.intent.action.MyBroadcastReceiver");
        // The RECEIVER_NOT_EXPORTED flag exists from API 33. Registered with it, the receiver gets
        // no broadcasts from other apps. Older versions register without a flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(testBackReceiver, testFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(testBackReceiver, testFilter);
        }

        View titleBar = findViewById(R.id.rl_title_bar);
        View backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        tabLayout = (SegmentTabLayout) findViewById(R.id.tl_nav);
        discussionLayout = (RelativeLayout) findViewById(R.id.rl_discussion);
        discussionMenuLayout = (RelativeLayout) findViewById(R.id.rl_discussion_menu);
        menuLayout = (RelativeLayout) findViewById(R.id.rl_menu);
        // Tab index 0 is the chapter list and index 1 is the discussion area. The listener below
        // branches on that index.
        tabLayout.setTabData(new String[]{"章节导航", "讨论区"});
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (position == 0) {
                    // The cover is reopened only when the list is scrolled to its top item. This
                    // follows the same rule the scroll listener applies.
                    if (firstVisiblePosition == 0) {
                        showCoverAnimator.start();
                    }
                    discussionLayout.setVisibility(View.GONE);
                    discussionMenuLayout.setVisibility(View.GONE);
                    contentList.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.VISIBLE);
                    continueLayout.setVisibility(View.VISIBLE);
                } else {
                    // The cover is only hidden when it is not already collapsed. Otherwise the
                    // animator, which starts at coverHeight, would first snap the cover open and
                    // then shrink it.
                    if (coverLayout.getLayoutParams().height != 0) {
                        hideCoverAnimator.start();
                    }
                    discussionLayout.setVisibility(View.VISIBLE);
                    discussionMenuLayout.setVisibility(View.VISIBLE);
                    contentList.setVisibility(View.GONE);
                    menuLayout.setVisibility(View.GONE);
                    continueLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        View btnPublish = findViewById(R.id.iv_publish_posts);
        // The presenter is bound to the session id. It gets the publish button, and it gets no
        // third argument.
        discussionPresenter = new DiscussionPostsList(sessionId, btnPublish, null);
        DiscussionMenuHolder menuHolder = new DiscussionMenuHolder();
        // The menu holder and the presenter are wired both ways. The holder gets the post list,
        // and the presenter gets the holder as its menu listener and the title bar as its menu
        // anchor.
        menuHolder.setPostsList(discussionPresenter);
        menuHolder.setCourseOpenId(sessionId);
        discussionMenuLayout.addView(menuHolder.getRootView());
        discussionPresenter.setMenuListener(menuHolder);
        discussionPresenter.setMenuView(titleBar);
        View emptyView = discussionPresenter.createPublishEmptyView();
        discussionPresenter.setEmptyView(emptyView);
        // Each view is inserted at index 0. The post list therefore ends up first and the empty
        // view second, and children already in the layout come after them and draw on top.
        discussionLayout.addView(emptyView, 0);
        discussionLayout.addView(discussionPresenter.getRootView(), 0);
        // The publish button leads to the iv_publish_posts branch in onClick.
        btnPublish.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // The extras are read with the keys that launch writes. Missing ones come back as null.
        courseId = getIntent().getStringExtra("courseId");
        sessionId = getIntent().getStringExtra("sessionId");
        coverUrl = getIntent().getStringExtra("coverUrl");
        videoUrl = getIntent().getStringExtra("videoUrl");
        courseName = getIntent().getStringExtra("courseName");
        // An empty or null course name is replaced by a placeholder title, so the title view and
        // the share texts always have some text.
        if (StringUtil.isEmpty(courseName)) {
            courseName = "未知标题";
        }

        // Built from the extras alone. Chapters and progress are filled in later, by the server
        // response or by the database.
        courseInfo = new CourseInfo(courseId, courseName, sessionId, coverUrl, videoUrl);

        // The shared playlist object is reused and emptied if it exists. Otherwise a new one is
        // created, so later code can rely on it being non-null.
        if (application.lecturePlaylist != null) {
            application.lecturePlaylist.clear();
        }
        else {
            application.lecturePlaylist = new LecturePlaylist();
        }

        networkConnected = NetworkUtils.isNetworkAvailable(getApplicationContext());

        if (networkConnected) {
            // The request is only sent here. Its callback runs after this method returns, and by
            // then initViews has looked up the views that handleCourseResponse writes to.
            requestCourseInfo(courseId);
            initViews();
        }
        else {
            // 填充查询的学习进度
            courseDao.fillCourseProgress(UserPrefs.getUserId(preferences), courseInfo);

            courseInfo.chapters = courseDao.getChapters(UserPrefs.getUserId(preferences), courseId, sessionId);
            // initViews must run before positionText is used below, because that is where the
            // field is assigned.
            initViews();

            // With no stored position, the label falls back to the first lecture of the first
            // chapter.
            if (StringUtil.isEmpty(courseInfo.lastPosition)) {
                courseInfo.lastPosition = "第一章第一讲";
            }

            positionText.setText("从" + courseInfo.lastPosition + "继续学习");
            // On this path the adapter is built right away. The online path builds it only after
            // parsing in parseCourseChapters.
            setupAdapter();
        }
    }

    /**
     * 课程的封面图及目录
     *
     * @param courseid
     */
    private void requestCourseInfo(String courseid) {
        // The same values go into the request body and into the signing list, in the order cmd,
        // client, course, session, all. A fixed key is appended last before signing.
        RequestParams params = new RequestParams();
        // The cookie comes from CookieHelper, and onSuccess stores the cookie from the response
        // back into it.
        params.setHeader("Cookie", CookieHelper.getCookie());
        params.addBodyParameter("cmd", "course.learn");
        params.addBodyParameter("client", "chinamoocs");
        params.addBodyParameter("course", courseid);
        params.addBodyParameter("session", sessionId);
        params.addBodyParameter("all", "1");

        List<String> paramtList = new ArrayList<String>();
        paramtList.add("course.learn");
        paramtList.add("chinamoocs");
        paramtList.add(courseid);
        paramtList.add(sessionId);
        paramtList.add("1");
        paramtList.add("YOUR_SIGN_KEY");
        // The empty default keeps toLowerCase below from failing on null. If signing throws, an
        // empty sign is sent.
        String sigString = "";
        try {
            sigString = SignUtils.sign(paramtList);
        } catch (Exception e) {
        }

        params.addBodyParameter("sign", sigString.toLowerCase());

        HttpUtils http = new HttpUtils();
        // The request is a POST to the base URL. The raw response text goes to
        // handleCourseResponse.
        http.send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // The progress dialog opened here is closed either by handleCourseResponse or by
                // onFailure.
                application.showProgressDialog(CourseMainActivity.this);
                AppLog.i(TAG, "资源列表 请求  url: " + ApiUrls.baseUrl + "pad.selectedCourse.do");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AppLog.d(TAG, "资源列表   返回： " + responseInfo.result);
                CookieHelper.saveCookie(responseInfo);
                handleCourseResponse(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a transport failure, the chapter area and the continue bar are hidden and the
                // failure layout is shown in their place.
                application.dismissProgressDialog();
                Toast.makeText(CourseMainActivity.this, R.string.on_failure_warn, Toast.LENGTH_SHORT).show();
                continueLayout.setVisibility(View.GONE);
                sourceLayout.setVisibility(View.GONE);
                failureLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 处理课程目录请求的返回结果
     *
     * @param response
     */
    public void handleCourseResponse(String response) {
        // status starts empty and errorDesc starts with the generic message. Text that is not JSON
        // therefore leaves status as "" and ends in the else branch with the generic toast. A
        // valid body without "message" also keeps the generic text.
        JSONObject jsonObject = null;
        String status = "";
        String errorDesc = "服务器或网络出现错误，请稍后再试~";
        try {
            jsonObject = new JSONObject(response);
            status = jsonObject.optString("code");
            errorDesc = jsonObject.optString("message", "服务器或网络出现错误，请稍后再试~");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // "000000" means success. Any exception while parsing, for example a NullPointerException
        // when "result" or "units" is missing, is caught here and shown as a server-data toast.
        if ("000000".equals(status)) {//成功
            try {
                parseCourseChapters(jsonObject);
            } catch (Exception e) {
                Toast.makeText(this, "服务器数据错误！", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else if ("000003".equals(status)) {//未登录或已过期
            // Code "000003", not logged in or expired, is only announced by a broadcast. What
            // happens next is up to whoever receives it.
            this.sendBroadcast(new Intent("com.solrifen.zhitu.phone.Session_Time_Out_Action"));
        } else//失败
        {
            Toast.makeText(this, errorDesc, Toast.LENGTH_SHORT).show();
        }
        // Runs on every branch, so the dialog opened in onStart is always closed after a response.
        application.dismissProgressDialog();
    }

    /**
     * 解析大纲数据
     *
     * @param obj
     * @throws Exception
     */
    private void parseCourseChapters(JSONObject obj) throws Exception {
        // The outline nests units, lessons and items, which become Chapter, Section and the
        // section's lectures.
        if (obj != null) {
            JSONObject dataObj = obj.optJSONObject("result");

            JSONArray units = dataObj.optJSONArray("units");// 最外层是unit章，里面是lesson节
            // A fresh list replaces any previous chapters, so a reload from TestBackReceiver does
            // not append duplicates.
            courseInfo.chapters = new ArrayList<Chapter>();

            //lastItemId
            courseInfo.lastLectureId = dataObj.optString("lastItemId");
            // The last lecture id is written to the database at once. The continue button later
            // looks it up under "lecture-" plus this id.
            courseDao.updateLastLectureId(UserPrefs.getUserId(preferences), courseInfo);
            int unitlen = units.length();
            for (int k = 0; k < unitlen; k++) {

                JSONObject unitObj = units.optJSONObject(k);
                //unitid
                Chapter chapter = new Chapter(UserPrefs.getUserId(preferences), courseInfo.id);
                chapter.chapterId = unitObj.optString("unitId");
                chapter.chapterNo = unitObj.optString("unitNo");
                chapter.chapterName = unitObj.optString("unitName");
                // The chapter is added before its sections are filled. The list holds the same
                // object, so sections added below still show up.
                courseInfo.chapters.add(chapter);
                //每个unit中有一个lessons数组
                JSONArray lessons = unitObj.optJSONArray("lessons");
                // The section list is always set, even when "lessons" is missing, so saveChapters
                // can loop over it without a null check.
                chapter.section = new ArrayList<Section>();
                if (lessons != null) {
                    int lessonslen = lessons.length();
                    for (int m = 0; m < lessonslen; m++) {

                        JSONObject lessonObj = lessons.optJSONObject(m);
                        //lessonid
                        Section section = new Section(UserPrefs.getUserId(preferences), courseInfo.id, chapter.chapterId);
                        section.sectionId = lessonObj.optString("lessonId");
                        section.sectionNo = lessonObj.optString("lessonNo");
                        section.sectionName = lessonObj.optString("lessonName");

                        //每个lesson里面有一个items数组
                        JSONArray items = lessonObj.optJSONArray("items");
                        // A lesson without an "items" array is left out of the chapter entirely. A
                        // lesson with an empty array is kept.
                        if (items != null) {
                            // parseLectures receives the course info as well as the section it
                            // fills.
                            CourseJsonParser.parseLectures(items, section, courseInfo);
                            chapter.section.add(section);
                        }

                    }
                }

            }

            if (units != null) {
                // An empty outline hides the chapter area and reuses the failure layout with a
                // no-course-information message. A non-empty one sets the resume label.
                if (units.length() == 0) {
                    continueLayout.setVisibility(View.GONE);
                    sourceLayout.setVisibility(View.GONE);
                    failureLayout.setVisibility(View.VISIBLE);
                    contextText.setText("暂无课程信息");
                } else if (courseInfo.lastPosition != null) {
                    positionText.setText("从" + courseInfo.lastPosition + "继续学习");
                } else {
                    positionText.setText("继续学习");
                }
            }

            // The adapter is built even for an empty outline, so the later null checks on
            // lectureAdapter pass after any successful response.
            setupAdapter();

            /*
             *保存章节到数据库
             */
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    saveChapters(UserPrefs.getUserId(preferences), courseInfo.chapters);
                }
            });
        }
    }


    /**
     * 初始化控件
     */
    private void initViews() {
        coverLayout = (RelativeLayout) findViewById(R.id.coursemain_coverlayout);
        // 0.5625 is 9/16, so the cover has a 16:9 shape. A 1080-pixel-wide screen gives 607.5,
        // which the cast truncates to 607.
        coverHeight = (int) (AppHelper.getScreenWidth() * 0.5625); // 课程封面的高度
        coverLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(AppHelper.getScreenWidth(),
                coverHeight));// 封面
        coverLayout.requestLayout();
        ImageView course_Pic = (ImageView) findViewById(R.id.coursemain_coverimg);

        // The same placeholder drawable is shown while loading, on failure and for an empty URI.
        // Loaded covers are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.course_suf).showImageOnFail(R.drawable.course_suf)
                .showImageForEmptyUri(R.drawable.course_suf).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
                .build();
        url = coverUrl;
        // Any coverUrl that contains "http" is loaded as an absolute URL. Otherwise it is treated
        // as a path relative to ApiUrls.imageBaseUrl.
        if (url.contains("http")) {
            ImageLoader.getInstance().displayImage(url, course_Pic, options);
        } else {
            ImageLoader.getInstance().displayImage(ApiUrls.imageBaseUrl + url, course_Pic, options);
        }

        sourceLayout = (LinearLayout) findViewById(R.id.coursemain_source_layout);
        contentList = (ListView) findViewById(R.id.content_list);
        // 添加列表滚动监听
        contentList.setOnScrollListener(new ListScrollListener());

        continueLayout = (RelativeLayout) findViewById(R.id.coursemain_continue);
        // Tapping the continue bar leads to the coursemain_continue branch in onClick.
        continueLayout.setOnClickListener(this);

        positionText = (TextView) findViewById(R.id.position_txt);
        descriptButton = (Button) findViewById(R.id.coursemain_descript);

        TextView text = (TextView) findViewById(R.id.course_name_txt);
        text.setText(courseInfo.courseName);
        TextView techname = (TextView) findViewById(R.id.coursemain_techname);
        techname.setText(teacherName);
        descriptButton.setOnClickListener(this);

        // The delete-all and download-all buttons lead to their click branches in onClick.
        findViewById(R.id.coursemain_deleteall).setOnClickListener(this);
        findViewById(R.id.button1).setOnClickListener(this);
        listTitleLayout = (RelativeLayout) findViewById(R.id.coursemain_list_title);
        failureLayout = (RelativeLayout) findViewById(R.id.failurelayout);
        shareLayout = (RelativeLayout) findViewById(R.id.sharelayout);
        shareLayout.setOnClickListener(this);
        contextText = (TextView) findViewById(R.id.textViewcontext);

        // 隐藏封面动画
        hideCoverAnimator = ObjectAnimator.ofInt(coverLayout, "height", coverHeight, 0);
        hideCoverAnimator.setDuration(300);
        hideCoverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();
                layoutParams.height = height;
                coverLayout.setLayoutParams(layoutParams);
            }
        });

        // 显示封面动画
        showCoverAnimator = ObjectAnimator.ofInt(coverLayout, "height", 0, coverHeight);
        showCoverAnimator.setDuration(300);
        showCoverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();
                layoutParams.height = height;
                coverLayout.setLayoutParams(layoutParams);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // A single switch on the view id handles every click registered with this activity.
        switch (v.getId()) {
            // 播放课程片花
            case R.id.video_pause_btn:

                // The trailer plays without any prompt when mobile playback is allowed or on Wi-Fi. On a
                // mobile network, the user must confirm first. An empty trailer URL shows a toast
                // in every branch.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
                }
                else if (!application.mobileNetworkAllowed) {
                    if (!application.isWifiConnected(this)) {
                        // The dialog's positive button still checks for an empty trailer URL
                        // before it opens the player.
                        UpdateDialog.Builder mustbuilder = new UpdateDialog.Builder(this, application);
                        mustbuilder.setMessage("当前不是WiFi网络，如需移动播放请到设置界面打开开关");
                        mustbuilder.setTitle("提示");
                        mustbuilder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (StringUtil.isEmpty(courseInfo.courseVideoUrl)) {
                                    Toast.makeText(CourseMainActivity.this, "片花无法播放，请联系管理员~", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // The trailer URL is passed to the player under the "uid" extra.
                                Intent intent = new Intent(CourseMainActivity.this, VideoPlayActivity.class);
                                intent.putExtra("uid", courseInfo.courseVideoUrl);
                                startActivity(intent);
                            }

                        });
                        mustbuilder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        mustbuilder.create().show();
                    }
                    else {
                        if (StringUtil.isEmpty(courseInfo.courseVideoUrl)) {
                            Toast.makeText(this, "片花无法播放，请联系管理员~", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Intent trailerIntent = new Intent(this, VideoPlayActivity.class);
                        trailerIntent.putExtra("uid", courseInfo.courseVideoUrl);
                        startActivity(trailerIntent);
                    }
                }
                else {
                    if (StringUtil.isEmpty(courseInfo.courseVideoUrl)) {
                        Toast.makeText(this, "片花无法播放，请联系管理员~", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent trailerIntent = new Intent(this, VideoPlayActivity.class);
                    trailerIntent.putExtra("uid", courseInfo.courseVideoUrl);
                    startActivity(trailerIntent);
                }
                break;
            case R.id.button1:
                // Download-all is offered only with a network connection. Without one, a toast is
                // shown instead.
                if (application.isNetworkConnected(this)) {
                    // 提示是否下载课程内所有资源
                    new AlertDialog.Builder(this)
                            .setTitle("确定要下载课程内所有资源?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Before the outline has loaded there is no adapter, so
                                    // confirming does nothing.
                                    if (lectureAdapter == null) {
                                        return;
                                    }
                                    // 选中全部资源
                                    lectureAdapter.downloadAll = true;
                                    lectureAdapter.notifyDataSetChanged();
                                    // RESULT_OK tells a caller that started this screen for a
                                    // result that the course's downloads changed.
                                    setResult(Activity.RESULT_OK);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create().show();
                }
                else {
                    Toast.makeText(this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.iv_back:
                // The back icon only finishes this screen. The hardware back key goes to
                // HomeActivity instead, in onKeyDown.
                finish();
                break;

            case R.id.coursemain_deleteall:
                new AlertDialog.Builder(this)
                        .setTitle("删除本课程的所有下载资源吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Files are removed only after the user confirms.
                                removeAll();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
                break;

            case R.id.sharelayout:
                shareCourse();
                break;

            case R.id.coursemain_descript:
                // The details screen gets the same identity extras as this one, plus type "0".
                Intent infoIntent = new Intent(this, CourseInfoActivity.class);
                infoIntent.putExtra("courseId", courseId);
                infoIntent.putExtra("sessionId", sessionId);
                infoIntent.putExtra("courseName", courseInfo.courseName);
                infoIntent.putExtra("coverUrl", coverUrl);
                infoIntent.putExtra("videoUrl", videoUrl);
                infoIntent.putExtra("type", "0");
                startActivity(infoIntent);
                break;

            case R.id.iv_publish_posts:
                PublishPostsPage.openPublishPosts(sessionId, null);
                break;

            case R.id.coursemain_continue:
                // The playlist key is "lecture-" plus the last lecture id. If nothing is found,
                // for example because the server sent no lastItemId, the tap does nothing.
                Lecture seleteLecture = application.lecturePlaylist.getLecture("lecture-" + courseInfo.lastLectureId);
                if (seleteLecture != null) {
                    // 3: 已下载完成
                    if (seleteLecture.downStatus != 3) {
                        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            Toast.makeText(this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // The lecture is selected in the shared playlist before opening, so the opened
                    // screen can read the current lecture from it.
                    application.lecturePlaylist.selectLecture(seleteLecture);
                    openLecture(seleteLecture);
                    // The resume action is counted as an analytics event.
                    StatService.onEvent(getApplicationContext(), "continue_study_event", "click", 1);
                }
                break;
        }
    }

    private void shareCourse() {
        // ShareHelper.share runs before the dialog is built. The title, text and comment all
        // include the course name.
        ShareHelper.share(this);
        ShareDialog item = new ShareDialog();
        item.setIconAndName(R.drawable.zhitu_logo, getString(com.actionbarsherlock.R.string.app_name));
        item.setTitle("分享“" + courseInfo.courseName + "”，邀请新朋友，好礼等你拿！");
        item.setSiteUrl("http://www.baidu.com");
        item.setText("我在学习“" + courseInfo.courseName + "”，一起来学吧！  http://www.baidu.com");
        item.setUrl("http://www.baidu.com");
        item.setAccount(application.accountName);
        item.setComment("分享“" + courseInfo.courseName + "”，邀请新朋友，好礼等你拿！");

        item.setAppName(getString(com.actionbarsherlock.R.string.app_name));
        item.setSiteName("知途教育云");

        item.show(this);
    }

    /**
     * 设置章节列表的adapter
     */
    private void setupAdapter() {
        // A new adapter replaces any earlier one each time, for example when TestBackReceiver
        // reloads the outline.
        lectureAdapter = new ContentSelectedAdapter(this, courseInfo, sessionId);
        contentList.setAdapter(lectureAdapter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A non-empty extraList marks lecture changes made while the user was away. The list is
        // refreshed once and then cleared, so the next restart does not refresh again for the same
        // changes.
        if (application.lecturePlaylist.extraList.size() > 0) {
            lectureAdapter.notifyDataSetChanged();
            application.lecturePlaylist.extraList.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(testBackReceiver);
        if (application.lecturePlaylist != null) {
            application.lecturePlaylist.clear();
        }

        try {
            // Download states are saved only if an outline adapter was ever built. A DbException
            // is logged and does not stop the teardown.
            if (lectureAdapter != null && downloadManager != null) {
                downloadManager.saveAllStates();
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Runs on a pool thread. Each chapter, section and lecture row is updated if it exists for
     * this user, course and session, and inserted otherwise.
     */
    private void saveChapters(long userId, List<Chapter> chapters) {

        int flag = 0;

        for (int i = 0; i < chapters.size(); i++) {
            Chapter chapter = chapters.get(i);

            //章节插入数据库
            if (courseDao.isChapterExisting(userId, courseId, sessionId, chapter.chapterId)) {
                courseDao.updateChapter(chapter, userId);
            }
            else {
                courseDao.insertChapter(chapter, userId, courseId, sessionId);
            }


            for (int j = 0; j < chapter.section.size(); j++) {
                Section section = chapter.section.get(j);
                //节插入数据库
                if (courseDao.isSectionExisting(userId, courseId, sessionId, chapter.chapterId, section.sectionId)) {
                    courseDao.updateSection(chapter.chapterId, userId, section);
                }
                else {
                    courseDao.insertSection(chapter.chapterId, userId, courseId, sessionId, section);
                }


                // Each lecture is matched on the full key of user, course, session, chapter,
                // section and lecture id.
                for (int k = 0; k < section.lectures.size(); k++) {
                    Lecture lecture = section.lectures.get(k);
                    //资源插入数据库
                    if (courseDao.isLectureExisting(section.userId, courseId, sessionId, section.chapterId, section.sectionId, lecture.lectureId)) {

                        String dbUrl = courseDao.getLectureUrl(section.userId, courseId, sessionId, section.chapterId, section.sectionId, lecture.lectureId);
                        // The stored URL is compared with the parsed one. If they match and are
                        // not empty, the row is updated with false. Otherwise the row is updated
                        // with true and the local video and cache files are deleted, because they
                        // belong to the old URL. An empty stored URL counts as changed.
                        if (!dbUrl.equals("") && dbUrl.equals(lecture.url)) {
                            courseDao.updateLecture(lecture, userId, courseId, sessionId, section.chapterId, section.sectionId, false);
                        }
                        else {
                            courseDao.updateLecture(lecture, userId, courseId, sessionId, section.chapterId, section.sectionId, true);
                            //url已更新，删除本地的资源文件
                            FileUtil.deleteFile(lecture.filePath);
                            FileUtil.deleteFile(lecture.cacheFilePath);
                            flag = 1;
                        }
                    }
                    else {
                        courseDao.insertLecture(lecture, userId, courseId, sessionId, section.chapterId, section.sectionId);
                    }

                    // Lectures without subtitles skip the subtitle step.
                    if (lecture.subList == null || lecture.subList.size() == 0) {
                        continue;
                    }
                    // The existence check is per lecture: a lecture's subtitles are stored all
                    // together the first time, none once any row exists.
                    boolean subtitlesStored = courseDao.isSubtitleExisting(section.userId,
                            courseId, sessionId, section.chapterId,
                            section.sectionId, lecture.lectureId);
                    for (int l = 0; l < lecture.subList.size(); l++) {
                        Map<String, String> mapUri = lecture.subList.get(l);

                        if (!subtitlesStored) {
                            // Each subtitle is stored with its label, code and URL from the parsed
                            // map, and an empty string in the second text slot.
                            courseDao.insertSubtitle(userId, lecture, mapUri.get("label"),
                                    "", mapUri.get("code"), mapUri.get("url"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes one lecture's download status and file path for the current user. It is public so
     * that other objects holding this activity can persist changes.
     */
    public void updateLecture(Lecture dbLecture) {
        courseDao.updateDownStatus(UserPrefs.getUserId(preferences), dbLecture.lectureId, dbLecture.downStatus, dbLecture.filePath);
    }

    /**
     * 移除一门课的所有资源
     */
    private void removeAll() {
        // Without an adapter, meaning no outline yet, there is nothing to remove.
        if (lectureAdapter == null) {
            return;
        }
        lectureAdapter.removeAll();
        StatService.onEvent(getApplicationContext(), "lecture_operate_event", "course_all_delete", 1);
        // RESULT_OK tells a caller started for a result that downloads were removed.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is registered as current again on every resume, so the shared current
        // activity points here after returning from another screen.
        BaseActivity.setCurrentActivity(this);
        // Any one of these post flags triggers a discussion reload. All three booleans are reset
        // first, so a single change causes only one reload.
        if (PostsState.postSucceeded || PostsState.getInstance().getPendingCount() != 0
                || PostsState.postEdited || PostsState.stateFlag) {
            PostsState.postEdited = false;
            PostsState.stateFlag = false;
            PostsState.postSucceeded = false;
            discussionPresenter.reloadWithLoading();
        }
        // The flag is set in every onPause, so the list is refreshed on each return to this
        // screen. This picks up download progress made elsewhere. Before the outline is loaded there
        // is no adapter to refresh.
        if (needsRefresh && lectureAdapter != null) {
            lectureAdapter.notifyDataSetChanged();
            needsRefresh = false;
        }
        StatService.onResume(this);
    }

    private boolean needsRefresh = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause. onResume reads it and clears it.
        needsRefresh = true;
        // This pairs with StatService.onResume so the time spent on this screen is tracked.
        StatService.onPause(this);
    }

    public void openLecture(Lecture item) {
        Intent intent = null;
        // Dispatch by item type. 10 is video, opened offline when downloaded (status 3) and online
        // otherwise. 20 is PDF, 50 is a test, and 40 is a discussion thread. Any other type shows
        // a dialog and opens nothing.
        if (item.itemType == 10) {
            if (item.downStatus == 3) {
                intent = new Intent(CourseMainActivity.this, NewVideoOffLineActivity.class);
            }

            else {
                intent = new Intent(CourseMainActivity.this, NewVideoOnLineActivity.class);
            }
        }

        else if (item.itemType == 20) {
            intent = new Intent(CourseMainActivity.this, PDFActivity.class);
        }

        else if (item.itemType == 50) {
            // Tests are checked for a connection here, apart from the continue button's check,
            // because list taps can reach this method too.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showNetworkError(this);
                return;
            }

            intent = new Intent(CourseMainActivity.this, TestActivity.class);
            // The test screen gets the lecture id as itemId and withkey "0".
            intent.putExtra("itemId", item.lectureId);
            intent.putExtra("withkey", "0");
        } else if (item.itemType == 40) {
            Posts posts = new Posts();
            posts.courseOpenId = sessionId;
            try {
                // If threadId cannot be parsed, the exception is printed and the post detail opens
                // with the default thread id.
                posts.threadId = Long.parseLong(item.threadId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            PostsDetailPage.openPosts(posts);
            // Threads open through PostsDetailPage and return here, so the startActivity call at
            // the end is never reached for them.
            return;
        } else {
            UpdateDialog.Builder cantOpen = new UpdateDialog.Builder(this, application);
            cantOpen.setMessage("该资源需要在电脑才能完成。请打开电脑浏览器，访问平台网站!");
            cantOpen.setTitle("提示");
            cantOpen.setPositiveButton("确定",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            cantOpen.create().show();
            return;
        }
        // Only the video, PDF and test branches get this far with an intent set.
        startActivity(intent);
    }

    /**
     * 提示网络不可用
     */
    public void showNetworkError(Context context) {
        // The dialog cannot be cancelled, so the user has to press its button to close it.
        new AlertDialog.Builder(context)
                .setTitle("对不起")
                .setMessage("网络不可用，请检查网络连接")
                .setPositiveButton("知道了", null)
                .setCancelable(false).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes this screen and opens HomeActivity with the same transition that
        // launch uses. Returning true consumes the key, and other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(CourseMainActivity.this, HomeActivity.class);
            CourseMainActivity.this.finish();
            startActivity(intent);
            overridePendingTransition(R.anim.my_course_activity_in,
                    R.anim.laucher_activity_left);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decides whether to collapse or expand the cover once the chapter list stops scrolling.
     */
    class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The first visible position is saved so the tab listener can reuse it.
            firstVisiblePosition = contentList.getFirstVisiblePosition(); // 获取第一个可见item的位置
            ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();
            // Acts only when scrolling stops. Stopping at item 3 with the cover open starts the
            // hide animation. Scrolling back to item 0 with the cover at height 0 starts the show
            // animation. Any other combination leaves the cover unchanged.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (firstVisiblePosition != 0 && layoutParams.height != 0) {
                    hideCoverAnimator.start();
                } else if (firstVisiblePosition == 0 && layoutParams.height == 0) {
                    showCoverAnimator.start();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }

    }

    /**
     * Created and registered in onCreate, and unregistered in onDestroy.
     */
    private TestBackReceiver testBackReceiver;

    class TestBackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The playlist is cleared before the outline is fetched again. The new parse fills it
            // afresh, and setupAdapter replaces the list adapter.
            application.lecturePlaylist.clear();
            requestCourseInfo(courseId);
        }
    }
}
