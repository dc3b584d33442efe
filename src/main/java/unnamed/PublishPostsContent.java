/*
 * View holder for the compose screen, used both for a new post and for editing one; the bound data
 * is non-null only when editing. It gathers a plate from a mode 2 PlatePicker, a subject, body
 * text and image paths shown in a four-column grid. It then hands them to PostsState.submitPost
 * and finishes the activity. bindData and onPlatesLoaded each preselect the edited post's plate,
 * and whichever runs second, after both the plate list and the post are present, makes the match.
 * In edit mode the plate row is locked.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.basis.ui.activity.BaseActivity;
import com.module.basis.ui.message.MessageManager;
import com.module.basis.ui.message.MyRunnable;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.CoursePlate;
import com.solrifen.zhitu.phone.news.bean.Posts;

import java.util.ArrayList;
import java.util.List;

public class PublishPostsContent extends BaseViewHolder<Posts> implements View.OnClickListener {
    private View titleBar;
    private EditText contentEdit;
    private EditText subjectEdit;

    /**
     * 帖子图片列表
     */
    private GridView imageGridView;
    /**
     * Image paths; the grid shows one cell per path plus a trailing add button.
     */
    private List<String> mImages;
    private ImageGridAdapter imageAdapter;
    /**
     * Side of a square grid cell in pixels, computed in onViewReady.
     */
    private int mImageWidth;

    /**
     * 板块选择
     */
    private View selectPlateView;
    private View arrowView;
    private PlatePicker platePopup;
    private TextView plateNameText;
    private TextView titleText;
    private PlateSelectListener plateListener;

    /**
     * Full cached plate list passed back by onPlatesLoaded; null until the picker's load
     * completes.
     */
    private List<CoursePlate> plates;
    private CoursePlate selectedPlate;
    private MoocApi repository;

    @Override
    protected int getLayoutId() {
        return R.layout.holder_publish_posts;
    }

    @Override
    protected void onViewReady() {
        mImages = new ArrayList<>(9);

        titleBar = findViewById(R.id.rl_title_bar);
        selectPlateView = findViewById(R.id.rl_select_plate);
        arrowView = findViewById(R.id.iv_arrow);
        titleText = (TextView) findViewById(R.id.tv_title);
        plateNameText = (TextView) findViewById(R.id.tv_plate_name);

        imageGridView = (GridView) findViewById(R.id.gv_images);
        contentEdit = (EditText) findViewById(R.id.et_content);
        subjectEdit = (EditText) findViewById(R.id.et_subject);

        repository = new MoocApi();
        imageAdapter = new ImageGridAdapter();
        imageGridView.setAdapter(imageAdapter);
        // Screen width minus 7.4 unit sizes, split across four columns; for example width 1080 and
        // unit 30 give (1080 - 222) / 4 = 214.5, which becomes 214.
        mImageWidth = (int) ((AppHelper.getScreenWidth() - AppHelper.getUnitSize() * 7.4) / 4);

        selectPlateView.setOnClickListener(this);
        this.findViewById(R.id.tv_publish).setOnClickListener(this);
        this.findViewById(R.id.tv_cancle).setOnClickListener(this);

        // Callbacks for the mode 2 picker. onPlatesLoaded is posted to the UI thread by the
        // picker, and when editing it matches data.forumId to preselect the plate.
        plateListener = new PlateSelectListener() {
            @Override
            public void onPlateSelected(CoursePlate plate) {
                selectedPlate = plate;
                plateNameText.setText(plate.name);
            }

            @Override
            public void onPlatesLoaded(List<CoursePlate> plates) {
                PublishPostsContent.this.plates = plates;

                if (data != null) { //修改帖子
                    for (CoursePlate plate : plates) {
                        if (plate.id == data.forumId) {
                            selectedPlate = plate;
                            plateNameText.setText(plate.name);
                        }
                    }
                }
            }
        };
        // The picker cache is static, so checked flags left by an earlier picker are cleared
        // before this one lists the plates.
        if (!CollectionUtils.isEmpty(PlatePicker.allPlates)) {
            for (CoursePlate plate : PlatePicker.allPlates) {
                plate.checked = false;
            }
        }
        // PublishPostsPage.postTitle serves as the picker's sourceId and is passed again to
        // submitPost; creating the picker starts the plate load.
        platePopup = new PlatePicker(PublishPostsPage.postTitle, 2, plateListener);

        // Opens the keyboard on the subject field 200 ms after setup.
        subjectEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppHelper.showKeyboard(subjectEdit);
            }
        }, 200);
    }

    /**
     * Fills the form for editing and does nothing for a new post. The plate is preselected here
     * only if the plate list has already arrived; otherwise onPlatesLoaded makes the same match
     * later.
     */
    @Override
    public void bindData() {
        if (data != null) { //修改帖子
            //设置板块显示
            if (plates != null) {
                for (CoursePlate plate : plates) {
                    if (plate.id == data.forumId) {
                        plateListener.onPlateSelected(plate);
                    }
                }
            }
            // The plate of an edited post cannot be changed: the arrow is hidden and the row
            // ignores clicks.
            arrowView.setVisibility(View.INVISIBLE);
            selectPlateView.setClickable(false);
            titleText.setText("编辑帖子");

            // Appends to the current list, so the post's existing images come before any picked
            // later.
            if (!CollectionUtils.isEmpty(data.mobileImages)) mImages.addAll(data.mobileImages);
            imageAdapter.notifyDataSetChanged();

            subjectEdit.setText(data.subject);
            contentEdit.setText(data.content);
        }
    }

    /**
     * Views of one thumbnail cell, stored as the inflated view's tag for reuse.
     */
    static class ImageItemHolder {
        public View rootView;
        public ImageView thumbnailView;
        public View deleteButton;
    }

    @Override
    public void onClick(View v) {
        // Both fields are read for every button, since publish validates them and cancel checks
        // the body.
        String content = contentEdit.getText().toString();
        String subject = subjectEdit.getText().toString();

        switch (v.getId()) {
            case R.id.tv_publish:
                String err = "";
                // Checks run in order and only the first failure is reported: plate, then body,
                // then subject, then more than nine images.
                if (selectedPlate == null) {
                    err = "请选择一个讨论板块！";
                } else if (TextUtils.isEmpty(content)) {
                    err = "请写点内容吧！";
                } else if (TextUtils.isEmpty(subject)) {
                    err = "请填写帖子标题！";
                } else if (mImages.size() > 9) {
                    err = "选择图片数量大于9张";
                }
                // The edited post takes the new subject and content before the error check,
                // whether or not that check passes.
                if (data != null) {
                    data.subject = subject;
                    data.content = content;
                    // TODO: 其他信息未更改
                }
                if (!TextUtils.isEmpty(err)) {
                    MessageManager.showSingleMessage(err, MessageManager.SingleMessageType.WARNING);
                } else {
                    // data is null for a new post; the activity is finished as soon as submitPost
                    // returns.
                    PostsState.getInstance().submitPost(data, selectedPlate.id, PublishPostsPage.postTitle, subject, content, mImages);
                    BaseActivity.getCurrentActivity().finish();
                }
                break;
            case R.id.tv_cancle:
                // Only a non-empty body brings up the confirm dialog; with an empty body the
                // screen closes at once, even if a subject was typed.
                if (!TextUtils.isEmpty(content)) {
                    MessageManager.showDialogFull(0, "温馨提示", data != null ? "您确定离开这条帖子编辑吗？" : "您确定要放弃这条帖子发布吗？", true, null, "继续", true, new MyRunnable() {
                        @Override
                        public void run() {
                            BaseActivity.getCurrentActivity().finish();
                        }
                    }, "放弃", true);
                } else {
                    BaseActivity.getCurrentActivity().finish();
                }
                break;
            case R.id.rl_select_plate:
                // Selection id 0 has no effect on a mode 2 picker; the popup is anchored to the
                // title bar.
                platePopup.showWithSelection(titleBar, 0);
                break;
        }
    }

    /**
     * Grid adapter over mImages with one extra cell. For example, three images give getCount 4:
     * positions 0 to 2 are thumbnails (type 0) and position 3 is the add button (type 1).
     */
    class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (getCount() - 1 == position) ? 1 : 0;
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
                case 0: {
                    ImageItemHolder holder = null;
                    // A recycled view with no holder tag gets a fresh holder; with two view types,
                    // add-button views are not handed to this branch.
                    if (convertView == null || convertView.getTag() == null) {
                        holder = createImageItemHolder();
                    } else {
                        holder = (ImageItemHolder) convertView.getTag();
                    }
                    // The tag holds the current position, so the shared delete listener knows
                    // which path to remove.
                    holder.deleteButton.setTag(position);
                    convertView = holder.rootView;
                    // The thumbnail is requested at the cell's square size.
                    ImageLoader.getInstance().load(mImages.get(position), holder.thumbnailView, false, true, mImageWidth, mImageWidth);
                    break;
                }
                case 1: {
                    // The click handler is attached only on first inflate. The hint text is
                    // updated on every bind.
                    if (convertView == null) {
                        convertView = (View) AppHelper.inflate(R.layout.holder_publish_fresh_add_btn);
                        convertView.setLayoutParams(new AbsListView.LayoutParams(mImageWidth, mImageWidth + AppHelper.getUnitSize() * 2));
                        View addButton = convertView.findViewById(R.id.add_btn);
                        addButton.setLayoutParams(new RelativeLayout.LayoutParams(mImageWidth, mImageWidth));
                        addButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picker limit is 9; afterwards the callback warns if the list
                                // holds more than nine and refreshes the grid either way.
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
                    TextView hintText = (TextView) convertView.findViewById(R.id.tv_hint);
                    // Number of images; for example 0 shows 添加图片 and 4 shows 已添加4/9.
                    int addCount = getCount() - 1;
                    hintText.setText((addCount) == 0 ? "添加图片" : "已添加" + (addCount) + "/9");
                    break;
                }
            }

            return convertView;
        }

        private ImageItemHolder createImageItemHolder() {
            View rootView = (View) AppHelper.inflate(R.layout.holder_publish_fresh_image_item);
            // Cell height is the image side plus two unit sizes, the same as the add-button cell.
            rootView.setLayoutParams(new AbsListView.LayoutParams(mImageWidth, mImageWidth + AppHelper.getUnitSize() * 2));

            ImageItemHolder holder = new ImageItemHolder();

            rootView.setTag(holder);
            holder.rootView = rootView.findViewById(R.id.rl_image_root);
            holder.thumbnailView = (ImageView) rootView.findViewById(R.id.iv_thumbnail);
            holder.deleteButton = rootView.findViewById(R.id.delete_btn);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by int index, not by object, using the position stored at bind time.
                    int removeIndex = (int) v.getTag();
                    mImages.remove(removeIndex);
                    imageAdapter.notifyDataSetChanged();
                }
            });

            return holder;
        }
    }

}
