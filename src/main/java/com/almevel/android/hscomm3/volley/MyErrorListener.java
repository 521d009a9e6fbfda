/*
 * Default Volley error handling that closes the progress dialog, logs the message from
 * VolleyErrorHelper and shows it as a toast on the current activity.
 */
package com.almevel.android.hscomm3.volley;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.util.UICommonUtil;

public abstract class MyErrorListener implements Response.ErrorListener {

	public MyErrorListener() {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		RefreshDialog.stopProgressDialog();
		String errorInfo = VolleyErrorHelper.getMessage(error);

		Log.e("MyErrorListener", "errorInfo: " + errorInfo);
		BaseActivity baseActivity = MainHolder.Instance().getBaseActivity();
		UICommonUtil.showToast(baseActivity,
				TextUtils.isEmpty(errorInfo) ? "链接错误!" : errorInfo);
	}
}
