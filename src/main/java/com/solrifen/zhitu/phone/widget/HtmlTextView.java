package com.solrifen.zhitu.phone.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.TextView;

public class HtmlTextView extends TextView {

	private Context context;

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public HtmlTextView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Image sources in the HTML are read as Base64-encoded image data, not as URLs. A malformed
	 * source makes Base64.decode throw IllegalArgumentException.
	 */
	public void setHtmlText(String text) {
		this.setText(Html.fromHtml(text, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				byte[] bitmapArray = null;
				bitmapArray = Base64.decode(source, Base64.DEFAULT);
				Bitmap bmp = BitmapFactory.decodeByteArray(bitmapArray, 0,
						bitmapArray.length);
				BitmapDrawable bmpDrawable = new BitmapDrawable(
						context.getResources(), bmp);
				bmpDrawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());

				return bmpDrawable;
			}
		}, null));
	}
}
