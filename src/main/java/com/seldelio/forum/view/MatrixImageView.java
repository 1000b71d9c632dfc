/*
 * Keeps all image placement in one Matrix, mMatrix. fitImage resets it to a centred fit whenever
 * the drawable or the view size changes. Pinch, double tap and drag then scale or translate it
 * from there. zoomBy keeps every zoom between the fit scale mBaseScale and four times it, and
 * applyMatrix re-centres the image or pins its edges before each change is shown. getScale reads
 * the scale back from the matrix rather than tracking it separately, so the matrix is the only
 * placement state.
 */
package com.seldelio.forum.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that fits the view, zooms with a pinch or a double tap (up to 4x) and pans while
 * zoomed. A ViewPager around it pages only when the image is not zoomed or shows its edge in the
 * swipe direction (canScrollHorizontally).
 */
public class MatrixImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /**
     * The one transform applied to the drawable. fitImage resets it, and zoomBy and scrolling
     * append to it.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, reused so that getScale allocates nothing per touch
     * event.
     */
    private final float[] mValues = new float[9];
    /**
     * Scale at which the whole image fits the view. Both zoom limits and the "zoomed" tests are
     * relative to it.
     */
    private float mBaseScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public MatrixImageView(Context context) {
        super(context);
        init(context);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Once a pinch starts, the parent (for example a ViewPager) may no longer
                // intercept the rest of the gesture.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Pans only while zoomed in; at the fit scale a drag leaves the image where it is.
                if (getScale() > mBaseScale) {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 margin makes scales at or just above the fit count as unzoomed. With
                // base 0.5 and current 0.5 the target is 1.0, giving factor 2; from any larger
                // zoom the image returns to the fit.
                float target = getScale() > mBaseScale * 1.01f ? mBaseScale : mBaseScale * DOUBLE_TAP_ZOOM;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Scroll and double-tap detection get no events during a pinch, so moving two fingers does
        // not also pan.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consumes the event, so this view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getImageRect();
        if (rect == null || getScale() <= mBaseScale) {
            return false;
        }
        if (direction > 0) {
            // The half-pixel tolerance absorbs float rounding. The result is true while part of
            // the image is still beyond the right edge.
            return rect.right > getWidth() + 0.5f;
        }
        return rect.left < -0.5f;
    }

    /**
     * Scales the image to fit the view and centres it.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // Waits until both the view and the drawable have real sizes. onSizeChanged calls it again
        // once layout gives the view a size.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Example: a 1000x500 image in a 500x800 view gives min(0.5, 1.6) = 0.5. The image is
        // drawn 500x250, and the translate below moves it by (0, 275).
        mBaseScale = Math.min(getWidth() / dw, getHeight() / dh);
        mMatrix.reset();
        mMatrix.postScale(mBaseScale, mBaseScale);
        mMatrix.postTranslate((getWidth() - dw * mBaseScale) / 2f, (getHeight() - dh * mBaseScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Example: base 0.5, current 1.8 and factor 1.5 give 2.7, which is clamped to 2.0, so f =
        // 2.0 / 1.8 ≈ 1.11.
        float target = Math.max(mBaseScale, Math.min(scale * factor, mBaseScale * MAX_ZOOM));
        float f = target / scale;
        mMatrix.postScale(f, f, focusX, focusY);
        applyMatrix();
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // MSCALE_X equals the zoom because only uniform scales and translations are ever applied.
        return mValues[Matrix.MSCALE_X];
    }

    private RectF getImageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the image centred along an axis where it is smaller than the view, and its edges on
     * or beyond the view's edges where it is larger; then shows it.
     */
    private void applyMatrix() {
        RectF rect = getImageRect();
        if (rect != null) {
            float dx = 0, dy = 0;
            // When the image is narrower than the view, dx moves its centre to the view's centre.
            // Example: width 300 in 500 with left 40 gives dx = 100 - 40 = 60.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
    }
}
