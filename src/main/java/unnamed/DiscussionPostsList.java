/*
 * Paged list of posts in one course's discussion, filtered by plate and by three flags. fetchPage
 * runs for each page and calls getThreads. On the first page it also puts pending posts from
 * PostsState that match the plate at the top, reports the total to the menu holder, and stamps
 * courseOpenId on every post. Picking a plate in the PlatePicker stores its id and name, clears
 * the list and reloads. setEmptyView must be called before the first load, because both load
 * callbacks use emptyView without a null check.
 */
package unnamed;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.CoursePlate;
import com.solrifen.zhitu.phone.news.bean.DiscussionPostsResult;
import com.solrifen.zhitu.phone.news.bean.Posts;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程讨论页的帖子列表
 */
public class DiscussionPostsList extends SimpleRecyclerAdapter<Posts> {
    private int discussionFilter;
    private int hotFilter;
    private int myFilter;
    /**
     * 0 means all plates, which is also how the pending-post filter treats it.
     */
    private int plateId;
    private String plateName;
    private final String courseOpenId;
    private final View headerView;
    private final RecyclerView.OnScrollListener outerScrollListener;
    private View emptyView;
    private View menuView;

    private final PlatePicker platePicker;

    private DiscussionMenuHolder menuListener;
    private MoocApi dataSource;

    public DiscussionPostsList(String courseOpenId, View headerView,
                               RecyclerView.OnScrollListener outerScrollListener) {
        this.courseOpenId = courseOpenId;
        this.outerScrollListener = outerScrollListener;
        this.headerView = headerView;

        // allPlates is static, so it is reset before this course's picker is created.
        if (PlatePicker.allPlates != null) {
            PlatePicker.allPlates = null;
        }
        platePicker = new PlatePicker(courseOpenId, 1, new PlateSelectListener() {
            @Override
            public void onPlateSelected(CoursePlate selectedPlate) {
                if (selectedPlate != null) {
                    plateId = selectedPlate.id;
                    plateName = selectedPlate.name;
                    // Old posts are cleared and the adapter notified before reloading, so the
                    // previous plate's posts disappear at once.
                    getDataList().clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    reloadWithLoading();
                }
            }

            @Override
            public void onPlatesLoaded(List<CoursePlate> plates) {

            }
        });
    }

    public void setMenuListener(DiscussionMenuHolder menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public View createEmptyView() {
        return new View(AppHelper.getContext());
    }

    /**
     * An alternative empty view whose publish button opens the publish page for this course.
     */
    public View createPublishEmptyView() {
        View view = AppHelper.inflate(R.layout.holder_discussion_empty);
        view.findViewById(R.id.tv_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishPostsPage.openPublishPosts(courseOpenId, null);
            }
        });
        return view;
    }

    @Override
    protected void onLoadSuccess(View view) {
        if (headerView != null && headerView.getVisibility() != View.VISIBLE) {
            headerView.setVisibility(View.VISIBLE);
        }
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadEmpty(View view) {
        if (headerView != null && headerView.getVisibility() != View.GONE) {
            headerView.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }
        };
    }

    @Override
    protected int getDividerHeight() {
        // The divider is one tenth of a unit size.
        return (int) (AppHelper.getUnitSize() * 0.1);
    }

    @Override
    protected void onRecyclerViewReady(RecyclerView listView) {
        listView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected BaseRecyclerViewHolder createItemBinder() {
        return new PostsItemHolder();
    }

    @Override
    protected List fetchPage(int nextPage) {
        if (dataSource == null) {
            dataSource = new MoocApi();
            // The menu holder gets the course id only on the first fetch, while dataSource is
            // still null.
            if (menuListener != null) {
                menuListener.setCourseOpenId(courseOpenId);
            }
        }
        DiscussionPostsResult result = dataSource.getThreads(courseOpenId, plateId,
                nextPage, discussionFilter, hotFilter, myFilter);
        int total = 0;
        // rowCount is taken only when a menu holder exists to receive it.
        if (result != null && result.pageMaker != null && menuListener != null) {
            total = result.pageMaker.rowCount;
        }
        List<Posts> serverPosts = result != null ? result.threads : null;
        int cacheSize = PostsState.getInstance().getPendingCount();

        // Pending posts are merged only on page 1, so they appear once, at the top.
        if (nextPage == 1) {
            if (cacheSize != 0) {
                if (serverPosts == null) {
                    // Even with no server result, the pending posts still form a list.
                    serverPosts = new ArrayList<>(cacheSize);
                }

                List<Posts> cachePosts = PostsState.getInstance().getPendingPosts();
                if (!CollectionUtils.isEmpty(cachePosts)) {
                    for (Posts posts : cachePosts) {
                        if (plateId == 0 || (plateId == posts.forumId)) {
                            // Each post is inserted at index 0, which reverses their order. For
                            // example, pending [A, B] with server [S] gives [B, A, S].
                            serverPosts.add(0, posts);
                        }
                    }
                }
            }

            // With no server count, the list size is used instead, and that size includes the
            // pending posts.
            if (total == 0) {
                total = CollectionUtils.isEmpty(serverPosts) ? 0 : serverPosts.size();
            }
            if (menuListener != null) {
                menuListener.setTotal(total, plateName);
            }
        }

        if (!CollectionUtils.isEmpty(serverPosts)) {
            for (Posts posts : serverPosts) {
                // Each post carries the course id for the item views that use it.
                posts.courseOpenId = courseOpenId;
            }
        }
        return serverPosts;
    }

    public void setMenuView(View menuView) {
        this.menuView = menuView;
    }

    /**
     * 选择版块
     */
    public void openPlatePicker() {
        if (platePicker != null) {
            // The picker is anchored on menuView and preselects the current plate.
            platePicker.showWithSelection(menuView, plateId);
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
