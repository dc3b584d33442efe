package unnamed;

import android.view.View;

import com.module.basis.ui.pullrefresh.container.SpringView;

/**
 * DragHandler whose limit, max and spring heights are all 0. Subclasses add only the view and
 * callbacks.
 */
public abstract class ZeroOffsetSpringListener implements SpringView.DragHandler {
    @Override
    public int getLimitHeight(View rootView) {
        return 0;
    }

    @Override
    public int getMaxHeight(View rootView) {
        return 0;
    }

    @Override
    public int getSpringHeight(View rootView) {
        return 0;
    }
}
