/*
 * Renders one debate point as a row with its text, a bar whose width is the point's share of all
 * votes, and a label with the count and the percentage. bindData parses supportCounts, divides it
 * by data.total, and scales the bar against the layout width of the track view. It takes the unit
 * word from the style stored by setPointStyle, so the style has to be set before binding for it to
 * apply.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.PostsPoint;

import java.text.DecimalFormat;

public class PointItemContent extends BaseViewHolder<PostsPoint> {

    //观点名称
    private TextView nameView;

    //百分比
    private View pointBar, barTrack;

    //票数和百分比
    private TextView sizeView;

    /** 观点样式*/
    private int style;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_posts_point_item;
    }

    @Override
    protected void onViewReady() {
        nameView = (TextView) findViewById(R.id.tv_name);
        pointBar = findViewById(R.id.point);
        barTrack = findViewById(R.id.point_1);
        sizeView = (TextView) findViewById(R.id.tv_size);
    }

    private DecimalFormat percentFormat = new DecimalFormat("0.00");


    @Override
    public void bindData() {
        nameView.setText(data.debatePointContent);

        int supportCount = 0;
        try {
            // A null or empty string counts as 0, and a string that doesn't parse also leaves 0,
            // so the row shows "0票 0.00%" and an empty bar.
            supportCount = !TextUtils.isEmpty(data.supportCounts) ? Integer.parseInt(data.supportCounts) : 0;
        } catch (NumberFormatException e){
            if(DebugLog.DEBUG){
                DebugLog.i(e.getMessage(), e);
            }
        }

        float percent;
        // A total of zero gives a 0 share, which avoids dividing by zero.
        if(data.total == 0){
            percent = 0;
        }else {
            percent = supportCount / (data.total * 1.0f);
        }

        //1.修改百分比

        //进度条容器宽度
        ViewGroup.LayoutParams barParams = barTrack.getLayoutParams();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pointBar.getLayoutParams();
        // The bar's width is the track's layout width times the share. For example, 25 of 100
        // votes gives 0.25, and a 400 px track gives a 100 px bar.
        lp.width =(int) (barParams.width * percent);

        pointBar.setLayoutParams(lp);

        //2.修改票数和百分比
        String message;
        // Style 30 uses "人次". Every other value uses "票", including 10, 20 and the field's default
        // of 0.
        switch (style){
            case 10:
            case 20:
            default:
                message = "票";
                break;
            case 30:
                message = "人次";
                break;
        }

        String size;
        // With no votes the label is written directly, so the formatter is skipped.
        if(supportCount == 0){
            size = "0" + message + " 0.00%";
        }else {
            // For example, 25 votes out of 100 gives 0.25 * 100 formatted as "25.00", so the label
            // reads "25票 25.00%".
            size = supportCount + message + " " + percentFormat.format(percent * 100) + "%";
        }
        sizeView.setText(size);
    }

    /**
     * 设置样式
     * @param style 样式
     */
    public void setPointStyle(int style) {
        this.style = style;
    }
}
