/*
 * Page for writing a new post or editing one: openPublishPosts stores a title and the post to edit
 * in static fields before opening publish_posts. createRootHolder then hands that post to a
 * PublishPostsContent.
 */
package unnamed;

import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

/**
 * 发帖和编辑帖子
 */
public class PublishPostsPage extends BaseViewHolderFragment {
    public static String postTitle;
    //待修改的贴子
    public static Posts editingPosts;

    @Override
    protected BaseViewHolder createRootHolder() {
        PublishPostsContent postsContent = new PublishPostsContent();
        postsContent.setData(editingPosts);
        return postsContent;
    }

    @Override
    protected String getTitleText() {
        // A null editingPosts means a new post, so the title depends only on that field.
        return editingPosts != null ? "编辑帖子" : "发帖";
    }

    @Override
    protected PageInfo createPageInfo() {
        return FragmentConfigEnum.toFragmentConfig(FragmentConfigEnum.publish_posts);
    }

    public static void openPublishPosts(String title, Posts posts) {
        PublishPostsPage.postTitle = title;
        // Passing null clears any post kept from an earlier edit, so the page opens in new-post
        // mode.
        PublishPostsPage.editingPosts = posts;

        PageNavigator.openPublicPage(FragmentConfigEnum.publish_posts);
    }
}
