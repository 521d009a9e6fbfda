/*
 * Custom view that draws a bitmap scaled to fit with a margin and dims the area outside a crop
 * rectangle. The user can move that rectangle or drag its corners to resize it, optionally keeping
 * it square. setImage and onSizeChanged both run layoutImage, which sets the bitmap-to-screen
 * matrix, the screen bounds of the image and a centered starting crop. mCrop stays in screen
 * coordinates inside mImageRect throughout. getCropRect maps it back through the inverse matrix to
 * bitmap pixels for CropImageActivity.
 */
package com.almevel.android.hscomm3.thirdparty.imagecrop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.almevel.android.hscomm3.R;

/**
 * 显示图片和裁剪框，裁剪框可拖动，拖动四角可改变大小
 */
public class CropImageView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;

    private Bitmap mBitmap;
    private boolean mSquare;
    private Matrix mMatrix = new Matrix();
    /**
     * Screen-space bounds of the drawn bitmap; move and resize keep mCrop inside it.
     */
    private RectF mImageRect = new RectF();
    private RectF mCrop = new RectF();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int mHighlightColor;
    private boolean mShowThirds;
    private float mDensity;
    /**
     * Corner hit radius, also the margin left around the image; twice it is the smallest crop
     * side.
     */
    private float mTouchRadius;
    private int mMode;
    /**
     * Resize state: the anchor is the corner opposite the one grabbed. Each dir is -1 toward the
     * left or top edge and 1 toward the right or bottom.
     */
    private float mAnchorX, mAnchorY, mDirX, mDirY, mLastX, mLastY;

    public CropImageView(Context context) {
        super(context);
        // No attribute set is passed, so values come from the theme's cropImageStyle or the
        // defaults below.
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.CropImageView, R.attr.cropImageStyle, 0);
        mHighlightColor = a.getColor(R.styleable.CropImageView_highlightColor, 0xFF33B5E5);
        mShowThirds = a.getBoolean(R.styleable.CropImageView_showThirds, false);
        a.recycle();
        mDensity = getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * mDensity;
    }

    void setImage(Bitmap bitmap, boolean square) {
        mBitmap = bitmap;
        mSquare = square;
        layoutImage();
        invalidate();
    }

    /**
     * 裁剪框在图片上的范围（图片像素）
     */
    Rect getCropRect() {
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        RectF r = new RectF(mCrop);
        inverse.mapRect(r);
        Rect rect = new Rect();
        r.round(rect);
        // Rounding can push an edge one pixel past the bitmap, so the result is clipped to the
        // bitmap bounds.
        rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        return rect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        if (mBitmap == null || getWidth() == 0) {
            return;
        }
        // The touch radius is left free on every side so corner handles at the image edge stay
        // reachable. Example: density 3 gives radius 72; a 1080x1700 view and a 2000x1500 bitmap
        // give min(936/2000, 1556/1500) = 0.468, an image about 936x702.
        float scale = Math.min((getWidth() - 2 * mTouchRadius) / mBitmap.getWidth(),
                (getHeight() - 2 * mTouchRadius) / mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
        mImageRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(mImageRect);
        // The first crop is 80% of the image each way, centered. Square mode uses the smaller
        // side, so about 749x562 becomes 562x562.
        float w = mImageRect.width() * 0.8f;
        float h = mImageRect.height() * 0.8f;
        if (mSquare) {
            w = h = Math.min(w, h);
        }
        mCrop.set(mImageRect.centerX() - w / 2, mImageRect.centerY() - h / 2,
                mImageRect.centerX() + w / 2, mImageRect.centerY() + h / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        Path outside = new Path();
        // Even-odd fill of the image rectangle plus the crop rectangle paints only the part of the
        // image outside the crop.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(mImageRect, Path.Direction.CW);
        outside.addRect(mCrop, Path.Direction.CW);
        mPaint.setColor(0x99000000);
        canvas.drawPath(outside, mPaint);
        mPaint.setColor(mHighlightColor);
        float[] xs = {mCrop.left, mCrop.right};
        float[] ys = {mCrop.top, mCrop.bottom};
        for (float x : xs) {
            for (float y : ys) {
                canvas.drawCircle(x, y, 6 * mDensity, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDensity);
        canvas.drawRect(mCrop, mPaint);
        if (mShowThirds) {
            mPaint.setStrokeWidth(mDensity);
            // Draws lines at one third and two thirds of the crop width and height.
            for (int i = 1; i < 3; i++) {
                float x = mCrop.left + mCrop.width() * i / 3;
                float y = mCrop.top + mCrop.height() * i / 3;
                canvas.drawLine(x, mCrop.top, x, mCrop.bottom, mPaint);
                canvas.drawLine(mCrop.left, y, mCrop.right, y, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = MODE_NONE;
                float[] xs = {mCrop.left, mCrop.right};
                float[] ys = {mCrop.top, mCrop.bottom};
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 2; j++) {
                        // The loops do not stop at a hit, so when several corners lie within the
                        // radius of the touch, the last one checked wins.
                        if (Math.hypot(x - xs[i], y - ys[j]) < mTouchRadius) {
                            mMode = MODE_RESIZE;
                            // The opposite corner becomes the fixed anchor while resizing.
                            mAnchorX = xs[1 - i];
                            mAnchorY = ys[1 - j];
                            mDirX = i == 0 ? -1 : 1;
                            mDirY = j == 0 ? -1 : 1;
                        }
                    }
                }
                // A corner hit takes precedence over moving.
                if (mMode == MODE_NONE && mCrop.contains(x, y)) {
                    mMode = MODE_MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_MOVE) {
                    // The delta is clamped so no crop edge leaves the image. Example: crop left
                    // 110, image left 100 and a finger moving 30 left give max(-10, ...) = -10.
                    float dx = Math.max(mImageRect.left - mCrop.left, Math.min(mImageRect.right - mCrop.right, x - mLastX));
                    float dy = Math.max(mImageRect.top - mCrop.top, Math.min(mImageRect.bottom - mCrop.bottom, y - mLastY));
                    mCrop.offset(dx, dy);
                } else if (mMode == MODE_RESIZE) {
                    resize(x, y);
                }
                invalidate();
                break;
        }
        // Updated on every event, DOWN included, so the first MOVE measures from the touch-down
        // point.
        mLastX = x;
        mLastY = y;
        // Returning false for a DOWN outside the crop and its corners stops this gesture's later
        // events from reaching the view.
        return mMode != MODE_NONE;
    }

    private void resize(float x, float y) {
        // Largest extent from the anchor to the image edge in the drag direction.
        float maxW = mDirX < 0 ? mAnchorX - mImageRect.left : mImageRect.right - mAnchorX;
        float maxH = mDirY < 0 ? mAnchorY - mImageRect.top : mImageRect.bottom - mAnchorY;
        // Signed distance from the anchor along the drag direction; dragging past the anchor makes
        // it negative, and the clamp below raises it to the minimum size.
        float w = (x - mAnchorX) * mDirX;
        float h = (y - mAnchorY) * mDirY;
        if (mSquare) {
            // Square mode first follows the larger drag, then after clamping takes the smaller
            // side so the square fits both limits.
            w = h = Math.max(w, h);
        }
        // Each side is at least twice the touch radius and at most the room to the image edge.
        // Example: anchor x 500, image right 900 and a finger at 950 give w 450, clamped to 400.
        w = Math.min(Math.max(w, 2 * mTouchRadius), maxW);
        h = Math.min(Math.max(h, 2 * mTouchRadius), maxH);
        if (mSquare) {
            w = h = Math.min(w, h);
        }
        // min and max order the corners so the rectangle is valid whichever corner is grabbed.
        mCrop.set(Math.min(mAnchorX, mAnchorX + mDirX * w), Math.min(mAnchorY, mAnchorY + mDirY * h),
                Math.max(mAnchorX, mAnchorX + mDirX * w), Math.max(mAnchorY, mAnchorY + mDirY * h));
    }
}
