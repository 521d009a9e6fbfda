/*
 * Static helpers for decoding, downsampling, saving and showing images.
 * decodeSampledBitmapFromResource is the shared decoder that compressPhoto, showIconImage and
 * composeFourIcons use to limit the size of the bitmaps they load. The avatar methods look for a
 * file on disk through getCacheFile, and otherwise start a Volley ImageLoader with a BitmapCache
 * for the same cache directory. composeFourIcons returns at once, so an avatar not yet on disk is
 * drawn as the default face in that call.
 */
package com.almevel.android.hscomm3.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.volley.MyVolley;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 图片工具类
 */
public class PhotoUtil {

    private static final int MAX_PHOTO_SIDE = 1280;
    private static final int GROUP_ICON_SIZE = 120;

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap rather than a new one.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so each side is at least 1 px and the
        // drawable is drawn into a 1x1 bitmap.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** 读取本地图片，路径为空、文件不存在或无法解码时返回defaultBitmap */
    public static Bitmap getBitmap(String path, Bitmap defaultBitmap) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return defaultBitmap;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? defaultBitmap : bitmap;
    }

    public static boolean writeBitmapToFile(String fileName, String dirName, Bitmap bitmap) throws IOException {
        // Delegates to SDCardIOUtil, passing on its result and any IOException.
        return SDCardIOUtil.writeBitmapToFile(fileName, dirName, bitmap);
    }

    /** 压缩图片（长边不超过MAX_PHOTO_SIDE）并以JPEG写到targetPath */
    public static boolean compressPhoto(String srcPath, String targetPath) {
        // Decoding is sampled against 1280x1280; a null result means the source could not be read
        // or decoded.
        Bitmap bitmap = decodeSampledBitmapFromResource(null, srcPath, MAX_PHOTO_SIDE, MAX_PHOTO_SIDE);
        if (bitmap == null) {
            return false;
        }
        File target = new File(targetPath);
        target.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(target);
            // Writes a JPEG at quality 80; the return value is compress's own result.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 按所需宽高采样解码本地图片 */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads the image's dimensions into options, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Halving continues while both halved sides still reach the request. An 800x600 image with
        // a 100x100 request goes to sample 2 (400x300), then 4 (200x150), and stops before 8
        // (100x75). A request side of 0 or less keeps the sample at 1.
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // Second pass with the chosen sample; it can return null if the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /** 显示头像：先取BitmapCache写在cacheDir下的文件，没有则经MyVolley下载（并写入cacheDir） */
    public static void showIconImage(ImageView imageView, String url, String cacheDir, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL shows the default face and starts no request.
            imageView.setImageResource(R.drawable.default_user_face_image);
            return;
        }
        File file = getCacheFile(url, cacheDir);
        if (file != null && file.exists()) {
            // A file on disk is decoded on the calling thread, sampled to the requested width and
            // height.
            imageView.setImageBitmap(decodeSampledBitmapFromResource(null, file.getPath(), width, height));
            return;
        }
        // A new loader is created on each call; the default face serves both as placeholder and as
        // error image.
        new ImageLoader(MyVolley.getRequestQueue(), new BitmapCache(cacheDir)).get(url,
                ImageLoader.getImageListener(imageView, R.drawable.default_user_face_image,
                        R.drawable.default_user_face_image), width, height);
    }

    /** 群头像：在背景上拼出至多四个成员头像；未缓存的头像先用默认头像，并在后台下载缓存 */
    public static Bitmap composeFourIcons(Context context, List<String> urls, int bgResId) {
        Resources res = context.getResources();
        // The result is always 120x120 px, with the background drawable stretched to fill it.
        Bitmap result = Bitmap.createBitmap(GROUP_ICON_SIZE, GROUP_ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Drawable bg = res.getDrawable(bgResId);
        bg.setBounds(0, 0, GROUP_ICON_SIZE, GROUP_ICON_SIZE);
        bg.draw(canvas);

        String cacheDir = FileUtil.getImageCachePath();
        // Only the first four URLs are used; an empty list returns only the background.
        int n = Math.min(urls.size(), 4);
        int half = GROUP_ICON_SIZE / 2;
        int pad = 3;
        for (int i = 0; i < n; i++) {
            String url = urls.get(i);
            // An empty URL, or a file name without a dot, has no disk file and falls back to the
            // default face.
            File file = TextUtils.isEmpty(url) ? null : getCacheFile(url, cacheDir);
            Bitmap icon = null;
            if (file != null && file.exists()) {
                icon = decodeSampledBitmapFromResource(res, file.getPath(), half, half);
            } else if (!TextUtils.isEmpty(url)) {
                // The callbacks do nothing, so whatever this request loads is not drawn into this
                // result.
                new ImageLoader(MyVolley.getRequestQueue(), new BitmapCache(cacheDir)).get(url,
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
            }
            if (icon == null) {
                icon = drawable2Bitmap(res.getDrawable(R.drawable.default_user_face_image));
            }
            // 1个居中，2个并排，3个上1下2，4个两行两列
            int k = (n == 3) ? i + 1 : i;
            // With half = 60: four icons go to (0,0), (60,0), (0,60) and (60,60); two go to (0,30)
            // and (60,30); one goes to (30,30). Three go to (30,0), (0,60) and (60,60), because k
            // is shifted by one and the first icon is moved.
            int left = (k % 2) * half;
            int top = (k / 2) * half;
            if (n == 1 || (n == 3 && i == 0)) {
                left = half / 2;
            }
            if (n <= 2) {
                top = half / 2;
            }
            if (n == 3 && i == 0) {
                top = 0;
            }
            // Each icon is scaled into its 60 px cell inset by 3 px on every side, so it is drawn
            // at 54x54.
            canvas.drawBitmap(icon, null, new Rect(left + pad, top + pad, left + half - pad, top + half - pad), null);
        }
        return result;
    }

    /** 与BitmapCache写文件时相同的命名：<sd>/cacheDir/<名称>_<cacheDir>.jpg */
    private static File getCacheFile(String url, String cacheDir) {
        // Takes the text after the last separator. For ".../avatar/face.png" with cacheDir "icons"
        // this gives "face_icons.jpg" under <SD root>/icons; a name without a dot gets null and so
        // never uses a disk file.
        String fileName = url.substring(url.lastIndexOf(File.separator) + 1);
        if (!fileName.contains(".")) {
            return null;
        }
        fileName = fileName.substring(0, fileName.lastIndexOf(".")) + "_" + cacheDir + ".jpg";
        return new File(FileUtil.getSDCardRootPath() + File.separator + cacheDir, fileName);
    }
}
