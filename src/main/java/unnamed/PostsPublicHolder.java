/*
 * Hosts a paged post list for one topic, with a publish button. The constructor fixes the topic
 * and three filter values. The adapter's fetchPage passes them to MoocApi.getThreads for each
 * page, and onLoadEmpty uses them to choose the empty-state message. The adapter's root view is
 * attached to the container 300 ms after setup.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.DiscussionPostsResult;
import com.solrifen.zhitu.phone.news.bean.Posts;

import java.util.List;

/**
 * 版块帖子列表
 */
public class PostsPublicHolder extends BaseViewHolder<Posts> {


    private RelativeLayout discussionContainer;

    private SimpleRecyclerAdapter<Posts> postsList;

    private String topicId;

    private int filterType;

    private int hotCalculatingFlag;

    private int participatedFlag;

    private MoocApi forumService;

    private TextView emptyTitleView;

    /**
     * onLoadEmpty compares the two flags with 1, so only the value 1 turns either one on there;
     * all the values go to getThreads unchanged.
     */
    public PostsPublicHolder(String topicId, int filterType, int hotCalculatingFlag, int participatedFlag) {
        this.topicId = topicId;
        this.filterType = filterType;
        this.hotCalculatingFlag = hotCalculatingFlag;
        this.participatedFlag = participatedFlag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.holder_posts_public;
    }

    @Override
    protected void onViewReady() {

        discussionContainer = (RelativeLayout) findViewById(R.id.rl_discussion);

        findViewById(R.id.iv_publish_posts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发表帖子
                PublishPostsPage.openPublishPosts(topicId, null);
            }
        });

        postsList = new SimpleRecyclerAdapter<Posts>() {

            @Override
            protected int getDividerHeight() {
                // The cast truncates, so the divider is a tenth of a unit rounded down; for
                // example, a unit size of 25 gives 2.
                return (int) (AppHelper.getUnitSize() * 0.1);
            }

            @Override
            protected void onLoadEmpty(View emptyView) {

                emptyTitleView = (TextView) emptyView.findViewById(R.id.tv_empty_title);

                ImageView iconView = (ImageView) emptyView.findViewById(R.id.iv_icon);

                // Starts from the layout's own title, which is replaced only when a flag is set.
                // hotCalculatingFlag is checked first, so with both flags at 1 the hot-post
                // message wins.
                String title = emptyTitleView.getText().toString();

                if (hotCalculatingFlag == 1) {
                    iconView.setImageResource(R.drawable.icon_calculate_3x);
                    title = "热帖还在计算统计中...";

                } else if (participatedFlag == 1) {
                    title = "您还没有参加过任何讨论哦！";
                    iconView.setImageResource(R.drawable.icon_fail_discuss_3x);
                }

                emptyTitleView.setText(title);
            }

            @Override
            protected View createEmptyView() {
                return AppHelper.inflate(R.layout.holder_posts_public_empty);
            }

            @Override
            protected BaseRecyclerViewHolder createItemBinder() {
                return new PostsItemHolder();
            }

            @Override
            protected List fetchPage(int page) {

                // The service is created on the first page fetch and reused for later pages.
                if (forumService == null) {
                    forumService = new MoocApi();
                }

                DiscussionPostsResult result = forumService.getThreads(topicId, 0, page, filterType,hotCalculatingFlag,participatedFlag);

                // A null result and null threads both come back as null.
                return result != null ? result.threads : null;
            }
        };

        AppHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Index 0 places the list first among the container's children, so children from
                // the layout are drawn above it.
                discussionContainer.addView(postsList.getRootView(), 0);
            }
        }, 300);
    }

    @Override
    public void bindData() {

    }
}
