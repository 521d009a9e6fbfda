/*
 * Shows short text messages as toasts through one Toast object kept in a static field, inflated
 * from a custom layout. A later message reuses that toast and only replaces its text, so a new
 * message takes the place of one still showing instead of waiting behind it.
 */
package com.almevel.android.hscomm3.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.almevel.android.hscomm3.R;

public class UICommonUtil {
	/**
	 * Created on the first call and reused afterwards; the application context is used so this
	 * long-lived field does not hold an Activity.
	 */
	private static Toast mToast = null;

	public static void showToast(Context mContext, String mMessage) {
		// Defaults to the centre of the screen with no offset.
		showToast(mContext, mMessage, Gravity.CENTER, 0, 0);
	}

	public static void showToast(Context mContext, String mMessage,
			int gravity, int xOffset, int yOffset) {
		// Gravity and offsets are applied only when the toast is first made; later calls keep the
		// placement of whichever overload created it.
		if (mToast == null) {
			mToast = Toast.makeText(mContext.getApplicationContext(), mMessage, Toast.LENGTH_SHORT);

			View view = LayoutInflater.from(mContext.getApplicationContext()).inflate(
					R.layout.layout_toast, null);
			// The layout's TextView uses the android.R.id.message id, which lets Toast.setText in
			// the else branch find it inside the custom view.
			TextView tv_text = (TextView) view.findViewById(android.R.id.message);
			tv_text.setText(mMessage);
			mToast.setView(view);
			mToast.setDuration(1000);
			mToast.setGravity(gravity, xOffset, yOffset);
		} else {
			mToast.setText(mMessage);
		}
		mToast.show();
	}
	
	/**
	 * The resource-based variant places the toast at the bottom centre, offset by 50, but only if
	 * it is the call that creates the toast.
	 */
	public static void showToast(Context mContext, int mRes) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(mRes), Toast.LENGTH_SHORT);

			View view = LayoutInflater.from(mContext.getApplicationContext()).inflate(
					R.layout.layout_toast, null);
			TextView tv_text = (TextView) view.findViewById(android.R.id.message);
			tv_text.setText(mContext.getResources().getString(mRes));
			mToast.setView(view);
			mToast.setDuration(1000);
			mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 50, 50);
		} else {
			mToast.setText(mContext.getResources().getString(mRes));
		}
		mToast.show();
	}
}
