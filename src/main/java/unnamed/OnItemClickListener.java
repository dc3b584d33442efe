/*
 * Callback that receives the clicked view and its position; BaseRecyclerViewHolder passes the
 * recycler adapter position.
 */
package unnamed;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
