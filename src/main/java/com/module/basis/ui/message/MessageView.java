/*
 * Renders one message into a full-screen container on the current activity's decor view, and hides
 * it again on close. show() reuses a container left by an earlier message when one exists, or
 * inflates and attaches a new one. It then fills the sub-container for the message type: a dialog
 * with title, text and OK/cancel buttons, a progress box with text, or a single message with text
 * and icon. After binding, it arranges the automatic close. close() only sets the shared container
 * to GONE, so the next message can find and reuse it.
 */
package com.module.basis.ui.message;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.module.basis.ui.activity.BaseActivity;
import com.module.basis.ui.view.widget.ProgressWheel;
import com.module.basis.ui.view.widget.RippleView;

import unnamed.AppHelper;
import unnamed.AppResources;
import unnamed.DebugLog;

/**
 * 系统消息显示,进度,对话框的创建和显示
 */
public class MessageView {

    /**
     * Captured in show(); hideRootView() hides the container only while this activity is not
     * finishing.
     */
    private FragmentActivity activity;
    private RelativeLayout rootLayout;
    private LinearLayout dialogLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout singleMessageLayout;
    private ProgressWheel progressWheel;
    private TextView progressValue;
    /**
     * True from the end of a successful show() until close(); the single-message timer checks it
     * before closing.
     */
    private boolean showing = false;
    /**
     * Set when the container came from an earlier message; initProgress() uses it to decide
     * whether to call spin().
     */
    private boolean reusedView = false;
    private AnimationSet animationSet;

    private MessageProgressType progressType = MessageProgressType.None;
    private MessageParams params;

    public static MessageView createMessageView(int type, int icon, String title, String message,
                                                boolean enableOK, MyRunnable okAction, String okBtnValue, boolean enableCancle, MyRunnable cancleAction,
                                                String cancleBtnValue, boolean lockScreen, long limitTime, int textGravity) {

        MessageParams params = new MessageParams();
        params.setType(type);
        params.setIcon(icon);
        // Empty title, message and button labels fall back to default strings, so callers can pass
        // null or "" for any of them.
        params.setTitle(TextUtils.isEmpty(title) ? AppHelper.getString(AppResources.StringRes.opration_hint) : title);
        params.setMessage(TextUtils.isEmpty(message) ? AppHelper.getString(AppResources.StringRes.opration_confirm) : message);
        params.setEnableOK(enableOK);
        params.setOkAction(okAction);
        params.setOkBtnValue(TextUtils.isEmpty(okBtnValue) ? AppHelper.getString(AppResources.StringRes.affirm) : okBtnValue);
        params.setEnableCancle(enableCancle);
        params.setCancleAction(cancleAction);
        params.setCancleBtnValue(TextUtils.isEmpty(cancleBtnValue) ? AppHelper.getString(AppResources.StringRes.cancel) : cancleBtnValue);
        params.setLockScreen(lockScreen);
        params.setLimitTiem(limitTime);
        params.setTextGravity(textGravity);

        return createFromParams(params);
    }

    private static MessageView createFromParams(MessageParams params) {
        return new MessageView(params);
    }

    public MessageView(MessageParams mParams) {
        this.params = mParams;
    }


