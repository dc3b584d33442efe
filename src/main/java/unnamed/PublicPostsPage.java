/*
 * Post list for one board: openPublic stores the title, list tag, category, sort order and filter
 * in private static fields, then opens the posts_public config. When the host builds the page, the
 * title bar shows that title, and a PostsPublicHolder is created from the stored values.
 */
package unnamed;

import com.solrifen.zhitu.phone.news.fragment.FragmentConfigEnum;

/**
 * 版块主贴
 */
public class PublicPostsPage extends BaseViewHolderFragment {
    private static int categoryId;
    private static int sortOrder;
    private static int filterId;
    private static String listTag;
    private static String mTitle;

    public static void openPublic(String title, String listTag, int categoryId, int sortOrder, int filterId) {
        PublicPostsPage.mTitle = title;
        PublicPostsPage.categoryId = categoryId;
        PublicPostsPage.sortOrder = sortOrder;
        PublicPostsPage.filterId = filterId;
        PublicPostsPage.listTag = listTag;

        PageNavigator.openPublicPage(FragmentConfigEnum.posts_public);
    }

    @Override
    protected String getTitleText() {
        return mTitle;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected PageInfo createPageInfo() {
        return FragmentConfigEnum.toFragmentConfig(FragmentConfigEnum.posts_public);
    }

    @Override
    protected BaseViewHolder createRootHolder() {
        // The values are read at creation time, so a later openPublic call affects only pages
        // created after it.
        return new PostsPublicHolder(listTag, categoryId, sortOrder, filterId);
    }
}
