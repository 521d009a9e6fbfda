/*
 * Builder that collects the source image URI, output URI, maximum size and square option into an
 * Intent. It launches CropImageActivity from a support Fragment for a result.
 */
package com.almevel.android.hscomm3.thirdparty.imagecrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * 图片裁剪：设置源图、输出文件、最大尺寸和裁剪方式后启动CropImageActivity
 */
public class Crop {

    /**
     * Request code the fragment sees in onActivityResult for this crop.
     */
    public static final int REQUEST_CROP = 0x1a35;
    /**
     * Package-private keys read back by CropImageActivity.
     */
    static final String EXTRA_MAX_X = "max_x";
    static final String EXTRA_MAX_Y = "max_y";
    static final String EXTRA_SQUARE = "square";

    private Intent mIntent;

    public Crop(Uri source) {
        mIntent = new Intent();
        mIntent.setData(source);
    }

    /**
     * Needed in practice: CropImageActivity finishes with no result when this extra is absent.
     */
    public Crop output(Uri output) {
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    /**
     * Width and height must both be above 0 for the activity to scale the crop down.
     */
    public Crop withMaxSize(int width, int height) {
        mIntent.putExtra(EXTRA_MAX_X, width);
        mIntent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    /**
     * @param square true：正方形裁剪框；false：任意比例
     */
    public Crop setCropType(boolean square) {
        mIntent.putExtra(EXTRA_SQUARE, square);
        return this;
    }

    public void start(Context context, Fragment fragment) {
        mIntent.setClass(context, CropImageActivity.class);
        fragment.startActivityForResult(mIntent, REQUEST_CROP);
    }
}
