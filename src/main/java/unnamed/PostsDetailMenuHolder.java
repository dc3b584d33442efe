/*
 * Provides the row above the reply list, with a filter trigger and a sort trigger that share one
 * sheet dialog. onClick points currentOptions at the chosen list and reloads the sheet's items, so
 * the sheet's 1-based index resolves against whichever list was opened last. A picked label
 * updates that trigger's text and calls setReplyFilter or setSortFilter on the owner. Clicks do
 * nothing until setOwner has been called.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.module.basis.ui.view.widget.IosStyleSheetDialog;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.Posts;

import java.util.Arrays;
import java.util.List;

public class PostsDetailMenuHolder extends BaseRecyclerViewHolder<Posts>
                                            implements View.OnClickListener{

    private TextView replyFilterView,sortView;

    //进行弹出回帖筛选弹窗和排序弹窗
    private IosStyleSheetDialog sheetDialog;

    //菜单数据集合
    private List<String> replyFilterOptions, sortOptions, currentOptions;

    //帖子内容视图
    private PostsDetailContent owner;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_posts_detail_menu;
    }

    @Override
    protected void onViewReady() {
        findViewById(R.id.rl_all_reply).setOnClickListener(this);
        replyFilterView = (TextView) findViewById(R.id.tv_all_reply);
        sortView = (TextView) findViewById(R.id.tv_reply_time);
        findViewById(R.id.rl_reply_time).setOnClickListener(this);

        // Both option lists are fixed, and the owner uses their labels to choose codes in
        // handleMenuAction.
        replyFilterOptions = Arrays.asList("全部回帖", "教师回帖", "我的回复");
        sortOptions = Arrays.asList("回复时间降序", "回复时间升序", "被赞最多","回复最多");

        // The sheet starts with the filter options, but each click resets its items before it is
        // shown.
        sheetDialog = new IosStyleSheetDialog(replyFilterOptions, null, new IosStyleSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // which is 1-based, so 1 picks the first label of the list that was open.
                handleMenuAction(currentOptions.get(which - 1));
            }
        });

    }

    /**
     * PostsDetailContent calls this when switching the author-only view on or off, so the label
     * here follows that state.
     */
    public void setReplyFilterText(String text){
        replyFilterView.setText(text);
    }

    /**
     * Filter labels map to owner.setReplyFilter codes 0, 2 and 3 (1 is the post menu's 只看作者) and
     * sort labels to setSortFilter codes 1–4; the owner reloads only when the code changes.
     */
    private void handleMenuAction(String action) {
        switch (action){
            case "全部回帖":
                replyFilterView.setText("全部回帖");
                owner.setReplyFilter(0);
                break;
            case "教师回帖":
                replyFilterView.setText("教师回帖");
                owner.setReplyFilter(2);
                break;
            case "我的回复":
                replyFilterView.setText("我的回复");
                owner.setReplyFilter(3);
                break;
            case "回复时间降序":
                sortView.setText("回复时间降序");
                owner.setSortFilter(1);
                break;
            case "回复时间升序":
                sortView.setText("回复时间升序");
                owner.setSortFilter(2);
                break;
            case "被赞最多":
                sortView.setText("被赞最多");
                owner.setSortFilter(3);
                break;
            case "回复最多":
                sortView.setText("回复最多");
                owner.setSortFilter(4);
                break;
        }
    }

    /**
     * The row has no per-post content to bind.
     */
    @Override
    public void bindData() {

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until setOwner has been called, since every choice is passed on to
        // the owner.
        if(owner == null){
            return;
        }

        switch (v.getId()) {
            case R.id.rl_all_reply:
                currentOptions = replyFilterOptions;
                sheetDialog.resetMenu(currentOptions);
                sheetDialog.show();
                break;
            case R.id.rl_reply_time:
                currentOptions = sortOptions;
                sheetDialog.resetMenu(currentOptions);
                sheetDialog.show();
                break;
        }
    }

    public void setOwner(PostsDetailContent owner) {
        this.owner = owner;
    }
}
