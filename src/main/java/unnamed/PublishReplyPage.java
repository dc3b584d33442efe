/*
 * Page for writing or editing a reply: openPublishReply stores the post, subject, title and the
 * reply being edited in static fields, then opens publish_posts_reply. The root
 * PublishReplyContent is given the reply being edited, and the title bar text depends on whether
 * one was given.
 */
package unnamed;

import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.news.bean.PostsReply;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

/**
 * 回复编辑
 */
public class PublishReplyPage extends BaseViewHolderFragment {
    public static Posts replyPosts;
    public static String replySubject;
    public static String replyTitle;
    public static PostsReply replyingTo;

    public static long replyTimestamp;

    @Override
    protected BaseViewHolder createRootHolder() {
        PublishReplyContent content = new PublishReplyContent();
        content.setData(replyingTo);
        return content;
    }

    @Override
    protected String getTitleText() {
        // A null replyingTo means a new reply; a non-null one means editing that reply.
        return replyingTo != null ? "编辑回复" : "回复";
    }

    @Override
    protected PageInfo createPageInfo() {
        return FragmentConfigEnum.toFragmentConfig(FragmentConfigEnum.publish_posts_reply);
    }

    public static void openPublishReply(Posts p, String subject, String title, PostsReply r) {
        PublishReplyPage.replyPosts = p;
        PublishReplyPage.replySubject = subject;
        PublishReplyPage.replyTitle = title;
        // Passing null for r clears any reply kept from an earlier call, so the page opens as a
        // new reply.
        PublishReplyPage.replyingTo = r;

        PageNavigator.openPublicPage(FragmentConfigEnum.publish_posts_reply);
    }
}
