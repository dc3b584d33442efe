/*
 * Replaces the CheckBox look with a bitmap toggle: a bottom strip slides behind a mask and frame
 * while a thumb moves between thumbMinX and thumbMaxX. Its own checked field, not the CheckBox
 * state, holds the value. A quick tap posts ClickRunnable, which calls performClick. A drag moves
 * the thumb directly, and on release startAnimation runs AnimationRunnable, which steps the thumb
 * each frame until it reaches an end, then calls setCheckedDelayed to commit the value and notify
 * both listeners.
 */
package com.solrifen.zhitu.phone.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import com.solrifen.mooc.jsfgxy.R;

import unnamed.AnimationHelper;

/**
 * 控件
 */
public class SwitchButton extends CheckBox {
    private final int maxAlpha = 255;

    private Paint mPaint;

    private boolean animating;

    /**
     * These x values are the thumb centre in bitmap pixels; thumbDrawX is the matching left edge
     * used for drawing.
     */
    private float thumbX, animPosition, downX, downY, dragStartX, thumbMinX, thumbMaxX;
    private float thumbWidth, thumbDrawX;
    private Bitmap unpressedThumb, pressedThumb;
    private Bitmap currentThumb;
    private float bitmapHeight, bitmapWidth;
    private Bitmap frameBitmap, bottomBitmap, maskBitmap;
    private float animSpeed, animVelocity, frameOffsetY;

    private PorterDuffXfermode srcInXfermode;

    private int alpha = maxAlpha;

    private boolean checked = false, mBroadcasting, draggedToChecked;

    /**
     * Sizes in dp, converted to pixels in init: the animation speed per second and the vertical
     * margin above and below the drawing.
     */
    private final float baseWidthDp = 350f, baseOffsetDp = 15f;

    private int mTouchSlop, tapTimeout;

    private ViewParent parentView;

    private RectF layerRect;

    private OnCheckedChangeListener checkedChangeListener, widgetCheckedChangeListener;

