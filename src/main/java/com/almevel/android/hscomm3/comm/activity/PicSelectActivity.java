/*
 * Lets the user get an image either by taking a photo with the camera or by choosing one from the
 * media gallery, and returns its file path to the caller. The camera writes into a temp file held
 * in tempPhotoFile, while the gallery result's Uri is turned into a path. Either way, the activity
 * finishes with RESULT_OK and a "filename" extra, or with RESULT_CANCELED when no path was
 * obtained.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;

import java.io.File;

public class PicSelectActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = PicSelectActivity.class.getSimpleName();
	/**
	 * Set by takePhoto before the camera starts, and read back in onActivityResult for request
	 * code 303.
	 */
	private File tempPhotoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_select);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finishResult(false, null);
			break;

		case R.id.btn_photo:
			takePhoto();
			break;

		case R.id.btn_local:
			takeLocal();
			break;

		default:
			break;
		}
	}

	private void finishResult(boolean success, String filename) {
		if (success) {
			Intent i = new Intent();
			i.putExtra("filename", filename);
			setResult(RESULT_OK, i);
		} else {
			setResult(RESULT_CANCELED);
		}

		finish();
	}

	private void takePhoto() {
		tempPhotoFile = FileUtil.getTempPhotoFile();
		// When no temp file is available the camera is not launched, and the caller gets a
		// cancelled result.
		if (tempPhotoFile != null) {
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Log.d(TAG, Environment.getExternalStorageDirectory().getAbsolutePath());
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
			startActivityForResult(camera, 303);
		} else {
			// 没有sd卡
			UICommonUtil.showToast(this, "没有sd卡");
			finishResult(false, null);
		}
	}

	private void takeLocal() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 304);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String f = null;

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍照
			case 303:
				if (tempPhotoFile != null) {
					f = tempPhotoFile.getPath();
				}
				break;

			// 本地相册
			case 304:
				if (data != null) {
					Uri selectImage = data.getData();
					f = Util.UriToFilePath(selectImage, this);
				}
				break;

			default:
				break;
			}
		}
		// Success depends only on getting a non-empty path. A cancelled camera or picker, an
		// unknown request code or an unresolved Uri all end as RESULT_CANCELED.
		finishResult(!TextUtils.isEmpty(f), f);
	}

}
