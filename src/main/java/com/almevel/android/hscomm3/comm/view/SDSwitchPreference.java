/*
 * A SwitchPreference that reads extra summary, dependency and left-margin attributes from XML. On
 * every bind, it syncs the switch widget to the checked value and applies the margin as left
 * padding of the row.
 */
package com.almevel.android.hscomm3.comm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.almevel.android.hscomm3.R;

/**
 * 设置页的开关项：值以布尔型保存在自己的key下，点击整行切换
 */
public class SDSwitchPreference extends SwitchPreference {

    private int mMarginLeft;

    public SDSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Summaries are set only when the attribute is present, and disableDependentsState falls
        // back to the superclass value, so omitted attributes keep the default behaviour.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SDSwitchPreference);
        CharSequence summaryOn = a.getText(R.styleable.SDSwitchPreference_summaryOn);
        if (summaryOn != null) {
            setSummaryOn(summaryOn);
        }
        CharSequence summaryOff = a.getText(R.styleable.SDSwitchPreference_summaryOff);
        if (summaryOff != null) {
            setSummaryOff(summaryOff);
        }
        setDisableDependentsState(a.getBoolean(R.styleable.SDSwitchPreference_disableDependentsState,
                getDisableDependentsState()));
        mMarginLeft = a.getDimensionPixelSize(R.styleable.SDSwitchPreference_marginLeft, 0);
        a.recycle();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The view is found by id and checked with instanceof, so a layout without a checkable
        // switchWidget simply skips the sync.
        View switchView = view.findViewById(R.id.switchWidget);
        if (switchView instanceof Checkable) {
            ((Checkable) switchView).setChecked(isChecked());
        }
        // A margin of 0, the default, leaves the row's padding untouched.
        if (mMarginLeft > 0) {
            view.setPadding(mMarginLeft, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
