/*
 * Hosts a page that moves through loading, error, empty and success states, stacking one full-size
 * child per state in this FrameLayout and showing only the one that matches the current state.
 * Construction builds the loading, error and empty views through overridable factory methods and
 * wires their reload buttons to show(). show() starts LoadTask on the thread pool, which calls the
 * subclass's loadData() off the UI thread and passes the result to onLoadResult(). onLoadResult()
 * stores the result and reruns refreshViews() on the UI thread. The success view is created lazily
 * the first time the state reaches 5, and the other state views are then detached.
 */
package com.module.basis.ui.loading;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.module.basis.ui.activity.BaseActivity;
import com.module.basis.ui.message.MessageManager;
import com.module.basis.ui.view.widget.RippleView;

import unnamed.AppHelper;
import unnamed.AppResources;
import unnamed.DebugLog;
import unnamed.ThreadPool;

/**
 * 所有继承LoadingPager类的页面必须包含以下4种状态:
 * (1) 加载中(2) 空状态(3) 加载错误(4) 加载成功,必须实现LoadingPager类中的抽象方法.
 */
public abstract class LoadingPager extends FrameLayout {
    /**
     * 枚举类：页面的加载状态
     */
    public enum LoadResult {
        /**
         * These values are what mState stores. Value 2 has no constant: it marks a load that
         * show() started and that has not yet reported back. A LOADING result from loadData()
         * therefore moves mState from 2 back to 1.
         */
        LOADING(1), ERROR(3), EMPTY(4), SUCCESSED(5);
        private int value;

        private LoadResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 各view的状态
     */
    private View loadingView;      //正在加载中view
    private View errorView;        //加载错误view
    private View successView;      //页面加载成功view
    private View mEmptyView;    //空状态view
    /**
     * 页面的状态属性
     */
    private int mState = 1;  //加载中

    /**
     * 由代码创建页面时调用的构造方法
     */
    public LoadingPager(Context context) {
        // Each constructor ends in init(), so the create*View() hooks and isBackEnabled() run
        // before a subclass constructor body, while subclass instance fields are still unassigned.
        super(context);
        init();
    }

    /**
     * 由xml文件创建页面时调用的构造方法
     */
    public LoadingPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public View getSuccesView() {
        return successView;
    }

    // 移除其它的状态 view
    public void removeStateViews() {
        // The fields keep their references after detaching, so refreshViews() still sets
        // visibility on these views while they are off screen.
        if (loadingView != null) {
            removeSelfFromParent(loadingView);
        }
        if (errorView != null) {
            removeSelfFromParent(errorView);
        }
        if (mEmptyView != null) {
            removeSelfFromParent(mEmptyView);
        }
    }

