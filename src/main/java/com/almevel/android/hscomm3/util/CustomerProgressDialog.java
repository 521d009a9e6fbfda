/*
 * Shows a centred loading dialog. createDialog builds it from a fixed style and layout; setMessage
 * fills its text view; onWindowFocusChanged starts the loading image's frame animation whenever
 * focus changes. Only createDialog sets the content view that the findViewById lookups need, so on
 * a dialog made with the bare constructor both methods find no views and do nothing.
 */
package com.almevel.android.hscomm3.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;

/**
 * 加载进度对话框
 */
public class CustomerProgressDialog extends Dialog {

    public CustomerProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomerProgressDialog createDialog(Context context) {
        CustomerProgressDialog dialog = new CustomerProgressDialog(context, R.style.CustomerProgressDialog1);
        dialog.setContentView(R.layout.layout_customer_progress_dialog);
        // Sets the window gravity before the dialog is shown.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 加载图标为帧动画时开始播放
        ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
        // Runs when focus is gained and when it is lost; the animation starts only if the image's
        // drawable is an AnimationDrawable.
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    public void setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.loadingMsgTextView);
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
    }
}
