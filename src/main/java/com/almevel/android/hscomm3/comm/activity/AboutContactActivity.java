/*
 * Contact screen with a hidden entry to AdminConfigActivity. The entry starts hidden, and each tap
 * on the trigger view increments a counter. Once the count reaches the threshold the entry becomes
 * visible, and tapping it opens the config screen.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;

/**
 * 联系我们；连续点击 admin_trigger 5 次后显示调试配置入口
 */
public class AboutContactActivity extends BaseActivity implements View.OnClickListener {

    private static final int TRIGGER_COUNT = 5;

    private View admin_config;

    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_contact);
        setTitle(R.string.about_contact);

        admin_config = findViewById(R.id.admin_config);
        admin_config.setVisibility(View.GONE);
        admin_config.setOnClickListener(this);
        findViewById(R.id.admin_trigger).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.admin_trigger:
                // Because of the pre-increment, the fifth tap makes clickCount 5 and reveals the
                // entry, and further taps keep it visible. The counter is a plain instance field,
                // so a new instance of this activity starts again from 0.
                if (++clickCount >= TRIGGER_COUNT) {
                    admin_config.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.admin_config:
                startActivity(new Intent(this, AdminConfigActivity.class));
                break;
        }
    }
}
