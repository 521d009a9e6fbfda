/*
 * LinearLayout subclass with no behaviour of its own; its single constructor only passes the
 * Context up to LinearLayout.
 */
package com.almevel.android.hscomm3.imss.imgroup.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 初开始通讯录空白提示View
 */
public class EmptyHintView extends LinearLayout{
    public EmptyHintView(Context context) {
        super(context);
    }
}
