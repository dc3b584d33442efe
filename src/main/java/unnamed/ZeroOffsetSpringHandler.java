/*
 * Supplies a SpringView drag handler whose limit, maximum and spring heights are all zero, leaving
 * subclasses the view and drag callbacks.
 */
package unnamed;

import android.view.View;

import com.module.basis.ui.pullrefresh.container.SpringView;

public abstract class ZeroOffsetSpringHandler implements SpringView.DragHandler {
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
