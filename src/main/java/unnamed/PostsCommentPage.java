/*
 * Reply page for a post: openComment stores the reply, thread id and target user in static fields,
 * then opens the posts_comment config through the shared host activity. The host shows
 * PostsCommentContent under a title bar.
 */
package unnamed;

import com.solrifen.zhitu.phone.news.bean.PostsReply;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

/**
 * 回复页面
 */
public class PostsCommentPage extends BaseViewHolderFragment {
    public static long threadId;
    public static long replyUserId;
    public static String replyUserName;
    public static PostsReply reply;

    public static void openComment(PostsReply r, long threadId, long replyUserId, String replyUserName){
        // All four fields are set before navigating, because the new page is built after this
        // call; each call overwrites the values from the previous one.
        PostsCommentPage.reply = r;
        PostsCommentPage.threadId = threadId;
        PostsCommentPage.replyUserId = replyUserId;
        PostsCommentPage.replyUserName = replyUserName;

        PageNavigator.openPublicPage(FragmentConfigEnum.posts_comment);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected BaseViewHolder createRootHolder() {
        return new PostsCommentContent();
    }

    @Override
    protected PageInfo createPageInfo() {
        return FragmentConfigEnum.toFragmentConfig(FragmentConfigEnum.posts_comment);
    }
}
