/*
 * The constructor builds three WheelViews from dialog_wheel_date and registers the dialog as their
 * listener. Every endSelect then recomputes the day list from the chosen year and month before
 * reporting the date. The wheels hold the state: their selected texts are read back in endSelect
 * rather than kept in fields, and setDate is the dialog's single output.
 */
package com.almevel.android.hscomm3.parents.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.view.WheelView;
import com.almevel.android.hscomm3.util.DateUtil;

import java.util.ArrayList;

/**
 * 年、月、日三个滚轮的日期选择框。每次滚轮停下都把所选日期以"yyyy-MM-dd"回调，点击框外或返回键关闭。
 */
public class DateDialog extends Dialog implements WheelView.OnSelectListener {

    /** 可选的年份数，截止到今年 */
    private static final int YEAR_COUNT = 10;

    private DateDialogListener mListener;
    private WheelView mWheelYear;
    private WheelView mWheelMonth;
    private WheelView mWheelDate;

    public DateDialog(Context context, DateDialogListener listener) {
        super(context);
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wheel_date);
        setCanceledOnTouchOutside(true);
        mWheelYear = (WheelView) findViewById(R.id.wheel_year);
        mWheelMonth = (WheelView) findViewById(R.id.wheel_month);
        mWheelDate = (WheelView) findViewById(R.id.wheel_date);

        int[] now = DateUtil.getCurrentTime();
        // Years run from YEAR_COUNT - 1 before now[0] up to now[0]. With now[0] = Y the list is
        // Y-9 to Y, and index 9, the last, is preselected.
        mWheelYear.setData(numbers(now[0] - YEAR_COUNT + 1, now[0]));
        mWheelYear.setDefault(YEAR_COUNT - 1);
        mWheelMonth.setData(numbers(1, 12));
        // Months and days are 1-based while wheel indexes are 0-based, hence the -1. Month 3, day
        // 7 selects indexes 2 and 6.
        mWheelMonth.setDefault(now[1] - 1);
        mWheelDate.setData(numbers(1, DateUtil.getDateCount(now[0], now[1])));
        mWheelDate.setDefault(now[2] - 1);

        mWheelYear.setOnSelectListener(this);
        mWheelMonth.setOnSelectListener(this);
        mWheelDate.setOnSelectListener(this);
    }

    private ArrayList<String> numbers(int from, int to) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = from; i <= to; i++) {
            // Zero-padded to two digits, so 7 becomes "07" and the month and day texts fit
            // yyyy-MM-dd; four-digit years pass unchanged.
            list.add(String.format("%02d", i));
        }
        return list;
    }

    @Override
    public void selecting(int id, String text) {
    }

    @Override
    public void endSelect(int id, String text) {
        // 年或月变化后日数可能变化，重建日的列表（保留所选位置）
        String year = mWheelYear.getSelectedText();
        String month = mWheelMonth.getSelectedText();
        // Integer.valueOf parses the zero-padded wheel text, e.g. "02" becomes 2, before DateUtil
        // is asked how many days that month has.
        mWheelDate.resetData(numbers(1, DateUtil.getDateCount(Integer.valueOf(year), Integer.valueOf(month))));
        // The day text is read after the reset, so it comes from the rebuilt list.
        mListener.setDate(year + "-" + month + "-" + mWheelDate.getSelectedText());
    }

    public interface DateDialogListener {
        void setDate(String date);
    }
}
