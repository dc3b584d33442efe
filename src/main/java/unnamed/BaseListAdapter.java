/*
 * Adapter base for list views that maps a list of items onto rows built by BaseViewHolder
 * subclasses. getView reuses the holder tagged on a recycled view or asks createHolder for a new
 * one, then records the index and binds the item. A null list counts as zero items, and the last
 * holder used stays in a field.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    private AbsListView listView;
    private List<T> dataList;
    private BaseViewHolder holder;

    public BaseListAdapter(AbsListView listView, List<T> dataList) {
        this.listView = listView;
        setData(dataList);
    }

    public void setData(List<T> mData) {
        dataList = mData;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int index) {
        return dataList != null ? dataList.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // A recycled view with a tag is assumed to carry a BaseViewHolder, since holders tag their
        // own root view.
        if (convertView != null && convertView.getTag() != null) {
            holder = (BaseViewHolder) convertView.getTag();
        } else {
            holder = createHolder();
        }

        // Nothing is bound when the list is null or empty, so a new holder comes back with its
        // unbound root view.
        if (dataList != null && dataList.size() != 0) {
            holder.setIndex(index);
            // The index is clamped before reading, so with 3 items an index of 5 binds item 2,
            // while the holder keeps the unclamped 5.
            if (index < 0) {
                index = 0;
            } else if (index >= dataList.size()) {
                index = dataList.size() - 1;
            }
            holder.setData(dataList.get(index));
        }
        return holder.getRootView();
    }



    public abstract BaseViewHolder<T> createHolder();

}
