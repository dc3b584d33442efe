package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;

import java.util.List;

/**
 * Rows of the school picker; the first row of each section letter shows the letter above the name.
 */
public class SchoolAdapter extends BaseAdapter {
    private final Context context;
    private List<SchoolItem> list;

    public SchoolAdapter(Context context, List<SchoolItem> list) {
        this.context = context;
        this.list = list;
    }

    /** Shows another list (the filtered one) in place of the current one. */
    public void updateListView(List<SchoolItem> list) {
        // The list is held, not copied; later changes to it show at the next notifyDataSetChanged.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; every field is set below, so no state from the old
        // row shows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.login_school_item, parent, false);
        }
        SchoolItem item = list.get(position);
        TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
        TextView title = (TextView) convertView.findViewById(R.id.title);

        // A row shows its letter only when it is the first row of its section. The scan is linear,
        // so each row costs one pass over the list.
        if (position == getPositionForSection(item.getSortLetters().charAt(0))) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(item.getSortLetters());
        } else {
            catalog.setVisibility(View.GONE);
        }
        title.setText(item.getName());
        return convertView;
    }

    /** The first position whose section letter is the given one, -1 when there is none. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            // Only the item's letter is upper-cased; section is compared as given, as a char code
            // (for example 'A' is 65).
            if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
