/*
 * Shows the image whose URL arrives in the picUrl Intent extra in a gesture-enabled image view.
 * The activity closes at once when that extra is empty.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.thirdparty.gestureimage.GestureImageView;
import com.almevel.android.hscomm3.util.BitmapCache;
import com.almevel.android.hscomm3.volley.MyVolley;

public class PicShowActivity extends BaseActivity {
	// 传递图片Url
	public static final String INTENT_PIC_URL = "picUrl";

	private GestureImageView img_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_show);

		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		String picUrl = intent.getStringExtra(INTENT_PIC_URL);
		img_item = (GestureImageView) findViewById(R.id.img_item);
		if (!TextUtils.isEmpty(picUrl)) {
			showImage(img_item, picUrl);
		} else {
			finish();
		}
	}

	/**
	 * 显示网络图片
	 * 
	 * @param iv
	 * @param imgUrl
	 */
	private void showImage(ImageView iv, String imgUrl) {
		RequestQueue queue = MyVolley.getRequestQueue();
		// Each call makes a new ImageLoader with a BitmapCache named "PicShow", fed by the shared
		// Volley request queue.
		ImageLoader mImageLoader = new ImageLoader(queue, new BitmapCache("PicShow"));
		// ImageLoader.getImageListener方法有第二个参数，默认图片的id
		// 注意，这个方法可以设置加载错误的图片
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iv, R.drawable.class_msg_loading, R.drawable.class_msg_load_fail);
		// The listener shows the loading drawable until the download ends, then shows either the
		// bitmap or the failure drawable.
		mImageLoader.get(imgUrl, imageListener);

	}
}
