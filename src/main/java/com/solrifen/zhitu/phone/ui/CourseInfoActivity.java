/*
 * Shows the detail page of one course session and lets the user preview its video or join the
 * course. onCreate reads the course and session ids from the launching intent, builds the inner
 * views, and posts a signed course.detail request. The JSON reply is parsed into a CourseInfo,
 * which then feeds the header texts, the cover image, an attribute list and a teacher list. Clicks
 * run from that shared CourseInfo and the joined flag: the preview button checks network state
 * first, and the bottom button either posts a signed course.join request or opens
 * CourseMainActivity once the course is joined.
 */
package com.solrifen.zhitu.phone.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.module.basis.ui.activity.BaseActivity;
import com.solrifen.mooc.jsfgxy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.course.CourseInfo;
import com.solrifen.zhitu.phone.entity.course.Teacher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AppLog;
import unnamed.CookieHelper;
import unnamed.NetworkUtils;
import unnamed.PageNavigator;
import unnamed.SignUtils;
import unnamed.UpdateDialog;
import unnamed.UrlUtils;
import unnamed.UserPrefs;

public class CourseInfoActivity extends FragmentActivity implements
        View.OnClickListener {
    private String TAG = "CourseInfoActivity";
    /**
     * Filled from the launching intent in initData. courseId and sessionId are sent with the
     * detail request before any server data exists.
     */
    private String courseId;
    private String sessionId;
    public String name;
    private String coverUrl;
    public String videoUrl;

    private TextView sessionNameText;
    private TextView hoursText;
    private TextView dateText;
    private TextView courseLanguageText;

    private TextView captionLanguageText;
    private ListView listView;
    private ListView teacherListView;
    private LinearLayout headerView;
    private LinearLayout footerView;
    private LayoutInflater inflater;
    private AttributeAdapter attributeAdapter;
    private TeacherAdapter teacherAdapter;
    private ZhituApplication app;
    private String noDataText = "暂无数据，请稍后再试。";
    private RelativeLayout bottomLayout;
    private Button joinButton;
    private Button btn;
    private ImageView image;
    /**
     * slideUpAnimation hides the top overlay when it ends; slideDownAnimation brings it back.
     * ListScrollListener starts both.
     */
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private RelativeLayout overlayLayout;
    /**
     * Created in initData from the intent extras and filled again by fillCourseDetail.
     * showCourseInfo and both click branches read from this object, so the latest server values
     * win.
     */
    private CourseInfo courseInfo;
    /**
     * Becomes true when the server reports joinFlag 1 or a join succeeds. It decides whether the
     * bottom button joins the course or opens the course page.
     */
    public boolean joined = false;
    private LinearLayout courseInfoLayout;
    public String type = "";

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setCurrentActivity(this);
        setContentView(R.layout.courseinfo);
        inflater = LayoutInflater.from(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        initData();
        initViews();
        app.addActivity(this);
    }

    /**
     * 接收传值
     */
    private void initData() {
        // Assigned first because the request callbacks started a few lines below call app to show
        // and dismiss the progress dialog.
        app = (ZhituApplication) getApplication();
        courseId = getIntent().getStringExtra("courseId");
        sessionId = getIntent().getStringExtra("sessionId");
        name = getIntent().getStringExtra("courseName");
        coverUrl = getIntent().getStringExtra("coverUrl");
        videoUrl = getIntent().getStringExtra("videoUrl");
        type = getIntent().getStringExtra("type");
        // Seeds the shared CourseInfo with the intent values, so the object exists even if the
        // detail request never succeeds.
        courseInfo = new CourseInfo(courseId, name, sessionId, coverUrl,
                videoUrl);

        // With no network the detail is never requested. The bottom bar then stays hidden and the
        // preview button stays unclickable, because only showCourseInfo changes them.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadCourseDetail(courseId);
        } else {
            Toast.makeText(this, "请检查网络连接!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts a signed course.detail request for the given course and the current sessionId. The
     * reply goes to handleDetailResponse, and any returned cookie is stored first.
     */
    private void loadCourseDetail(String courseId) {
        RequestParams params = new RequestParams();
        params.setHeader("Cookie", CookieHelper.getCookie());
        params.addBodyParameter("cmd", "course.detail");
        params.addBodyParameter("client", "chinamoocs");
        params.addBodyParameter("course", courseId);
        params.addBodyParameter("session", sessionId);

        // The values to sign are the body parameters cmd, client, course and session in that
        // order, followed by a trailing constant. Changing a body parameter without changing this
        // list changes the signature the server receives.
        List<String> list = new ArrayList<String>();
        list.add("course.detail");
        list.add("chinamoocs");
        list.add(courseId);
        list.add(sessionId);
        list.add("SIGN_SECRET_PLACEHOLDER");
        String signRes = "";
        // If signing throws, the exception is swallowed and signRes stays empty, so an empty sign
        // value is sent.
        try {
            signRes = SignUtils.sign(list);
        } catch (Exception e) {
        }

        // 加参数,签名结果
        params.addBodyParameter("sign", signRes.toLowerCase());

        // The four callbacks pair the progress dialog. onStart shows it, onFailure dismisses it,
        // and on success handleDetailResponse dismisses it.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // The logged URL names a path that is not the one posted to; only
                        // ApiUrls.baseUrl is used by send.
                        app.showProgressDialog(CourseInfoActivity.this);
                        AppLog.i(
                                TAG,
                                "已选课程课程详情  请求  url: "
                                        + ApiUrls.baseUrl
                                        + "pad.selectedCourseDetail.do");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        AppLog.d(TAG,
                                "已选课程课程详情   返回： " + responseInfo.result);
                        CookieHelper.saveCookie(responseInfo);
                        // The cookie is saved before parsing, so later requests reuse it even when
                        // the reply is an error code.
                        handleDetailResponse(responseInfo.result);

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Network or HTTP failure only shows the generic warning; the page keeps
                        // its hidden bottom bar.
                        app.dismissProgressDialog();
                        Toast.makeText(CourseInfoActivity.this,
                                R.string.on_failure_warn, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Parses the reply and branches on its code. "000000" fills and shows the course, "000003"
     * broadcasts the session-timeout action, and any other code shows the server message as a
     * toast. The progress dialog is dismissed after every branch.
     */
    public void handleDetailResponse(String response) {
        String msg = "服务器或网络出现错误，请稍后再试~";
        JSONObject jsonObj = null;
        String code = "";
        // If the body is not valid JSON, code stays "" and msg keeps its default. The else branch
        // then toasts that default text.
        try {
            jsonObj = new JSONObject(response);
            code = jsonObj.optString("code");
            msg = jsonObj.optString("message", "服务器或网络出现错误，请稍后再试~");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jsonObj is non-null here because a successful parse is the only way code can become
        // "000000".
        if ("000000".equals(code)) {
            fillCourseDetail(jsonObj);
            showCourseInfo();
        } else if ("000003".equals(code)) {
            Intent intent = new Intent("com.solrifen.zhitu.phone.Session_Time_Out_Action");
            sendBroadcast(intent);
        } else {
            Toast.makeText(this, msg,Toast.LENGTH_SHORT).show();
        }
        // Dismissed last so it also closes after the timeout broadcast and the error toast.
        app.dismissProgressDialog();
    }

    /**
     * Copies result.course from the reply into courseInfo. The whole parse sits in one try whose
     * catch is empty. A missing "result" or "course" object, or a missing "attributes" or
     * "teachers" array, stops parsing and keeps every field assigned up to that point.
     */
    private void fillCourseDetail(JSONObject jsonObject) {

        if (jsonObject != null) {
            try {
                // optJSONObject returns null for a missing key, so a reply without "result" throws
                // NullPointerException on the next call and lands in the outer catch.
                JSONObject objectc = jsonObject.optJSONObject("result")
                        .optJSONObject("course");
                courseInfo.courseName = objectc.optString("courseName");
                courseInfo.sessionId = objectc.optString("sessionId");
                courseInfo.sessionName = objectc.optString("sessionName");
                try {
                    // Each pass of the loop assigns element 0, so the cover ends up as the first
                    // array entry. For ["a.jpg","b.jpg"] it is "a.jpg". A missing or empty array
                    // leaves the previous value, and an exception sets it to "".
                    JSONArray jsa = objectc.optJSONArray("coverUrl");
                    if (jsa != null && jsa.length() != 0) {
                        for (int i = 0; i < jsa.length(); i++) {
                            courseInfo.courseCoverUrl = jsa.getString(0);
                        }
                    }
                } catch (Exception e) {
                    courseInfo.courseCoverUrl = "";
                }

                try {
                    JSONArray jsb = objectc.optJSONArray("videoUrl");

                    if (jsb != null && jsb.length() != 0) {
                        for (int i = 0; i < jsb.length(); i++) {
                            courseInfo.courseVideoUrl = jsb.getString(0);
                        }
                    }
                } catch (Exception e) {
                    courseInfo.courseVideoUrl = "";
                }


                // optInt gives 0 when a key is missing, so an absent joinFlag reads as 0 and the
                // button later shows the join label.
                courseInfo.status = objectc.optInt("status");
                courseInfo.startDate = objectc.optString("startDate");
                courseInfo.endDate = objectc.optString("endDate");
                courseInfo.signupleftTime = objectc.optString("signupLeftTime");
                courseInfo.leftTime = objectc.optString("leftTime");
                courseInfo.joinFlag = objectc.optInt("joinFlag");
                courseInfo.start = objectc.optString("signupStartDate");
                courseInfo.end = objectc.optString("signupEndDate");
                courseInfo.elapsedWeek = objectc.optString("elapsedWeek");
                courseInfo.totalWeek = objectc.optString("totalWeek");
                courseInfo.hourPerWeek = objectc
                        .optString("hourPerWeek");
                courseInfo.courseLanguage = objectc
                        .optString("courseLanguage");
                courseInfo.captionLanguage = objectc
                        .optString("captionLanguage");
                Map<String, String> attribMap = null;
                List<Map<String, String>> attribList = new ArrayList<Map<String, String>>();
                // getJSONArray, unlike the opt getters above, throws when "attributes" is missing.
                // The teachers are then never parsed.
                JSONArray arrayattr = objectc.getJSONArray("attributes");
                for (int i = 0; i < arrayattr.length(); i++) {
                    attribMap = new HashMap<String, String>();
                    attribMap.put("key",
                            arrayattr.getJSONObject(i).optString("key"));
                    attribMap.put("value",
                            arrayattr.getJSONObject(i).optString("value"));
                    attribList.add(attribMap);
                }

                courseInfo.attributes = attribList;

                // Each teacher keeps only name, avatarUrl and schoolName. optString turns a
                // missing key into "", never null.
                JSONArray arrayt = objectc.getJSONArray("teachers");
                List<Teacher> teArray = new ArrayList<Teacher>();
                for (int i = 0; i < arrayt.length(); i++) {
                    Teacher teacher = new Teacher();
                    teacher.teacherName = arrayt.getJSONObject(i).optString(
                            "name");
                    teacher.teacherHeadUrl = arrayt.getJSONObject(i)
                            .optString("avatarUrl");
                    teacher.teacherSchool = arrayt.getJSONObject(i)
                            .optString("schoolName");
                    teArray.add(teacher);
                }
                courseInfo.teachers = teArray;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the static views. The bottom bar is hidden and the preview button is disabled until
     * showCourseInfo has server data.
     */
    private void initViews() {

        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.up);
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.dowm);
        // On animation end the overlay is set to GONE. ListScrollListener relies on that
        // visibility to decide which way to animate next.
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                overlayLayout.setVisibility(View.GONE);
            }
        });

        overlayLayout = (RelativeLayout) findViewById(R.id.inoutlayout);
        courseInfoLayout = (LinearLayout) findViewById(R.id.courseinfo_layout);
        // The layout's own textView1..5 are CourseInfo_NoLoginActivity's; here the list header's show the texts.
        for (int id : new int[] {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5}) {
            findViewById(id).setVisibility(View.GONE);
        }
        image = (ImageView) findViewById(R.id.courseinfo_coverimg);
        btn = (Button) findViewById(R.id.video_pause_btn);
        btn.setOnClickListener(this);
        // Disabled until showCourseInfo finds a non-empty video URL; otherwise that method hides
        // the button.
        btn.setClickable(false);
        listView = (ListView) findViewById(R.id.listView1);
        headerView = (LinearLayout) inflater.inflate(
                R.layout.courseinfo_head, null);
        sessionNameText = (TextView) headerView.findViewById(R.id.textView1);
        hoursText = (TextView) headerView.findViewById(R.id.textView2);
        dateText = (TextView) headerView.findViewById(R.id.textView3);
        courseLanguageText = (TextView) headerView.findViewById(R.id.textView4);
        captionLanguageText = (TextView) headerView.findViewById(R.id.textView5);

        footerView = (LinearLayout) inflater.inflate(
                R.layout.courseinfolist_image, null);
        // The teacher list lives inside the footer of the main list, so it scrolls with the
        // attributes.
        teacherListView = (ListView) footerView.findViewById(R.id.listteacher);
        bottomLayout = (RelativeLayout) findViewById(R.id.buttomlayout);
        // Hidden until the detail succeeds, so the join button cannot be used before courseInfo
        // has a sessionId and joinFlag from the server.
        bottomLayout.setVisibility(View.GONE);
        joinButton = (Button) findViewById(R.id.button1);
        joinButton.setOnClickListener(this);
        // Header and footer are added here, before showCourseInfo sets the adapter. Older Android
        // versions only accept header views added before the adapter is set.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(new ListScrollListener());

    }

    /**
     * Copies courseInfo into the header texts, cover image, both adapters, the join button label
     * and the preview button state. It runs only after a "000000" reply.
     */
    private void showCourseInfo() {

        // The same placeholder drawable stands in while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.course_suf)
                .showImageForEmptyUri(R.drawable.course_suf)
                .showImageOnFail(R.drawable.course_suf).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();

        // A URL containing "http" is used as is; any other value is treated as relative and
        // appended to ApiUrls.baseUrl. For example, "/img/c.jpg" loads baseUrl + "/img/c.jpg". A
        // null URL leaves the image view untouched.
        if (courseInfo.courseCoverUrl != null) {
            if (courseInfo.courseCoverUrl.contains("http")) {
                ImageLoader.getInstance().displayImage(
                        courseInfo.courseCoverUrl, image, options);
            } else {
                ImageLoader.getInstance().displayImage(
                        ApiUrls.baseUrl + courseInfo.courseCoverUrl, image,
                        options);
            }
        }

        sessionNameText.setText(this.courseInfo.sessionName);
        // For hourPerWeek "3" and totalWeek "12" this shows "3小时/周 (12周)".
        hoursText.setText(courseInfo.hourPerWeek + "小时/周" + " ("
                + courseInfo.totalWeek + "周)");
        dateText.setText(app.truncateDate(courseInfo.startDate) + "~"
                + app.truncateDate(courseInfo.endDate));
        courseLanguageText.setText(courseInfo.courseLanguage);
        captionLanguageText.setText(courseInfo.captionLanguage);

        attributeAdapter = new AttributeAdapter(this.courseInfo.attributes, this);
        teacherAdapter = new TeacherAdapter(this.courseInfo.teachers, this);
        listView.setAdapter(attributeAdapter);
        teacherListView.setAdapter(teacherAdapter);
        // Runs after the adapter is set so the height can be measured from the teacher rows now
        // present.
        ZhituApplication.setListViewHeightBasedOnChildren(teacherListView);
        bottomLayout.setVisibility(View.VISIBLE);
        // Any joinFlag other than 1, including the default 0, shows the join label and leaves
        // joined unchanged.
        if (courseInfo.joinFlag == 1) {
            joined = true;
            joinButton.setText("进入学习");
        } else {
            joinButton.setText("加入课程");
        }

        // Empty and null both count as no video. In that case the button is hidden instead of
        // being left unclickable.
        if (!"".equals(courseInfo.courseVideoUrl)
                && courseInfo.courseVideoUrl != null) {
            btn.setClickable(true);
        } else {
            btn.setVisibility(View.GONE);
        }

    }

    /**
     * Feeds the main list with one row per course attribute map holding "key" and "value". Each
     * key picks a fixed title and icon.
     */
    class AttributeAdapter extends BaseAdapter {
        public List<Map<String, String>> list;
        public LayoutInflater inflater;

        public AttributeAdapter(List<Map<String, String>> list, Context context) {
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The conditional returns list.size() in both cases, so an empty list gives 0 rows.
            return list.size() != 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AttributeViewHolder holder = null;
            // Recycled rows reuse the holder stored in the view tag. Title, icon and value are all
            // set again below, so no text from a previous row is left behind.
            if (view == null) {
                holder = new AttributeViewHolder();
                view = inflater.inflate(R.layout.courseinfolist_item, null);
                holder.image = (ImageView) view.findViewById(R.id.imageView1);
                holder.titleText = (TextView) view.findViewById(R.id.textView1);
                holder.valueText = (TextView) view.findViewById(R.id.textView2);
                view.setTag(holder);
            } else {
                holder = (AttributeViewHolder) view.getTag();
            }

            holder.valueText.setText(list.get(i).get("value"));
            // Keys "01" to "05" select their own title and icon. Every other key falls to the last
            // branch, including "" from a missing key or "06".
            if (list.get(i).get("key").equals("01")) {
                holder.titleText.setText("课程介绍");
                holder.image.setImageDrawable(getResources().getDrawable(
                        R.drawable.js));
            } else if (list.get(i).get("key").equals("02")) {
                holder.titleText.setText("课程大纲");
                holder.image.setImageDrawable(getResources().getDrawable(
                        R.drawable.dg));
            } else if (list.get(i).get("key").equals("03")) {
                holder.titleText.setText("学习目标");
                holder.image.setImageDrawable(getResources().getDrawable(
                        R.drawable.mb));
            } else if (list.get(i).get("key").equals("04")) {
                holder.titleText.setText("学习要求");
                holder.image.setImageDrawable(getResources().getDrawable(
                        R.drawable.xx));
            } else if (list.get(i).get("key").equals("05")) {
                holder.titleText.setText("考核标准");
                holder.image.setImageDrawable(getResources().getDrawable(
                        R.drawable.kh));
            } else {
                holder.titleText.setText("教材教参");
                holder.image.setImageDrawable(getResources().getDrawable(
                        R.drawable.cj));
            }
            return view;
        }

        class AttributeViewHolder {
            ImageView image;
            TextView titleText;
            TextView valueText;
        }

    }

    /**
     * Feeds the teacher list in the footer. Each row shows name and school and loads the avatar
     * with shared options that fall back to the avatar drawable.
     */
    class TeacherAdapter extends BaseAdapter {
        public List<Teacher> list;
        public LayoutInflater inflater;
        /**
         * One ImageLoader instance and one options object serve every row instead of being built
         * per getView.
         */
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;

        public TeacherAdapter(List<Teacher> list, Context context) {
            this.list = list;
            this.inflater = LayoutInflater.from(context);
            this.options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.avatar)
                    .showImageForEmptyUri(R.drawable.avatar)
                    .showImageOnFail(R.drawable.avatar).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer()).build();
        }

        @Override
        public int getCount() {
            return list.size() != 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TeacherViewHolder holder = null;
            if (view == null) {
                holder = new TeacherViewHolder();
                view = inflater.inflate(R.layout.courseinfolist_imageitem, null);
                holder.image = (ImageView) view.findViewById(R.id.menu_head_img);
                holder.name = (TextView) view.findViewById(R.id.textView2);
                holder.schoolText = (TextView) view.findViewById(R.id.textView3);

                view.setTag(holder);
            } else {
                holder = (TeacherViewHolder) view.getTag();
            }
            holder.name.setText(list.get(i).teacherName);
            holder.schoolText.setText(list.get(i).teacherSchool);

            // Same rule as the cover: an avatar containing "http" is used directly, anything else
            // is prefixed with ApiUrls.baseUrl. An avatarUrl of "" therefore requests baseUrl
            // itself.
            if (list.get(i).teacherHeadUrl.contains("http")) {
                this.imageLoader.displayImage(list.get(i).teacherHeadUrl,
                        holder.image, options);
            } else {
                this.imageLoader.displayImage(
                        ApiUrls.baseUrl + list.get(i).teacherHeadUrl,
                        holder.image, options);
            }
            return view;
        }

        class TeacherViewHolder {
            ImageView image;
            TextView name;
            TextView schoolText;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.video_pause_btn:
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // While app.mobileNetworkAllowed is set, the Wi-Fi check is skipped and the preview
                    // plays on any network.
                    if (!app.mobileNetworkAllowed) {
                        // Wi-Fi plays at once. Any other network opens a dialog whose continue
                        // button plays anyway.
                        if (app.isWifiConnected(CourseInfoActivity.this)) {

                            if (UrlUtils.isBlank(courseInfo.courseVideoUrl)) {
                                Toast.makeText(CourseInfoActivity.this,
                                        "片花无法播放，请联系管理员~", Toast.LENGTH_SHORT).show();
                            } else {
                                intent = new Intent(CourseInfoActivity.this,
                                        VideoPlayActivity.class);
                                intent.putExtra("uid", this.courseInfo.courseVideoUrl);

                                startActivity(intent);

                            }
                        } else {
                            // The continue handler repeats the blank-URL check and passes the URL
                            // to VideoPlayActivity under "uid", the same as the Wi-Fi path.
                            UpdateDialog.Builder builder = new UpdateDialog.Builder(
                                    this, app);
                            builder.setMessage("当前不是WiFi网络，如需移动播放请到设置界面打开开关");
                            builder.setTitle("提示");
                            builder.setPositiveButton("继续",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            if (UrlUtils
                                                    .isBlank(CourseInfoActivity.this.courseInfo.courseVideoUrl)) {
                                                Toast.makeText(
                                                        CourseInfoActivity.this,
                                                        "片花无法播放，请联系管理员~", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Intent intent = new Intent(
                                                        CourseInfoActivity.this,
                                                        VideoPlayActivity.class);
                                                intent.putExtra(
                                                        "uid",
                                                        CourseInfoActivity.this.courseInfo.courseVideoUrl);

                                                startActivity(intent);
                                            }
                                        }
                                    });
                            builder.setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                    } else {
                        // Reached only when mobile playback is allowed, so no network-type check
                        // is made here.
                        if (UrlUtils.isBlank(courseInfo.courseVideoUrl)) {
                            Toast.makeText(this,
                                    "片花无法播放，请联系管理员~", Toast.LENGTH_SHORT).show();
                        } else {
                            intent = new Intent(this, VideoPlayActivity.class);
                            intent.putExtra("uid", this.courseInfo.courseVideoUrl);

                            startActivity(intent);

                        }
                    }
                } else {
                    Toast.makeText(CourseInfoActivity.this,
                            "请检查网络连接!", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.button1:
                // Until joined is true this branch tries to join; after that it opens the course
                // page instead.
                if (!joined) {
                    // A login flag of "-1" means not logged in.
                    String userId = UserPrefs.getLoginFlag(preferences);
                    if (userId.equals("-1")) {
                        UpdateDialog.Builder builder = new UpdateDialog.Builder(this, app);
                        builder.setMessage("您还未登录，请到登录界面登录");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The detail page finishes after sending the user to log in, so
                                // returning from login does not land back here.
                                PageNavigator.startLogin(CourseInfoActivity.this);
                                finish();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        // Joins by sessionId from the server reply, not by the intent value, and
                        // passes type "10" unchanged.
                        joinCourse(courseInfo.sessionId, "10");
                    }
                } else {
                    // The extras mirror the ones this activity reads in initData, taken from
                    // courseInfo after the server update. The courseId extra comes from
                    // courseInfo.id.
                    intent = new Intent(this, CourseMainActivity.class);
                    intent.putExtra("courseName", courseInfo.courseName);
                    intent.putExtra("courseId", this.courseInfo.id);
                    intent.putExtra("coverUrl", courseInfo.courseCoverUrl);
                    intent.putExtra("sessionId", courseInfo.sessionId);
                    intent.putExtra("videoUrl", courseInfo.courseVideoUrl);
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts a signed course.join request for one session and type, then updates joined and the
     * button label from the reply code.
     */
    private void joinCourse(String sessionId, String type) {
        RequestParams params = new RequestParams();
        params.setHeader("Cookie", CookieHelper.getCookie());
        params.addBodyParameter("cmd", "course.join");
        params.addBodyParameter("client", "chinamoocs");
        params.addBodyParameter("session", sessionId);
        params.addBodyParameter("type", type);

        // Signed values follow the body parameters cmd, client, session and type in order, with
        // the same trailing constant as the detail request. As there, a signing exception leaves
        // an empty sign.
        List<String> list = new ArrayList<String>();
        list.add("course.join");
        list.add("chinamoocs");
        list.add(sessionId);
        list.add(type);
        list.add("SIGN_SECRET_PLACEHOLDER");
        String signRes = "";
        try {
            signRes = SignUtils.sign(list);
        } catch (Exception e) {
        }

        // 加参数,签名结果
        params.addBodyParameter("sign", signRes.toLowerCase());

        new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiUrls.baseUrl,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // Unlike the detail request, this dialog shows a message. Every path in
                        // onSuccess and onFailure dismisses it.
                        app.showProgressDialogWithMessage(
                                CourseInfoActivity.this, "正在登录...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        AppLog.d(TAG,
                                "我的课程  返回： " + responseInfo.result);
                        CookieHelper.saveCookie(responseInfo);
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString(
                                    "message", "服务器或网络出现错误，请稍后再试~");
                            // Success sets joinFlag to 1 first, so the inner check always takes
                            // the joined branch and relabels the button.
                            if ("000000".equals(code)) {
                                Toast.makeText(CourseInfoActivity.this,
                                        "选课成功,可以进入学习", Toast.LENGTH_SHORT).show();
                                courseInfo.joinFlag = 1;
                                if (courseInfo.joinFlag == 1) {
                                    joined = true;
                                    joinButton.setText("进入学习");
                                } else {
                                    joinButton.setText("加入课程");
                                }
                            } else if ("000003".equals(code)) {
                                Intent intent = new Intent(
                                        "com.solrifen.zhitu.phone.Session_Time_Out_Action");
                                sendBroadcast(intent);
                            } else if ("620006".equals(code)) {
                                Toast.makeText(CourseInfoActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                                //判断该课程是否加入
                                if (courseInfo.joinFlag == 1) {
                                    joined = true;
                                    joinButton.setText("进入学习");
                                } else {
                                    joinButton.setText("加入课程");
                                }
                            } else {
                                Toast.makeText(CourseInfoActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                            app.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            app.dismissProgressDialog();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure joined and the button stay as they were, so the user can tap
                        // again.
                        app.dismissProgressDialog();
                        Toast.makeText(CourseInfoActivity.this,
                                R.string.on_failure_warn, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the top overlay only while the list is scrolled to its first row. It acts when
     * scrolling stops, not during the scroll.
     */
    class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Position 0 is the header view, so any non-zero value means the header has scrolled
            // at least partly away.
            int firstItemPosition = listView.getFirstVisiblePosition();

            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 卷动停止时，判断是否滑到顶部

                    // Checking visibility first stops the same animation from repeating on every
                    // idle event. The overlay is only hidden when the slide-up ends.
                    if (firstItemPosition != 0
                            && overlayLayout.getVisibility() == View.VISIBLE) {
                        overlayLayout.startAnimation(slideUpAnimation);
                        courseInfoLayout.startAnimation(slideUpAnimation);
                    } else if (firstItemPosition == 0
                            && overlayLayout.getVisibility() == View.GONE) {
                        // Visibility is set right after the slide-down starts so the overlay is
                        // visible as it moves in. The next scroll away then sees VISIBLE and
                        // slides it up again.
                        overlayLayout.startAnimation(slideDownAnimation);
                        overlayLayout.setVisibility(View.VISIBLE);
                        courseInfoLayout.startAnimation(slideDownAnimation);
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setCurrentActivity runs again on every resume, not only in onCreate.
        BaseActivity.setCurrentActivity(this);
        // Paired with StatService.onPause in onPause so the statistics service records the time
        // spent on this page.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the onResume call above, or the page stays open in the statistics
        // service.
        StatService.onPause(this);
    }

}
