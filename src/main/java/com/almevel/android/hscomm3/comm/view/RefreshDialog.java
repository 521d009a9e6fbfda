/*
 * Keeps one shared progress dialog for the app in a static field. startProgressDialog reuses it
 * while the context stays the same and rebuilds it for a new context. stopProgressDialog dismisses
 * it and drops the reference, so each start should be paired with a stop.
 */
package com.almevel.android.hscomm3.comm.view;

import android.content.Context;

import com.almevel.android.hscomm3.util.CustomerProgressDialog;

public class RefreshDialog {
	private static CustomerProgressDialog customerProgressDialog = null;

	public static void startProgressDialog(Context mContext, String msg) {
		// A dialog tied to a different context is closed first, so the new one belongs to the
		// caller's window.
		if (customerProgressDialog != null && customerProgressDialog.getContext() != mContext) {
			stopProgressDialog();
		}
		if (customerProgressDialog == null) {
			// The message is set only when the dialog is created; calling start again with the
			// same context keeps the old text, and updateMessage changes it.
			customerProgressDialog = CustomerProgressDialog.createDialog(mContext);
			customerProgressDialog.setMessage(msg);
		}
		if (!customerProgressDialog.isShowing()) {
			// A null context skips show, but the dialog is still marked not cancelable.
			if (mContext != null) {
				customerProgressDialog.show();
			}
			customerProgressDialog.setCancelable(false);
		}
	}

	public static void updateMessage(String msg) {
		if (customerProgressDialog != null) {
			customerProgressDialog.setMessage(msg);
		}
	}

	public static void stopProgressDialog() {
		if (customerProgressDialog != null) {
			if (customerProgressDialog.isShowing()) {
				customerProgressDialog.dismiss();
			}
			// Cleared even when it was not showing, so the next start builds a fresh dialog.
			customerProgressDialog = null;
		}
	}

}
