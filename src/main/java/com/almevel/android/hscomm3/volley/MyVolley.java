/*
 * Holds one app-wide Volley request queue and an ImageLoader on top of it, backed by a BitmapCache
 * at the image cache path. init must run before getImage or getRequestQueue; until then
 * getRequestQueue throws IllegalStateException. getImage shows the default drawable for an empty
 * or null url without making a request. Otherwise it hands the url to the loader with a listener
 * that shows the default drawable first and the error drawable on failure.
 */
package com.almevel.android.hscomm3.volley;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.util.BitmapCache;
import com.almevel.android.hscomm3.util.FileUtil;

/**
 * 全局的Volley请求队列和图片加载器，在MyApplication中初始化
 */
public class MyVolley {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private MyVolley() {
	}

	public static void init(Context context) {
		// Calling init again replaces both the queue and the loader.
		mRequestQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache(FileUtil.getImageCachePath()));
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("RequestQueue not initialized");
		}
		return mRequestQueue;
	}

	public static void getImage(String url, ImageView view) {
		// The default user face drawable serves as both the placeholder and the error image.
		getImage(url, view, R.drawable.default_user_face_image, R.drawable.default_user_face_image);
	}

	public static void getImage(String url, ImageView view, int defaultImageResId, int errorImageResId) {
		if (TextUtils.isEmpty(url)) {
			view.setImageResource(defaultImageResId);
			return;
		}
		mImageLoader.get(url, ImageLoader.getImageListener(view, defaultImageResId, errorImageResId));
	}
}
