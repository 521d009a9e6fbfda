/*
 * Entry screen shown before authentication, with one button that opens LoginActivity and one that
 * opens RegistActivity.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;

/**
 * 登录前的选择界面：登录或注册
 */
public class PreLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_login);

        findViewById(R.id.login_sure_btn).setOnClickListener(this);
        findViewById(R.id.regist_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_sure_btn:
                startActivity(new Intent(this, LoginActivity.class));
                // Finishing after starting the next screen removes this one from the back stack,
                // so pressing back from login or registration does not return here.
                finish();
                break;
            case R.id.regist_btn:
                startActivity(new Intent(this, RegistActivity.class));
                finish();
                break;
        }
    }
}