    /**
     * 打开显示消息
     */
    public void show() {
        // Nothing is shown, not even a Toast, when there is no current activity or it is
        // finishing.
        activity = BaseActivity.getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            try {
                FrameLayout root = (FrameLayout) activity.getWindow().getDecorView();
                View oldView = root.findViewById(AppResources.Id.rl_system_msg_container);
                boolean oldViewValid = false;

                // The container is searched for by id anywhere in the decor view; finding one
                // means an earlier message's view is still attached, possibly hidden, and can be
                // reused.
                if (oldView != null && oldView instanceof RelativeLayout) {
                    if (DebugLog.DEBUG) DebugLog.i("复用消息View");
                    rootLayout = (RelativeLayout) oldView;
                    oldViewValid = true;
                } else {
                    rootLayout = inflateLayout();
                }
                // A second inflation attempt. If it also yields null, the next use throws, and the
                // catch falls back to a Toast.
                if (rootLayout == null) {
                    rootLayout = inflateLayout();
                }
                if (oldViewValid && rootLayout != null) {
                    reusedView = true;
                    // The previous message's touch and click listeners go; bindLayout sets this
                    // message's own.
                    rootLayout.setOnTouchListener(null);
                    rootLayout.setOnClickListener(null);
                    rootLayout.setClickable(false);
                    // A reused container may still show the previous message's sub-container, so
                    // each one is switched to VISIBLE or GONE to match this message's type.
                    updateTypeVisibility(rootLayout);
                } else {
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    rootLayout.setClipChildren(true);
                    rootLayout.setLayoutParams(params);
                    // A fresh container fills the decor view and is attached only here; later
                    // messages find it by id.
                    root.addView(rootLayout);
                }
                bindLayout(rootLayout);
                // A reused container was set GONE by the previous close(), so it is made visible
                // again once this message's contents are bound.
                if (oldViewValid && rootLayout != null) {
                    rootLayout.setVisibility(android.view.View.VISIBLE);
                }
                scheduleClose();

                // Set last, so a failure anywhere above leaves the message marked as not showing.
                showing = true;

            } catch (Throwable e) {
                if (DebugLog.DEBUG)
                    e.printStackTrace();
                showToast(params.getMessage());
            }
        }
    }

    /**
     * Exactly one sub-container ends up VISIBLE. For example, a PROGRESS message on a container
     * last used by a dialog gets rl_dialog GONE, rl_progress VISIBLE and the single-message
     * container GONE.
     */
    private void updateTypeVisibility(RelativeLayout v) {
        View container = v.findViewById(AppResources.Id.rl_dialog);
        container.setVisibility((params.getType() == MessageParams.DIALOG) ? View.VISIBLE : View.GONE);

        container = v.findViewById(AppResources.Id.rl_progress);
        container.setVisibility((params.getType() == MessageParams.PROGRESS) ? View.VISIBLE : View.GONE);

        container = v.findViewById(AppResources.Id.rl_single_message_container);
        container.setVisibility((params.getType() == MessageParams.DIALOG || params.getType() == MessageParams.PROGRESS) ? View.GONE : View.VISIBLE);
    }

    private void scheduleClose() {
        // A single message always schedules its close after the animation starts, whatever the
        // limit; showSingleMessage() passes 1000.
        if (params.getType() == MessageParams.SINGLE_MESSAGE) {
            // An animation left on this instance is cancelled and restarted rather than rebuilt.
            if (animationSet != null) {
                animationSet.cancel();
            } else {
                animationSet = new AnimationSet(false);
                // Fades from 10% to full opacity while scaling from 0 to full size about the view
                // centre, over 1000 ms, and keeps the end state.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.f, 1.f, 0.f, 1.f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setDuration(1000);
                animationSet.setFillAfter(true);
            }
            animationSet.start();
            closeAfterLimit();
        } else {
            // Dialogs and progress boxes close automatically only for limits of at least 100;
            // MessageManager's shortcuts pass 0, so those stay until closed.
            if (params.getLimitTiem() >= 100) {
                AppHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }, params.getLimitTiem());
            }

        }
    }

    private void closeAfterLimit() {
        // A message already closed, for one shown after it, leaves the shared container alone.
        AppHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showing) {
                    close();
                }
            }
        }, params.getLimitTiem());
    }


    private RelativeLayout inflateLayout() {

        // Inflates the whole message layout and returns only its rl_system_msg_container, or null
        // when either step yields nothing.
        View view = View.inflate(AppHelper.getContext(), AppResources.Layout.basis_message_dialog, null);
        if (view != null) {
            return (RelativeLayout) view.findViewById(AppResources.Id.rl_system_msg_container);
        }
        return null;
    }


    /**
     * The lookups cast each sub-container to an expected layout type. A missing or mismatched view
     * throws out of here into show()'s Toast fallback.
     */
    private void bindLayout(View rootLayout) throws Exception {
        if (params.getType() == MessageParams.DIALOG) {
            dialogLayout = (LinearLayout) rootLayout.findViewById(AppResources.Id.rl_dialog);
            bindDialog();
            bindListeners(rootLayout);
        } else if (params.getType() == MessageParams.PROGRESS) {
            progressLayout = (RelativeLayout) rootLayout.findViewById(AppResources.Id.rl_progress);
            initProgress();
            bindListeners(rootLayout);
        } else {
            singleMessageLayout = (RelativeLayout) rootLayout.findViewById(AppResources.Id.rl_single_message_container);
            // Single messages get no key, touch or click listeners; on a reused container, show()
            // has already cleared the touch and click ones.
            bindSingleMessage();
        }
    }


    private void bindListeners(View root) {

        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean handled = false;
                // Only the back key is consumed: with a locked screen it is swallowed without
                // closing, and other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    handled = true;
                    if (!params.isLockScreen()) {
                        close();
                    }
                }
                return handled;
            }
        });
        // 锁屏时候不要动
        if (params.isLockScreen()) {
            // Consuming every touch keeps taps from reaching the views beneath the container.
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return true;
                }
            });
        } else {
            // When unlocked, a tap anywhere on the container closes it; for a progress box with a
            // cancel action, that action runs first.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if ((params.getType() == MessageParams.PROGRESS) && (params.getCancleAction() != null)) {
                        if (AppHelper.isMainThread()) {
                            params.getCancleAction().run();
                        } else {
                            AppHelper.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (params.getCancleAction() != null) {
                                        params.getCancleAction().run();
                                    }

                                }
                            });
                        }

                    }
                    close();
                }
            });
        }

    }

    private void bindSingleMessage() {
        if ((singleMessageLayout.getVisibility() == View.INVISIBLE) || (singleMessageLayout.getVisibility() == View.GONE)) {
            singleMessageLayout.setVisibility(View.VISIBLE);
        }

        TextView message = (TextView) singleMessageLayout.findViewById(AppResources.Id.tv_single_message);
        message.setText(params.getMessage());
        if (params.getIcon() != 0) {
            // The icon is looked up in the whole container, not only in singleMessageLayout.
            ImageView icon = (ImageView) rootLayout.findViewById(AppResources.Id.iv_message_icon);
            try {
                // The tag caches the resource id last set, so the image reloads only when it
                // changes; a tag of 7 with icon 7 skips setImageResource. With no tag and the
                // warning icon requested, unboxing the null tag throws, and the catch leaves the
                // image as it is.
                if ((icon.getTag() == null && params.getIcon() != AppResources.Style.basis_message_warning_tip)
                        || ((Integer) icon.getTag() != params.getIcon())) {
                    icon.setImageResource(params.getIcon());
                    icon.setTag(params.getIcon());
                }
            } catch (Throwable e) {

            }
        }
        if (!MessageManager.compactLayout) {
            // For example, a density of 3.0 gives 7.2, truncated to 7 px of top padding on the
            // whole container.
            int paddingVTop = (int) (AppHelper.getDensity() * 2.4);
            rootLayout.setPadding(0, paddingVTop, 0, 0);
        }


    }

    private void initProgress() {
        if ((progressLayout.getVisibility() == View.INVISIBLE) || (progressLayout.getVisibility() == View.GONE)) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        TextView message = (TextView) progressLayout.findViewById(AppResources.Id.tv_progress_message);

        progressWheel = (ProgressWheel) progressLayout.findViewById(AppResources.Id.progress_wheel);
        progressValue = (TextView) progressLayout.findViewById(AppResources.Id.tv_progress_value);

        // Clears any value text left by an earlier progress message in a reused container.
        progressValue.setText("");

        // spin() is called only for a reused container; a freshly inflated wheel is left as
        // inflated.
        if (reusedView) {
            progressWheel.spin();
        }
        message.setText(params.getMessage());


    }

    private void bindDialog() {
        if ((dialogLayout.getVisibility() == View.INVISIBLE) || (dialogLayout.getVisibility() == View.GONE)) {
            dialogLayout.setVisibility(View.VISIBLE);
        }

        TextView user_name = (TextView) dialogLayout.findViewById(AppResources.Id.tv_username);
        user_name.setText(params.getTitle());

        TextView message = (TextView) dialogLayout.findViewById(AppResources.Id.tv_message);
        message.setText(params.getMessage());
        message.setGravity(params.getTextGravity());

        RippleView okButton = (RippleView) dialogLayout.findViewById(AppResources.Id.rv_finish);
        // The split line between the buttons is hidden as soon as either button is disabled.
        View splitLine = dialogLayout.findViewById(AppResources.Id.split);

        if (params.isEnableOK()) {
            if (okButton.getVisibility() != View.VISIBLE) {
                okButton.setVisibility(View.VISIBLE);
            }
            okButton.setText(params.getOkBtnValue());
            okButton.setCallOnClickListener(new RippleView.CallOnClickListener() {
                @Override
                public void onClick() {
                    // The action is read, then the message is closed before the action runs.
                    // close() hides the shared container, so if it ran after an action that opens
                    // another message, it would hide that new message. The cancel button keeps the
                    // same order.
                    MyRunnable action = params.getOkAction();
                    close();
                    if (action != null) {
                        action.run();
                    }
                }
            });

        } else {
            okButton.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
        }
        RippleView cancleButton = (RippleView) dialogLayout.findViewById(AppResources.Id.rv_cancel);
        if (params.isEnableCancle()) {
            if (cancleButton.getVisibility() != View.VISIBLE) {
                cancleButton.setVisibility(View.VISIBLE);
            }
            cancleButton.setText(params.getCancleBtnValue());
            cancleButton.setCallOnClickListener(new RippleView.CallOnClickListener() {
                @Override
                public void onClick() {

                    MyRunnable action = params.getCancleAction();
                    close();
                    if (action != null) {
                        action.run();
                    }
                }
            });

        } else {
            cancleButton.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
        }

    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isLockScreen() {
        // False when params is null.
        return params != null ? params.isLockScreen() : false;
    }

    public enum MessageProgressType {
        None, Percent, Number
    }

    public void close() {
        // Dropping animationSet makes a later scheduleClose() on this instance build a fresh
        // animation.
        showing = false;
        animationSet = null;
        // The hide itself always happens on the UI thread, either directly or posted.
        if (AppHelper.isMainThread()) {
            hideRoot();
        } else {
            AppHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideRoot();
                }
            });
        }
    }

    private void hideRoot() {
        if (rootLayout != null) {
            hideRootView();
        }
    }

    private void hideRootView() {
        try {
            // The container is only hidden, never removed, so the next show() finds and reuses it;
            // nothing happens once the activity is finishing.
            if (activity != null && !activity.isFinishing() && rootLayout != null) {
                rootLayout.setVisibility(View.GONE);
            }

        } catch (Throwable e) {
            if (DebugLog.DEBUG)
                e.printStackTrace();
        }
    }

    private void showToast(String message) {
        try {
            // The fallback display used when show() fails partway.
            Toast.makeText(AppHelper.getContext(), message, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            if (DebugLog.DEBUG)
                e.printStackTrace();
        }
    }
}
