/*
 * Runs a paged list screen: a LoadingPager wraps a SpringView holding a RecyclerView, whose
 * ContentAdapter shows optional header items, the rows of dataList and an optional footer row.
 * Pages come from the subclass's fetchPage through loadPage, which startInitialLoad and
 * loadMoreData run on AsyncTask background threads, while the new rows are added to dataList and
 * announced on the UI thread. A pull from the top calls reload, which resets the paging state and
 * loads page 1 with refreshing set; scrolling to the end or pulling from the bottom calls
 * loadMoreData for the next page. The fields loadedCount, pageIndex, lastResultSize and hasMore
 * are shared by these paths and decide which page is asked for next and when loading stops, while
 * refreshing blocks load-more during a reload.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.module.basis.ui.loading.LoadingPager;
import com.module.basis.ui.message.MessageManager;
import com.module.basis.ui.pullrefresh.container.SpringView;

import java.util.List;

/**
 * 分页ListFragment
 * <p>
 * pull to refresh
 * loading more
 */
public abstract class PagedListFragment<T> extends BaseItemHolder<T> {
    /**
     * Last page number passed to fetchPage; loadPage compares it with the next computed page so
     * the same page is not asked for twice.
     */
    public int pageIndex;

    protected ContentAdapter adapter;
    protected LoadingPager loadingPager;
    protected LinearLayoutManager layoutManager;

    private SpringView springView;
    private View contentView;
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;

    public boolean refreshing = false;
    protected boolean firstLoad = true;
    /**
     * checkLoadMore only triggers when dataList holds at least this many rows; 0 turns that
     * trigger off.
     */
    protected int loadMoreThreshold = 10;

    /**
     * Rows per page assumed when turning loadedCount into a page number.
     */
    private int pageSize = 10;
    private int scrollOffset;
    private String nextKey = null;
    /**
     * Milliseconds after an adapter update during which pulls are ignored.
     */
    private long refreshInterval = 2000;
    private long lastRefreshTime;
    /**
     * Starts at 1 for the footer row and grows by the header count in createRootView; used only by
     * checkLoadMore.
     */
    private double headerSize = 1;
    private boolean hasMore = true;
    /**
     * Result last set by updateLoadingState; loadPage returns a LOADING value once and then clears
     * it.
     */
    protected LoadingPager.LoadResult loadResult;

    protected abstract boolean isLinearLayout();

    protected abstract boolean isGridLayout();

    protected abstract int getDividerHeight();

    protected abstract BaseRecyclerViewHolder createItemBinder();

    protected abstract int getItemCount();

    protected abstract boolean hasFooter();

    protected abstract boolean isFooterAlwaysShown();

    protected abstract int getTopPadding();

    protected abstract int getBottomPadding();

    protected abstract int getLeftPadding();

    protected abstract int getRightPadding();

    protected abstract String getItemKey(T lastData);

    protected abstract List fetchPage(int pageIndex);

    protected abstract RecyclerView.OnScrollListener createScrollListener();

    protected abstract List<ItemInfo> getHeaderItems();

    protected abstract boolean isFirstDividerShown();

    private List<ItemInfo> headerItems;
    /**
     * Rows from the last fetch, or 0 when loadPage skipped fetching; updateAdapter reads 0 as the
     * end of the data.
     */
    private int lastResultSize;
    /**
     * Rows received since the last reload; the next page number is derived from it.
     */
    private int loadedCount = 0;
    private boolean showLoadingMessage;

    /**
     * Size of the last non-null page, compared with getPageLimit before loading more.
     */
    private int lastLoadSize;

    @Override
    public View getRootView() {
        // On the first call, builds the pager; later calls detach the existing pager from its old
        // parent so it can be returned again.
        initLoadingPager();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingPager.setLayoutParams(params);
        return loadingPager;
    }

    @Override
    public View createRootView() {
        contentView = inflateView(AppResources.Layout.basis_module_recycle_list);
        springView = (SpringView) contentView.findViewById(AppResources.Id.sv_list_root);
        recyclerView = (RecyclerView) contentView.findViewById(AppResources.Id.rv_list);
        headerItems = getHeaderItems();
        headerSize += (headerItems != null ? headerItems.size() : 0);
        setupViews();

        return contentView;
    }

