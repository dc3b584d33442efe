/*
 * A ListView that shows grouped data as flat rows, with one header row per group followed by that
 * group's children. setAdapter wraps the GroupAdapter in a BaseAdapter that turns each list
 * position into a group index and child index, and asks the GroupAdapter for the matching title,
 * child or view. Each row is a vertical LinearLayout container that holds either a header view or
 * a child view, with an ItemHolder kept in its tag so recycled rows can swap between the two
 * kinds.
 */
package m.framework.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class GroupListView extends ListView {
	static class ItemHolder {
		public LinearLayout container;
		public View groupView;
		public View childView;
	}
	
	public static abstract class GroupAdapter {
		private BaseAdapter baseAdapter;
		
		/**
		 * Records the wrapping BaseAdapter; setAdapter calls it before handing the wrapper to the
		 * ListView.
		 */
		private void attach(BaseAdapter baseAdapter) {
			this.baseAdapter = baseAdapter;
		}
		
		public abstract int getGroupCount();
		public abstract int getChildrenCount(int groupPosition);
		public abstract Object getChild(int groupPosition, int childPosition);
		public abstract String getGroupTitle(int groupPosition);
		public abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);
		public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);
	}

	public GroupListView(Context context) {
		super(context);
	}
	
	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each group counts as its children plus one header. With groups of 2 and 0 children the list
	 * has 3 + 1 = 4 rows.
	 */
	public void setAdapter(final GroupAdapter adapter) {
		BaseAdapter baseAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				int count = 0;
				int groupCount = adapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					count += (adapter.getChildrenCount(i) + 1);
				}
				return count;
			}
			@Override
			public Object getItem(int position) {
				int[] groupItemPosition = resolvePosition(position);
				int groupPosition = groupItemPosition[0];
				int itemPosition = groupItemPosition[1];
				// A header row yields the group title string, and a child row yields getChild; a
				// position past the last row resolves to {-1, -2} and yields null.
				if (groupPosition > -1) {
					if (itemPosition == -1) {
						return adapter.getGroupTitle(groupPosition);
					} else if (itemPosition > -1) {
						return adapter.getChild(groupPosition, itemPosition);
					}
				}
				return null;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final int[] groupItemPosition = resolvePosition(position);
				int groupPosition = groupItemPosition[0];
				int itemPosition = groupItemPosition[1];
				// A new container starts with null group and child views, so the GroupAdapter
				// receives null as its convertView on first use.
				if (convertView == null) {
					ItemHolder holder = new ItemHolder();
					holder.container = new LinearLayout(parent.getContext());
					holder.container.setOrientation(LinearLayout.VERTICAL);
					holder.container.setTag(holder);
					
					// A position past the end adds nothing, so the container is returned empty.
					if (groupPosition > -1) {
						if (itemPosition == -1) {
							holder.groupView = adapter.getGroupView(groupPosition, holder.groupView, holder.container);
							holder.container.addView(holder.groupView);
						} else if (itemPosition > -1) {
							holder.childView = adapter.getChildView(groupPosition, itemPosition, holder.childView, holder.container);
							holder.container.addView(holder.childView);
						}
					}
					convertView = holder.container;
				} else {
					// The adapter gets the container's previous view of the same kind to reuse,
					// any view of the other kind is detached from the container, and the row's
					// view is put (back) in it.
					ItemHolder holder = (ItemHolder) convertView.getTag();
					// The item view type is never overridden, so all rows share one type, and a
					// recycled container may hold either a header or a child. The parent check
					// keeps a view that is still attached from being added twice, which addView
					// would reject.
					if (groupPosition > -1) {
						if (itemPosition == -1) {
							holder.groupView = adapter.getGroupView(groupPosition, holder.groupView, holder.container);
							if (holder.childView != null) {
								holder.container.removeView(holder.childView);
							}
							if (holder.groupView.getParent() == null) {
								holder.container.addView(holder.groupView);
							}
						} else if (itemPosition > -1) {
							holder.childView = adapter.getChildView(groupPosition, itemPosition, holder.childView, holder.container);
							if (holder.groupView != null) {
								holder.container.removeView(holder.groupView);
							}
							if (holder.childView.getParent() == null) {
								holder.container.addView(holder.childView);
							}
						}
					}
				}
				return convertView;
			}
			
			// Returns {groupPosition, itemPosition}; itemPosition -1 marks the group header row.
			private int[] resolvePosition(int position) {
				int[] groupItemPosition = new int[]{-1, -2};
				int groupCount = adapter.getGroupCount();
				int itemPositionStart = 0;
				for (int i = 0; i < groupCount; i++) {
					int childrenCount = adapter.getChildrenCount(i) + 1;
					if (itemPositionStart + childrenCount > position) {
						groupItemPosition[0] = i;
						groupItemPosition[1] = position - itemPositionStart - 1;
						break;
					}
					itemPositionStart += childrenCount;
				}
				return groupItemPosition;
			}
		};
		adapter.attach(baseAdapter);
		super.setAdapter(baseAdapter);
	}
}
