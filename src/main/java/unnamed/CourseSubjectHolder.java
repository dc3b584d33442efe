/*
 * Shows one course category cell in the subject popup's grid as the name, two spaces, then the
 * course count, for example "数学  12".
 */
package unnamed;

import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.CourseSubject;

/**
 * 可选择课程中的课程分类列表项ViewHolder
 */
public class CourseSubjectHolder extends BaseViewHolder<CourseSubject> {
    private TextView nameText;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_course_subject_item;
    }

    @Override
    protected void onViewReady() {
        nameText = (TextView) findViewById(R.id.tv_name);
    }

    @Override
    public void bindData() {
        nameText.setText(data.name + "  " + String.valueOf(data.courseCount));
    }
}
