/*
 * Abstract activity built on the permission base that fixes the creation order. That order is the
 * beforeCreate hook, then permission setup in super.onCreate, then restoreState, then the layout
 * from getLayoutId, initViews and initData. showFragment takes a fragment from the subclass's
 * createFragment, merges the intent extras into its arguments and places it in the fragment
 * container. A static currentActivity is updated on create, resume, showFragment and activity
 * results. Back presses go first to the top fragment. Saving state also flushes an image disk
 * cache.
 */
package com.module.basis.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.module.basis.system.permission.PermissionsActivity;
import com.module.basis.ui.message.MessageManager;

import java.io.IOException;

import unnamed.ActivityFragment;
import unnamed.ActivityResultCallback;
import unnamed.AppResources;
import unnamed.DebugLog;
import unnamed.EventListener;
import android.support.v4.app.FragmentManager;
import unnamed.ImageLoader;

/**
 * Activity基类
 * 
 */
public abstract class BaseActivity extends PermissionsActivity implements
		EventListener {

	/**
	 * One-shot: onActivityResult calls it once and then clears it, so each result needs a new
	 * setResultCallback.
	 */
	protected ActivityResultCallback resultCallback;
	/**
	 * Static, so it holds whichever activity last ran onCreate, onResume, showFragment or
	 * onActivityResult.
	 */
	protected static FragmentActivity currentActivity = null;
	public static boolean initialized = false;
	protected FragmentManager mFragmentManager;

	// 该activity中当前显示的fragment。对于当前栈顶的fragment，通过该activity的显示
	protected ActivityFragment currentFragment;

	public void setResultCallback(ActivityResultCallback callback) {
		this.resultCallback = callback;
	}

	@Override
	public void setCurrentFragment(ActivityFragment f) {
		// 保持引用，以便后退由当前fragment来处理
		this.currentFragment = f;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so this activity is already current during permission setup
		// and the subclass hooks.
		currentActivity = this;
		// 可能在父类onCreate的时候可能通过Intent 有需要处理的预先数据
		this.beforeCreate();

		super.onCreate(savedInstanceState);
		// Fetched before initViews, because initViews may call showFragment, which needs this
		// manager.
		this.mFragmentManager = getSupportFragmentManager();

		restoreState(savedInstanceState);

		setContentView(getLayoutId());
        getSupportActionBar().hide();
		initViews();
		initData();

	}


	/**
	 * No-op by default; subclasses override it to act before super.onCreate.
	 */
	protected void beforeCreate() {
	}

	/**
	 * 对fragment的切换进行统一管理
	 * 
	 * @param fragmentType
	 * @param createNewInstance
	 */
	public  void showFragment(final int fragmentType,
			final boolean createNewInstance) {
		
		this.setCurrentActivity(this);

		ActivityFragment fragment = createFragment(fragmentType,
				createNewInstance);
		// A null result from createFragment skips everything, with no message and no finish.
		if (fragment != null) {
			try {
				// Existing arguments are kept and intent extras are written over them: args {id=1}
				// with extras {id=2, from=x} become {id=2, from=x}. Without existing arguments,
				// the extras are used directly.
				Bundle bundle = fragment.getArguments();
				if (bundle != null) {
					Intent intent = this.getIntent(); // 以原始Intent的参数为基准
					if (intent != null) {
						Bundle intentBundle = intent.getExtras();
						if (intentBundle != null) {
							bundle.putAll(intentBundle);
							fragment.setArguments(bundle);
						}
					}
				} else {
					fragment.setArguments(this.getIntent().getExtras());
				}
			} catch (Exception e) {
				if (DebugLog.DEBUG) {
					e.printStackTrace();
				}
			}
			// The else branch runs when mFragmentManager is still null, that is when showFragment
			// is called before onCreate has set it.
			if (fragment != null && mFragmentManager != null) {
				try {
					// commitAllowingStateLoss lets the replace run even after state was saved, at
					// the cost that the change may be lost when state is restored.
					mFragmentManager.beginTransaction()
							.replace(AppResources.Id.fl_fragment_container, fragment, fragment.getFragmentTag())
							.commitAllowingStateLoss();
				} catch (Exception e) {
					if (DebugLog.DEBUG) {
						e.printStackTrace();
					}
					MessageManager.showSingleMessage("打开页面失败",MessageManager.SingleMessageType.ERROR);
					// 当打开Fragment时出错时，直接关闭Activity
					this.finish();
				}
			} else {
				MessageManager.showSingleMessage("打开页面失败",MessageManager.SingleMessageType.ERROR);
				// 当打开Fragment时出错时，直接关闭Activity
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Exceptions from the framework's onDestroy are swallowed and only printed in debug
		// builds.
		try {
			super.onDestroy();
		} catch (Exception e) {
			if (DebugLog.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		currentActivity = this;
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public static FragmentActivity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * 回收内存
	 * 
	 * @param level
	 */
	@Override
	@SuppressLint("NewApi")
	public void onTrimMemory(int level) {
		// Only three levels are handled: MODERATE only logs, while LOW and CRITICAL call
		// releaseMemory with 2 and 3. Every level still reaches super.
		switch (level) {
		case android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
			if (DebugLog.DEBUG) {
				DebugLog.i("内存过低--1");
			}
			break;

		case android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
			if (DebugLog.DEBUG) {
				DebugLog.i("内存过低--2");
			}

			releaseMemory(2);
			break;

		case android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
			if (DebugLog.DEBUG) {
				DebugLog.i("内存过低--3");
			}

			releaseMemory(3);
			break;
		}

		super.onTrimMemory(level);
	}

	/**
	 * 内存回收
	 * 
	 * @param minLevel
	 */
	private void releaseMemory(final int minLevel) {

	}

	/**
	 * 从父布局中删除自身
	 * 
	 * @param selfView
	 */
	public static void removeSelfFromParent(View selfView) {
		if (selfView != null && selfView != null) {
			ViewParent parent = selfView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(selfView);
			}
		}
	}

	/**
	 * 设置当前Activity
	 * 
	 * @param actvity
	 */
	public static void setCurrentActivity(FragmentActivity actvity) {
		currentActivity = actvity;
	}

	/**
	 * 将结果分发给已设置的回调，分发后清除该回调
	 * 
	 * @param requestCode
	 *            请求码.Integer值
	 * @param resultCode
	 *            结果码。Integer值
	 * @param intent
	 *            含结果数据的Intent对像。个别时候可能为空
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Made current before the callback runs, so the callback sees this activity as current.
		this.setCurrentActivity(this);
		if (this.resultCallback != null) {
			this.resultCallback.onActivityResult(requestCode, resultCode, intent);
			this.resultCallback = null;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 返回处理
	 * 
	 */
	@Override
	public void onBackPressed() {
		try {
			// While MessageManager reports the screen locked, back presses are ignored completely.
			if (!MessageManager
					.isScreenLocked()) {
				// 向当前的fragment进行回传。若fragment不消费掉该事件（即是处理完后退不需要再进行后退），方可操便Activity的系统的后退。
				// onGoBack方法在主线程中进行执行
				final ActivityFragment page = ActivityFragment.getTopFragment();
				if (page != null) {
					boolean goBack = page.onGoBack();
					if (!goBack) {
							super.onBackPressed();
					}
				} else {
					super.onBackPressed();
				}
			}
		} catch (Exception e) {
			// Any exception falls back to the default back, and a second failure is ignored.
			try {
				super.onBackPressed();
			} catch (Throwable e1) {
			}
		}
	}

	public abstract void restoreState(Bundle savedInstanceState);

	public abstract int getLayoutId();

	public abstract void initViews();

	public abstract void initData();

	/**
	 * Returning null makes showFragment do nothing.
	 */
	public abstract ActivityFragment createFragment(int postion,
			boolean needToCreateNewFragment);

	/**
	 * 保存状态，并刷新磁盘缓存
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// A failure in the framework save is caught so that the cache flush below still runs.
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			
			if (DebugLog.DEBUG) {
				e.printStackTrace();
			}
		}
		try {
			// Flushes the disk cache at index 2 on every save; an IOException is only logged in
			// debug builds.
			ImageLoader.getDiskCache(2).flush();
		} catch (IOException e) {
			
			if (DebugLog.DEBUG) {
				DebugLog.i(e.getMessage(), e);
			}
		}
	}

}
