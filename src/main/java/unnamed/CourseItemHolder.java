/*
 * Fills one course row in the discovery list with the first cover image at a 16:9 size, the
 * session name, the first teacher, and a status label with its colors. onViewReady looks up the
 * views once, and bindData reads the bound Course each time the row is shown. The numeric status
 * picks the label, the week or countdown line, the text color and the background.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.Course;
import com.solrifen.zhitu.phone.news.bean.Teacher;

/**
 * 课程的列表项ViewHolder
 */
public class CourseItemHolder extends BaseRecyclerViewHolder<Course> {
    private ImageView coverImage;
    private TextView nameText;
    private TextView teacherText;
    private TextView weekText;
    private TextView statusText;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_discovery_course_item;
    }

    @Override
    protected void onViewReady() {
        rootView.setBackgroundColor(Color.WHITE);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        nameText = (TextView) findViewById(R.id.tv_name);
        teacherText = (TextView) findViewById(R.id.tv_teacher);
        weekText = (TextView) findViewById(R.id.tv_week);
        statusText = (TextView) findViewById(R.id.tv_status);
    }

    @Override
    public void bindData() {
        // Only the first cover URL is used; if there are no covers, the image view is not touched.
        if (!CollectionUtils.isEmpty(data.coverUrl)) {
            // Width and height are 16 and 9 unit sizes, so the requested image keeps a 16:9 ratio.
            ImageLoader.getInstance().load(data.coverUrl.get(0), coverImage, true, true,
                    16 * AppHelper.getUnitSize(), 9 * AppHelper.getUnitSize());
        }
        nameText.setText(data.sessionName);
        // With no teachers, the teacher text is left as it was.
        if (!CollectionUtils.isEmpty(data.teachers)) {
            Teacher teacher = data.teachers.get(0);
            teacherText.setText(teacher.name + " " + teacher.schoolName);
        }
        String statusStr = "";
        String weekStr = "";
        // Zero means no resource. Any status not handled below keeps both at zero, so the color
        // and background calls are skipped and both texts are set to empty.
        int colorRes = 0, bgRes = 0;

        switch (data.status) {
            case 10:
                statusStr = "正在进行";
                // An empty elapsed week, or the literal string "null", counts as 0. For example,
                // elapsedWeek "3" with totalWeek 12 gives 已进行3/12周.
                weekStr = "已进行" + ("null".equals(data.elapsedWeek) || TextUtils.isEmpty(data.elapsedWeek) ? "0" : data.elapsedWeek)
                        + "/" + data.totalWeek + "周";
                colorRes = R.color.course_status_now;
                bgRes = R.drawable.course_status_now_bg;
                break;
            case 20:
                statusStr = "即将开始";
                weekStr = "距离开课还有" + TimeUtils.formatLeftTime(data.leftTime);
                colorRes = R.color.course_status_start;
                bgRes = R.drawable.course_status_start_bg;
                break;
            case 40: {
                String endTimeStr = TimeUtils.formatDate(data.endDate) + "结束";
            }
            // falls through: shown the same way as an ended course
            case 30:
                statusStr = "已结束";
                // Ended courses show no week line, which clears any text left from a row bound
                // earlier.
                weekStr = "";
                colorRes = R.color.course_status_end;
                bgRes = R.drawable.course_status_end_bg;
                break;
        }
        if (colorRes != 0) {
            statusText.setTextColor(AppHelper.getColor(colorRes));
        }
        if (bgRes != 0) {
            statusText.setBackgroundResource(bgRes);
        }

        statusText.setText(statusStr);
        weekText.setText(weekStr);
    }
}
