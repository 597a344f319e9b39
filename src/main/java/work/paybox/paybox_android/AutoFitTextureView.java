/*
 * Sizes a TextureView so its measured box keeps a chosen width-to-height ratio while fitting
 * inside the space the parent offers. setAspectRatio stores the ratio and asks for a new layout,
 * and onMeasure then shrinks one side to match. A ratio with a zero side leaves the parent's size
 * unchanged.
 */
package work.paybox.paybox_android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link TextureView} that can be fit for a given aspect ratio.
 */
public class AutoFitTextureView  extends TextureView {
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the proportion matters, so 4,3 and 1440,1080 give the same result. Zero for either side
     * turns the fitting off.
     */
    public void setAspectRatio(int width,int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth  = width ;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width,height);
        }else {
            // Example: a 1080x1920 space with ratio 3:4 gives 1920*3/4 = 1440. 1080 is less, so
            // the height becomes 1080*4/3 = 1440 and the view measures 1080x1440. Integer division
            // rounds down.
            if (width < height*mRatioWidth/mRatioHeight) {
                setMeasuredDimension(width, width*mRatioHeight/mRatioWidth);
            }else {
                setMeasuredDimension(height*mRatioWidth/mRatioHeight, height);
            }
        }
    }

}
