/*
 * Full-screen popup that lists forum plates and reports the chosen one to a PlateSelectListener.
 * The plate list is fetched on a thread pool into the static allPlates, which every instance
 * shares. It is then filtered into visiblePlates and bound to the list on the UI thread. Mode 1
 * (list filter) shows every plate plus an id-0 "all posts" entry. Mode 2 (posting) hides that
 * entry and any plate whose closeFlag is non-zero. When the fetch yields nothing, plateClosed is
 * set and showWithSelection refuses to open; row clicks move the checked flag to the tapped plate,
 * dismiss, and notify the listener.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.module.basis.ui.message.MessageManager;
import com.solrifen.mooc.jsfgxy.R;
import com.solrifen.zhitu.phone.news.bean.CoursePlate;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖板块选择
 */
public class PlatePicker extends PopupWindow implements View.OnClickListener {

    private final String sourceId;
    private final PlateSelectListener selectListener;

    /**
     * 板块列表
     */
    private ListView plateListView;
    private PlateListAdapter plateAdapter;
    private CoursePlate selectedPlate;

    /**
     * 1 列表筛选 2 发帖
     */
    private int pickMode;

    /**
     * Static cache shared by all pickers; once it is non-empty, loadPlates skips the fetch and
     * later pickers reuse the cached list.
     */
    public static List<CoursePlate> allPlates;
    /**
     * Rows bound to the adapter; the adapter is built over this list object, so showWithSelection
     * refills it in place rather than replacing it.
     */
    private List<CoursePlate> visiblePlates;

