/*
 * Touch listener that turns gestures over a RecyclerView into item click and long-click callbacks.
 * Touch events pass through a GestureDetector: a completed single tap is reported from
 * onInterceptTouchEvent and a long press from the detector's callback. Each report carries the
 * child under the touch point and its adapter position. Events are never intercepted, so children
 * still receive them.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    private OnRecyclerItemClickListener listener;
    private GestureDetector mGestureDetector;

    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, OnRecyclerItemClickListener listener) {
        this.listener = listener;
        // onSingleTapUp returning true is what makes the detector report a tap's up event as
        // handled.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && RecyclerItemTouchListener.this.listener != null) {
                    RecyclerItemTouchListener.this.listener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // The detector sees only events that land on a child, because the check short-circuits, so
        // a gesture that starts between rows is never fed to it.
        if (childView != null && listener != null && mGestureDetector.onTouchEvent(motionEvent)) {
            // The position can be RecyclerView.NO_POSITION when the child's holder has no adapter
            // position, for example while it animates out.
            listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    }
}
