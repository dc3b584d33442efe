/*
 * Abstract holder that builds its root view in its constructor and tags that view with itself, so
 * the holder can be recovered from the view.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemHolder<T> {
    protected final List<T> dataList = new ArrayList<>(20);
    private View view;


    public List getDataList() {
        return dataList;
    }


    /**
     * init runs before createRootView, and both run before any subclass field initializers, so
     * neither may rely on subclass fields.
     */
    public BaseItemHolder() {
        init();
        view = createRootView();
        view.setTag(this);
    }

    public abstract View createRootView();


    public View getRootView() {
        return view;
    }

    public void init() {

    }

    protected View inflateView(int layoutId) {
        return View.inflate(AppHelper.getContext(), layoutId, null);
    }

}
