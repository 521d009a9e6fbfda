/*
 * Draws a vertical list of strings centred on the selected index and lets the user drag it, with
 * the offset clamped so at most the first or last item reaches the middle. centerIndex converts
 * the offset into the item nearest the middle. onDraw highlights that item, ACTION_MOVE reports it
 * through selecting when it changes, and ACTION_UP commits it as the selection and reports it
 * through endSelect. setData, resetData and setDefault change the selection without any callback.
 */
package com.almevel.android.hscomm3.comm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.almevel.android.hscomm3.R;

import java.util.ArrayList;

/**
 * 滚轮选择器：上下拖动滚过各项，松手后停在最靠近中间的一项并回调选中结果
 */
public class WheelView extends View {

    private ArrayList<String> mData = new ArrayList<String>();
    /**
     * Index drawn at the centre when mOffset is 0. The setters keep it within 0..size-1, and at 0
     * for an empty list.
     */
    private int mSelected;
    /** 拖动中内容相对选中项的偏移，向下为正 */
    private float mOffset;
    private float mDownY;

    private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Paint mMaskPaint = new Paint();
    /**
     * Row pitch in pixels. The measured height is mUnitHeight * mItemNumber, and all
     * offset-to-index maths divides by it.
     */
    private float mUnitHeight;
    private int mItemNumber;
    private float mLineHeight;
    private float mMaskHeight;
    /**
     * When false, onTouchEvent ignores every touch.
     */
    private boolean mEnable;

    private OnSelectListener mOnSelectListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
        mNormalPaint.setColor(a.getColor(R.styleable.WheelView_normalTextColor, 0xff999999));
        mNormalPaint.setTextSize(a.getDimension(R.styleable.WheelView_normalTextSize, 14 * density));
        mSelectedPaint.setColor(a.getColor(R.styleable.WheelView_selectedTextColor, 0xff333333));
        mSelectedPaint.setTextSize(a.getDimension(R.styleable.WheelView_selectedTextSize, 16 * density));
        // Defaults are in dp scaled by density; for example, 40 dp rows and 5 rows give a wheel
        // 200 dp tall.
        mUnitHeight = a.getDimension(R.styleable.WheelView_unitHight, 40 * density);
        mItemNumber = a.getInt(R.styleable.WheelView_itemNumber, 5);
        mLinePaint.setColor(a.getColor(R.styleable.WheelView_lineColor, 0xffcccccc));
        mLineHeight = a.getDimension(R.styleable.WheelView_lineHeight, density);
        mMaskHeight = a.getDimension(R.styleable.WheelView_maskHight, 0);
        mEnable = a.getBoolean(R.styleable.WheelView_isEnable, true);
        a.recycle();
        mNormalPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    /**
     * 设置数据，选中第一项
     */
    public void setData(ArrayList<String> data) {
        // A null list becomes empty, so mData is never null for the other methods.
        mData = data == null ? new ArrayList<String>() : data;
        mSelected = 0;
        mOffset = 0;
        invalidate();
    }

    /**
     * 更换数据，尽量保留当前选中的位置
     */
    public void resetData(ArrayList<String> data) {
        int selected = mSelected;
        setData(data);
        // Restores the old index, clamped to the new size; for example, old index 7 with 5 items
        // gives 4.
        mSelected = Math.max(0, Math.min(selected, mData.size() - 1));
    }

    /**
     * 选中指定位置（超出范围时取最近的一项），不回调监听
     */
    public void setDefault(int index) {
        mSelected = Math.max(0, Math.min(index, mData.size() - 1));
        invalidate();
    }

    public String getSelectedText() {
        // Returns an empty string when the index is past the list, as for an empty list.
        return mSelected < mData.size() ? mData.get(mSelected) : "";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height comes from the wanted rows and is resolved against the parent's spec; the
        // width uses the default from its spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mUnitHeight * mItemNumber), heightMeasureSpec));
    }

    /** 按当前偏移最靠近中间的一项 */
    private int centerIndex() {
        // Subtracts the rounded offset in rows, because a downward drag brings earlier items to
        // the middle. Example: selected 3 and offset 50 with 40 px rows gives 3 - round(1.25) = 2,
        // then clamped to the list.
        int index = mSelected - Math.round(mOffset / mUnitHeight);
        return Math.max(0, Math.min(index, mData.size() - 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int center = centerIndex();
        for (int i = 0; i < mData.size(); i++) {
            // Vertical centre of row i: each step away from the selection moves one pitch, shifted
            // by the drag offset.
            float y = centerY + (i - mSelected) * mUnitHeight + mOffset;
            // Rows more than one pitch outside the view are skipped.
            if (y < -mUnitHeight || y > getHeight() + mUnitHeight) {
                continue;
            }
            Paint paint = i == center ? mSelectedPaint : mNormalPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(mData.get(i), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
        float top = centerY - mUnitHeight / 2;
        float bottom = centerY + mUnitHeight / 2;
        // Two divider lines frame the centre slot, just outside its top and bottom edges.
        canvas.drawRect(0, top - mLineHeight, getWidth(), top, mLinePaint);
        canvas.drawRect(0, bottom, getWidth(), bottom + mLineHeight, mLinePaint);
        if (mMaskHeight > 0) {
            // Each gradient fades from nearly opaque white at the view edge to transparent
            // mMaskHeight inward, first at the top and then at the bottom.
            mMaskPaint.setShader(new LinearGradient(0, 0, 0, mMaskHeight, 0xeeffffff, 0x00ffffff, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), mMaskHeight, mMaskPaint);
            mMaskPaint.setShader(new LinearGradient(0, getHeight(), 0, getHeight() - mMaskHeight, 0xeeffffff,
                    0x00ffffff, Shader.TileMode.CLAMP));
            canvas.drawRect(0, getHeight() - mMaskHeight, getWidth(), getHeight(), mMaskPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled or empty wheel leaves the touch to other views.
        if (!mEnable || mData.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parents such as a scroll view from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // before is sampled so selecting fires only when the centred item changes. Example
                // of the clamp: 5 items, selected 1, 40 px rows keep the offset within -120 to 40.
                int before = centerIndex();
                // 最多拖到第一项或最后一项停在中间
                mOffset = Math.max(-(mData.size() - 1 - mSelected) * mUnitHeight,
                        Math.min(event.getY() - mDownY, mSelected * mUnitHeight));
                int now = centerIndex();
                if (now != before && mOnSelectListener != null) {
                    mOnSelectListener.selecting(now, mData.get(now));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearest item and clears the offset. endSelect fires on every
                // release, even when the index is unchanged.
                mSelected = centerIndex();
                mOffset = 0;
                invalidate();
                if (mOnSelectListener != null) {
                    mOnSelectListener.endSelect(mSelected, mData.get(mSelected));
                }
                break;
        }
        return true;
    }

    public interface OnSelectListener {
        /** 松手后停下时回调 */
        void endSelect(int id, String text);

        /** 拖动中经过某一项时回调 */
        void selecting(int id, String text);
    }
}
