/*
 * Binds one selectable debate point, writing its text into a label and its checked flag into a
 * checkbox.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.PostsPoint;

public class PostsPointSimpleHolder extends BaseViewHolder<PostsPoint> {

    private TextView nameView;
    private CheckBox mCheckBox;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_posts_point_simple_item;
    }

    @Override
    protected void onViewReady() {
        nameView = (TextView) findViewById(R.id.tv_name);
        mCheckBox = (CheckBox)findViewById(R.id.rl_checkbox);
    }

    @Override
    public void bindData() {
        nameView.setText(data.debatePointContent);
        // The checkbox only mirrors data.checked here. No listener in this class writes taps back
        // into the data.
        mCheckBox.setChecked(data.checked);
    }
}
