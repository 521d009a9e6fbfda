/*
 * Crop screen driven by the Intent that Crop builds. onCreate reads the output URI, maximum size
 * and square option, loads the source file as a downsampled, EXIF-rotated bitmap, and builds the
 * layout in code with a CropImageView above a cancel and a done button. Done takes the crop
 * rectangle from the view on the UI thread; a worker thread then cuts, scales and writes the JPEG
 * while a non-cancelable progress dialog shows. Back on the UI thread the dialog is dismissed and
 * the activity finishes, with RESULT_OK and the output path only when saving succeeded.
 */
package com.almevel.android.hscomm3.thirdparty.imagecrop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.almevel.android.hscomm3.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪界面：读入源图，用户选定裁剪框后把裁剪结果（不超过最大尺寸）写入输出文件，
 * 以RESULT_OK返回，extra "url" 为输出文件路径
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private CropImageView mCropView;
    private Bitmap mBitmap;
    private Uri mOutput;
    private int mMaxX, mMaxY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.crop_image_title);
        Intent intent = getIntent();
        mOutput = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A missing size reads as 0, which saveCrop treats as no size limit.
        mMaxX = intent.getIntExtra(Crop.EXTRA_MAX_X, 0);
        mMaxY = intent.getIntExtra(Crop.EXTRA_MAX_Y, 0);
        // Only the path of the data URI is used, so decodeFile needs a readable file at that path.
        // Otherwise mBitmap is null and the activity finishes with no result.
        mBitmap = loadBitmap(intent.getData().getPath());
        if (mBitmap == null || mOutput == null) {
            finish();
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        mCropView = new CropImageView(this);
        mCropView.setId(R.id.crop_image);
        mCropView.setImage(mBitmap, intent.getBooleanExtra(Crop.EXTRA_SQUARE, false));
        // Height 0 with weight 1 lets the crop view take all the space the button bar leaves.
        layout.addView(mCropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.addView(createButton(R.id.btn_cancel, "取消"), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(createButton(R.id.btn_crop_image_done, "完成"), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(bar);
        setContentView(layout);
    }

    private Button createButton(int id, String text) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * 读入图片（长边不超过2048像素），按拍照的EXIF方向转正
     */
    private Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the long side fits in 2048. Example: 4000x3000 exceeds
        // 2048, so the size becomes 2; then 2000 fits, decoding about 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // Only the three rotation tags change degrees; flipped or unknown orientations are
            // shown as decoded.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            degrees = 0;
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // filter=true smooths the rotated pixels; the rotated bitmap replaces the decoded one.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_crop_image_done:
                // Read on the UI thread before the worker starts, so the worker does not touch the
                // view.
                final Rect rect = mCropView.getCropRect();
                final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.crop_wait),
                        getString(R.string.crop_saving), true, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Cutting, scaling and compressing run off the UI thread. The dialog
                        // cannot be cancelled, so the user waits until this finishes.
                        final boolean saved = saveCrop(rect);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (saved) {
                                    // When saving fails, setResult is never called and the caller
                                    // gets the default RESULT_CANCELED.
                                    setResult(RESULT_OK, new Intent().putExtra("url", mOutput.getPath()));
                                }
                                finish();
                            }
                        });
                    }
                }).start();
                break;
        }
    }

    private boolean saveCrop(Rect rect) {
        // An empty rectangle would make createBitmap throw, so it is reported as a failed save.
        if (rect.isEmpty()) {
            return false;
        }
        Bitmap crop = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
        if (mMaxX > 0 && mMaxY > 0 && (crop.getWidth() > mMaxX || crop.getHeight() > mMaxY)) {
            // Shrinks the crop to fit both limits and keeps the aspect ratio. Example: 1200x800
            // with max 600x600 gives min(0.5, 0.75) = 0.5, so 600x400; Math.max keeps each side at
            // least 1.
            float scale = Math.min((float) mMaxX / crop.getWidth(), (float) mMaxY / crop.getHeight());
            crop = Bitmap.createScaledBitmap(crop, Math.max(1, Math.round(crop.getWidth() * scale)),
                    Math.max(1, Math.round(crop.getHeight() * scale)), true);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mOutput.getPath());
            // Writes JPEG at quality 90; compress returns false if encoding fails. A path that
            // cannot be opened throws FileNotFoundException, an IOException, so the method returns
            // false.
            return crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
