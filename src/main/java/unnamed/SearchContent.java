/*
 * Implements a course search screen with a keyword box, a button that switches between search and
 * cancel, and a recycler list of results. Typing updates the button's Boolean tag. Both the button
 * and the keyboard's search action call doSearch, which stores the keyword and makes the adapter
 * reload. The adapter's fetchPage then queries MoocApi with that stored keyword. Tapping a result
 * opens CourseInfoActivity with the course details when the network is connected.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.basis.ui.activity.BaseActivity;
import com.module.basis.ui.message.MessageManager;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.Course;
import com.solrifen.zhitu.phone.ui.CourseInfoActivity;

import java.util.List;

public class SearchContent extends BaseViewHolder implements View.OnClickListener {


    /**
     * Its Boolean tag selects the mode: true means run a search, false means close the screen.
     */
    private TextView searchButton;

    private EditText keywordEdit;

    private RelativeLayout resultContainer;
    private SimpleRecyclerAdapter<Course> resultList;

    private MoocApi store;

    /**
     * Set by doSearch and read later by fetchPage, so it must be assigned before the reload is
     * triggered.
     */
    private String keyword;

    /**
     * Set when a search starts and cleared when fetchPage runs, so doSearch rejects repeat
     * requests until the adapter asks for a page.
     */
    private boolean searching;
    /**
     * Records the keyword used by the most recent fetch.
     */
    private String lastKeyword;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_search;
    }

    @Override
    protected void onViewReady() {
        searchButton = (TextView) findViewById(R.id.btn_search_search);
        searchButton.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Set before any click can happen so the Boolean cast in onClick always finds a value;
        // with no text typed, the button acts as cancel.
        searchButton.setTag(false);
        keywordEdit = (EditText) findViewById(R.id.et_hot_search_keyword);
        resultContainer = (RelativeLayout) findViewById(R.id.rl_result_container);
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty for the button label, although doSearch
                // itself checks the untrimmed text.
                boolean isEmptyText = s.toString().trim().length() == 0;
                updateSearchButton(!isEmptyText);
            }
        });
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other actions return false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppHelper.hideKeyboard(keywordEdit);
                    doSearch();
                    return true;
                } else {
                    return false;
                }
            }
        });
        initResultList();
        // The keyboard is shown through a 200 ms delayed post on the edit text rather than right
        // away.
        keywordEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppHelper.showKeyboard(keywordEdit);
            }
        }, 200);
    }

    @Override
    public void bindData() {

    }

    /**
     * Switches the button between search mode (tag true) and cancel mode (tag false), setting the
     * matching label.
     */
    private void updateSearchButton(boolean isSearch) {
        if (isSearch) {
            searchButton.setTag(true);
            searchButton.setText(R.string.btn_search);
        } else {
            searchButton.setTag(false);
            searchButton.setText(R.string.btn_cancel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_search_search:
                if ((boolean) searchButton.getTag()) {
                    doSearch();
                } else {
                    onBackPressed();
                }
                break;
        }
    }

    private void doSearch() {
        // While a search is pending, a warning is shown instead of starting another.
        if (searching) {
            MessageManager.showSingleMessage("正在搜索中！", MessageManager.SingleMessageType.WARNING);
        } else {
            AppHelper.hideKeyboard(keywordEdit);
            keyword = keywordEdit.getText().toString();
            if (!TextUtils.isEmpty(keyword)) {
                searching = true;
                // Shows the loading state and makes the adapter request pages again, which reaches
                // fetchPage below.
                resultList.reloadWithLoading();
            } else {
                MessageManager.showSingleMessage("请输入点内容再试试！", MessageManager.SingleMessageType.WARNING);
            }
        }
    }

    private void initResultList() {
        resultList = new SimpleRecyclerAdapter<Course>() {
            @Override
            protected View createEmptyView() {
                // The empty view gets a white background, a failure icon and a blank title.
                View empty = AppHelper.inflate(R.layout.holder_posts_public_empty);
                empty.setBackgroundColor(Color.WHITE);
                ((ImageView) empty.findViewById(R.id.iv_icon)).setBackgroundResource(R.drawable.icon_fail_empty_3x);
                ((TextView) empty.findViewById(R.id.tv_empty_title)).setText("");
                return empty;
            }

            @Override
            public void onItemClick(View view, int position) {
                // Position indexes the adapter's current data list.
                final Course course = (Course) getDataList().get(position);
                if(course!=null){
                    // When offline, only a toast is shown and no screen opens.
                    if (AppFlags.networkConnected) {
                        FragmentActivity activity = BaseActivity.getCurrentActivity();
                        Intent intent = new Intent(activity,CourseInfoActivity.class);
                        intent.putExtra("courseId", course.courseId);
                        // The session id is passed as a string, and the cover and video URLs fall
                        // back to an empty string when their lists are empty. The type extra is
                        // fixed at "1".
                        intent.putExtra("sessionId", String.valueOf(course.sessionId));
                        intent.putExtra("courseName", course.courseName);
                        intent.putExtra("coverUrl", CollectionUtils.isEmpty(course.coverUrl) ? "" : course.coverUrl.get(0));
                        intent.putExtra("videoUrl", CollectionUtils.isEmpty(course.videoUrl) ? "" : course.videoUrl.get(0));
                        intent.putExtra("type", "1");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.my_course_activity_in, R.anim.laucher_activity_left);

                    } else {
                        AppHelper.showToast("请检查网络连接!");
                    }
                }
            }

            @Override
            protected BaseRecyclerViewHolder createItemBinder() {
                return new CourseItemHolder();
            }

            @Override
            protected void onRecyclerViewReady(RecyclerView rv) {
                // A color value of 0 makes the recycler background fully transparent.
                rv.setBackgroundColor(0);
            }

            @Override
            protected List fetchPage(int page) {
                // The API object is created lazily on the first fetch.
                if (store == null) {
                    store = new MoocApi();
                }
                // Cleared when a page is requested, not when it returns. An empty keyword returns
                // null without calling the API, and later pages reuse the same stored keyword.
                searching = false;
                lastKeyword = keyword;
                return TextUtils.isEmpty(keyword) ? null : store.getCourses(page, "", keyword);
            }
        };
        resultContainer.addView(resultList.getRootView());
    }

    private void onBackPressed() {
        BaseActivity.getCurrentActivity().finish();
    }

}
