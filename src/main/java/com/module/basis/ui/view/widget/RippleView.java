/*
 * A TextView whose taps can be forwarded to a listener that takes no arguments.
 */
package com.module.basis.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text button that reports taps to its CallOnClickListener.
 */
public class RippleView extends TextView {

    public interface CallOnClickListener {
        void onClick();
    }

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallOnClickListener(final CallOnClickListener listener) {
        // Wraps the listener in an ordinary click listener. Passing null removes any click
        // listener, including one set directly.
        setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }
}
