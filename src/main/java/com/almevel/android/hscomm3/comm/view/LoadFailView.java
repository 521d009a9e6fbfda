/*
 * Inflates the load-failure layout into itself when built from XML, so placing this LinearLayout
 * in a layout is enough to show the prompt.
 */
package com.almevel.android.hscomm3.comm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.almevel.android.hscomm3.R;

/**
 * 加载失败或没有数据时显示的提示视图
 */
public class LoadFailView extends LinearLayout {

    public LoadFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_load_fail, this);
    }
}
