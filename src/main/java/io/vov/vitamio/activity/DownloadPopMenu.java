/*
 * Shows a small popup menu of two labelled entries for a download, anchored to a view and shifted
 * upward from it. The constructor builds the item list, inflates the list layout and sizes the
 * window; setState later relabels the second entry; and showAsDropDown displays the window. The
 * adapter draws rows straight from itemList, so a change to that list shows after
 * notifyDataSetChanged. The tag, tag view and lecture fields are only stored for the caller and
 * are never read by the menu.
 */
package io.vov.vitamio.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.entity.course.Lecture;

import io.vov.vitamio.widget.ScreenUtil;

import java.util.ArrayList;

/**
 * Popup list with two entries for a download (clear, then pause or resume by state), shown offset
 * from an anchor view; the caller keeps per-popup context in the tag and tag view.
 */
public class DownloadPopMenu {
	private PopupWindow popupWindow;
	private int width = 0;
	private int height = 0;
	private int x = 0;
	private int y = 0;
	private Context context;
	private PopAdapter popAdapter;
	private ListView listView;
	private ArrayList<String> itemList;
	private Object tag;
	private View tagView;
	private HttpHandler.State state;
	private Lecture lecture;

	/**
	 * The second label follows the state given here: the LOADING label for LOADING and the other
	 * label for every other state, including null.
	 */
	public DownloadPopMenu(Context context, HttpHandler.State state) {
		this.context = context;
		this.state = state;
		itemList = new ArrayList<String>();
		itemList.add("清除");
		itemList.add(state == HttpHandler.State.LOADING ? "暂停" : "继续");

		View view = LayoutInflater.from(context).inflate(
				R.layout.download_pop_menu, null);
		listView = (ListView) view.findViewById(R.id.listView);
		popAdapter = new PopAdapter();
		listView.setAdapter(popAdapter);
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);

		// Must run before the PopupWindow is built, because the width and height passed to it are
		// filled in here.
		initSize();
		popupWindow = new PopupWindow(context);
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		popupWindow.setContentView(view);
		// A background drawable is set because a PopupWindow needs one before outside touches and
		// the back key can dismiss it on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Converts dp to pixels for the current screen. The y offset of -130 dp lifts an 80 dp popup
	 * above the anchor's bottom edge, so the popup's bottom ends 50 dp above that edge.
	 */
	private void initSize() {
		width = ScreenUtil.dip2px(context, 50);// 宽度
		height = ScreenUtil.dip2px(context, 80);// 高度
		x = 0;// 相对于父控件的x坐标
		y = -ScreenUtil.dip2px(context, 130);// 相对于父控件的y坐标
	}

	/**
	 * Positions passed to the listener follow itemList order: 0 is "清除", 1 is "暂停" or "继续".
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Relies on the constructor having put exactly two entries in itemList; index 1 is overwritten
	 * in place, and the adapter is told so any visible row redraws.
	 */
	public void setState(HttpHandler.State state) {
		this.state = state;
		itemList.set(1, state == HttpHandler.State.LOADING ? "暂停" : "继续");
		popAdapter.notifyDataSetChanged();
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setLecture(Lecture lecture) {
		this.lecture = lecture;
	}

	public void setTagView(View view) {
		this.tagView = view;
	}

	public View getTagView() {
		return tagView;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return this.tag;
	}

	/**
	 * Focus and outside touch are set after the window is shown, so update() is needed to apply
	 * them to the window that is already visible.
	 */
	public void showAsDropDown(View v) {
		popupWindow.showAsDropDown(v, x, y);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Popupwindows主菜单适配器
	 * 
	 * 
	 */
	class PopAdapter extends BaseAdapter {

		private PopAdapter() {
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * On reuse, the holder comes back from the recycled view's tag; on first inflation the tag
		 * is set below, so every returned row carries its holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.download_pop_menu_item, null);
				holder = new ViewHolder();
				holder.groupItem = (TextView) convertView.findViewById(R.id.textView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.groupItem.setText(itemList.get(position));
			convertView.setTag(holder);
			return convertView;
		}

		class ViewHolder {
			TextView groupItem;
		}
	}
}
