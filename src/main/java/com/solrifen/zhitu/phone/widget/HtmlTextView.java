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
	 * Image sources in the HTML are read as Base64-encoded image data, not as URLs. A source that
	 * is no such data, such as a URL, gets no drawable, and the platform's placeholder shows.
	 */
	public void setHtmlText(String text) {
		this.setText(Html.fromHtml(text, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				byte[] bitmapArray = null;
				try {
					bitmapArray = Base64.decode(source, Base64.DEFAULT);
				} catch (IllegalArgumentException e) {
					return null;
				}
				Bitmap bmp = BitmapFactory.decodeByteArray(bitmapArray, 0,
						bitmapArray.length);
				if (bmp == null) {
					return null;
				}
				BitmapDrawable bmpDrawable = new BitmapDrawable(
						context.getResources(), bmp);
				bmpDrawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());

				return bmpDrawable;
			}
		}, null));
	}
}
