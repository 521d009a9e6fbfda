/*
 * Backs Volley's ImageLoader with an in-memory LruCache of bitmaps. The first time a key is
 * stored, the bitmap is also written to disk through PhotoUtil.writeBitmapToFile, using the path
 * given to the constructor. Any exception while storing is logged, not thrown.
 */
package com.almevel.android.hscomm3.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;

public class BitmapCache implements ImageLoader.ImageCache {

    private static String TAG = "BitmapCache";
    private LruCache<String, Bitmap> mCache;
    private String path;

    public BitmapCache(String path) {

        // The limit is in the unit sizeOf returns, which is bytes: 10 MB for all entries together.
        int maxSize = 10 * 1024 * 1024;
        this.path = path;
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Size is bytes per row times rows, so 100 rows of 400 bytes count as 40000 toward
                // the limit.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String key) {
        return mCache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap data) {
        try {
            // Only keys not already cached are stored and written, so a repeated put of the same
            // key does no file work.
            if (this.getBitmap(key) == null) {
                mCache.put(key, data);
                if (key != null && !"".equals(key)) {
                    // The name is the text after the last separator, or the whole key if there is
                    // none; a name without a dot is cached but not written. Key "a/b/photo.png"
                    // with path "thumbs" gives "photo_thumbs.jpg".
                    String fileName = key.substring(key.lastIndexOf(File.separator) + 1);
                    if (fileName != null && fileName.contains(".")) {
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                        fileName = fileName + "_" + path + ".jpg";
                        Log.d(TAG, "fileName=" + fileName);
                        boolean isSuccess = PhotoUtil.writeBitmapToFile(fileName, path, data);
                        Log.d(TAG, "isSuccess:" + isSuccess);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

}
