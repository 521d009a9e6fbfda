/*
 * Shows one attendance record as a row. The constructor inflates a layout into this LinearLayout
 * and keeps its three text views, then setData fills them from an AttendRecordVO. setData needs
 * initView to have run first, and both constructors make sure of that.
 */
package com.almevel.android.hscomm3.parents.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.AttendRecordVO;
import com.almevel.android.hscomm3.teachers.view.StuGridAdapter;

/**
 * 日常考勤详情
 */
public class ParentAttendDailyView extends LinearLayout {

    private LayoutInflater inflater;
    private Context context;
    private TextView tv_time;
    private TextView tv_subject;
    private TextView tv_state;

    public ParentAttendDailyView(Context context) {
        super(context);
        // The context must be stored before initView runs, because initView reads it to get the
        // inflater service.
        this.context = context;
        initView();
    }

    /**
     * Chains to the one-argument constructor, so the views exist before setData fills them.
     */
    public ParentAttendDailyView(Context context,AttendRecordVO data) {
        this(context);
        setData(data);
    }

    private void initView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_schedule_day, this);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_state = (TextView) findViewById(R.id.tv_state);
    }

    /**
     * A null record leaves the texts already shown unchanged. A course order of 3 makes the time
     * label read 第3节课, and the state text is left to StuGridAdapter.setStateView.
     */
    public void setData(AttendRecordVO data) {
        if (data != null) {
            tv_time.setText("第"+data.getCourseOrder()+"节课");
            tv_subject.setText(data.getSubjectName());
            StuGridAdapter.setStateView(tv_state, data.getState());
        }
    }
}
