/*
 * Keeps at most one on-screen message at a time in the static currentView, and offers shortcuts
 * for dialogs, progress boxes and short timed notices. Every show shortcut passes through
 * showMessageSafely(), which moves the work onto the UI thread. showMessage() then closes the
 * previous view, builds a MessageView from the arguments and shows it. Any failure while building
 * or showing falls back to a plain Toast of the message text. dismissMessage() closes and forgets
 * the current view, also on the UI thread.
 */
package com.module.basis.ui.message;

import android.view.Gravity;
import android.widget.Toast;

import unnamed.AppHelper;
import unnamed.AppResources;
import unnamed.DebugLog;

public class MessageManager {

    /**
     * Set by showMessage() and cleared by closeCurrentView(); callers that go through
     * showMessageSafely() or dismissMessage() change it only on the UI thread.
     */
    public static MessageView currentView;

    // 当前屏幕是否被锁定
    public static boolean isScreenLocked() {
        // True only while the current message is visible and was created with lockScreen set; a
        // closed view no longer counts.
        if (currentView != null && currentView.isShowing()) {
            return currentView.isLockScreen();
        }
        return false;
    }

    /**
     * Read by MessageView when binding a single message; when false, a density-based top padding
     * is added to the message container.
     */
    public static boolean compactLayout = true;

    public enum SingleMessageType {
        ERROR, SUCCESS, WARNING;
    }

    public static void showMessage(int icon, int type, String title, String message, boolean enableOK,
                                   MyRunnable okAction, String okBtnValue, boolean enableCancle,
                                   MyRunnable cancleAction, String cancleBtnValue, boolean lockScreen, long limitTime, int textGravity) {

        try {
            // The previous message is closed before the new one is built, so only one MessageView
            // is live at a time.
            if (currentView != null) {
                currentView.close();
            }
            currentView = null;
            MessageView view = MessageView.createMessageView(type, icon, title, message, enableOK,
                    okAction, okBtnValue, enableCancle, cancleAction, cancleBtnValue, lockScreen, limitTime, textGravity);
            if (view != null) {
                view.show();
            }
            currentView = view;
        } catch (Throwable e) {
            if (DebugLog.DEBUG)
                e.printStackTrace();
            try {
                // This fallback shows the raw message argument, before MessageView has substituted
                // its default text for an empty one.
                Toast.makeText(AppHelper.getContext(), message, Toast.LENGTH_SHORT).show();
            } catch (Throwable e2) {
                // ignore
            }
        }

    }

    // 在主线程中显示消息
    public static void showMessageSafely(final int type, final int icon, final String title, final String message,
                                         final boolean enableOK, final MyRunnable okAction, final String okBtnValue,
                                         final boolean enableCancle, final MyRunnable cancleAction,
                                         final String cancleBtnValue, final boolean lockScreen, final long limitTime, final int textGravity) {
        // Takes type before icon, the reverse of showMessage(), and passes them on in
        // showMessage()'s order.
        if (AppHelper.isMainThread()) {
            showMessage(icon, type, title, message, enableOK, okAction, okBtnValue, enableCancle,
                    cancleAction, cancleBtnValue, lockScreen, limitTime, textGravity);
        } else {
            AppHelper.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showMessage(icon, type, title, message, enableOK, okAction, okBtnValue, enableCancle,
                            cancleAction, cancleBtnValue, lockScreen, limitTime, textGravity);
                }
            });
        }

    }


    /**
     * 显示对话框
     */
    public static void showCustomDialog(int icon, String title, String message,
                                        MyRunnable okAction, String okBtnValue,
                                        boolean enableCancle, MyRunnable cancleAction, String cancleBtnValue) {
        // The OK button is always enabled, and the screen is never locked.
        showDialogFull(icon, title, message, true, okAction, okBtnValue, enableCancle, cancleAction,
                cancleBtnValue, false);
    }


    public static void showDialogFull(int icon, String title, String message,
                                      boolean enableOK, MyRunnable okAction,
                                      String okBtnValue, boolean enableCancle, MyRunnable cancleAction,
                                      String cancleBtnValue, boolean lockScreen) {

        // A limit of 0 means no auto-close, since MessageView schedules a timed close for dialogs
        // only at 100 or more; the text is centred both ways.
        showMessageSafely(MessageParams.DIALOG, icon, title, message, enableOK, okAction, okBtnValue,
                enableCancle, cancleAction, cancleBtnValue, lockScreen, 0,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }


    /**
     * 显示进度条对话框
     */
    public static void showProgress(String message, boolean lockScreen) {

        // Progress boxes also get limit 0, so they stay until dismissed, or until tapped when not
        // locked.
        showMessageSafely(MessageParams.PROGRESS, 0, "", message, false, null, "", false, null,
                "", lockScreen, 0, Gravity.NO_GRAVITY);
    }

    /**
     * 提示警告信息
     */
    public static void showWarning(String message) {
        showSingleMessage(message, SingleMessageType.WARNING);
    }

    /**
     * 显示单独的消息提示，默认1秒消失
     */
    public static void showSingleMessage(String message, SingleMessageType messageType) {
        // The 1000 is the delay after which MessageView closes a single message.
        showSingleMessageTimed(message, messageType, 1000);
    }

    public static void showSingleMessageTimed(String message, SingleMessageType messageType, int limitTime) {

        // ERROR gets the failure icon, SUCCESS the success icon, and WARNING or a null type the
        // warning icon.
        int icon = (messageType == SingleMessageType.ERROR) ?
                AppResources.Style.basis_message_fail_tip : (messageType == SingleMessageType.WARNING ?
                AppResources.Style.basis_message_warning_tip : ((messageType == SingleMessageType.SUCCESS) ? AppResources.Style.basis_message_success_tip
                : AppResources.Style.basis_message_warning_tip));

        showMessageSafely(MessageParams.SINGLE_MESSAGE, icon, "", message, false, null, "", false, null,
                "", false, limitTime, Gravity.NO_GRAVITY);
    }

    /**
     * 关闭消息
     */
    public static synchronized void dismissMessage() {
        // Nothing happens when no message is current; otherwise the close runs on the UI thread.
        if (currentView != null) {
            if (AppHelper.isMainThread()) {
                closeCurrentView();
            } else {
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeCurrentView();
                    }
                });
            }
        }
    }

    private static void closeCurrentView() {
        try {
            // If currentView was cleared between posting and running, the null access is
            // swallowed, and finally clears the field either way.
            currentView.close();
        } catch (Throwable e) {
            // ignore
        } finally {
            currentView = null;
        }
    }

    /**
     * 关闭消息
     */
    public static void dismiss() {
        MessageManager.dismissMessage();
    }

    /**
     * 显示带有取消按钮的消息框
     */
    public static void showConfirmDialog(int icon, String title, String message,
                                         MyRunnable okAction, boolean enableCancle, MyRunnable cancleAction) {

        // The null button labels become the default OK and cancel strings in
        // MessageView.createMessageView().
        showCustomDialog(icon, title, message, okAction, null, enableCancle, cancleAction, null);
    }

}
