/*
 * Menu row above the discussion posts. Three filter buttons each open a public posts page with
 * exactly one of three flags set to 1. The plate icon instead opens the plate picker of the linked
 * DiscussionPostsList, so setPostsList must be called before that icon is tapped.
 * DiscussionPostsList feeds this holder the course id and, through setTotal, the current plate
 * name and post count.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;

/**
 * 课程讨论页中菜单栏的ViewHolder, 包括:
 * 1、全部帖子/课堂讨论/最热帖子/我参加的/版块选择
 * 2、总数
 */
public class DiscussionMenuHolder extends BaseRecyclerViewHolder implements View.OnClickListener {
    private TextView totalText;
    private String courseOpenId;
    private DiscussionPostsList postsList;

    private int discussionFilter;
    private int hotFilter;
    private int myFilter;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_discussion_menu;
    }

    @Override
    protected void onViewReady() {
        totalText = (TextView) findViewById(R.id.tv_total);

        findViewById(R.id.tv_discussion).setOnClickListener(this);
        findViewById(R.id.tv_hot).setOnClickListener(this);
        findViewById(R.id.tv_me).setOnClickListener(this);
        findViewById(R.id.iv_select_plate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String title = "";

        // All three flags are reset first so that only the tapped filter ends up as 1.
        discussionFilter = hotFilter = myFilter = 0;

        switch (v.getId()) {
            case R.id.tv_discussion:
                discussionFilter = 1;
                title = "课堂讨论";
                break;
            case R.id.tv_hot:
                hotFilter = 1;
                title = "最热帖子";
                break;
            case R.id.tv_me:
                myFilter = 1;
                title = "我参加的";
                break;
            case R.id.iv_select_plate:
                postsList.openPlatePicker();
                // Choosing a plate stays on this page, so no posts page is opened.
                return;
        }
        PublicPostsPage.openPublic(title, courseOpenId, discussionFilter, hotFilter, myFilter);
    }

    @Override
    public void bindData() {
    }

    public void setTotal(final int total, String plateName) {
        // A null or empty plate name falls back to 全部帖子. For example, a total of 25 shows
        // 全部帖子(25).
        final String title = TextUtils.isEmpty(plateName) ? "全部帖子" : plateName;
        // Called from fetchPage on a worker thread, so the text is set on the UI thread. The check
        // skips it while the view is not ready yet.
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (totalText != null) {
                    totalText.setText(title + "(" + total + ")");
                }
            }
        });
    }

    public void setPostsList(DiscussionPostsList postsList) {
        this.postsList = postsList;
    }

    public void setCourseOpenId(String courseOpenId) {
        this.courseOpenId = courseOpenId;
    }
}
