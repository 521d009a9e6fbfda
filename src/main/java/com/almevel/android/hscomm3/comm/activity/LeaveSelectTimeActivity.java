/*
 * Time picker screen. Confirm returns the TimeView's chosen time with the caller's type extra
 * under result code 11 and closes; cancel simply closes.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.view.TimeView;

/**
 * 选择时间：返回结果码 11，带回传入的 type（start/end）和所选时间 time
 */
public class LeaveSelectTimeActivity extends BaseActivity implements View.OnClickListener {

    public static final int RESULT_CODE = 11;

    private TimeView time_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_select_time);

        time_view = (TimeView) findViewById(R.id.time_view);
        findViewById(R.id.time_cancel).setOnClickListener(this);
        findViewById(R.id.time_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_confirm:
                Intent intent = new Intent();
                // Echoes back the type extra unchanged, so a caller that opens this screen for
                // more than one field can tell which one the time is for.
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("time", time_view.getTime());
                setResult(RESULT_CODE, intent);
                finish();
                break;
            case R.id.time_cancel:
                // No setResult here, so the caller receives the default RESULT_CANCELED.
                finish();
                break;
        }
    }
}
