/*
 * Confirms that the password was reset and offers a button that leads back to the login screen.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;

/**
 * 密码修改成功界面
 * 
 */

public class ResetPasswordSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password_success);

		setTitle(R.string.find_pwd_title);

		// 点击再次登录
		findViewById(R.id.btn_retry_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// MainHolder's closedActivity runs before LoginActivity starts. This handler makes
				// no finish call of its own.
				MainHolder.Instance().closedActivity();

				startActivity(new Intent(ResetPasswordSuccessActivity.this, LoginActivity.class));
			}
		});

	}

}
