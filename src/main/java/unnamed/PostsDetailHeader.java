/*
 * Header row of a post's detail list: it binds a Posts object to the name, badges, subject, body,
 * time and a nine-image grid. For posts with points, it fills an inner ListView of those points
 * along with their summed support count. PostsDetailContent receives the more-menu tap with the
 * post as target, and it can call updateSupportCount to add one vote and redraw the points. The
 * post's thread type sets the style of each point row and the caption under the list.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.module.basis.ui.activity.BaseActivity;
import com.module.basis.ui.view.widget.ninegridlayout.NineGridClickListener;
import com.module.basis.ui.view.widget.ninegridlayout.NineGridLayoutImpl;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.news.bean.PostsPoint;
import com.solrifen.zhitu.phone.news.photo.PhotoActivity;

import java.util.List;

/**
 * 帖子详情头部
 */
public class PostsDetailHeader extends BaseRecyclerViewHolder {
    private TextView nickNameView;
    private TextView topView;
    private TextView teacherView;
    private TextView subjectView;
    private TextView contentView;
    private NineGridLayoutImpl nineGridLayout;
    private TextView timeView;
    private View pointContainer;
    private ListView pointListView;
    private TextView numberView;
    /**
     * Receives taps on the more-menu icon; while it is null, the tap does nothing.
     */
    private PostsDetailContent actionListener;
    /**
     * Copied from the post in updatePoints and read by PointAdapter whenever it builds a row
     * holder.
     */
    private int threadType;
    private PointAdapter pointAdapter;

    public class PointAdapter extends BaseListAdapter<PostsPoint> {

        public PointAdapter(AbsListView listView, List<PostsPoint> data) {
            super(listView, data);
        }

        @Override
        public BaseViewHolder<PostsPoint> createHolder() {
            // Each row holder takes its style from the outer threadType as it stands when the
            // holder is created.
            PointItemContent content = new PointItemContent();
            content.setPointStyle(threadType);
            return content;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.holder_posts_detail_header;
    }

    @Override
    protected void onViewReady() {
        nickNameView = (TextView) findViewById(R.id.tv_nike_name);
        topView = (TextView) findViewById(R.id.tv_top);
        teacherView = (TextView) findViewById(R.id.tv_teacher);

        subjectView = (TextView) findViewById(R.id.tv_subject);
        contentView = (TextView) findViewById(R.id.tv_content);

        nineGridLayout = (NineGridLayoutImpl) findViewById(R.id.ngl_nine_grid);

        timeView = (TextView) findViewById(R.id.tv_time);

        pointContainer = findViewById(R.id.rl_point_container);
        pointListView = (ListView) findViewById(R.id.lv_point_list);
        numberView = (TextView) findViewById(R.id.tv_number);

        View actionView = findViewById(R.id.iv_more_menu);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // data is the bound Posts object, handed on unchanged as the action target.
                    actionListener.onItemAction(data);
                }
            }
        });
    }

    @Override
    public void setData(Object posts) {
        // Callers must pass a Posts; any other type throws ClassCastException here.
        bindPosts((Posts) posts);
    }

    @Override
    public void bindData() {
        nickNameView.setText(((Posts) data).createUserName);
        // A flag equal to 1 shows the badge; any other value hides it with GONE, so it takes no
        // space.
        topView.setVisibility(((Posts) data).topFlag == 1 ? View.VISIBLE : View.GONE);
        teacherView.setVisibility(((Posts) data).teacherFlag == 1 ? View.VISIBLE : View.GONE);

        subjectView.setText(((Posts) data).subject);
        // A null body shows as empty text.
        contentView.setText(((Posts) data).content == null ? "" : ((Posts) data).content);

        // With no last-poster name, the formatted creation time is shown; otherwise the
        // lastPostTime string is shown as it is.
        timeView.setText(TextUtils.isEmpty(((Posts) data).lostPostUserName) ? Posts.getCreateTime(((Posts) data).createTime) : ((Posts) data).lastPostTime);
        nineGridLayout.setUrlList(((Posts) data).mobileImages);
        nineGridLayout.setNineGridClickListener(new NineGridClickListener() {
            @Override
            public void onClickImage(int i, String url, List<String> urlList) {
                // Opens the photo viewer on the full URL list, starting at the tapped image's
                // position.
                PhotoActivity.launch(BaseActivity.getCurrentActivity(), urlList, null, i);
            }
        });

        // The points list is built only the first time a post with points is bound. Once the
        // container is visible, later binds skip it, and updateSupportCount redraws it directly.
        if (pointContainer.getVisibility() != View.VISIBLE && !CollectionUtils.isEmpty(((Posts) data).threadPoints)) {
            pointContainer.setVisibility(View.VISIBLE);
            updatePoints();
        }
    }

    private void updatePoints() {
        // Sums the support counts of all points: a null or empty count adds 0, and a non-numeric
        // one is skipped and logged in debug builds. For counts "3", "" and "x", the total is 3.
        int total = 0;
        for (PostsPoint point : ((Posts) data).threadPoints) {
            try {
                total += TextUtils.isEmpty(point.supportCounts) ? 0 : Integer.parseInt(point.supportCounts);
            } catch (NumberFormatException e) {
                if (DebugLog.DEBUG) {
                    DebugLog.i(e.getMessage(), e);
                }
            }
        }
        for (PostsPoint point : ((Posts) data).threadPoints) {
            // Every point is given the same total for its row to use.
            point.total = total;
        }
        // A fresh adapter is created and set on each call instead of refreshing the old one.
        pointAdapter = new PointAdapter(pointListView, ((Posts) data).threadPoints);
        pointListView.setAdapter(pointAdapter);
        threadType = ((Posts) data).threadType;
        // The detail's list measures this header with no height bound, where a ListView shows one
        // row only: the list gets the height of all its rows.
        pointListView.measure(0, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
        // The measured height is written into the layout params so the list keeps its full height
        // inside the header.
        pointListView.getLayoutParams().height = pointListView.getMeasuredHeight();
        // Type 20 captions the total as vote participants and type 30 as a reply support count;
        // any other type leaves the caption text unchanged.
        if (threadType == 20) {
            numberView.setText(total + "人参与投票");
        } else if (((Posts) data).threadType == 30) {
            numberView.setText("已回复支持次数：" + total + "次");
        }
    }

    public void setActionListener(PostsDetailContent listener) {
        this.actionListener = listener;
    }

    public void bindPosts(Posts posts) {
        // data is replaced before bindData runs, because bindData reads every field from it.
        this.data = posts;
        bindData();
    }

    public void updateSupportCount(long forumDebatePointId) {
        // With no points there is nothing to update or redraw.
        if (!CollectionUtils.isEmpty(((Posts) data).threadPoints)) {
            for (PostsPoint point : ((Posts) data).threadPoints) {
                if (point.forumDebatePointId == forumDebatePointId) {
                    try {
                        // A null or non-numeric count cannot be parsed and is left unchanged; "4"
                        // becomes "5". The loop does not stop at a match, so every point with that
                        // id gets one added.
                        point.supportCounts = String.valueOf(Integer.parseInt(point.supportCounts) + 1);
                    } catch (NumberFormatException ignored) {

                    }
                }
            }
            // Recomputes the total and rebuilds the list, so both the caption and the rows show
            // the new count.
            updatePoints();
        }
    }
}
