/*
 * Lets the user pick a date and time on five linked wheels (year, month, day, hour, minute) and
 * returns the choice as text. The option lists are built from one snapshot of the current time,
 * taken when the view is constructed. Each list depends on the selections above it, so finishing a
 * scroll on one wheel rebuilds every wheel below it and moves each one to the snapshot's value.
 * After setBeforeTimeFlag(true), each list keeps only values for which DateUtil.compareTime
 * against the snapshot returns zero or less. The wheels are looked up in onFinishInflate, so
 * initData, reset and setBeforeTimeFlag need the view to be inflated first.
 */
package com.almevel.android.hscomm3.comm.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.util.DateUtil;

import java.util.ArrayList;

public class TimeView extends LinearLayout {

    private WheelView mWheelYear;
    private WheelView mWheelMonth;
    private WheelView mWheelDay;
    private WheelView mWheelHour;
    private WheelView mWheelMinute;

    /**
     * Stays -1 throughout this class, so the endSelect checks below rebuild for any wheel id other
     * than -1.
     */
    private int mCurrentIndex = -1;
    private String currentMonth;
    private String currentYear;

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates R.layout.time_view into this layout; the five lookups below need that layout to
        // hold the year, month, day, hour and minute ids.
        LayoutInflater.from(getContext()).inflate(R.layout.time_view, this);

        mWheelYear = (WheelView) findViewById(R.id.year);
        mWheelMonth = (WheelView) findViewById(R.id.month);
        mWheelDay = (WheelView) findViewById(R.id.day);
        mWheelHour = (WheelView) findViewById(R.id.hour);
        mWheelMinute = (WheelView) findViewById(R.id.minute);
        // 监听年份选择器
        mWheelYear.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void selecting(int id, String text) {
            }

