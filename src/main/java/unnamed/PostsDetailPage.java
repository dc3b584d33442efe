/*
 * Post detail page: openPosts warns and stops for a post whose threadId is still 0; otherwise it
 * stores the post in the static posts field and opens the posts_detail config. On resume, the page
 * either rebinds or reloads its PostsDetailContent, depending on shared PostsState flags and the
 * static needRefresh.
 */
package unnamed;

import com.module.basis.ui.message.MessageManager;
import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

/**
 * 帖子详情
 */
public class PostsDetailPage extends BaseViewHolderFragment {
    /**
     * Shared static slot written by openPosts; each call replaces the previous post.
     */
    public static Posts posts;
    public static boolean needRefresh = false;
    private PostsDetailContent detailContent;

    public static void openPosts(Posts p) {
        if (p != null) {
            // A threadId of 0 means the page is not opened and the stored post is left as it was.
            if (p.threadId == 0) {
                MessageManager.showSingleMessage("该贴正在后台发布中！", MessageManager.SingleMessageType.WARNING);
            } else {
                posts = p;
                PageNavigator.openPublicPage(FragmentConfigEnum.posts_detail);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pending posts or the edit flag take priority. The flag is reset before rebinding, and
        // replies reload only when pending replies exist.
        if((PostsState.getInstance().getPendingCount() != 0 || PostsState.postEdited) && detailContent != null) {
            PostsState.postEdited = false;
            detailContent.bindData();
            if(!CollectionUtils.isEmpty(PostsState.getInstance().getPendingReplies())) {
                detailContent.refreshReplies();
            }
        } else {
            // detailContent is not null-checked on this branch, so needRefresh must only be set
            // after createRootHolder has run. A reply saved before the return (lastReply) also
            // reloads, so it shows.
            if(needRefresh || PostsState.getInstance().lastReply != null) {
                detailContent.refreshReplies();
                needRefresh = false;
            }
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected BaseViewHolder createRootHolder() {
        // Kept in a field so onResume can rebind or reload it later.
        detailContent = new PostsDetailContent();
        return detailContent;
    }

    @Override
    protected PageInfo createPageInfo() {
        return FragmentConfigEnum.toFragmentConfig(FragmentConfigEnum.posts_detail);
    }
}