    public void updateLoadingState() {
        if (loadingPager != null) {
            loadResult = resolveLoadResult(dataList);

            if (loadResult == LoadingPager.LoadResult.EMPTY) {
                // Header items still have something to show, so an empty row list counts as
                // success while isDataReady holds.
                if (headerItems != null && isDataReady()) loadResult = LoadingPager.LoadResult.SUCCESSED;
            }

            // No rows and no network override every other result with ERROR.
            if (dataList.size() == 0 && !AppFlags.networkConnected) {
                loadResult = LoadingPager.LoadResult.ERROR;
            }

            if (loadResult == LoadingPager.LoadResult.EMPTY) {
                onLoadEmpty(loadingPager.getEmptyView());
            } else if (loadResult == LoadingPager.LoadResult.SUCCESSED) {
                onLoadSuccess(loadingPager.getSuccesView());
            }

            loadingPager.onLoadResult(loadResult);
        }
    }

    protected void onLoadSuccess(View successView) {
    }

    /**
     * 加载结果为空时回调
     */
    protected void onLoadEmpty(View emptyView) {
    }

    protected boolean isDataReady() {
        return true;
    }

    public void reload(boolean showMessage) {
        if (showMessage) {
            showLoadingMessage = true;
            MessageManager.showProgress("加载数据...", false);
        }
        // Clearing these lets loadPage start again from page 1 and lets load-more run again after
        // hasMore was cleared.
        nextKey = null;
        loadedCount = 0;
        refreshing = true;
        hasMore = true;
        startInitialLoad();
        if (adapter != null) adapter.showFooter(false);
    }

    public void reloadWithLoading() {
        reload(true);
    }

    protected void setupViews() {
        // Equivalent to hasFooter() being false or isFooterAlwaysShown() being true.
        if (!hasFooter() || (hasFooter() && isFooterAlwaysShown())) {
            springView.setGive(SpringView.Give.TOP);
        }
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new RefreshHeader(springView.getContext()));

        //footer
        if (hasFooter()) {
            SpringLoadMoreFooter footer = new SpringLoadMoreFooter(springView.getContext());
            springView.setFooter(footer);
            // With the footer always shown, the adapter gets its own footer row, and the spring
            // footer is marked complete so its prompt stays hidden.
            if (hasFooter() && isFooterAlwaysShown()) footer.markLoadComplete();
        }

