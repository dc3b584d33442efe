/*
 * Wraps one stored application context and one main-thread Handler so code without an Activity can
 * reach resources, inflate views, post work, and show toasts or the keyboard. init must run before
 * any method that reads the static context, which stays null until then. Paired names such as
 * getSpacingUnit and getDefaultSpacing, runOnMainThread, or showKeyboard just forward to one
 * shared implementation.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * UI helpers over the application context: resources, sizes, inflating, the main thread, toasts
 * and the soft keyboard. AppBootstrap calls init at start.
 */
public class AppHelper {
    private static Context context;
    /**
     * The Handler is bound to the main looper when the class loads, so tasks posted from any
     * thread run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void init(Context appContext) {
        // Only the application context is kept, so this static field holds no Activity.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /** The layout unit: 10 dp in pixels. */
    public static int getUnitSize() {
        // The value is rounded to the nearest pixel: density 2.0 gives 20.5, which truncates to
        // 20, and density 2.75 gives 28.
        return (int) (getDensity() * 10 + 0.5f);
    }

    public static int getSpacingUnit() {
        return getUnitSize();
    }

    public static int getDefaultSpacing() {
        return getUnitSize();
    }

    public static int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public static View inflate(int layoutId) {
        // With no parent, the root's layout_ attributes are not turned into LayoutParams, so
        // whoever adds the view supplies them.
        return View.inflate(context, layoutId, null);
    }

    public static View inflateView(int layoutId) {
        return inflate(layoutId);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Posts the task to the main thread, to run after the current message. */
    public static void runOnUiThread(Runnable task) {
        mainHandler.post(task);
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public static void showToast(final String message) {
        // Toast needs a Looper thread, so calls from any other thread are posted to the main
        // thread instead.
        if (isMainThread()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showSoftInput(View view) {
        // Focus comes first because the input method is shown for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // This uses the view's window token, so the view must be attached to a window; flag 0
            // sets no hide conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        showSoftInput(view);
    }

    public static void hideKeyboard(View view) {
        hideSoftInput(view);
    }

    /** Debug trace of a thread id the server returned. */
    public static void recordThreadId(String threadId) {
        DebugLog.i("threadId: " + threadId);
    }
}
