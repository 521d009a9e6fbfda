/*
 * Grid adapter for SimpleExtAppVO entries that reuses ModuleGridAdapter's icon-and-name cell
 * binding unchanged.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;

import com.almevel.android.hscomm3.pojo.SimpleExtAppVO;

/**
 * 扩展应用宫格
 */
public class ExtAppAdapter extends ModuleGridAdapter<SimpleExtAppVO> {

    public ExtAppAdapter(Context context) {
        super(context);
    }
}
