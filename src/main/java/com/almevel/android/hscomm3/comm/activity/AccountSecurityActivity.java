/*
 * Account security screen offering a password change and phone binding, and showing the app
 * version. After the login check, views are wired once in onCreate. onResume then reads the
 * current user's mobile number and shows either the bind row or the already-bound row with the
 * number, so returning from the verification screen refreshes the state. Both phone rows open the
 * same verification screen, told apart by a verification_type extra of bind_phone or unbind_phone.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.util.Util;

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown when no phone is bound; onResume makes it and the bound row mutually exclusive.
     */
    private View mBindPhoneLayout;
    private View mBindPhoneSuccessLayout;
    private TextView mPhoneTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(needToLogin()){
            gotoLogin();
        } else {
            setContentView(R.layout.activity_account_security_layout);
            setTitle(R.string.safe_title);
            initView();
        }
    }

    private void initView(){
        findViewById(R.id.rl_modify_pwd).setOnClickListener(this);
        TextView tx_version_name = (TextView) findViewById(R.id.tx_version_name);
        tx_version_name.setText("当前版本：" + Util.getAppVersionName(this));
        mBindPhoneLayout = findViewById(R.id.rl_bind_tel);
        mBindPhoneLayout.setOnClickListener(this);
        mBindPhoneSuccessLayout = findViewById(R.id.rl_bind_tel_already);
        mBindPhoneSuccessLayout.setOnClickListener(this);
        mPhoneTextView = (TextView) findViewById(R.id.tv_phone);

    }

    @Override
    protected void onResume() {
        super.onResume();
        String smobile = MainHolder.Instance().getUser().getMobilephone();
        // A null or empty number counts as unbound: "" shows the bind row and hides the bound row.
        if (TextUtils.isEmpty(smobile)) {
            mBindPhoneLayout.setVisibility(View.VISIBLE);
            mBindPhoneSuccessLayout.setVisibility(View.GONE);
        } else {
            mPhoneTextView.setText(smobile);
            mBindPhoneLayout.setVisibility(View.GONE);
            mBindPhoneSuccessLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by both phone branches; only the extra value differs between them.
        Intent i;
        switch (v.getId()){
            case R.id.rl_modify_pwd:
                startActivity(new Intent(AccountSecurityActivity.this,ModifyPasswordActivity.class));
                break;
            case R.id.rl_bind_tel:
                i = new Intent(this, VerificationPhoneActivity.class);
                i.putExtra("verification_type", "bind_phone");
                startActivity(i);
                break;
            case R.id.rl_bind_tel_already:
                i = new Intent(this, VerificationPhoneActivity.class);
                i.putExtra("verification_type", "unbind_phone");
                startActivity(i);
                break;
        }
    }

}
