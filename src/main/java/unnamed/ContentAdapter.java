/*
 * Adapts a list of rows for a RecyclerView, placing header items before the rows and an optional
 * load-more footer after them. getItemViewType picks view type 0 for rows, TYPE_FOOTER for the
 * last position when a footer is enabled, or a header's own type matched by its position.
 * onCreateViewHolder turns that type back into a holder. Binding subtracts the header count from
 * the adapter position to find the row, and the item count adds headers and footer to the row
 * count.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ContentAdapter<T extends List> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header item types must differ from 0 and from this value, since onCreateViewHolder tests
     * those two first.
     */
    public static final int TYPE_FOOTER = 999;

    private T items;
    /**
     * Created on the first footer holder request and reused after that, so a view passed to
     * setFooterView later never reaches it.
     */
    private LoadMoreFooter loadingFooter;
    private boolean hasFooterView;
    private int footerCount;
    private final int headerCount;
    private final List<ItemInfo> headerItems;
    private View customView;


    public ContentAdapter(T lstInfo, boolean hasFooterView, List<ItemInfo> headerItems) {
        this.items = lstInfo;
        this.hasFooterView = hasFooterView;
        footerCount = hasFooterView ? 1 : 0;
        headerCount = headerItems != null ? headerItems.size() : 0;
        this.headerItems = headerItems;
    }

    protected abstract RecyclerView.ViewHolder createContentViewHolder();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) { //0 for content holder
            holder = createContentViewHolder();
        } else if (hasFooterView && viewType == TYPE_FOOTER) {
            if (loadingFooter == null) {
                loadingFooter = new LoadMoreFooter();
                loadingFooter.setCustomView(customView);
            }
            holder = loadingFooter.getRecyclerViewHolder();
        } else if (headerItems != null) {
            for (ItemInfo itemInfo : headerItems) {
                if (itemInfo.getItemType() == viewType) {
                    return itemInfo.getViewHolder().getRecyclerViewHolder();
                }
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentViewHolder) {
            BaseRecyclerViewHolder binder = ((ContentViewHolder) holder).getBinder();
            if (binder != null) {
                //check header
                if (headerCount == 0 || position >= headerCount) {
                    // Example: with 2 headers, adapter position 5 binds row 3; the index is then
                    // clamped into 0..size-1.
                    int itemPosition = position - headerCount;
                    if (itemPosition < 0) {
                        itemPosition = 0;
                    } else if (itemPosition > items.size() - 1) {
                        itemPosition = items.size() - 1;
                    }
                    binder.setIndex(itemPosition);
                    try {
                        binder.setData(items.get(itemPosition));
                    } catch (Exception e) {
                    }
                } else {
                    binder.setIndex(position);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 headers, 10 rows and a footer give 14.
        return items.size() + footerCount + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // footerCount is 1 here, so this matches only the last position.
        if (hasFooterView && footerCount + position == getItemCount()) {
            return TYPE_FOOTER;
        } else if (headerItems != null) {
            for (ItemInfo itemInfo : headerItems) {
                if (itemInfo.getPosition() == position) {
                    return itemInfo.getItemType();
                }
            }
        }

        return 0;
    }

    public void showFooter(boolean withAnimation) {
        // Does nothing until onCreateViewHolder has built the footer and its view.
        if (hasFooterView && loadingFooter != null && loadingFooter.getRootView() != null) {
            loadingFooter.show(withAnimation);
        }
    }

    public void hideFooter() {
        if (hasFooterView && loadingFooter != null) {
            loadingFooter.show(false);
        }
    }

    public void setFooterView(View customView) {
        this.customView = customView;
    }
}
