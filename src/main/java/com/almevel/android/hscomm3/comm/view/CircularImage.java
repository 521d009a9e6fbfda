/*
 * ImageView that draws its drawable cropped to a circle, with an optional border ring, drop shadow
 * and pressed overlay configured from XML attributes. The constructor reads the attributes into
 * paints once. onDraw computes the circle from the padded size, draws the border, then fills the
 * circle through a BitmapShader, and draws the overlay last while pressed. updateShader rebuilds
 * that shader only when the drawable changes but rescales it on every draw. With circular mode
 * off, no drawable, or no drawable area, it falls back to normal ImageView drawing.
 */
package com.almevel.android.hscomm3.comm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.almevel.android.hscomm3.R;

/**
 * 圆形头像：把图片按中心裁剪绘制在圆内，可带边框、阴影和按下效果
 */
public class CircularImage extends ImageView {

    private boolean mNeedCircular = true;
    private boolean mBorder;
    private float mBorderWidth;
    private boolean mSelector;
    private boolean mShadow;
    private float mShadowRadius;
    private float mShadowDx;
    private float mShadowDy;

    private final Paint mImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectorStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The drawable the current shader was built from. It is compared by identity, so the bitmap
     * and shader are rebuilt only when a different drawable is set.
     */
    private Drawable mShaderDrawable;
    private Bitmap mBitmap;

    public CircularImage(Context context) {
        this(context, null);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImage, R.attr.circularImageViewDefault, 0);
        mBorder = a.getBoolean(R.styleable.CircularImage_civ_border, false);
        // The default border width is 2dp converted to pixels, for example 4px at density 2.
        mBorderWidth = a.getDimension(R.styleable.CircularImage_civ_borderWidth, 2 * density);
        mBorderPaint.setColor(a.getColor(R.styleable.CircularImage_civ_borderColor, Color.WHITE));
        mSelector = a.getBoolean(R.styleable.CircularImage_civ_selector, false);
        mSelectorPaint.setColor(a.getColor(R.styleable.CircularImage_civ_selectorColor, 0x44000000));
        mSelectorStrokePaint.setColor(a.getColor(R.styleable.CircularImage_civ_selectorStrokeColor, Color.TRANSPARENT));
        mSelectorStrokePaint.setStrokeWidth(a.getDimension(R.styleable.CircularImage_civ_selectorStrokeWidth, 0));
        mSelectorStrokePaint.setStyle(Paint.Style.STROKE);
        mShadow = a.getBoolean(R.styleable.CircularImage_civ_shadow, false);
        mShadowRadius = a.getFloat(R.styleable.CircularImage_civ_shadowRadius, 4f);
        mShadowDx = a.getFloat(R.styleable.CircularImage_civ_shadowDx, 0f);
        mShadowDy = a.getFloat(R.styleable.CircularImage_civ_shadowDy, 2f);
        int shadowColor = a.getColor(R.styleable.CircularImage_civ_shadowColor, Color.BLACK);
        a.recycle();
        // The shadow goes on the border paint when a border is drawn, since the border circle is
        // the outermost shape; otherwise it goes on the image paint.
        if (mShadow) {
            // 阴影需要软件绘制
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            (mBorder ? mBorderPaint : mImagePaint).setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, shadowColor);
        }
    }

    /**
     * false时按普通ImageView显示，不裁成圆形
     */
    public void setNeedCircular(boolean needCircular) {
        mNeedCircular = needCircular;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed-state changes only need a redraw when the selector overlay is enabled.
        if (mSelector) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (!mNeedCircular || drawable == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float outer = Math.min(width, height) / 2f;
        if (mShadow) {
            // Worked example: a 100x80 view without padding gives outer 40. With shadow radius 4
            // and offsets 0,2, outer shrinks by 4+2 to 34, leaving room for the shadow. A 4px
            // border then makes the image radius 30.
            outer -= mShadowRadius + Math.max(Math.abs(mShadowDx), Math.abs(mShadowDy));
        }
        float radius = mBorder ? outer - mBorderWidth : outer;
        // If the border and shadow use up the whole radius, nothing is drawn at all.
        if (radius <= 0) {
            return;
        }
        // The border is a full circle drawn first. The image circle on top of it leaves only a
        // ring of width mBorderWidth visible.
        if (mBorder) {
            canvas.drawCircle(cx, cy, outer, mBorderPaint);
        }
        updateShader(drawable, cx, cy, radius);
        if (mBitmap != null) {
            canvas.drawCircle(cx, cy, radius, mImagePaint);
        }
        if (mSelector && isPressed()) {
            canvas.drawCircle(cx, cy, radius, mSelectorPaint);
            if (mSelectorStrokePaint.getStrokeWidth() > 0) {
                // Inset by half the stroke width so the stroke lies entirely inside the image
                // circle.
                canvas.drawCircle(cx, cy, radius - mSelectorStrokePaint.getStrokeWidth() / 2, mSelectorStrokePaint);
            }
        }
    }

    private void updateShader(Drawable drawable, float cx, float cy, float radius) {
        if (drawable != mShaderDrawable) {
            mShaderDrawable = drawable;
            mBitmap = toBitmap(drawable);
            if (mBitmap != null) {
                mImagePaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
        }
        if (mBitmap == null) {
            return;
        }
        // 按中心裁剪缩放到圆的直径
        float scale = Math.max(2 * radius / mBitmap.getWidth(), 2 * radius / mBitmap.getHeight());
        // The scale makes the bitmap cover the diameter on both axes, and the translate centres
        // the scaled bitmap. Example: radius 30 and a 120x90 bitmap give scale max(0.5, 0.667) =
        // 0.667, an 80x60 image shifted by cx-40 and cy-30, so the sides are cropped.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(cx - mBitmap.getWidth() * scale / 2, cy - mBitmap.getHeight() * scale / 2);
        mImagePaint.getShader().setLocalMatrix(matrix);
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as plain colours, are rendered at the view's
        // size. If that is also zero there is no bitmap, and the image circle is skipped in
        // onDraw.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The drawable's bounds are saved and restored so that rendering into the bitmap does not
        // leave it with the temporary bitmap-sized bounds.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }
}
