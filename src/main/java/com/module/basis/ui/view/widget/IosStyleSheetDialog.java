/*
 * Builds a sheet of text rows anchored to the bottom of whichever activity BaseActivity reports as
 * current. Tapping an item dismisses the sheet and passes the item's position. The cancel row,
 * like any other cancel of the dialog, goes through the dialog's cancel listener to
 * OnDialogCancelListener. Each show builds a new Dialog from the item list as it is at that
 * moment, so resetMenu and the setters affect the next show only.
 */
package com.module.basis.ui.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.module.basis.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An iOS-style action sheet at the bottom of the current activity: one row per menu item, then
 * "取消". Items are reported 1-based to the listener.
 */
public class IosStyleSheetDialog {
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public interface OnDialogCancelListener {
        void onCancelClick();
    }

    private final List<String> items = new ArrayList<String>();
    private final String title;
    private final OnSheetItemClickListener listener;
    private OnDialogCancelListener cancelListener;
    private Dialog dialog;

    public IosStyleSheetDialog(List<String> items, String title, OnSheetItemClickListener listener) {
        // The items are copied, so later changes to the caller's list do not reach the menu; a
        // null list gives an empty menu.
        if (items != null) {
            this.items.addAll(items);
        }
        this.title = title;
        this.listener = listener;
    }

    public void setOnDialogCancelListener(OnDialogCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void resetMenu(List<String> items) {
        List<String> copy = new ArrayList<String>(items);
        this.items.clear();
        this.items.addAll(copy);
    }

    public boolean isShowing() {
        // Reflects only the dialog from the latest show that found an activity.
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        Activity activity = BaseActivity.getCurrentActivity();
        // With no current activity nothing is shown, and dialog keeps its previous value.
        if (activity == null) {
            return;
        }
        final Dialog sheet = new Dialog(activity);
        sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#EFEFF4"));
        if (title != null) {
            // The title row has no click listener, so tapping it does nothing.
            root.addView(row(activity, title, Color.GRAY, null));
        }
        for (int i = 0; i < items.size(); i++) {
            // Captured per row so each listener reports its own position: the first item reports
            // 1.
            final int which = i + 1;
            root.addView(row(activity, items.get(i), Color.parseColor("#037BFF"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss, unlike cancel, does not fire the cancel listener, so picking an
                    // item never reaches cancelListener.
                    sheet.dismiss();
                    if (listener != null) {
                        listener.onClick(which);
                    }
                }
            }));
        }
        TextView cancel = row(activity, "取消", Color.parseColor("#037BFF"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using cancel makes this row report the same way as the back key does.
                sheet.cancel();
            }
        });
        ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = dp(activity, 8);
        root.addView(cancel);
        sheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (cancelListener != null) {
                    cancelListener.onCancelClick();
                }
            }
        });
        sheet.setContentView(root);
        Window window = sheet.getWindow();
        if (window != null) {
            // A transparent window background, bottom gravity and full width make the sheet span
            // the bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Stored before showing, so isShowing follows the newest sheet.
        dialog = sheet;
        sheet.show();
    }

    private static TextView row(Activity activity, String text, int color, View.OnClickListener click) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 50));
        // The 1 px bottom margin lets the root's background show as a divider under each row.
        lp.bottomMargin = 1;
        row.setLayoutParams(lp);
        if (click != null) {
            row.setOnClickListener(click);
        }
        return row;
    }

    private static int dp(Activity activity, int dp) {
        // Rounds to the nearest pixel: 50 dp at density 1.75 is 87.5, plus 0.5 truncates to 88.
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
