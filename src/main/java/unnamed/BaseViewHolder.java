/*
 * Base holder that inflates a layout, tags the root view with itself and binds one item through
 * setData, which calls bindData. By default the constructor runs attach with no activity.
 * Subclasses can delay that with isDeferInit or skip inflation with isSkipInflate.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * 单个viewHolder基类
 */
public abstract class BaseViewHolder<T> {
    protected Activity activity;
    public View rootView;
    public T data;
    protected int mIndex;

    protected abstract int getLayoutId();


    /**
     * This runs during subclass construction, so init, getLayoutId and onViewReady run before
     * subclass field initializers.
     */
    public BaseViewHolder() {
        if (!isDeferInit()) {
            attach(null);
        }
    }


    protected boolean isDeferInit() {
        return false;
    }

    protected void attach(Activity host) {
        activity = host;
        if (!isSkipInflate()) {
            init();
            rootView = inflateView(this.getLayoutId());
            if (rootView != null) {
                rootView.setTag(this);
            }
            onViewReady();
        }
    }

    protected boolean isSkipInflate() {
        return false;
    }


    protected abstract void onViewReady();

    /**
     * The item is stored before bindData runs, so bindData reads it from data.
     */
    public void setData(T data) {
        this.data = data;
        bindData();
    }

    public abstract void bindData();

    /**
     * 获取rootView
     */
    public View getRootView() {
        return rootView;
    }



    public void init() {

    }


    protected View inflateView(int layoutId) {
        return View.inflate(AppHelper.getContext(), layoutId, null);
    }

    /**
     * Returns null until a root view exists; the cast is unchecked, so a wrong target type fails
     * only where the result is used.
     */
    public <T extends View> T findViewById(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }


    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }


}
