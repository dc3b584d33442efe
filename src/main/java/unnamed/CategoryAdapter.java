/*
 * Feeds a list of Category entries to an AdapterView as rows, each showing the category name and a
 * picture loaded through the shared Universal Image Loader instance. The list is held by reference
 * and not copied, so a caller that changes it must call notifyDataSetChanged. getView reuses
 * recycled rows through a holder kept in each row's tag. Relative picture paths are resolved
 * against ApiUrls.baseUrl.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrifen.mooc.jsfgxy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solrifen.zhitu.phone.entity.Category;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Category> list;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;

    public CategoryAdapter(Context context, List<Category> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        // One options object serves every row. course_suf is shown while loading, for an empty URI
        // and on failure, and images are cached both in memory and on disk.
        this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_suf)
                .showImageForEmptyUri(R.drawable.course_suf).showImageOnFail(R.drawable.course_suf).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int id) {
        // Uses the position itself as the item id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new CategoryViewHolder();
            // Child views are looked up only when a row is inflated; a recycled row gets its
            // holder back from the tag set below.
            convertView = this.inflater.inflate(R.layout.category_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.category_name);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();

        }
        // A URL containing "http" is used as is. Any other URL is appended to ApiUrls.baseUrl, so
        // "/img/c.png" becomes ApiUrls.baseUrl + "/img/c.png". Each url must be non-null, because
        // contains is called on it directly.
        if (this.list.get(position).url.contains("http")) {
            this.imageLoader.displayImage(this.list.get(position).url, viewHolder.imageView, this.imageOptions);
        } else {
            this.imageLoader.displayImage(ApiUrls.baseUrl + this.list.get(position).url, viewHolder.imageView,
                    this.imageOptions);
        }

        viewHolder.nameView.setText(this.list.get(position).name);

        convertView.setTag(viewHolder);

        return convertView;
    }

    class CategoryViewHolder {
        TextView nameView;
        ImageView imageView;
    }

}
