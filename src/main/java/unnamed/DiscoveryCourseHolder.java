/*
 * Builds the discovery page's course list with a category filter. onViewReady creates the paged
 * list after a 500 ms delay. In the meantime it fetches the categories on a worker thread and then
 * builds the category popup on the UI thread. Tapping the search bar shows that popup once it
 * exists. A choice in the popup calls filterCourses, which stores the code that fetchPage sends
 * with every page request and then reloads the list. A single lazily created MoocApi serves both
 * the category load and the page fetches.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.basis.ui.activity.BaseActivity;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.Course;
import com.solrifen.zhitu.phone.news.bean.CourseSubject;
import com.solrifen.zhitu.phone.ui.CourseInfoActivity;

import java.util.List;

/**
 * 发现页中的课程列表, 可按课程分类筛选
 */
public class DiscoveryCourseHolder extends BaseViewHolder {
    /**
     * An empty string means no category filter; it is passed unchanged to getCourses.
     */
    private String categoryCode = "";

    private SimpleRecyclerAdapter<Course> courseList;
    private MoocApi dataSource;
    private SubjectSelectPopup categoryPopup;
    private List<CourseSubject> subjects;

    private RelativeLayout listContainer;
    private RelativeLayout searchContainer;
    private TextView categoryText;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_discovery_course;
    }

    @Override
    protected void onViewReady() {
        listContainer = (RelativeLayout) findViewById(R.id.rl_list_container);
        searchContainer = (RelativeLayout) findViewById(R.id.rl_search_container);
        categoryText = (TextView) findViewById(R.id.tv_category);
        // courseList is only set once this delayed task runs, and filterCourses relies on it.
        AppHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupCourseList();
            }
        }, 500L);

        loadSubjects();

        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the categories have loaded the popup is null, so the tap does nothing.
                if (categoryPopup != null) {
                    // With NO_GRAVITY the offsets are window coordinates, not relative to v; v
                    // only supplies the window to attach to.
                    categoryPopup.showAtLocation(v, Gravity.NO_GRAVITY, 0,
                            -(int) (AppHelper.getUnitSize() * 9.5));
                }
            }
        });
    }

    /**
     * 加载课程分类列表数据
     */
    private void loadSubjects() {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Shared with fetchPage, which creates the instance the same way if it runs first.
                if (dataSource == null) {
                    dataSource = new MoocApi();
                }
                // This runs on the worker thread; the popup is built from whatever list this
                // returns.
                subjects = dataSource.getCourseSubjects();

                // Building the popup inflates views, so it is switched to the UI thread.
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createCategoryPopup();
                    }
                });
            }
        });
    }

    /**
     * 创建课程分类选择弹窗
     */
    private void createCategoryPopup() {
        categoryPopup = new SubjectSelectPopup(subjects, this);
    }

    /**
     * 绑定课程列表
     */
    private void setupCourseList() {
        courseList = new SimpleRecyclerAdapter<Course>() {
            @Override
            public void onItemClick(View clickedView, int position) {
                // position indexes the adapter's own data list; a null entry is ignored.
                Course course = (Course) getDataList().get(position);
                if (course != null) {
                    // When offline only a toast is shown and no page opens.
                    if (AppFlags.networkConnected) {
                        final FragmentActivity activity = BaseActivity.getCurrentActivity();
                        Intent intent = new Intent(activity, CourseInfoActivity.class);
                        intent.putExtra("courseId", course.courseId);
                        intent.putExtra("sessionId", String.valueOf(course.sessionId));
                        intent.putExtra("courseName", course.courseName);
                        // Only the first cover and video URLs are passed, or an empty string when
                        // there are none.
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
            protected void onRecyclerViewReady(RecyclerView listView) {
                listView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            protected List fetchPage(int nextPage) {
                if (dataSource == null) {
                    dataSource = new MoocApi();
                }
                // Runs for each page and reads categoryCode at call time, so after filterCourses
                // the new code applies from the next fetch.
                return dataSource.getCourses(nextPage, categoryCode, "");
            }
        };

        listContainer.addView(courseList.getRootView());
    }

    @Override
    public void bindData() {
    }

    /**
     * 根据课程分类过滤数据
     */
    public void filterCourses(String categoryName, String categoryCode) {
        // A null or empty name shows 所有分类; the popup's "all" entry passes a null name with an
        // empty code.
        categoryText.setText(TextUtils.isEmpty(categoryName) ? "所有分类" : categoryName);
        this.categoryCode = categoryCode;
        // Paging restarts so every page is fetched again under the new code.
        courseList.reloadWithLoading();
    }
}
