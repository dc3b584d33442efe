/*
 * Row holder base for recycler lists that inflates its row in its own constructor instead of
 * through BaseViewHolder's attach, then wraps the root view in a ContentViewHolder for the
 * recycler. An optional listener from getItemClickListener is bound to the row and reports the
 * recycler's adapter position. The adapter reference is supplied later through setAdapter.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 使用staggeredGridLayout的 列表recyclerView的 item基类
 */
public abstract class BaseRecyclerViewHolder<T> extends BaseViewHolder<T> {

    private OnItemClickListener itemClickListener;
    private ContentViewHolder viewHolder;
    private int itemIndex = 0;
    protected PagedListFragment adapter;

    /**
     * Runs after BaseViewHolder's constructor, which skips attach because isDeferInit returns
     * true. Subclass fields are still uninitialized while init, getLayoutId and onViewReady are
     * called from here.
     */
    public BaseRecyclerViewHolder() {
        initViewHolder();
    }

    @Override
    protected boolean isDeferInit() {
        return true;
    }

    @Override
    protected boolean isSkipInflate() {
        return true;
    }

    private void initViewHolder() {
        init();
        // Inflated against a throwaway parent so the row keeps its layout's width and height; without
        // one, the list's default makes rows only as wide as their content.
        rootView = LayoutInflater.from(AppHelper.getContext()).inflate(getLayoutId(), new RelativeLayout(AppHelper.getContext()), false);
        if (rootView != null) {
            rootView.setTag(this);
            // On the constructor path both fields start null, so the pressed background, the
            // recycler holder and the click binding are set up on this first pass.
            if (viewHolder == null) {
                //点击变色
                if (shouldShowPressedBg()) {
                    rootView.setBackgroundResource(AppResources.Style.basis_view_holder_pressed_bg);
                }
                viewHolder = new ContentViewHolder(rootView);
                viewHolder.setBinder(this);
            }
            if (itemClickListener == null) {
                itemClickListener = getItemClickListener();
                if (itemClickListener != null) {
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read when the click happens, so it follows moved
                            // rows; it can be RecyclerView.NO_POSITION while a row is being
                            // removed.
                            if (itemClickListener != null && viewHolder != null) {
                                itemClickListener.onItemClick(view, viewHolder.getAdapterPosition());
                            }
                        }
                    });
                }
            }
        }
        // Called even when no root view was inflated, so onViewReady must cope with a null root
        // view.
        onViewReady();
    }

    protected boolean shouldShowPressedBg() {
        return true;
    }

    public OnItemClickListener getItemClickListener() {
        return null;
    }

    public RecyclerView.ViewHolder getRecyclerViewHolder() {
        return viewHolder;
    }

    public void setAdapter(PagedListFragment adapter) {
        this.adapter = adapter;
    }

}
