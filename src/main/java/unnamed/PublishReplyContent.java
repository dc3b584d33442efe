/*
 * Builds the reply editor screen, made up of a text field, an image grid with a trailing "add"
 * tile, and an optional list of points taken from the static fields of PublishReplyPage.
 * onViewReady wires the views and may show the point list. bindData pre-fills the text and images
 * when an existing reply is passed as data. Publishing validates the input, passes the text,
 * images and chosen point id to PostsState.submitReply, and finishes the current activity. The
 * list mImages is shared by the grid adapter, the delete buttons, the image picker callback and
 * the submit check.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.basis.ui.activity.BaseActivity;
import com.module.basis.ui.message.MessageManager;
import com.module.basis.ui.message.MyRunnable;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.PostsPoint;
import com.solrifen.zhitu.phone.news.bean.PostsReply;

import java.util.ArrayList;
import java.util.List;

public class PublishReplyContent extends BaseViewHolder<PostsReply> implements View.OnClickListener {

    /**
     * Stored as the tag of each inflated image tile so a recycled view can reuse its child
     * references.
     */
    class ImageHolder {
        public View rootView;
        public ImageView thumbnailView;
        /**
         * The tag of this button is reset to the tile's position on every bind, and the delete
         * handler reads it back.
         */
        public View deleteBtn;
    }

    private EditText contentEdit;

    private MoocApi store;

    private GridView imageGrid;

    private ImageAdapter imageAdapter;

    /**
     * Edge length of each square tile, computed once in onViewReady.
     */
    private int mImageWidth;
    private List<String> mImages;

    private View pointContainer;
    private ListView pointListView;
    private PointAdapter pointAdapter;
    /**
     * The point whose checked flag is currently set by this screen; it stays null until the user
     * taps a point.
     */
    private PostsPoint selectedPoint;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_publish_reply;
    }

    @Override
    protected void onViewReady() {
        // A capacity of 9 matches the image limit but does not enforce it; the size checks below
        // do.
        mImages = new ArrayList<String>(9);
        pointContainer = findViewById(R.id.ll_point_container);
        pointListView = (ListView) findViewById(R.id.lv_point_list);
        imageGrid = (GridView) findViewById(R.id.gv_images);
        contentEdit = (EditText) findViewById(R.id.et_content);
        store = new MoocApi();
        imageAdapter = new ImageAdapter();
        imageGrid.setAdapter(imageAdapter);
        // Four columns sharing the screen width minus 7.4 spacing units. For example, a 1080 px
        // screen with a 20 px unit gives (1080 - 148) / 4 = 233 px per tile.
        mImageWidth = (int) ((AppHelper.getScreenWidth() - AppHelper.getSpacingUnit() * 7.4) / 4);
        findViewById(R.id.tv_publish).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        showPointList();
        contentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppHelper.showKeyboard(contentEdit);
            }
        }, 200);
    }

    private void showPointList() {
        // The list is shown at most once, since an already visible container is skipped, and only
        // when the thread has points. For thread type 20 with a selectPointId already stored, the
        // list stays hidden and onClick reuses the stored id.
        if (pointContainer.getVisibility() != View.VISIBLE && PublishReplyPage.replyPosts != null && !CollectionUtils.isEmpty(PublishReplyPage.replyPosts.threadPoints)) {
            if (PublishReplyPage.replyPosts.threadType == 20 && PublishReplyPage.replyPosts.selectPointId != 0) {
                return;
            }
            pointContainer.setVisibility(View.VISIBLE);
            // The adapter and click listener are created on the first call only; later calls just
            // refresh the rows.
            if (pointAdapter == null) {
                pointAdapter = new PointAdapter(pointListView, PublishReplyPage.replyPosts.threadPoints);
                pointListView.setAdapter(pointAdapter);
                pointListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            PostsPoint checkedItem = PublishReplyPage.replyPosts.threadPoints.get(position);
                            // Tapping the already selected point does nothing. Otherwise the
                            // previous point is unchecked before the new one is checked, so these
                            // taps leave at most one point checked.
                            if (selectedPoint == null || selectedPoint != checkedItem) {
                                if (selectedPoint != null) {
                                    selectedPoint.checked = false;
                                }
                                checkedItem.checked = true;
                                selectedPoint = checkedItem;
                                pointAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            if (DebugLog.DEBUG) {
                                DebugLog.i(e.getMessage(), e);
                            }
                        }
                    }
                });
            } else {
                pointAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void bindData() {
        // A null data means a new reply. When editing, the reply's images are appended to mImages
        // and its content is put into the editor.
        if (data != null) {
            if (!CollectionUtils.isEmpty(data.mobileImages)) {
                mImages.addAll(data.mobileImages);
            }
            imageAdapter.notifyDataSetChanged();
            contentEdit.setText(data.content);
        }
    }

    @Override
    public void onClick(View v) {
        // Read before the switch because both the back branch and the publish branch need it.
        String content = contentEdit.getText().toString();
        switch (v.getId()) {
            case R.id.iv_back:
                // Back asks for confirmation only when text was typed, and the wording differs
                // between editing and a new reply. Confirming finishes the activity, and empty
                // text leaves at once.
                if (!TextUtils.isEmpty(content)) {
                    MessageManager.showDialogFull(0, "温馨提示", data != null ? "您确定离开这条回复编辑吗？" : "您确定要放弃这条回复发布吗？", true, null, "继续", true, new MyRunnable() {
                        @Override
                        public void run() {
                            BaseActivity.getCurrentActivity().finish();
                        }
                    }, "放弃", true);
                } else {
                    BaseActivity.getCurrentActivity().finish();
                }
                break;
            case R.id.tv_publish:
                // The hint is used only as an emptiness flag; the warning shown is the literal
                // string.
                String hint = TextUtils.isEmpty(content) ? "请写点内容吧！" : "";
                if (!TextUtils.isEmpty(hint)) {
                    MessageManager.showSingleMessage("请写点内容吧！", MessageManager.SingleMessageType.WARNING);
                } else if (mImages.size() > 9) {
                    MessageManager.showSingleMessage("选择图片数量大于9张", MessageManager.SingleMessageType.WARNING);
                } else {
                    // An empty pointId means no point was chosen.
                    String pointId = "";
                    if (selectedPoint != null) {
                        pointId = String.valueOf(selectedPoint.forumDebatePointId);
                        // For thread type 20 the choice is written back to replyPosts, so the next
                        // showPointList call for this thread keeps the list hidden.
                        if (PublishReplyPage.replyPosts.threadType == 20) {
                            PublishReplyPage.replyPosts.selectPointId = selectedPoint.forumDebatePointId;
                        }
                        if (!TextUtils.isEmpty(pointId)) {
                            // The id is parsed back from its own String.valueOf form, for example
                            // 42 to "42" to 42L, and stored as replyTimestamp.
                            PublishReplyPage.replyTimestamp = Long.parseLong(pointId);
                        }
                    } else {
                        if (PublishReplyPage.replyPosts.threadType == 20 && PublishReplyPage.replyPosts.selectPointId != 0) {
                            pointId = String.valueOf(PublishReplyPage.replyPosts.selectPointId);
                        }
                    }
                    // The activity finishes straight after handing off, without waiting for the
                    // submission's outcome.
                    PostsState.getInstance().submitReply(data, PublishReplyPage.replySubject, PublishReplyPage.replyTitle, pointId, content, mImages);
                    BaseActivity.getCurrentActivity().finish();
                }
                break;
        }
    }

    public class PointAdapter extends BaseListAdapter<PostsPoint> {

        public PointAdapter(AbsListView root, List<PostsPoint> list) {
            super(root, list);
        }

        @Override
        public BaseViewHolder<PostsPoint> createHolder() {
            return new PostsPointSimpleHolder();
        }
    }

    /**
     * Reports one row per image plus one trailing add tile. For example, 3 images give a count of
     * 4, with positions 0 to 2 as image tiles (type 0) and position 3 as the add tile (type 1).
     */
    class ImageAdapter extends BaseAdapter {
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getCount() - 1 == position ? 1 : 0;
        }

        @Override
        public int getCount() {
            return mImages.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case 0:
                    ImageHolder holder;
                    // An existing holder is reused only when the recycled view carries one as its
                    // tag; otherwise a new tile is inflated.
                    if (convertView != null && convertView.getTag() != null) {
                        holder = (ImageHolder) convertView.getTag();
                    } else {
                        holder = createImageHolder();
                    }
                    // Refreshed on every bind so the delete button matches the tile's position
                    // after earlier removals shift the list.
                    holder.deleteBtn.setTag(position);
                    convertView = holder.rootView;
                    // Loaded at the tile size in both dimensions.
                    ImageLoader.getInstance().load(mImages.get(position), holder.thumbnailView, false, true, mImageWidth, mImageWidth);
                    break;
                case 1:
                    // The add tile's listener and size are set only when it is inflated. The hint
                    // text is set on every bind.
                    if (convertView == null) {
                        // The listener and size are applied once, when the add tile is first
                        // inflated.
                        convertView = AppHelper.inflate(R.layout.holder_publish_fresh_add_btn);
                        convertView.setLayoutParams(new AbsListView.LayoutParams(mImageWidth, mImageWidth + AppHelper.getSpacingUnit() * 2));
                        View addBtn = convertView.findViewById(R.id.add_btn);
                        addBtn.setLayoutParams(new RelativeLayout.LayoutParams(mImageWidth, mImageWidth));
                        addBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the picker with a limit of 9 and the current list. Its
                                // callback warns when the list ends up above nine and redraws the
                                // grid.
                                PageNavigator.pickImages(9, mImages, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mImages.size() > 9) {
                                            MessageManager.showSingleMessage("选择图片数量大于9张", MessageManager.SingleMessageType.WARNING);
                                        }
                                        imageAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }
                    TextView hint = (TextView) convertView.findViewById(R.id.tv_hint);
                    // The number of images, excluding the add tile. Zero shows the pick prompt;
                    // otherwise the text shows the count out of nine, for example 4/9.
                    int count = getCount() - 1;
                    hint.setText(count == 0 ? "选择图片" : ("已选择" + count + "/9"));
                    break;
            }
            return convertView;
        }

        private ImageHolder createImageHolder() {
            View convertView = AppHelper.inflate(R.layout.holder_publish_fresh_image_item);
            // Tiles are square images plus two spacing units of extra height, inside a layout of
            // mImageWidth by (mImageWidth + 2 units).
            convertView.setLayoutParams(new AbsListView.LayoutParams(mImageWidth, mImageWidth + AppHelper.getSpacingUnit() * 2));
            ImageHolder holder = new ImageHolder();
            convertView.setTag(holder);
            holder.rootView = convertView.findViewById(R.id.rl_image_root);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            holder.deleteBtn = convertView.findViewById(R.id.delete_btn);
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is an Integer unboxed to int, so remove(int) deletes by position
                    // rather than by value.
                    int imageIndex = (int) v.getTag();
                    mImages.remove(imageIndex);
                    imageAdapter.notifyDataSetChanged();
                }
            });
            return holder;
        }
    }
}
