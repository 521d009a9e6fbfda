/*
 * An ImageView that draws through its own Matrix to support pinch zoom, double-tap zoom and drag
 * panning. Each new drawable or size change calls fitImage, which resets the matrix so the whole
 * image fits centered and records that scale as the minimum zoom. Pinches and double taps go
 * through zoom, which clamps the total scale between the minimum and four times it; drags
 * translate the matrix directly. Both paths end in applyMatrix, which re-centers the image or
 * pulls it back so no gap shows along an edge it overflows.
 */
package com.almevel.android.hscomm3.thirdparty.gestureimage;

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
 * 可双指缩放、双击缩放和拖动的ImageView
 */
public class GestureImageView extends ImageView {

    /**
     * Upper bound on zoom relative to the fitted scale, not an absolute scale.
     */
    private static final float MAX_ZOOM = 4f;

    private Matrix mMatrix;
    private float mMinScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        // MATRIX scale type makes the view draw with the matrix passed to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the last position minus the current one, so they are
                // negated to move the image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // More than 1% above the fitted scale resets to the fitted scale; otherwise the
                // scale doubles, which zoom then clamps to the maximum. Example: fitted 0.5 and
                // current 1.2 give a factor of 0.5/1.2 ≈ 0.417.
                zoom(scale > mMinScale * 1.01f ? mMinScale / scale : 2f, e.getX(), e.getY());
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
    public void setImageResource(int resId) {
        super.setImageResource(resId);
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
        // The gesture detector only sees events while no pinch is in progress, so a two-finger
        // scale does not also pan.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always true so the view keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * 整张图片居中显示在视图内
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // ImageView's constructor can call setImageDrawable before mMatrix is assigned, and before
        // layout the width is 0. onSizeChanged runs fitImage again once a size exists.
        if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 1080x1920 view and a 2160x1080 image give min(0.5, 1.78) = 0.5, so the image
        // is drawn at 1080x540 and shifted down by 690.
        mMinScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        mMatrix.setScale(mMinScale, mMinScale);
        mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * mMinScale) / 2,
                (getHeight() - d.getIntrinsicHeight() * mMinScale) / 2);
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Scaling is always uniform here, so the X scale stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Converts the requested step into one that lands the total scale inside [mMinScale,
        // mMinScale*4]. Example: min 0.5, scale 1.8 and step 1.5 ask for 2.7, which is clamped to
        // 2.0, so the applied step is 2.0/1.8 ≈ 1.11.
        factor = Math.max(mMinScale, Math.min(mMinScale * MAX_ZOOM, scale * factor)) / scale;
        mMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * 图片小于视图时居中，大于视图时不留空边
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        // Example on X: a view 1000 wide and an image mapped to left 50 with width 1200 is wider
        // than the view and has left > 0, so dx = -50 pulls the left edge to 0.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }
}
