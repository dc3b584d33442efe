/*
 * Draws a circular progress ring sized from the view's width: a background ring, an optional
 * centred percentage, and an arc or filled sector showing progress out of max. Attributes are read
 * once in the constructor. setProgress is synchronized and redraws through postInvalidate, so it
 * can be called from a worker thread; the colour and size setters take effect on the next draw.
 */
package com.solrifen.zhitu.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import unnamed.AttrIds;

public class RoundProgressBar extends View {
	private Paint paint = new Paint();
	private int circleColor; // 圆环的颜色
	private int circleProgressColor; // 圆环进度的颜色
	private int textColor; // 中间进度百分比的字符串的颜色
	private float textSize; // 中间进度百分比的字符串的字体
	private float roundWidth; // 圆环的宽度
	private int max; // 最大进度
	private int progress; // 当前进度
	private boolean textIsDisplayable; // 是否显示中间的进度
	private int style; // 进度的风格，实心或者空心

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Values are read by index into the styleable array, each with a fallback when the
		// attribute is absent. For example, max defaults to 100, and style 0 is the ring while 1
		// is the filled sector.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				AttrIds.StyleableIds.RoundProgressBar);

		// 获取自定义属性和默认值
		circleColor = mTypedArray.getColor(0, Color.RED);
		circleProgressColor = mTypedArray.getColor(1, Color.GREEN);
		textColor = mTypedArray.getColor(3, Color.GREEN);
		textSize = mTypedArray.getDimension(4, 15);
		roundWidth = mTypedArray.getDimension(2, 5);
		max = mTypedArray.getInteger(5, 100);
		textIsDisplayable = mTypedArray.getBoolean(6, true);
		style = mTypedArray.getInt(7, 0);
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/**
		 * 画最外层的大圆环
		 */
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// The ring's centre line sits half a stroke inside the edge so the stroke is not clipped.
		// For example, width 200 and roundWidth 10 give centre 100 and radius 95, with the stroke
		// spanning 90 to 100. Height plays no part, so the view needs to be at least as tall as it
		// is wide.
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径
		paint.setColor(circleColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
		Log.e("log", centre + "");
		/**
		 * 画进度百分比
		 */
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		// For example, progress 37 of max 200 gives 18.5, truncated to 18.
		int percent = (int) (((float) progress / (float) max) * 100); // 中间的进度百分比，先转换成float在进行除法运算，不然都为0
		float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		// No text is drawn at 0% or in the sector style.
		if (textIsDisplayable && percent != 0 && style == 0) {
			// Adding half the text size to the centre roughly centres the baseline vertically.
			canvas.drawText(percent + "%", centre - textWidth / 2, centre
					+ textSize / 2, paint); // 画出进度百分比
		}

		/**
		 * 画圆弧 ，画圆环的进度
		 */

		// 设置进度是实心还是空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(circleProgressColor); // 设置进度的颜色

		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

		switch (style) {
		case 0:
			paint.setStyle(Paint.Style.STROKE);
			// The arc starts at 270°, the top, and sweeps clockwise. Integer math truncates, so 37
			// of 200 gives 66°; a max of 0 draws no arc.
			canvas.drawArc(oval, 270, max == 0 ? 0 : 360 * progress / max, false, paint); // 根据进度画圆弧
			break;
		case 1:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// The sector starts at 0 degrees, the 3 o'clock position, and useCenter closes it to
			// the centre; the ring style instead draws an open arc from the top.
			if (progress != 0 && max != 0)
				canvas.drawArc(oval, 0, 360 * progress / max, true, paint); // 根据进度画圆弧
			break;
		}

	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 */
	public synchronized void setProgress(int progress) {
		// Values above max are clamped rather than rejected; for example, with max 100, a value of
		// 150 stores 100.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

	public int getCricleColor() {
		return circleColor;
	}

	public void setCricleColor(int cricleColor) {
		this.circleColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return circleProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.circleProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
