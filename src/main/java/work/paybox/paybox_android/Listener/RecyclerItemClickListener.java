/*
 * Turns single taps on a RecyclerView into item clicks. Every intercepted touch event is fed to a
 * gesture detector. When the detector recognises a single tap, the child view under the touch
 * point and its adapter position are passed to the OnRecyclerClickListener given at construction.
 */
package work.paybox.paybox_android.Listener;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener extends RecyclerView.SimpleOnItemTouchListener {
    private OnRecyclerClickListener mCallback;
    private GestureDetectorCompat mGestureDetector;

    public interface OnRecyclerClickListener {
        public void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(OnRecyclerClickListener listener, Context context, final RecyclerView recyclerView) {
        mCallback = listener;
        mGestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) {
                // This is null when the tap lands between or outside items, and then no click is
                // reported.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && mCallback != null) {
                    mCallback.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                }

                // The tap is reported as handled whether or not a child was hit.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e){
        // The detector's result becomes the interception result, so an event the detector reports
        // as handled is claimed by this listener.
        if (mGestureDetector != null)
            return mGestureDetector.onTouchEvent(e);
        else
            return false;
    }
}
