/*
 * Confirms that the phone binding was removed and offers to bind again; a user who needs to log in
 * is sent to login instead, otherwise the retry button opens VerificationPhoneActivity and closes
 * this screen.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;

public class UnBindPhoneSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (needToLogin()) {
            gotoLogin();
        } else {
            setContentView(R.layout.activity_unbind_phone_success);
            setTitle(R.string.bind_remove_succeed_title);
            initView();
        }
    }

    private void initView() {
        findViewById(R.id.btn_retry_bind_phone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retry_bind_phone:
                Intent i = new Intent(this, VerificationPhoneActivity.class);
                // The bind_phone type sets which verification flow VerificationPhoneActivity runs;
                // finishing afterwards keeps this screen off the back stack.
                i.putExtra("verification_type", "bind_phone");
                startActivity(i);
                finish();
                break;
        }
    }
}
