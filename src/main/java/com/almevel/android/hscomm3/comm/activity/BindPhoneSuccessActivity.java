/*
 * Confirmation screen shown after binding a phone number; its only action, the confirm button,
 * closes it.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.os.Bundle;
import android.view.View;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;

/**
 * 绑定手机成功界面
 */
public class BindPhoneSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a login the layout is never set, and the user is redirected through gotoLogin
        // instead.
        if (needToLogin()) {
            gotoLogin();
        } else {
            setContentView(R.layout.activity_bind_phone_success);
            setTitle(R.string.bind_succeed_title);
            findViewById(R.id.btn_sure).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                finish();
                break;
        }
    }
}
