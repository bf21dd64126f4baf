/*
 * Turns a horizontal finger drag into an east-west shift of the map. On ACTION_DOWN the view
 * stores the finger's X. On each ACTION_MOVE it divides the X change by the map's width on screen
 * and subtracts that fraction from the ImageConfig's X screen offset, then wraps the offset and
 * asks DayNightImage for a newly drawn bitmap. setDayNightImage must be called first. Until then,
 * or while no drawable is set, touches get the default ImageView handling. mLastX carries the
 * finger position from one event to the next, so each move applies only the distance since the
 * previous event.
 */
package com.welbelia.daynight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The map view: a horizontal drag moves the map east or west by changing the X screen offset of
 * its ImageConfig and showing the map that DayNightImage draws with it.
 */
public class TouchImageView extends ImageView {

    private DayNightImage mDayNightImage;
    private ImageConfig mImageConfig;
    private float mLastX;
    /**
     * Reused buffer for the nine image matrix values, so move events do not allocate an array each
     * time.
     */
    private final float[] mMatrixValues = new float[9];

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setDayNightImage(DayNightImage dayNightImage, ImageConfig config) {
        mDayNightImage = dayNightImage;
        mImageConfig = config;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDayNightImage == null || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down event is what makes the view receive the move events
                // that follow.
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The drag as a fraction of the map's width on screen; dragging right moves the
                // map east, i.e. lowers the offset.
                getImageMatrix().getValues(mMatrixValues);
                // The drawable's own width times the matrix X scale is the map's width in screen
                // pixels, so a drag across the whole map changes the offset by exactly 1.
                float mapWidth = getDrawable().getIntrinsicWidth() * mMatrixValues[Matrix.MSCALE_X];
                float dx = event.getX() - mLastX;
                mLastX = event.getX();
                // A width of zero would divide by zero, and a move with no horizontal change would
                // only redraw the same bitmap.
                if (mapWidth > 0 && dx != 0) {
                    // For example, a map 1000 px wide dragged 100 px right gives dx / mapWidth =
                    // 0.1, so an offset of -0.45 becomes -0.55, which the next step wraps to 0.45.
                    float offset = mImageConfig.getXScreenOffsetPercent() - dx / mapWidth;
                    // kept within -0.5..0.5, like the offsets DataModel sets from a longitude
                    mImageConfig.setXScreenOffsetPercent(offset - (float) Math.floor(offset + 0.5f));
                    // The whole bitmap is recomputed for the date DayNightImage already holds, on
                    // every move that changes the offset.
                    setImageBitmap(mDayNightImage.calc(getContext(), mDayNightImage.getDate(), mImageConfig, true));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