    /**
     * Does nothing for a null view, or for one whose parent is not a ViewGroup.
     */
    public void removeSelfFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(view);
            }
        }
    }

    /**
     * 页面的初始方法
     */
    private void init() {
        // Views are added in the order loading, error, empty, so later ones draw on top until the
        // posted refresh leaves only one visible.
        mState = 1; //状态为加载中

        //1.向当前frameLayout布局中添加加载中view
        loadingView = createLoadingView();
        if (loadingView != null)
            addView(loadingView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

        //2.向当前frameLayout布局中添加加载错误view
        errorView = createErrorView();
        // bindErrorView() and bindEmptyView() ignore a null view, so a factory that returns null
        // leaves that state without a view instead of failing.
        bindErrorView();
        if (errorView != null)
            addView(errorView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

        //3.向当前frameLayout布局中添加空状态view
        mEmptyView = createEmptyView();
        bindEmptyView();
        if (mEmptyView != null)
            addView(mEmptyView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

        // Until this posted pass runs, the three state views keep the visibility they were
        // inflated with; the pass then shows only the loading view, since mState is 1.
        postRefresh();
    }


    private void postRefresh() {
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshViews();
            }
        });
    }

    /**
     * 控制各View的显示和隐藏
     */
    protected void refreshViews() {
        // States 1 and 2 both show the loading view, so it stays up from construction until a
        // result arrives.
        if (loadingView != null) {
            loadingView.setVisibility(((mState == 1 || mState == 2) ? View.VISIBLE : View.INVISIBLE));
        }
        if (errorView != null) {
            errorView.setVisibility((mState == 3) ? View.VISIBLE : View.INVISIBLE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility((mState == 4) ? View.VISIBLE : View.INVISIBLE);

        }
        // The success view is built once, on the first refresh in state 5. For example, show()
        // sets 2, loadData() returns SUCCESSED, and onLoadResult() sets 5; this branch then
        // creates, attaches and keeps the view.
        if (successView == null && mState == 5) {
            successView = createSuccessView();

            // A success view that already has a parent is detached first, because addView rejects
            // a child attached elsewhere.
            try {
                if (successView.getParent() != null &&
                        successView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) successView.getParent()).removeView(successView);
                }
            } catch (Exception e) {
                if (DebugLog.DEBUG) e.printStackTrace();
            }
            // A failed attach shows an error message instead of throwing. A null successView also
            // fails here, and because the field stays null, the next refresh in state 5 calls
            // createSuccessView() again.
            try {
                addView(successView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                MessageManager.showSingleMessage("打开页面错误",
                        MessageManager.SingleMessageType.ERROR);
            }
            // From here on, the loading, error and empty views are no longer children of this
            // layout.
            if (successView != null) {
                removeStateViews();
            }
        }
        if (successView != null) {
            successView.setVisibility((mState == 5) ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * 检查显示错误页面或者空页面
     */
    protected boolean isErrorOrEmpty() {
        return mState == 3 || mState == 4;
    }

    /**
     * 显示页面（跟根据数据更新布局是对立的），
     * 主动调用该方法即可触发刷新
     */
    public synchronized void show() {

        //出现错误或为空时，重置为加载中
        if (isErrorOrEmpty()) {
            // Error and empty are reset to 1, so the reload buttons, which call show(), start a
            // fresh load.
            mState = 1;
        }
        // Only state 1 starts a task. A call while a load is running (2) or after success (5) just
        // refreshes visibility, so repeated taps during a load queue no second task.
        if (mState == 1) {
            mState = 2;
            LoadTask loadTask = new LoadTask();

            // loadData() runs on a pool thread, where Android views must not be touched; that is
            // why onLoadResult() moves refreshViews() back to the UI thread.
            ThreadPool.getExecutor().execute(loadTask);
        }
        refreshViews();

    }


    /**
     * 多线程数据处理完，并发送到主线程更新数据
     */
    public void onLoadResult(LoadResult result) {
        // A null result counts as ERROR, so a loadData() that returns nothing shows the error view
        // and its reload button.
        if (result == null) {
            result = LoadResult.ERROR;
        }
        final int resultValue = result.getValue();
        // A result equal to the current state changes nothing and skips the refresh.
        if (resultValue != mState) {
            this.mState = resultValue;
            // LoadTask calls this from a pool thread, so that refresh is posted; a call made on
            // the UI thread refreshes at once.
            if (AppHelper.isMainThread()) {
                refreshViews();
            } else {
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshViews();
                    }
                });
            }
        }
    }

    /**
     * 以下各方法均由子类实现，实现页面不同的样式
     */

    /* 1.创建页面，由子类实现 */
    public abstract View createSuccessView();

    /* 2.请求数据，由子类实现 */
    public abstract LoadResult loadData();

    /* 3.创建空的View,默认实现 */
    public View createEmptyView() {
        return createDefaultEmptyView();
    }

    public View createDefaultEmptyView() {
        return AppHelper.inflateView(AppResources.Layout.loading_page_empty);
    }

    /**
     * 绑定空状态View
     */
    private void bindEmptyView() {
        if (mEmptyView != null) {
            // Only a RippleView with id rv_reload gets the reload callback; a layout without one
            // still has its back button bound.
            View v = mEmptyView.findViewById(AppResources.Id.rv_reload);
            if (v != null && v instanceof RippleView) {
                RippleView rippleView = (RippleView) v;
                rippleView.setCallOnClickListener(new RippleView.CallOnClickListener() {

                    @Override
                    public void onClick() {

                        LoadingPager.this.show();
                    }
                });
            }
            bindBackButton(mEmptyView);
        }
    }

    /**
     * 绑定返回按钮
     */
    private void bindBackButton(View pageView) {
        // The back control finishes whichever activity BaseActivity reports as current at click
        // time. When isBackEnabled() is false, the control is made INVISIBLE and unclickable, so
        // it still keeps its space.
        View backView = pageView.findViewById(AppResources.Id.iv_back);
        if (backView != null) {

            BaseActivity.getCurrentActivity();
            if (!isBackEnabled()) {
                backView.setVisibility(View.INVISIBLE);
                backView.setClickable(false);
            } else {
                if (backView.getVisibility() != View.VISIBLE) {
                    backView.setVisibility(View.VISIBLE);
                }
                backView.setClickable(true);
                backView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Activity topActivity = BaseActivity.getCurrentActivity();
                        if (topActivity != null) {
                            topActivity.finish();
                        }
                    }
                });
            }
        }
    }


    /* 4.创建错误View,默认实现 */
    public View createErrorView() {
        // Unlike the loading and empty defaults, an inflation failure here is caught and yields
        // null, leaving the page without an error view.
        try {
            return AppHelper.inflateView(AppResources.Layout.loading_page_error);
        } catch (Exception e) {
            if (DebugLog.DEBUG)
                e.printStackTrace();
        }
        return null;
    }

    //绑定错误状态View
    private void bindErrorView() {
        if (errorView != null) {
            try {
                View v = errorView.findViewById(AppResources.Id.rv_reload);
                if (v != null && v instanceof RippleView) {
                    RippleView rippleView = (RippleView) v;
                    rippleView.setCallOnClickListener(new RippleView.CallOnClickListener() {

                        @Override
                        public void onClick() {

                            LoadingPager.this.show();
                        }
                    });
                }
                bindBackButton(errorView);
            } catch (Exception e) {
                if (DebugLog.DEBUG)
                    e.printStackTrace();
            }
        }
    }

    /* 5.创建正在加载中的View,默认实现 */
    public View createLoadingView() {
        return AppHelper.inflateView(AppResources.Layout.loading_page_loading);
    }

    public View getLoadingView() {
        return loadingView;
    }

    /**
     * 是否显示返回，默认显示
     */
    public boolean isBackEnabled() {
        // Subclasses return false to hide the back control. It is read during construction, so an
        // override must not depend on subclass fields.
        return true;
    }


    /**
     * 异步请求数据，并把返回的状态交给页面
     */
    class LoadTask implements Runnable {
        /**
         * Runs on the thread pool. If loadData() throws, the exception leaves run() before
         * onLoadResult(), and mState stays at 2.
         */
        @Override
        public void run() {
            LoadResult resultState = loadData();
            onLoadResult(resultState);
        }
    }
}