        onRecyclerViewReady(recyclerView);
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Throttle: with an update at uptime 10000 ms, a pull at 11500 ms comes 1500 ms
                // later, within 2000, so it only ends the spring and clears refreshing.
                // lastRefreshTime is 0 right after the adapter is created, which disables the
                // check.
                if (lastRefreshTime != 0 && SystemClock.uptimeMillis() - lastRefreshTime <= refreshInterval) {
                    springView.finishLoading(true);
                    refreshing = false;
                    return;
                }
                reload(false);
            }

            @Override
            public void onLoadMore() {
                if (lastRefreshTime != 0 && SystemClock.uptimeMillis() - lastRefreshTime <= refreshInterval) {
                    springView.finishLoading(false);
                    return;
                }
                loadMoreData();
            }
        });

        if (isLinearLayout()) {
            layoutManager = new LinearLayoutManager(AppHelper.getContext(), LinearLayoutManager.VERTICAL, false);
        } else if (isGridLayout()) {
            // getItemCount() here is this class's abstract method, used as the span count and not
            // as the adapter's item count; the footer row spans all columns.
            GridLayoutManager layoutManager = new GridLayoutManager(AppHelper.getContext(), getItemCount());
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (adapter.getItemViewType(position) == ContentAdapter.TYPE_FOOTER) {
                        return getItemCount();
                    }
                    return 1;
                }
            });
            this.layoutManager = layoutManager;
        }

        recyclerView.setPadding(getLeftPadding(), getTopPadding(), getRightPadding(), getBottomPadding());
        // Passes VERTICAL for lists so the decoration draws lines across the width; a span count
        // of 0 selects list spacing.
        recyclerView.addItemDecoration(new ListDividerDecoration(AppHelper.getContext(), isLinearLayout() ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, AppHelper.getColor(AppResources.Color.page_bg), getDividerHeight(), isGridLayout() ? getItemCount() : 0, isFirstDividerShown()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        scrollListener = createScrollListener();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (DebugLog.DEBUG) {
                    DebugLog.i("dy" + dy);
                }
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    // Works for grids too, since GridLayoutManager extends LinearLayoutManager;
                    // checkLoadMore and updateAdapter read this position.
                    scrollOffset = layoutManager.findLastVisibleItemPosition();
                }
                if (scrollListener != null) {
                    scrollListener.onScrolled(recyclerView, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkLoadMore(newState);
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }
        });

        if (!isItemClickDisabled()) {
            recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(AppHelper.getContext(), recyclerView, new RecyclerItemTouchListener.OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(View childView, int position) {
                    // 点击的是头部条目时不处理
                    if (headerItems != null) {
                        for (ItemInfo itemInfo : headerItems) {
                            if (itemInfo.position == position) {
                                return;
                            }
                        }
                    }
                    PagedListFragment.this.onItemClick(childView, position);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));
        }
    }

    public boolean isItemClickDisabled() {
        return false;
    }

    public void onItemClick(View itemView, int position) {
    }

    protected void onRecyclerViewReady(RecyclerView recyclerView) {
    }

    private void checkLoadMore(int newState) {
        // newState 0 is RecyclerView's idle state. Example: no headers, 20 rows and a footer give
        // 21 adapter items; headerSize is 1, so stopping with last visible position 20 matches 20
        // + 1 == 21 and loads more.
        if (dataList != null
            && dataList.size() > 0
            && hasFooter()
            && isFooterAlwaysShown()
            && newState == 0
            && adapter != null
            && scrollOffset + headerSize == adapter.getItemCount()
            && loadMoreThreshold != 0
            && dataList.size() >= loadMoreThreshold) {
            loadMore(2);
        }
    }

    /**
     * 加载更多数据
     *
     * @param orientation 为 0 或 1 时不加载
     */
    public void loadMore(int orientation) {
        // Without a network, only a warning appears and nothing is loaded.
        if (!AppFlags.networkConnected) {
            MessageManager.showSingleMessage("当前网络不可用", MessageManager.SingleMessageType.WARNING);
        } else if (springView != null
                   && (orientation != 0 && orientation != 1)
                   && !refreshing
                   && canLoadMore()) {
            //加载更多
            adapter.showFooter(true);
            loadMoreData();
        }
    }

    protected void loadMoreData() {
        if (!refreshing && canLoadMore()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Example: with a limit of 20 and a last page of 12 rows, no further page is
                    // fetched, and onPostExecute still runs.
                    if (getPageLimit() != -1 && lastLoadSize < getPageLimit()) {
                        return null;
                    }

                    // With an empty dataList, get(-1) throws; the exception is caught and nextKey
                    // stays empty.
                    if (TextUtils.isEmpty(nextKey)) {
                        try {
                            nextKey = getItemKey(dataList.get(dataList.size() - 1));
                        } catch (Exception e) {
                            if (DebugLog.DEBUG) e.printStackTrace();
                        }
                    }
                    loadPage();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Runs on the UI thread after the fetch, so the spring and adapter updates
                    // happen there.
                    springView.finishLoading(false);
                    updateAdapter(false);
                }
            }.execute();
        } else {
            springView.finishLoading(false);
            adapter.hideFooter();
        }
    }

    protected boolean canLoadMore() {
        return hasMore;
    }

    protected int getPageLimit() {
        return -1;
    }

    /**
     * 加载一页数据, 刷新时替换已有数据
     */
    protected LoadingPager.LoadResult loadPage() {
        if (!refreshing) {
            int temPageIndex;
            // Example: 20 rows loaded with pageSize 10 give page 3; fewer than 10 give page 1.
            if (loadedCount < pageSize) {
                temPageIndex = 1;
            } else {
                temPageIndex = loadedCount / pageSize + 1;
            }
            if (refreshing) {
                pageIndex = 1;
            } else {
                // A first page shorter than pageSize, for example 7 rows, means no more pages:
                // nothing is fetched, and lastResultSize 0 tells updateAdapter to stop.
                if (loadedCount != 0 && loadedCount < pageSize && dataList.size() != 0) {
                    lastResultSize = 0;
                    return null;
                } else if (pageIndex != 0 && pageIndex == temPageIndex && dataList.size() != 0) {
                    lastResultSize = 0;
                    return null;
                }
                pageIndex = temPageIndex;
            }
        } else {
            pageIndex = 1;
        }
        List list = fetchPage(pageIndex);

        // Read later by updateAdapter on the UI thread to decide whether more pages exist.
        lastResultSize = list == null ? 0 : list.size();

        if (list != null) {
            lastLoadSize = list.size();
            if (DebugLog.DEBUG) DebugLog.i("HotFragment_NBWGBH" + "_refresh");
            if (list.size() != 0) {
                // nextKey is taken from the last row of this page.
                nextKey = getItemKey((T) list.get(list.size() - 1));
            }

            // The rows change on the main thread together with the adapter's notice.
            final boolean replace = refreshing;
            final List page = list;
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (replace && dataList != null) {
                        dataList.clear();
                    }

                    dataList.addAll(page);
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            });
            // A refresh counts its rows from 0 again, also when a load still running at reload added some.
            if (refreshing) loadedCount = 0;
            loadedCount += list.size();
        } else {
            // No page, no rows and no network end the load with ERROR before any adapter work.
            if (dataList.size() == 0 && !AppFlags.networkConnected) {
                return LoadingPager.LoadResult.ERROR;
            }
        }

        LoadingPager.LoadResult loadResult;
        // A reload always reports success, even for an empty page.
        if (refreshing) {
            loadResult = LoadingPager.LoadResult.SUCCESSED;
        } else {
            if (headerItems != null && isDataReady()) {
                loadResult = LoadingPager.LoadResult.SUCCESSED;
            } else {
                if (this.loadResult == LoadingPager.LoadResult.LOADING) {
                    loadResult = this.loadResult;
                    this.loadResult = null;
                } else {
                    // dataList gets this page only on the main thread: an empty one will hold the page.
                    loadResult = resolveLoadResult(dataList.isEmpty() && list != null ? list : dataList);
                }
            }
        }

        return loadResult;
    }

    /**
     * null gives ERROR, an empty List gives EMPTY, and anything else, including a non-List object,
     * gives SUCCESSED.
     */
    protected LoadingPager.LoadResult resolveLoadResult(Object list) {
        return list == null ? LoadingPager.LoadResult.ERROR : (list instanceof List && ((List) list).size() == 0) ? LoadingPager.LoadResult.EMPTY : LoadingPager.LoadResult.SUCCESSED;
    }

    /**
     * update data in adapter, total info or insert into items
     *
     * @param complete complete refresh data
     */
    protected void updateAdapter(final boolean complete) {
        if (dataList != null) {
            // The first call wraps dataList itself, so rows added later on the UI thread show up
            // after each notify.
            if (adapter == null) {
                // The adapter gets a footer row only when the subclass has a footer that is always
                // shown.
                adapter = new ContentAdapter(dataList, hasFooter() && isFooterAlwaysShown(), headerItems) {
                    @Override
                    protected RecyclerView.ViewHolder createContentViewHolder() {
                        BaseRecyclerViewHolder binder = createItemBinder();
                        RecyclerView.ViewHolder viewHolder = null;
                        if (binder != null) {
                            binder.setAdapter(PagedListFragment.this);
                            viewHolder = binder.getRecyclerViewHolder();
                        }
                        return viewHolder;
                    }
                };
                // The view from createHeaderView becomes the custom view of the adapter's footer
                // row.
                adapter.setFooterView(createHeaderView());
                if (recyclerView != null) recyclerView.setAdapter(adapter);
                // Leaving 0 here keeps the first pull after setup from being throttled.
                lastRefreshTime = 0;
            } else {
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!complete) {//增量
                            // An empty or skipped fetch clears hasMore, which stops loadMoreData
                            // until reload sets it again.
                            if (lastResultSize == 0) {
                                hasMore = false;
                                adapter.hideFooter();
                            } else {
                                adapter.showFooter(false);
                            }
                            // New rows were already announced by notifyDataSetChanged in loadPage;
                            // this only redraws the last visible row.
                            adapter.notifyItemChanged(scrollOffset);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                // Starts the window in which pulls are ignored.
                lastRefreshTime = SystemClock.uptimeMillis();
            }
        }
    }

    protected View createHeaderView() {
        return null;
    }

    public void startInitialLoad() {
        // Runs loadPage in the background, then on the UI thread updates the pager state and
        // refreshes the whole adapter.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                nextKey = null;
                loadPage();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (showLoadingMessage) MessageManager.dismiss();
                updateLoadingState();
                updateAdapter(true);
                // refreshing stays set 200 ms longer, so load-more requests right after a reload
                // are still refused.
                AppHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshing = false;
                    }
                }, 200);
                springView.finishLoading(true);
            }
        }.execute();
    }

    private void initLoadingPager() {
        if (loadingPager == null) {
            loadingPager = new LoadingPager(AppHelper.getContext()) {

                @Override
                public LoadResult loadData() {
                    nextKey = null;
                    firstLoad = true;
                    final LoadResult result = loadPage();
                    // loadPage's result is returned to the pager, and the matching callback is
                    // posted to the UI thread with the pager's own empty or success view.
                    AppHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == LoadResult.EMPTY) {
                                onLoadEmpty(getEmptyView());
                            } else if (result == LoadResult.SUCCESSED) {
                                onLoadSuccess(getSuccesView());
                            }
                        }
                    });
                    return result;
                }

                @Override
                public View createSuccessView() {
                    // Building the success view marks the first load as done and builds the
                    // adapter.
                    firstLoad = false;
                    updateAdapter(true);
                    return contentView;
                }

                @Override
                public View createEmptyView() {
                    View view = PagedListFragment.this.createEmptyView();
                    return view == null ? super.createEmptyView() : view;
                }

                @Override
                public View createErrorView() {
                    View view = PagedListFragment.this.createErrorView();
                    return view == null ? super.createErrorView() : view;
                }

                @Override
                public View createLoadingView() {
                    View view = PagedListFragment.this.createLoadingView();
                    return view == null ? super.createLoadingView() : view;
                }

                @Override
                public boolean isBackEnabled() {
                    return false;
                }
            };

            // Without header items, the pager runs its own load. With them, updateLoadingState
            // reports the state at once and the adapter is built, then reload fetches page 1
            // behind a progress message.
            if (headerItems == null || headerItems.size() == 0) {
                loadingPager.show();
            } else {
                firstLoad = false;
                updateLoadingState();
                updateAdapter(true);
                reloadWithLoading();
            }
        } else {
            removeSelfFromParent(loadingPager);
        }
    }

    protected View createErrorView() {
        return null;
    }

    protected View createEmptyView() {
        return null;
    }

    protected View createLoadingView() {
        return null;
    }

    /**
     * Does nothing for null or for a parent that is not a ViewGroup.
     */
    private void removeSelfFromParent(View v) {
        if (v == null)
            return;
        ViewParent parent = v.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(v);
        }
    }

    public void removeItem(final int position) {
        // Example: with 2 header items, adapter position 5 removes dataList index 3 and notifies
        // position 5; a position inside the headers gives a negative index.
        int headerSize = headerItems == null || headerItems.size() == 0 ? 0 : headerItems.size();
        int startPosition = position - headerSize;

        dataList.remove(startPosition);
        adapter.notifyItemRemoved(headerSize + startPosition);
    }
}
