/*
 * Shows a class timetable editing screen with three checkboxes. One shared listener switches on
 * the view id and copies each box's new state into its boolean field.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;

/**
 *管理班级课表
 */
public class ScheduleEditTableActivity extends BaseActivity {
    private CheckBox chk_0;
    private CheckBox chk_8;
    private CheckBox chk_9;
    /**
     * These start values hold until the matching box fires a change: chk_8 counts as checked and
     * the other two as unchecked, whatever the layout shows.
     */
    private boolean isChecked_0 = false;
    private boolean isChecked_8 = true;
    private boolean isChecked_9 = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_edit_table);
        setTitle("班级课表管理");
        initView();
    }

    private void initView() {
        chk_0 = (CheckBox)findViewById(R.id.chk_0);
        chk_8 = (CheckBox)findViewById(R.id.chk_8);
        chk_9 = (CheckBox)findViewById(R.id.chk_9);
        chk_0.setOnCheckedChangeListener(chkListener);
        chk_8.setOnCheckedChangeListener(chkListener);
        chk_9.setOnCheckedChangeListener(chkListener);
    }

    private CompoundButton.OnCheckedChangeListener chkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the three known ids are handled. Any other button passing through this listener
            // changes nothing.
            switch (buttonView.getId()){
                case R.id.chk_0:
                    isChecked_0 = isChecked;
                    break;
                case R.id.chk_8:
                    isChecked_8 = isChecked;
                    break;
                case R.id.chk_9:
                    isChecked_9 = isChecked;
                    break;
            }
        }
    };
}