            @Override
            public void endSelect(int id, String text) {
                // A null or empty selection is skipped, and the lower wheels keep their lists.
                if (text == null || text.equals(""))
                    return;
                // The year feeds DateUtil.getDateCount and every cutoff comparison, so all four
                // lower wheels are rebuilt from the top down. Each step reads the selection just
                // set on the wheel above, so the order of these calls matters.
                if (mCurrentIndex != id) {
                    mWheelMonth.resetData(getMonthData(mWheelYear.getSelectedText()));
                    // Month entries run from "1" to "12", so index month-1 selects the snapshot's
                    // month.
                    mWheelMonth.setDefault(currenttime[1] - 1);
                    mWheelDay.resetData(getDayData(mWheelYear.getSelectedText(), mWheelMonth.getSelectedText()));
                    mWheelDay.setDefault(currenttime[2] - 1);
                    mWheelHour.resetData(getHourData(mWheelYear.getSelectedText(), mWheelMonth.getSelectedText(),
                            mWheelDay.getSelectedText()));
                    // Hour entries run from "00" to "23", so the snapshot hour is the index
                    // itself; the minute below works the same way.
                    mWheelHour.setDefault(currenttime[3]);
                    mWheelMinute.resetData(getMinuteData(mWheelYear.getSelectedText(), mWheelMonth.getSelectedText(),
                            mWheelDay.getSelectedText(), mWheelHour.getSelectedText()));
                    mWheelMinute.setDefault(currenttime[4]);
                }
            }
        });
        // 监听月份选择器
        mWheelMonth.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void selecting(int id, String text) {
            }

            @Override
            public void endSelect(int id, String text) {
                if (text == null || text.equals(""))
                    return;
                // Both the day count and the cutoff depend on year and month, so days, hours and
                // minutes are rebuilt in that order.
                if (mCurrentIndex != id) {
                    mWheelDay.resetData(getDayData(mWheelYear.getSelectedText(), mWheelMonth.getSelectedText()));
                    mWheelDay.setDefault(currenttime[2] - 1);
                    mWheelHour.resetData(getHourData(mWheelYear.getSelectedText(), mWheelMonth.getSelectedText(),
                            mWheelDay.getSelectedText()));
                    mWheelHour.setDefault(currenttime[3]);
                    mWheelMinute.resetData(getMinuteData(mWheelYear.getSelectedText(), mWheelMonth.getSelectedText(),
                            mWheelDay.getSelectedText(), mWheelHour.getSelectedText()));
                    mWheelMinute.setDefault(currenttime[4]);
                }
            }
        });
        // 监听天数选择器
        mWheelDay.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void selecting(int id, String text) {
            }

            @Override
            public void endSelect(int id, String text) {
                if (text == null || text.equals(""))
                    return;
                // Only the hour and minute lists depend on the chosen day.
                if (mCurrentIndex != id) {
                    mWheelHour.resetData(getHourData(mWheelYear.getSelectedText(), mWheelMonth.getSelectedText(),
                            mWheelDay.getSelectedText()));
                    mWheelHour.setDefault(currenttime[3]);
                    mWheelMinute.resetData(getMinuteData(mWheelYear.getSelectedText(), mWheelMonth.getSelectedText(),
                            mWheelDay.getSelectedText(), mWheelHour.getSelectedText()));
                    mWheelMinute.setDefault(currenttime[4]);
                }
            }
        });
        // 监听小时选择器
        mWheelHour.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void selecting(int id, String text) {
            }

            @Override
            public void endSelect(int id, String text) {
                if (text == null || text.equals(""))
                    return;
                // Only the minute list depends on the chosen hour.
                if (mCurrentIndex != id) {
                    mWheelMinute.resetData(getMinuteData(mWheelYear.getSelectedText(), mWheelMonth.getSelectedText(),
                            mWheelDay.getSelectedText(), mWheelHour.getSelectedText()));
                    mWheelMinute.setDefault(currenttime[4]);
                }
            }
        });
        // Runs last, after every wheel is found and has its listener, because initData reads all
        // five wheels.
        initData();
    }

    /**
     * Fills the wheels from the top down. Each list is built from the selections already made
     * above it and is then moved to the snapshot value; for example, the day index is
     * currenttime[2] - 1 because day entries start at "1". The year wheel gets no default here, so
     * its selection is whatever WheelView.setData leaves.
     */
    private void initData() {
        mWheelYear.setData(getYearData());
        mWheelMonth.setData(getMonthData(mWheelYear.getSelectedText()));
        mWheelMonth.setDefault(currenttime[1] - 1);
        mWheelDay.setData(getDayData(mWheelYear.getSelectedText(), mWheelMonth.getSelectedText()));
        mWheelDay.setDefault(currenttime[2] - 1);
        mWheelHour.setData(getHourData(mWheelYear.getSelectedText(), mWheelMonth.getSelectedText(),
                mWheelDay.getSelectedText()));
        mWheelHour.setDefault(currenttime[3]);
        mWheelMinute.setData(getMinuteData(mWheelYear.getSelectedText(), mWheelMonth.getSelectedText(),
                mWheelDay.getSelectedText(), mWheelHour.getSelectedText()));
        mWheelMinute.setDefault(currenttime[4]);
    }

    /**
     * Rebuilds from the same currenttime snapshot taken at construction; the clock is not read
     * again.
     */
    public void reset() {
        initData();
    }

    private boolean isBeforeTimeFlag = false;
    /**
     * Set once when the view is constructed; the code reads indexes 0 to 4 as year, month (counted
     * from 1), day, hour and minute.
     */
    private int[] currenttime = DateUtil.getCurrentTime();

    /**
     * Rebuilds every wheel at once so the new filtering takes effect; the wheels must already
     * exist.
     */
    public void setBeforeTimeFlag(boolean isBeforeTimeFlag) {
        this.isBeforeTimeFlag = isBeforeTimeFlag;
        initData();
    }

    private ArrayList<String> getYearData() {
        ArrayList<String> mYearData = new ArrayList<String>();
        // Spans five years, from one year before the snapshot year to three years after: for
        // snapshot year Y, that is Y-1 to Y+3. With the flag set, a year is kept only when
        // DateUtil.compareTime against Y returns zero or less.
        for (int i = currenttime[0] - 1; i < currenttime[0] + 4; i++) {
            if (isBeforeTimeFlag) {
                if (DateUtil.compareTime(String.valueOf(i), String.valueOf(currenttime[0])) <= 0) {
                    mYearData.add(String.valueOf(i));
                }
            } else {
                mYearData.add(String.valueOf(i));
            }
        }
        return mYearData;
    }

    private ArrayList<String> getMonthData(String curYearStr) {

        // Returns null rather than an empty list when no year is selected; the day, hour and
        // minute builders guard their inputs the same way.
        if (TextUtils.isEmpty(curYearStr))
            return null;
        ArrayList<String> mMonthData = new ArrayList<String>();

        for (int i = 1; i <= 12; i++) {
            if (isBeforeTimeFlag) {
                if (DateUtil.compareTime(curYearStr, String.valueOf(i), String.valueOf(currenttime[0]),
                        String.valueOf(currenttime[1])) <= 0) {
                    mMonthData.add(String.valueOf(i));
                }
            } else {
                mMonthData.add(String.valueOf(i));
            }
        }
        return mMonthData;
    }

    private ArrayList<String> getDayData(String curYearStr, String curMonthStr) {
        if (TextUtils.isEmpty(curYearStr) || TextUtils.isEmpty(curMonthStr))
            return null;
        ArrayList<String> mDayData = new ArrayList<String>();
        // The year and month wheels offer only plain integers, so Integer.valueOf can parse them.
        // The loop bound comes from DateUtil.getDateCount for that year and month.
        int dateCount = DateUtil.getDateCount(Integer.valueOf(curYearStr), Integer.valueOf(curMonthStr));
        for (int i = 1; i <= dateCount; i++) {
            if (isBeforeTimeFlag) {
                if (DateUtil.compareTime(curYearStr, curMonthStr, String.valueOf(i), String.valueOf(currenttime[0]),
                        String.valueOf(currenttime[1]), String.valueOf(currenttime[2])) <= 0) {
                    mDayData.add(String.valueOf(i));
                }
            } else {
                mDayData.add(String.valueOf(i));
            }
        }
        return mDayData;
    }

    private ArrayList<String> getHourData(String curYearStr, String curMonthStr, String curDayStr) {
        if (TextUtils.isEmpty(curYearStr) || TextUtils.isEmpty(curMonthStr) || TextUtils.isEmpty(curDayStr))
            return null;

        ArrayList<String> mDayData = new ArrayList<String>();

        for (int i = 0; i < 24; i++) {
            if (isBeforeTimeFlag) {
                // Compares the chosen date plus hour i against the snapshot's first four fields;
                // the entry that is added is the two-digit form.
                if (DateUtil.compareTime(curYearStr, curMonthStr, curDayStr, String.valueOf(i),
                        String.valueOf(currenttime[0]), String.valueOf(currenttime[1]),
                        String.valueOf(currenttime[2]), String.valueOf(currenttime[3])) <= 0) {
                    mDayData.add(getDouString(i));
                }
            } else {
                mDayData.add(getDouString(i));
            }
        }
        return mDayData;
    }

    private String getDouString(int i) {
        // Pads to two digits: 7 gives "07" and 12 gives "12".
        return i < 10 ? "0" + i : String.valueOf(i);
    }

    private ArrayList<String> getMinuteData(String curYearStr, String curMonthStr, String curDayStr,
                                            String curHourStr) {
        if (TextUtils.isEmpty(curYearStr) || TextUtils.isEmpty(curMonthStr) || TextUtils.isEmpty(curDayStr)
                || TextUtils.isEmpty(curHourStr))
            return null;

        ArrayList<String> mDayData = new ArrayList<String>();
        // Builds "00" to "59" and filters them like the hours, with the minute added to the
        // comparison.
        for (int i = 0; i < 60; i++) {
            if (isBeforeTimeFlag) {
                if (DateUtil.compareTime(curYearStr, curMonthStr, curDayStr, curHourStr, String.valueOf(i),
                        String.valueOf(currenttime[0]), String.valueOf(currenttime[1]),
                        String.valueOf(currenttime[2]), String.valueOf(currenttime[3]),
                        String.valueOf(currenttime[4])) <= 0) {
                    mDayData.add(getDouString(i));
                }
            } else {
                mDayData.add(getDouString(i));
            }
        }
        return mDayData;
    }

    /**
     * Joins the five selections as year-month-day hour:minute:00. Month and day are not padded and
     * the seconds are always "00", so year Y, month 3, day 7, 09:05 gives "Y-3-7 09:05:00".
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        sb.append(mWheelYear.getSelectedText());
        sb.append("-");
        sb.append(mWheelMonth.getSelectedText());
        sb.append("-");
        sb.append(mWheelDay.getSelectedText());
        sb.append(" ");

        sb.append(mWheelHour.getSelectedText());
        sb.append(":");
        sb.append(mWheelMinute.getSelectedText());
        sb.append(":");
        sb.append("00");

        return sb.toString();
    }

}
