/*
 * Carries the settings of one message: its kind, icon, title and text, the OK and cancel buttons
 * with their labels and actions, screen locking, the auto-close delay and the message text
 * gravity. MessageView.createMessageView() fills every field from its arguments, substituting
 * default strings for empty texts. MessageView then reads the fields while binding, scheduling its
 * close and handling taps.
 */
package com.module.basis.ui.message;

import android.view.Gravity;

import java.io.Serializable;

public class MessageParams implements Serializable  {
    //消息的类型：对话框(1)、进度条对话框(2)、单独的提示信息(3)
    public static final int DIALOG = 1;

    public static final int PROGRESS = 2;

    public static final int SINGLE_MESSAGE = 3;

    /**
     * textGravity defaults to centred both ways and is applied only to the dialog's message text.
     */
    private int type, icon,textGravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    private String title, message;
    private boolean enableOK;
    private MyRunnable okAction;
    private String okBtnValue;
    private boolean enableCancle;
    private MyRunnable cancleAction;
    private String cancleBtnValue;
    /**
     * When true, MessageView swallows all touches on the container and ignores the back key
     * instead of closing.
     */
    private boolean lockScreen;
    /**
     * The delay handed to AppHelper.postDelayed for the automatic close. For dialog and progress
     * types, values below 100 disable it; single messages always schedule it.
     */
    private long limitTiem;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isEnableOK() {
        return enableOK;
    }

    public void setEnableOK(boolean enableOK) {
        this.enableOK = enableOK;
    }

    public MyRunnable getOkAction() {
        return okAction;
    }

    public void setOkAction(MyRunnable okAction) {
        this.okAction = okAction;
    }

    public String getOkBtnValue() {
        return okBtnValue;
    }

    public void setOkBtnValue(String okBtnValue) {
        this.okBtnValue = okBtnValue;
    }

    public boolean isEnableCancle() {
        return enableCancle;
    }

    public void setEnableCancle(boolean enableCancle) {
        this.enableCancle = enableCancle;
    }

    public MyRunnable getCancleAction() {
        return cancleAction;
    }

    public void setCancleAction(MyRunnable cancleAction) {
        this.cancleAction = cancleAction;
    }

    public String getCancleBtnValue() {
        return cancleBtnValue;
    }

    public void setCancleBtnValue(String cancleBtnValue) {
        this.cancleBtnValue = cancleBtnValue;
    }

    public boolean isLockScreen() {
        return lockScreen;
    }

    public void setLockScreen(boolean lockScreen) {
        this.lockScreen = lockScreen;
    }

    public long getLimitTiem() {
        return limitTiem;
    }

    public void setLimitTiem(long limitTiem) {
        this.limitTiem = limitTiem;
    }

    public int getTextGravity() {
        return textGravity;
    }

    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
    }

    public MessageParams() {
    }


}
