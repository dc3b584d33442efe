package com.module.basis.ui.view.widget.ninegridlayout;

import java.util.List;

/**
 * A tap on one image of a NineGridLayoutImpl: its index, its url and the whole list.
 */
public interface NineGridClickListener {
    /**
     * currentIndex is 0-based, and url equals urlList.get(currentIndex).
     */
    void onClickImage(int currentIndex, String url, List<String> urlList);
}
