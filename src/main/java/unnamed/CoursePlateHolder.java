/*
 * Binds one course plate item to a row: the name goes into a label, the checked flag both shows
 * and ticks a check box, and the display order picks the icon.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.CoursePlate;

/**
 * 课程板块
 */

public class CoursePlateHolder extends BaseViewHolder<CoursePlate> {

    private TextView nameView;
    private ImageView iconView;
    private CheckBox mCheckBox;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_course_plate_item;
    }

    @Override
    protected void onViewReady() {
        nameView = (TextView) findViewById(R.id.tv_name);
        iconView = (ImageView) findViewById(R.id.iv_icon);

        mCheckBox = (CheckBox) findViewById(R.id.iv_check);
    }

    @Override
    public void bindData() {

        nameView.setText(data.name);
        // An unchecked row gets INVISIBLE rather than GONE, so the check box keeps its space in
        // the layout.
        mCheckBox.setVisibility(data.checked ? View.VISIBLE : View.INVISIBLE);
        mCheckBox.setChecked(data.checked);

        int resId;

        // The order is tested in sequence: 1 gives the rule icon, 100 to 199 content, 201 correct,
        // 202 question, and 300 and above other. Any remaining value, such as 0, 200 or 250, falls
        // through to the all-posts icon.
        if (data.displayOrder == 1) {
            resId = R.drawable.icon_discussionplate_rule_3x;
        } else if (data.displayOrder >= 100 && data.displayOrder <= 199) {
            resId = R.drawable.icon_discussionplate_content_3x;
        } else if (data.displayOrder == 201) {
            resId = R.drawable.icon_discussionplate_correct_3x;
        } else if (data.displayOrder == 202) {
            resId = R.drawable.icon_discussionplate_question_3x;
        } else if (data.displayOrder >= 300) {
            resId = R.drawable.display_order_other_3x;
        } else {
            resId = R.drawable.icon_discussionplate_allpost_3x;
        }

        iconView.setImageResource(resId);
    }
}
