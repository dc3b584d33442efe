package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * A factory utility for creating touch event classes that will handle completeing dragging. If this
 * class is run on an api level < 5, only a single finger dragging will be supported.
 */
public abstract class TouchGestureFactory {
  /**
   * Picks the handler by SDK level: below 5 only single-pointer dragging, 5 to 7 adds
   * active-pointer tracking, and 8 and above also feeds a ScaleGestureDetector. Each level extends
   * the one before it.
   */
  public static TouchGestureFactory create(Context context, GestureListener listener) {
    TouchGestureFactory helper;
    int sdk = Build.VERSION.SDK_INT;
    if (sdk < 5) {
      helper = new BaseTouchHandler(context);
    } else if (sdk < 8) {
      helper = new MultiPointerHandler(context);
    } else {
      helper = new ScaleGestureHandler(context);
    }
    // Set after construction, and no constructor reads it. It must be non-null before the first
    // touch event, since the handlers call it without a null check.
    helper.listener = listener;
    return helper;
  }
  GestureListener listener;
  public abstract boolean isScaleInProgress();
  public abstract boolean onTouchEvent(MotionEvent ev);

  public static interface GestureListener {
    /**
     * Called when dragging has flung.
     * 
     * @param startX the startx position that the fling started
     * @param startY the startY position that the fling started
     * @param velocityX the amount of velocity in the v direction of this fling
     * @param velocityY the amount of velocity in the y direction of this lfing
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);
    /**
     * Called when dragging.
     * 
     * @param dx the distance moved along x since the last drag event
     * @param dy the distance moved along y since the last drag event
     */
    void onDrag(float dx, float dy);

