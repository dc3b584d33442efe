/*
 * Plain record of a list item's position, type and the holder that renders it, with public fields
 * that are also exposed through getters.
 */
package unnamed;

public class ItemInfo {
    public int position;
    public int itemType;
    public BaseRecyclerViewHolder viewHolder;

    public int getPosition() {
        return position;
    }

    public int getItemType() {
        return itemType;
    }

    public BaseRecyclerViewHolder getViewHolder() {
        return viewHolder;
    }
}
