// Stand-in for io.apptik.widget.MultiSlider, which no registry serves: a two-thumb range slider
// with the members the app calls, written from its callers.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two thumbs on a track from min to max (0 to 100 at first; thumb 0 starts at min, thumb 1 at
 * max). A thumb's value stays within min and max: setValue, setMin and setMax move it there. A
 * touch takes the nearest thumb and drags it between min, max and the other thumb. Each change
 * of a thumb's value is told to the OnThumbValueChangeListener; the start and end of a touch to
 * the OnTrackingChangeListener.
 */
public class MultiSlider extends View {

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public interface OnTrackingChangeListener {
        void onStartTrackingTouch(MultiSlider multiSlider, Thumb thumb, int value);

        void onStopTrackingTouch(MultiSlider multiSlider, Thumb thumb, int value);
    }

    /** One thumb of the slider. */
    public class Thumb {
        private int value;

        Thumb(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Moves the thumb to value, kept within min and max. */
        public void setValue(int value) {
            move(this, Math.max(min, Math.min(max, value)));
        }
    }

    private int min = 0;
    private int max = 100;
    private final Thumb[] thumbs = {new Thumb(0), new Thumb(100)};
    private OnThumbValueChangeListener valueListener;
    private OnTrackingChangeListener trackingListener;
    private Thumb dragged;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        valueListener = listener;
    }

    public void setOnTrackingChangeListener(OnTrackingChangeListener listener) {
        trackingListener = listener;
    }

    public Thumb getThumb(int index) {
        return thumbs[index];
    }

    /** Sets the least value; a thumb below it moves up to it. */
    public void setMin(int min) {
        this.min = min;
        for (Thumb thumb : thumbs) {
            if (thumb.value < min) move(thumb, min);
        }
    }

    /** Sets the greatest value; a thumb above it moves down to it. */
    public void setMax(int max) {
        this.max = max;
        for (Thumb thumb : thumbs) {
            if (thumb.value > max) move(thumb, max);
        }
    }

    private void move(Thumb thumb, int value) {
        if (thumb.value == value) return;
        thumb.value = value;
        invalidate();
        if (valueListener != null) {
            valueListener.onValueChanged(this, thumb, indexOf(thumb), value);
        }
    }

    private int indexOf(Thumb thumb) {
        return thumb == thumbs[0] ? 0 : 1;
    }

    /** The track runs between the thumbs' radius from each side. */
    private float radius() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    private float pixelOf(int value) {
        float left = radius();
        float right = getWidth() - radius();
        return max == min ? left : left + (value - min) * (right - left) / (max - min);
    }

    private int valueAt(float x) {
        float left = radius();
        float right = getWidth() - radius();
        if (right <= left) return min;
        return min + Math.round((x - left) / (right - left) * (max - min));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                dragged = Math.abs(x - pixelOf(thumbs[0].value)) <= Math.abs(x - pixelOf(thumbs[1].value))
                        ? thumbs[0] : thumbs[1];
                // Equal thumbs: a touch right of them takes thumb 1, so it can be dragged apart.
                if (thumbs[0].value == thumbs[1].value && x > pixelOf(thumbs[1].value)) dragged = thumbs[1];
                if (trackingListener != null) {
                    trackingListener.onStartTrackingTouch(this, dragged, dragged.value);
                }
                drag(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) drag(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    drag(event.getX());
                    Thumb thumb = dragged;
                    dragged = null;
                    if (trackingListener != null) {
                        trackingListener.onStopTrackingTouch(this, thumb, thumb.value);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the dragged thumb to x, between min, max and the other thumb. */
    private void drag(float x) {
        int value = Math.max(min, Math.min(max, valueAt(x)));
        if (dragged == thumbs[0]) value = Math.min(value, thumbs[1].value);
        else value = Math.max(value, thumbs[0].value);
        move(dragged, value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (3 * radius());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float start = pixelOf(thumbs[0].value);
        float end = pixelOf(thumbs[1].value);
        paint.setStrokeWidth(radius() / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius(), y, getWidth() - radius(), y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(start, y, end, y, paint);
        canvas.drawCircle(start, y, radius(), paint);
        canvas.drawCircle(end, y, radius(), paint);
    }
}
