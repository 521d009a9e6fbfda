/*
 * A GridView that measures itself as tall as all of its rows, so an enclosing scroll container
 * does the scrolling.
 */
package com.almevel.android.hscomm3.comm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中使用的GridView：按全部行的高度测量，自身不滑动
 */
public class NoSlideGridview extends GridView {

    public NoSlideGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec of Integer.MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec
        // and lets the grid report its full content height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * 数据变化后重新按全部行的高度布局
     */
    public void setListViewHeightBasedOnChildren() {
        requestLayout();
    }
}
