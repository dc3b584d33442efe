/*
 * Shows a course's details to a visitor who is not logged in. onCreate runs initData first, which
 * seeds courseInfo from the launching Intent and sends a signed "course.detail" POST. initViews
 * then finds the views and hides the bottom bar. When the response arrives, handleDetailResponse
 * parses it into courseInfo through parseCourseDetail and calls bindCourseViews. That method fills
 * the header, the attribute list and the teacher footer list, sets the enroll button's label and
 * enables the trailer button. Clicking enroll opens login and closes this screen, and
 * ScrollListener slides the header overlay out of view or back in as the list scrolls.
 */
package com.solrifen.zhitu.phone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import unnamed.StringUtil;

public class CourseInfo_NoLoginActivity extends Activity implements
        View.OnClickListener {

    /**
     * The launch values come from the Intent extras courseId, sessionId, courseName, coverUrl and
     * videoUrl; any extra that is absent is null.
     */
    private String courseId;
    private String sessionId;
    private String coverUrl;
    public String videoUrl;
    public String name;

    /**
     * Seeded from the Intent in initData, then overwritten field by field by parseCourseDetail;
     * every view in bindCourseViews reads from it.
     */
    private CourseInfo courseInfo;

    private ZhituApplication zhituApp;
    private ListView listView;
    private AttributeAdapter attributeAdapter;
    private ListView teacherListView;
    private LinearLayout teacherFooterView;
    private TeacherAdapter teacherAdapter;
    private LinearLayout infoLayout;
    private ImageView image;
    private Button btn;
    private TextView courseNameView;
    private TextView hourWeekView;
    private TextView signupDateView;
    private TextView courseLanguageView;
    private TextView captionLanguageView;
    private String TAG = "CourseInfo_NoLoginActivity";
    private String noDataText = "暂无数据，请稍后再试。";
    private LayoutInflater inflater;
    private Animation slideUpAnim;
    private Animation slideDownAnim;
    /**
     * Header overlay that ScrollListener hides while the list is scrolled away from its top; the
     * slide-up animation's end listener sets it to GONE.
     */
    private RelativeLayout overlayLayout;
    /**
     * Bottom bar holding the enroll button; hidden until bindCourseViews has data to show.
     */
    private RelativeLayout bottomLayout;
    private Button enrollButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.courseinfo);
        inflater = LayoutInflater.from(this);
        initData();
        initViews();

        // Registers this activity with the application object so the application can track it
        // alongside the app's other screens.
        zhituApp.addActivity(this);
    }

    /**
     * Views are looked up in initViews only after this returns, but the request's callbacks arrive
     * asynchronously later, so the views exist by the time the response is bound. With no network
     * no request is sent, so the bottom bar stays hidden and the trailer button stays unclickable.
     */
    private void initData() {
        zhituApp = (ZhituApplication) getApplication();
        courseId = getIntent().getStringExtra("courseId");
        sessionId = getIntent().getStringExtra("sessionId");
        name = getIntent().getStringExtra("courseName");
        coverUrl = getIntent().getStringExtra("coverUrl");
        videoUrl = getIntent().getStringExtra("videoUrl");


        // Seeding lets the fields that parseCourseDetail does not reach (for example when the
        // response lacks a cover array) keep the values passed in by the caller.
        courseInfo = new CourseInfo(courseId, name, sessionId, coverUrl,
                videoUrl);

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            requestCourseDetail(courseId);
        } else {
            Toast.makeText(this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the stored cookie and posts cmd, client, course and session, plus a sign computed from
     * the same four values in the same order followed by the client secret string. The cookie from
     * the reply is saved for later requests.
     */
    private void requestCourseDetail(String courseId) {
        RequestParams params = new RequestParams();
        params.setHeader("Cookie", CookieHelper.getCookie());
        params.addBodyParameter("cmd", "course.detail");
        params.addBodyParameter("client", "chinamoocs");
        params.addBodyParameter("course", courseId);
        params.addBodyParameter("session", sessionId);
        List<String> paramList = new ArrayList<String>();
        paramList.add("course.detail");
        paramList.add("chinamoocs");
        paramList.add(courseId);
        paramList.add(sessionId);
        paramList.add("YOUR_CLIENT_SECRET");
        // If SignUtils.sign throws, baseSign stays "" and the request still goes out, with an
        // empty sign.
        String baseSign = "";
        try {
            baseSign = SignUtils.sign(paramList);
        } catch (Exception e) {
        }
        // The signature is sent in lowercase.
        params.addBodyParameter("sign", baseSign.toLowerCase());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                ApiUrls.baseUrl,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // The progress dialog opened here is closed either in onFailure or at the
                        // end of handleDetailResponse, so each request path closes it exactly
                        // once.
                        zhituApp.showProgressDialog(CourseInfo_NoLoginActivity.this);
                        AppLog.i(TAG, "已选课程课程详情  请求  url: " + ApiUrls.baseUrl
                                + "pad.selectedCourseDetail.do");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        AppLog.d(TAG, "已选课程课程详情   返回： "
                                + responseInfo.result);
                        // The cookie is stored before the body is handled, so even an error
                        // response refreshes the session cookie.
                        CookieHelper.saveCookie(responseInfo);
                        handleDetailResponse(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        zhituApp.dismissProgressDialog();
                        Toast.makeText(CourseInfo_NoLoginActivity.this,
                                R.string.on_failure_warn, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads "code" and "message" from the JSON body. "000000" parses and binds the course,
     * "000003" sends the session-timeout broadcast, and any other code shows the message. A body
     * that is not JSON leaves returnCode as "", so the default error text is shown. optString
     * falls back to the default text only when "message" is absent; it does not fall back when
     * "message" is empty.
     */
    public void handleDetailResponse(String response) {
        String returnCode = "";
        String returnMsg = "服务器或网络出现错误，请稍后再试~";
        JSONObject resultJson = null;
        try {
            resultJson = new JSONObject(response);
            returnCode = resultJson.optString("code");
            returnMsg = resultJson.optString("message", "服务器或网络出现错误，请稍后再试~");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("000000".equals(returnCode)) {
            parseCourseDetail(resultJson);
            bindCourseViews();

        } else if ("000003".equals(returnCode)) {
            sendBroadcast(new Intent("com.solrifen.zhitu.phone.Session_Time_Out_Action"));

        } else {
            Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT).show();
        }
        // Placed after all three branches, so the dialog closes whatever the code was.
        zhituApp.dismissProgressDialog();
    }

    /**
     * Reads result.course. A null json is ignored. Any exception, such as a missing "result" or
     * "course" object or a missing "attributes" or "teachers" array (getJSONArray throws), is
     * caught by the outer catch. Fields assigned before the failing line keep their new values,
     * and the later ones keep what the constructor set.
     */
    private void parseCourseDetail(JSONObject json) {
        if (json != null) {
            try {
                JSONObject course = json.optJSONObject("result").optJSONObject(
                        "course");
                courseInfo.courseName = course.optString("courseName");
                courseInfo.sessionId = course.optString("sessionId");
                courseInfo.sessionName = course.optString("sessionName");
                try {
                    // Only element 0 of the coverUrl array is stored, whatever the array's length.
                    // An absent or empty array leaves the Intent value in place, and an exception
                    // while reading sets it to "".
                    JSONArray jarray = course.optJSONArray("coverUrl");
                    if (jarray != null && jarray.length() != 0) {
                        for (int i = 0; i < jarray.length(); i++) {
                            courseInfo.courseCoverUrl = jarray.getString(0);
                        }
                    }
                } catch (Exception e) {
                    courseInfo.courseCoverUrl = "";
                }
                try {
                    // Same rule as the cover: element 0 of videoUrl, or the Intent value if the
                    // array is absent or empty, or "" on an exception.
                    JSONArray jarray = course.optJSONArray("videoUrl");
                    if (jarray != null && jarray.length() != 0) {
                        for (int i = 0; i < jarray.length(); i++) {
                            courseInfo.courseVideoUrl = jarray.getString(0);
                        }
                    }
                } catch (Exception e) {
                    courseInfo.courseVideoUrl = "";
                }
                // optInt gives 0 when "status" is missing; the string fields below give "" when
                // missing.
                courseInfo.status = course.optInt("status");
                courseInfo.startDate = course.optString("signupStartDate");
                courseInfo.endDate = course.optString("signupEndDate");
                // This string alone decides the enroll button's label and clickability in
                // bindCourseViews.
                courseInfo.signupleftTime = course.optString("signupLeftTime");
                courseInfo.elapsedWeek = course.optString("elapsedWeek");
                courseInfo.totalWeek = course.optString("totalWeek");
                courseInfo.hourPerWeek = course.optString("hourPerWeek");
                courseInfo.courseLanguage = course.optString("courseLanguage");
                courseInfo.captionLanguage = course.optString("captionLanguage");

                // Each attribute becomes a map with "key" and "value"; AttributeAdapter turns the
                // key code into a heading and an icon.
                List<Map<String, String>> attList = new ArrayList<Map<String, String>>();
                JSONArray attarr = course.getJSONArray("attributes");
                for (int j = 0; j < attarr.length(); j++) {
                    Map<String, String> attMap = new HashMap<String, String>();
                    attMap.put("key", attarr.getJSONObject(j).optString("key"));
                    attMap.put("value",
                            attarr.getJSONObject(j).optString("value"));
                    attList.add(attMap);
                }
                courseInfo.attributes = attList;

                // A teacher entry without a name, avatarUrl or schoolName gets "" for that field
                // through optString.
                JSONArray teacherarr = course.getJSONArray("teachers");
                List<Teacher> teacherList = new ArrayList<Teacher>();
                for (int k = 0; k < teacherarr.length(); k++) {
                    Teacher teacher = new Teacher();
                    teacher.teacherName = teacherarr.getJSONObject(k).optString(
                            "name");
                    teacher.teacherHeadUrl = teacherarr.getJSONObject(k)
                            .optString("avatarUrl");
                    teacher.teacherSchool = teacherarr.getJSONObject(k)
                            .optString("schoolName");
                    teacherList.add(teacher);
                }
                courseInfo.teachers = teacherList;
            } catch (Exception ex) {

            }
        }
    }

    /**
     * The trailer button starts unclickable and the bottom bar hidden; bindCourseViews turns both
     * on once data is bound. The slide-up listener refers to overlayLayout only when an animation
     * ends, so it can be attached before the view is looked up.
     */
    private void initViews() {
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.up);
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.dowm);
        slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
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
        infoLayout = (LinearLayout) findViewById(R.id.courseinfo_layout);
        image = (ImageView) this.findViewById(R.id.courseinfo_coverimg);
        btn = (Button) this.findViewById(R.id.video_pause_btn);
        btn.setClickable(false);
        btn.setOnClickListener(this);
        courseNameView = (TextView) this.findViewById(R.id.textView1);
        hourWeekView = (TextView) this.findViewById(R.id.textView2);
        signupDateView = (TextView) this.findViewById(R.id.textView3);
        courseLanguageView = (TextView) this.findViewById(R.id.textView4);
        captionLanguageView = (TextView) this.findViewById(R.id.textView5);

        listView = (ListView) findViewById(R.id.listView1);
        // The teacher list lives in a separately inflated layout that becomes the footer of the
        // attribute list, so the teachers scroll below the attributes.
        teacherFooterView = (LinearLayout) inflater.inflate(
                R.layout.courseinfolist_image, null);
        teacherListView = (ListView) teacherFooterView
                .findViewById(R.id.listteacher);

        bottomLayout = (RelativeLayout) findViewById(R.id.buttomlayout);
        bottomLayout.setVisibility(View.GONE);
        enrollButton = (Button) findViewById(R.id.button1);
        enrollButton.setOnClickListener(this);


        // The footer is added here, before bindCourseViews calls setAdapter; older Android
        // versions require footers to be added before the adapter is set.
        listView.addFooterView(teacherFooterView);
        listView.setOnScrollListener(new ScrollListener());
    }


    /**
     * Sets loading, empty and failure placeholders plus memory and disk caching for the cover
     * image. It then fills the header texts, creates both adapters and shows the bottom bar.
     */
    private void bindCourseViews() {

        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.course_suf)
                .showImageForEmptyUri(R.drawable.course_suf)
                .showImageOnFail(R.drawable.course_suf)

                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // A cover URL containing "http" is used as is; otherwise it is treated as a relative path,
        // so "img/a.jpg" loads from ApiUrls.imageBaseUrl + "img/a.jpg".
        if (courseInfo.courseCoverUrl.contains("http"))
            ImageLoader.getInstance().displayImage(courseInfo.courseCoverUrl,
                    image, displayOptions);
        else ImageLoader.getInstance().displayImage(
                ApiUrls.imageBaseUrl + courseInfo.courseCoverUrl, image,
                displayOptions);
        courseNameView.setText(courseInfo.courseName);
        // With hourPerWeek "3" and totalWeek "8" this shows "3小时/周 (8周)" (hours per week, total
        // weeks).
        hourWeekView.setText(courseInfo.hourPerWeek + "小时/周 ("
                + courseInfo.totalWeek + "周)");
        // Signup window shown as "start~end", each date passed through truncateDate.
        signupDateView.setText(zhituApp.truncateDate(courseInfo.startDate) + "~"
                + zhituApp.truncateDate(courseInfo.endDate));
        courseLanguageView.setText(courseInfo.courseLanguage);
        captionLanguageView.setText(courseInfo.captionLanguage);
        attributeAdapter = new AttributeAdapter(courseInfo.attributes,
                (Context) this);
        teacherAdapter = new TeacherAdapter(courseInfo.teachers, (Context) this);
        listView.setAdapter(attributeAdapter);
        teacherListView.setAdapter(teacherAdapter);
        // Called after the teacher adapter is set, since this list sits inside the outer list's
        // footer.
        ZhituApplication.setListViewHeightBasedOnChildren(teacherListView);
        bottomLayout.setVisibility(View.VISIBLE);
        // The order of checks matters. Empty means signup has not been scheduled, and a "-" means
        // the time has passed. "0" (signup open) keeps the button clickable. Everything else
        // shows a countdown.
        if (courseInfo.signupleftTime.equals("")) {
            // A value like "-5" contains "-" and so reaches the ended branch before the "0" check;
            // only the exact string "0" leaves the button clickable.
            enrollButton.setClickable(false);
            enrollButton.setText("敬请期待");
        } else if (courseInfo.signupleftTime.contains("-")) {
            enrollButton.setClickable(false);

            enrollButton.setText("报名已结束");
        } else if (courseInfo.signupleftTime.equals("0")) {

            // Clickability is left as it is; setOnClickListener in initViews made the button
            // clickable, so a tap goes to onClick and on to login.
            enrollButton.setText("加入课程");
        } else {
            // Any other value, such as "3600", is shown as a countdown through formatDuration and
            // the button is disabled.
            enrollButton.setText("距离报名时间还有:" + zhituApp.formatDuration(courseInfo.signupleftTime));
            enrollButton.setClickable(false);
        }
        // Enabled only after binding, so taps on the trailer button before the response arrives do
        // nothing.
        btn.setClickable(true);
    }


    /**
     * The trailer needs both a connection and a non-empty video URL, and the URL is passed to
     * VideoPlayActivity as the "uid" extra. Enroll sends the visitor to login and finishes this
     * screen, so pressing back from login does not return here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_pause_btn:

                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    if (!StringUtil.isEmpty(courseInfo.courseVideoUrl)) {
                        Intent videoIntent = new Intent(this,
                                VideoPlayActivity.class);
                        videoIntent.putExtra("uid", courseInfo.courseVideoUrl);
                        startActivity(videoIntent);
                    } else {
                        Toast.makeText(this, "片花无法播放，请联系管理员~",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button1:
                PageNavigator.startLogin(this);
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // onResume and onPause call StatService as a pair so the analytics service can time the
        // visit to this page.
        super.onResume();
        // 统计Activity
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 统计Activity
        StatService.onPause(this);
    }


    /**
     * Acts only when scrolling stops (state 0 is the idle state). Scrolled away from the top with
     * the overlay showing, it plays the slide-up on the overlay and info layout, and the
     * animation's end listener hides the overlay. Back at row 0 with the overlay gone, it shows
     * the overlay at once and slides it and the info layout down. The visibility checks keep
     * either animation from replaying on every idle.
     */
    class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int firstVisableItem = listView.getFirstVisiblePosition();
            if (scrollState == 0) {
                if (firstVisableItem != 0
                        && overlayLayout.getVisibility() == View.VISIBLE) {
                    overlayLayout.startAnimation(slideUpAnim);
                    infoLayout.startAnimation(slideUpAnim);

                } else if (firstVisableItem == 0
                        && overlayLayout.getVisibility() == View.GONE) {
                    overlayLayout.startAnimation(slideDownAnim);
                    overlayLayout.setVisibility(View.VISIBLE);
                    infoLayout.startAnimation(slideDownAnim);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    }


    /**
     * Rows for the course attributes, reusing each row's views through a holder stored in the
     * row's tag. getCount returns the list size, 0 for an empty list.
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
            return list.size() != 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AttributeHolder holder;
            if (convertView == null) {
                holder = new AttributeHolder();
                convertView = inflater
                        .inflate(R.layout.courseinfolist_item, null);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.imageView1);
                holder.keyView = (TextView) convertView
                        .findViewById(R.id.textView1);
                holder.valueView = (TextView) convertView
                        .findViewById(R.id.textView2);
                convertView.setTag(holder);
            } else {
                holder = (AttributeHolder) convertView.getTag();
            }
            // The value is set first. Every key branch sets both the heading and the icon, so a
            // recycled row never keeps the previous row's heading or icon.
            holder.valueView.setText(list.get(position).get("value"));

            // Keys "01" to "05" map to introduction, syllabus, objectives, requirements and
            // assessment; any other key, "" included, gets the textbooks heading and icon.
            if (list.get(position).get("key").equals("01")) {
                holder.keyView.setText("课程介绍");
                holder.image.setImageDrawable(getResources().getDrawable(
                        R.drawable.js));
            } else if (list.get(position).get("key").equals("02")) {
                holder.keyView.setText("课程大纲");
                holder.image.setImageDrawable(getResources().getDrawable(
                        R.drawable.dg));
            } else if (list.get(position).get("key").equals("03")) {
                holder.keyView.setText("学习目标");
                holder.image.setImageDrawable(getResources().getDrawable(
                        R.drawable.mb));
            } else if (list.get(position).get("key").equals("04")) {
                holder.keyView.setText("学习要求");
                holder.image.setImageDrawable(getResources().getDrawable(
                        R.drawable.xx));
            } else if (list.get(position).get("key").equals("05")) {
                holder.keyView.setText("考核标准");
                holder.image.setImageDrawable(getResources().getDrawable(
                        R.drawable.kh));
            } else {
                holder.keyView.setText("教材教参");
                holder.image.setImageDrawable(getResources().getDrawable(
                        R.drawable.cj));
            }
            return convertView;
        }

        class AttributeHolder {
            TextView keyView;
            TextView valueView;
            ImageView image;
        }
    }

    /**
     * Teacher rows with name, school and avatar. The avatar placeholder covers the loading, empty
     * and failure states, and images are cached in memory and on disk.
     */
    class TeacherAdapter extends BaseAdapter {
        public List<Teacher> list;
        public LayoutInflater inflater;
        public Context context;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions dOptions;

        public TeacherAdapter(List<Teacher> list, Context context) {
            this.list = list;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            dOptions = new DisplayImageOptions.Builder()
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
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TeacherHolder holder;
            if (convertView == null) {
                holder = new TeacherHolder();
                convertView = inflater.inflate(
                        R.layout.courseinfolist_imageitem, null);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.menu_head_img);
                holder.name = (TextView) convertView
                        .findViewById(R.id.textView2);
                holder.schoolView = (TextView) convertView
                        .findViewById(R.id.textView3);
                convertView.setTag(holder);
            } else {
                holder = (TeacherHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).teacherName);
            holder.schoolView.setText(list.get(position).teacherSchool);
            // Same rule as the cover: a URL containing "http" is used directly; otherwise it is
            // prefixed with ApiUrls.imageBaseUrl.
            if (list.get(position).teacherHeadUrl.contains("http"))
                imageLoader.displayImage(list.get(position).teacherHeadUrl,
                        holder.image, dOptions);
            else imageLoader.displayImage(
                    ApiUrls.imageBaseUrl + list.get(position).teacherHeadUrl,
                    holder.image, dOptions);
            return convertView;
        }

        class TeacherHolder {
            ImageView image;
            TextView name;
            TextView schoolView;
        }
    }
}
