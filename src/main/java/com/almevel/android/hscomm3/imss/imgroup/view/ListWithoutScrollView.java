/*
 * Only adds the XML-inflation constructor over NoSlideListview; all measuring and scrolling
 * behaviour comes from that class.
 */
package com.almevel.android.hscomm3.imss.imgroup.view;

import android.content.Context;
import android.util.AttributeSet;

import com.almevel.android.hscomm3.comm.view.NoSlideListview;

/**
 * 群组列表：两个列表同在一个滚动容器中，各自按全部行的高度显示
 */
public class ListWithoutScrollView extends NoSlideListview {

    public ListWithoutScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
