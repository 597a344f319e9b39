/*
 * Adapts the chart library's gesture listener so that only long presses reach the app. The owner
 * passes an OnChartGestureCallback to the constructor, and onChartLongPressed forwards the
 * MotionEvent to it. Every other gesture method has an empty body, so those events are dropped.
 */
package work.paybox.paybox_android.Listener;

import android.view.MotionEvent;

import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

public class ChartGestureListener implements OnChartGestureListener {

    public interface OnChartGestureCallback {
        void onLongPressed(MotionEvent me);
    }

    private OnChartGestureCallback mCallback;
    public ChartGestureListener(OnChartGestureCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        // A null callback is allowed; long presses are then ignored instead of throwing.
        if (mCallback != null) {
            mCallback.onLongPressed(me);
        }
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
    }
}
