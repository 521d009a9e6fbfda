package com.almevel.android.hscomm3.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/** From the start, through PreLogin and Login, signed in with the given account. */
	public static HomeActivity signIn(AppHost host, String user, String password) throws Exception {
		host.launch();
		host.until(PreLoginActivity.class).findViewById(R.id.login_sure_btn).performClick();
		LoginActivity login = host.until(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username_et)).setText(user);
		((EditText) login.findViewById(R.id.login_psd_et)).setText(password);
		login.findViewById(R.id.login_sure_btn).performClick();
		return host.until(HomeActivity.class);
	}

	@Test
	public void teacherSignsIn() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = signIn(host, "teacher", "123456");
		System.out.println(host.screen());
	}
}