    private ClickRunnable clickRunnable;

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);

        Resources res = context.getResources();

        // A touch counts as a tap only if it is shorter than this time and stays within mTouchSlop
        // on both axes.
        tapTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        //初始化图片
        bottomBitmap = BitmapFactory.decodeResource(res, R.drawable.bottom);
        pressedThumb = BitmapFactory.decodeResource(res, R.drawable.btn_pressed);
        unpressedThumb = BitmapFactory.decodeResource(res, R.drawable.btn_unpressed);
        frameBitmap = BitmapFactory.decodeResource(res, R.drawable.frame);
        maskBitmap = BitmapFactory.decodeResource(res, R.drawable.mask);

        currentThumb = unpressedThumb;

        thumbWidth = pressedThumb.getWidth();
        bitmapWidth = maskBitmap.getWidth();
        bitmapHeight = maskBitmap.getHeight();

        // The thumb centre travels from half its width to the mask width minus half its width; for
        // example, a 100 px mask and a 40 px thumb give 20 to 80.
        thumbMinX = thumbWidth / 2;
        thumbMaxX = bitmapWidth - thumbWidth / 2;
        thumbX = checked ? thumbMaxX : thumbMinX;
        thumbDrawX = toDrawX(thumbX);

        float density = getResources().getDisplayMetrics().density;
        // Rounded to whole pixels; for example, density 2 gives animSpeed 700 px per second and
        // frameOffsetY 30.
        animSpeed = (int) (baseWidthDp * density + 0.5f);
        frameOffsetY = (int) (baseOffsetDp * density + 0.5f);

        // The drawing layer covers only the mask area, shifted down by frameOffsetY.
        layerRect = new RectF(0, frameOffsetY, maskBitmap.getWidth(), maskBitmap.getHeight() + frameOffsetY);

        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling halves the layer alpha, from 255 to 127, so the whole switch is drawn faded.
        alpha = enabled ? maxAlpha : maxAlpha / 2;
        super.setEnabled(enabled);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Commits the end value 10 ms after the animation reaches it, from the message queue rather
     * than inside the animation step.
     */
    private void setCheckedDelayed(final boolean isChecked) {
        postDelayed(new Runnable() {
            public void run() {
                setChecked(isChecked);
            }
        }, 10);
    }

    @Override
    public void setChecked(boolean isChecked) {
        // Setting the current value again does nothing, so listeners hear only real changes.
        if (checked == isChecked) return;
        checked = isChecked;
        thumbX = (checked ? thumbMaxX : thumbMinX);
        thumbDrawX = toDrawX(thumbX);

        invalidate();

        // If a listener calls setChecked again, the nested call updates the value and redraws but
        // does not notify, which stops listener recursion.
        if (mBroadcasting) {
            return;
        }
        mBroadcasting = true;
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checked);
        }
        if (widgetCheckedChangeListener != null) {
            widgetCheckedChangeListener.onCheckedChanged(this, checked);
        }
        mBroadcasting = false;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        widgetCheckedChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float eventX = event.getX();
        float eventY = event.getY();
        float offsetX = Math.abs(eventX - downX);
        float offsetY = Math.abs(eventY - downY);

        switch (action) {
            case MotionEvent.ACTION_UP: {
                /** up */
                currentThumb = unpressedThumb;
                float eventOffsetTime = event.getEventTime() - event.getDownTime();

                // Small, quick touches are taps. Anything else is a drag, which animates toward
                // whichever side of the midpoint the thumb was left on.
                if (offsetY < mTouchSlop && offsetX < mTouchSlop
                        && eventOffsetTime < tapTimeout) {
                    if (clickRunnable == null) {
                        clickRunnable = new ClickRunnable();
                    }

                    // post returns false when the runnable cannot be queued, so the click runs at
                    // once instead.
                    if (!post(clickRunnable)) /** not in queue */ {
                        performClick();
                    }
                } else {
                    startAnimation(draggedToChecked);
                }

                break;
            }

            case MotionEvent.ACTION_DOWN: {
                /** down */
                requestParentNoIntercept();
                downX = eventX;
                downY = eventY;
                currentThumb = pressedThumb;
                // A drag starts from the committed side, not from wherever an animation may have
                // left the thumb.
                dragStartX = checked ? thumbMaxX : thumbMinX;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                /** move */
                float eventOffsetTime = event.getEventTime() - event.getDownTime();
                thumbX = dragStartX + event.getX() - downX;
                if (thumbX <= thumbMinX) {
                    thumbX = thumbMinX;
                }
                if (thumbX >= thumbMaxX) {
                    thumbX = thumbMaxX;
                }
                // This expression is the midpoint of the travel. With 20 and 80 it is 50, so a
                // thumb released at 51 ends checked and one at 50 ends unchecked.
                draggedToChecked = thumbX > (thumbMinX - thumbMaxX) / 2 + thumbMaxX;
                thumbDrawX = toDrawX(thumbX);
                break;
            }
        }

        invalidate();
        // A disabled switch returns false, so it does not claim the gesture.
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        // Animates toward the opposite value; the value itself changes only when the animation
        // ends.
        startAnimation(!checked);
        return true;
    }

    private void requestParentNoIntercept() {
        parentView = getParent();

        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(true);
        }
    }

    private float toDrawX(float x) {
        return x - thumbWidth / 2;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        //先绘制出蒙板的形状
        canvas.saveLayerAlpha(layerRect, alpha, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // The mask is drawn first into the separate layer. With SRC_IN set next, the bottom strip
        // shows only where the mask is opaque, which cuts the strip to the track shape.
        canvas.drawBitmap(maskBitmap, 0, frameOffsetY, mPaint);
        mPaint.setXfermode(srcInXfermode);

        //绘制滑块
        canvas.drawBitmap(bottomBitmap, thumbDrawX, frameOffsetY, mPaint);
        // Cleared so the frame and thumb draw normally over the cut strip; restore then merges the
        // layer at the chosen alpha.
        mPaint.setXfermode(null);
        canvas.drawBitmap(frameBitmap, 0, frameOffsetY, mPaint);
        canvas.drawBitmap(currentThumb, thumbDrawX, frameOffsetY, mPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed by the bitmaps and ignores the parent's specs; for example, a 50 px
        // mask with a 30 px offset gives a height of 110.
        setMeasuredDimension((int) bitmapWidth, (int) (bitmapHeight + frameOffsetY * 2));
    }


    private void startAnimation(boolean isChecking) {
        animating = true;
        // The velocity's sign picks the direction. Starting from the thumb's current position lets
        // a released drag continue from where it was let go.
        animVelocity = isChecking ? animSpeed : -animSpeed;

        animPosition = thumbX;

        // The first step runs at once on the caller's thread; later steps are scheduled through
        // AnimationHelper while animating stays true.
        new AnimationRunnable().run();
    }

    private void stopAnimation() {
        animating = false;
    }

    private void animationStep() {
        // Each step assumes a 16 ms frame; at 700 px per second, that is 11.2 px per step.
        animPosition += (animVelocity * 16f / 1000f);

        // Reaching or passing either end clamps the thumb, stops the loop and commits that side.
        if (animPosition >= thumbMaxX) {
            stopAnimation();
            animPosition = thumbMaxX;
            setCheckedDelayed(true);
        } else if (animPosition <= thumbMinX) {
            stopAnimation();
            animPosition = thumbMinX;
            setCheckedDelayed(false);
        }

        setThumbPosition(animPosition);
    }

    private void setThumbPosition(float position) {
        thumbX = position;
        thumbDrawX = toDrawX(thumbX);
        invalidate();
    }

    final class AnimationRunnable implements Runnable {
        public void run() {
            if (animating) {
                animationStep();
                AnimationHelper.requestAnimationFrame(this);
            }
        }
    }

    final class ClickRunnable implements Runnable {
        public void run() {
            performClick();
        }
    }
}
