/*
 * Full-screen popup listing course categories in a grid, one CourseSubjectHolder per cell, for
 * DiscoveryCourseHolder. Picking a cell or the "all" row dismisses the popup and calls
 * filterCourses on the holder. Cancel only dismisses. The category list is fixed when the popup is
 * constructed.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.CourseSubject;

import java.util.List;

/**
 * 可选择/筛选课程中的按课程分类筛选弹窗
 */
public class SubjectSelectPopup extends PopupWindow implements View.OnClickListener {
    private final List<CourseSubject> subjects;
    private final DiscoveryCourseHolder selectListener;

    public SubjectSelectPopup(List<CourseSubject> subjects,
                              DiscoveryCourseHolder selectListener) {
        // MATCH_PARENT in both directions makes the popup cover the whole window.
        super(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.subjects = subjects;
        this.selectListener = selectListener;
        LinearLayout contentView = (LinearLayout) AppHelper.inflate(R.layout.select_course_subject_popup);
        bindViews(contentView);
        setContentView(contentView);
        setAnimationStyle(R.style.anim_popup_share_alpha);
    }

    private void bindViews(LinearLayout contentView) {
        final GridView subjectGrid = (GridView) contentView.findViewById(R.id.gv_subject_list);
        subjectGrid.setAdapter(new SubjectGridAdapter(subjectGrid, subjects));
        subjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight onto subjects, since the adapter was given this same
                // list.
                CourseSubject courseSubject = subjects.get(position);
                // The popup is dismissed before filterCourses reloads the course list.
                dismiss();
                selectListener.filterCourses(courseSubject.name, courseSubject.code);
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.rl_all).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.rl_all:
                dismiss();
                // A null name makes the holder show 所有分类, and the empty code removes the filter.
                selectListener.filterCourses(null, "");
                break;
        }
    }

    /**
     * 课程分类列表数据适配器
     */
    class SubjectGridAdapter extends BaseListAdapter<CourseSubject> {
        public SubjectGridAdapter(AbsListView listView, List<CourseSubject> dataList) {
            super(listView, dataList);
        }

        @Override
        public BaseViewHolder<CourseSubject> createHolder() {
            return new CourseSubjectHolder();
        }
    }
}
