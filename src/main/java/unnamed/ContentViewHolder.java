/*
 * Wraps an item view and carries the BaseRecyclerViewHolder that ContentAdapter.onBindViewHolder
 * reads to set the index and data.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ContentViewHolder extends RecyclerView.ViewHolder {
    private BaseRecyclerViewHolder binder;

    public ContentViewHolder(View itemView) {
        super(itemView);
    }

    public BaseRecyclerViewHolder getBinder() {
        return binder;
    }

    public void setBinder(BaseRecyclerViewHolder binder) {
        this.binder = binder;
    }
}