    /**
     * Called when the view is being scaled/pinched (api level 8 and above).
     * 
     * @param scale the scale factor that the view was scaled at.
     * @param focusX the x focus point of the scale gesture
     * @param focusY the y focus point of the scale gesture
     */
    void onScale(float scale, float focusX, float focusY);
  }
  /**
   * The base touch handler for api level < 5
   */
  static class BaseTouchHandler extends TouchGestureFactory {
    private VelocityTracker mVelocityTracker;
    private boolean isDragging;
    final float minFlingVelocity;
    final float touchSlop;
    public BaseTouchHandler(Context context) {
      ViewConfiguration config = ViewConfiguration.get(context);
      minFlingVelocity = config.getScaledMinimumFlingVelocity();
      touchSlop = config.getScaledTouchSlop();
    }
    float lastX;
    float lastY;
    
    
    float getPointerX(MotionEvent ev) {
      return ev.getX();
    }
    float getPointerY(MotionEvent ev) {
      return ev.getY();
    }
    @Override
    public boolean isScaleInProgress() {
      return false;
    }
    /**
     * Always returns true, so every event is consumed. Actions are compared unmasked, so down and
     * up events of extra fingers match no case here.
     */
    public boolean onTouchEvent(MotionEvent ev) {
      switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          mVelocityTracker = VelocityTracker.obtain();
          mVelocityTracker.addMovement(ev);
          lastX = getPointerX(ev);
          lastY = getPointerY(ev);
          isDragging = false;
          break;
        }
        case MotionEvent.ACTION_MOVE: {
          float currX = getPointerX(ev);
          float currY = getPointerY(ev);
          float dx = currX - lastX;
          float dy = currY - lastY;
          // lastX/lastY stay at the down position until dragging starts, so the slop test measures
          // total distance from the down point. E.g. with slop 8, a move of (3, 4) gives 5 and no
          // drag; a later move to (6, 8) gives 10, dragging starts and onDrag(6, 8) delivers the
          // whole distance.
          if (!isDragging) {
            isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
          }
          if (isDragging) {
            listener.onDrag(dx, dy);
            lastX = currX;
            lastY = currY;
            // Only the down event and dragging moves reach the tracker, so movement inside the
            // slop adds nothing to fling velocity.
            if (mVelocityTracker != null) {
              mVelocityTracker.addMovement(ev);
            }
          }
          break;
        }
        case MotionEvent.ACTION_CANCEL: {
          if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
          }
          break;
        }
        case MotionEvent.ACTION_UP: {
          // A tap that never passed the slop ends without a fling.
          if (isDragging && mVelocityTracker != null) {
            lastX = getPointerX(ev);
            lastY = getPointerY(ev);

            // Velocity is in pixels per second.
            mVelocityTracker.addMovement(ev);
            mVelocityTracker.computeCurrentVelocity(1000);
            final float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker.getYVelocity();
            // Only the faster axis has to reach the minimum. The listener gets the up position and
            // negated velocities, e.g. a finger moving right at 1200 px/s gives velocityX -1200.
            if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
              listener.onFling(lastX, lastY, -vX, -vY);
            }
          }
          // Recycled on every up, so the next down has to obtain a fresh tracker.
          if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
          }
          break;
        }
      }
      return true;
    }
  }
  @TargetApi(5)
  static class MultiPointerHandler extends BaseTouchHandler {
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private int activePointerIndex = 0;
    public MultiPointerHandler(Context context) {
      super(context);
    }
    /**
     * Falls back to the first pointer when the active index can't be read, e.g. when
     * findPointerIndex returned -1.
     */
    float getPointerX(MotionEvent ev) {
      float x;
      try {
        x = ev.getX(activePointerIndex);
      } catch (Exception e) {
        x = ev.getX();
      }
      return x;
    }
    float getPointerY(MotionEvent ev) {
      float y;
      try {
        y = ev.getY(activePointerIndex);
      } catch (Exception e) {
        y = ev.getY();
      }
      return y;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
      final int action = ev.getAction();
      switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
          // Remember where we started (for dragging)
          mActivePointerId = ev.getPointerId(0);
          break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
          mActivePointerId = MotionEvent.INVALID_POINTER_ID;
          break;
        }
        case MotionEvent.ACTION_POINTER_UP: {
          // E.g. action 0x0106: masked action 6 is ACTION_POINTER_UP, and the index is (0x0106 &
          // 0xff00) >> 8 = 1.
          final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
              >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
          final int pointerId = ev.getPointerId(pointerIndex);
          if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = ev.getPointerId(newPointerIndex);
            lastX = ev.getX(newPointerIndex);
            lastY = ev.getY(newPointerIndex);
          }
          break;
        }
      }
      // Recomputed for every event because indexes shift as pointers go down and up. With no
      // active pointer, pointer id 0 is looked up.
      activePointerIndex = ev.findPointerIndex(mActivePointerId == MotionEvent.INVALID_POINTER_ID ? 
          0 : mActivePointerId);
      return super.onTouchEvent(ev);
    }
  }
 

/**
 * The touch handler for api level 8 and above using getScaleFactor(),getFocusX(),getFocusY()
 * events.
 */
  @TargetApi(8)
  static class ScaleGestureHandler extends MultiPointerHandler {
    private final ScaleGestureDetector scaleDetector;
    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
      @Override public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
      }

      @Override public void onScaleEnd(ScaleGestureDetector detector) {}

      // Returning true marks each step as handled, so onScale gets the factor since the previous
      // scale event, not since the gesture began.
      @Override public boolean onScale(ScaleGestureDetector detector) {
        listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY()); 
        return true;
      }
    };
    public ScaleGestureHandler(Context context) {
      super(context);
      scaleDetector = new ScaleGestureDetector(context, scaleListener);

    }
    @Override
    public boolean isScaleInProgress() {
      return scaleDetector.isInProgress();
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
      // The detector sees every event before the drag logic, so one event can produce both
      // onScale and onDrag. Callers can check isScaleInProgress to tell them apart.
      scaleDetector.onTouchEvent(ev);
      return super.onTouchEvent(ev);
    }
  }
}
