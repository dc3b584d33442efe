/*
 * A TextView that draws its text in simulated bold, because both constructors turn on fake-bold on
 * its paint.
 */
package com.solrifen.zhitu.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldTextView extends TextView{

	public BoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.getPaint().setFakeBoldText(true);
	}

	public BoldTextView(Context context) {
		super(context);
		this.getPaint().setFakeBoldText(true);
	}

}