    public PlatePicker(String sourceId, int pickMode, PlateSelectListener selectListener) {
        super(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        this.sourceId = sourceId;
        this.pickMode = pickMode;
        this.selectListener = selectListener;

        //载入布局
        LinearLayout layout = (LinearLayout) AppHelper.inflate(R.layout.select_course_plate_popup);
        this.bindViews(layout);
        this.setContentView(layout);
        this.setAnimationStyle(R.style.anim_popup_share_alpha);

        loadPlates();
    }

    /**
     * Runs the fetch and filtering off the UI thread, and posts back only adapter creation and the
     * listener callback. showWithSelection calls it again while the cache is still empty.
     */
    private void loadPlates() {
        // 获取板块列表
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (CollectionUtils.isEmpty(allPlates)) {
                    MoocApi repository = new MoocApi();
                    allPlates = repository.getForums(sourceId);
                    // 默认选中列表筛选的全部板块
                    if (!CollectionUtils.isEmpty(allPlates) && pickMode == 1) {
                        // The synthetic entry uses id 0, which the filtering and click code treat
                        // as "all posts"; it starts checked and becomes this picker's selection.
                        CoursePlate allNode = new CoursePlate();
                        allNode.id = 0;
                        allNode.name = "全部帖子";
                        allNode.checked = true;
                        selectedPlate = allNode;

                        allPlates.add(0, allNode);
                    }
                }

                //筛选已关闭的
                if (!CollectionUtils.isEmpty(allPlates)) {
                    // Sized to the full cache, although mode 2 may keep fewer rows.
                    visiblePlates = new ArrayList<>(allPlates.size());
                    if (pickMode == 1) {
                        // Needed when a mode 2 picker filled the cache, since that mode never adds
                        // the id-0 entry; the helper skips the add if the entry is already there,
                        // so it is not duplicated.
                        insertAllPlateItem();

                        visiblePlates.addAll(allPlates);
                    } else {
                        // Example: cache [all(id 0), A(closeFlag 0), B(closeFlag 1)] gives
                        // visiblePlates [A] in mode 2.
                        for (CoursePlate plate : allPlates) {
                            if (plate.id == 0) { //全部帖子
                                continue;
                            }
                            if (plate.closeFlag == 0) {
                                visiblePlates.add(plate);
                            }
                        }
                    }
                    AppHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter and list view are touched only here, on the UI thread,
                            // after visiblePlates is filled.
                            plateAdapter = new PlateListAdapter(plateListView, visiblePlates);
                            plateListView.setAdapter(plateAdapter);

                            if (selectListener != null) { //用于发送页，初始化时选择板块
                                // Passes the whole cache rather than the filtered rows, so the
                                // receiver can match any plate id, including closed plates.
                                selectListener.onPlatesLoaded(allPlates);
                            }
                        }
                    });
                } else { //无可发板块
                    // showWithSelection checks this flag and shows a warning instead of the popup.
                    plateClosed = true;
                }
            }
        });
    }

    /**
     * Puts the id-0 "all posts" entry at the head of the cache only when no plate with id 0 is
     * there yet, and makes it this picker's selection. If one already exists, selectedPlate is
     * left untouched.
     */
    private void insertAllPlateItem() {
        boolean needAppend = true;
        for (CoursePlate plate : allPlates) {
            if (plate.id == 0) { //全部帖子
                needAppend = false;
                break;
            }
        }
        if (needAppend) {
            CoursePlate allNode = new CoursePlate();
            allNode.id = 0;
            allNode.name = "全部帖子";
            allNode.checked = true;
            selectedPlate = allNode;

            allPlates.add(0, allNode);
        }
    }

    /**
     * 弹出板块选择框
     *
     * @param anchorView 参考View
     */
    public void showWithSelection(View anchorView, int selectedPlateId) {
        if (plateClosed) {
            MessageManager.showSingleMessage("您来完了，发帖板块已关闭！", MessageManager.SingleMessageType.WARNING);
            return;
        }

        // Starts an asynchronous reload when the cache is empty; the popup still opens at once and
        // its list fills in when the load completes.
        if (CollectionUtils.isEmpty(allPlates)) loadPlates();

        // Only filter mode re-applies the selection; in mode 2 selectedPlateId is ignored and the
        // checked flags stay as the last click left them.
        if (pickMode == 1) {
            if (visiblePlates != null && allPlates != null) {
                visiblePlates.clear();
                visiblePlates.addAll(allPlates);
                // Checks exactly the plates whose id equals selectedPlateId (0 checks the
                // all-posts entry); only the flags change, and the selectedPlate field does not.
                for (CoursePlate plate : visiblePlates) {
                    if (plate.id == selectedPlateId) {
                        plate.checked = true;
                    } else {
                        plate.checked = false;
                    }
                }
            }

            if (this.plateAdapter != null) plateAdapter.notifyDataSetChanged();
        }

        // Shown over anchorView's window with gravity 0 and a y offset of minus five unit sizes.
        this.showAtLocation(anchorView, 0, 0, AppHelper.getUnitSize() * -5);
    }

    /**
     * Set only when a load finds no plates and never cleared, so once set this picker stays closed
     * for its lifetime.
     */
    private boolean plateClosed;

    /**
     * Wires row clicks to selection, and the cancel label and background to dismissal.
     */
    private void bindViews(LinearLayout layout) {
        plateListView = (ListView) layout.findViewById(R.id.lv_plate_list);

        plateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CollectionUtils.isEmpty(visiblePlates)) return;

                CoursePlate selected = visiblePlates.get(position);

                // Tapping the plate that is already selected just closes the popup, with no
                // callback.
                if (selectedPlate != null && selectedPlate.id == selected.id) {
                    PlatePicker.this.dismiss();
                    return;
                }

                // The new plate is checked before the old one is unchecked, so at least one row
                // stays checked.
                selected.checked = true;
                if (selectedPlate != null) {
                    selectedPlate.checked = false;
                }
                selectedPlate = selected;

                PlatePicker.this.dismiss();
                // The listener hears of the change only after the popup has been dismissed.
                selectListener.onPlateSelected(selected);

                if (plateAdapter != null) {
                    // Clears any other checked flag, such as one that showWithSelection set on a
                    // plate other than selectedPlate, so a single row shows as checked.
                    for (CoursePlate plate : visiblePlates) {
                        if (plate != selectedPlate) {
                            plate.checked = false;
                        }
                    }
                    plateAdapter.notifyDataSetChanged();
                }
            }
        });

        layout.findViewById(R.id.tv_cancel).setOnClickListener(this);
        layout.findViewById(R.id.v_background).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the cancel label and the background close the popup.
        switch (v.getId()) {
            case R.id.v_background:
            case R.id.tv_cancel:
                this.dismiss();
                break;
        }
    }

    /**
     * Adapter whose rows are CoursePlateHolder views over the given plate list.
     */
    class PlateListAdapter extends BaseListAdapter<CoursePlate> {
        public PlateListAdapter(AbsListView listView, List<CoursePlate> data) {
            super(listView, data);
        }

        @Override
        public BaseViewHolder<CoursePlate> createHolder() {
            return new CoursePlateHolder();
        }
    }
}
