/*
 * Avatar picker whose whole view is one CircularImage. Tapping it opens a bottom dialog offering
 * camera, gallery or close. A camera shot is written to FileUtil.getFaceImageFile(); a gallery
 * pick is turned into a file path and accepted only as jpg or png. Either image goes to Crop,
 * which writes to the crop temp file, with the default icon's size as the maximum. A RESULT_OK
 * under CODE_RESULT_IMG carries a "url" extra: it becomes the user's big picture and is shown in
 * the view, and when isLogin is set it also becomes the chat profile avatar.
 */
package com.almevel.android.hscomm3.comm.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.MyApplication;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.thirdparty.easemob.SDHXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.imagecrop.Crop;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.PhotoUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.File;

/**
 * 头像Fragment
 */
public class FaceImageFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "FaceImageFragment";

    private CircularImage mFaceImageView;
    private Dialog mDialog;
    /**
     * Request codes matched in onActivityResult: the two pick paths lead to cropping, and
     * CODE_RESULT_IMG is handled as the finished crop.
     */
    public final int CODE_LOCAL_IMG = 1;
    public final int CODE_PHOTO_IMG = 2;
    public final int CODE_RESULT_IMG = 0x1a35;

    //登陆标识
    private boolean isLogin = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            Bundle bundle = getActivity().getIntent().getExtras();
            // Defaults to true when the host activity's intent has no extras or no "isLogin" key;
            // when there is no activity at all, the field keeps its initial true.
            isLogin = bundle != null ? bundle.getBoolean("isLogin", true) : true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFaceImageView = new CircularImage(getActivity());
        mFaceImageView.setImageResource(R.drawable.default_user_face_image);
        mFaceImageView.setOnClickListener(this);
        return mFaceImageView;
    }

    /**
     * A string that Util.isURL accepts is loaded by MyVolley into the view; anything else is
     * treated as a local path and decoded by PhotoUtil, with the default icon bitmap passed as the
     * fallback.
     */
    public void setFaceImageUrl(String url) {
        if (Util.isURL(url)) {
            MyVolley.getImage(url, mFaceImageView);
        } else {
            Bitmap bitmap = PhotoUtil.getBitmap(url, MyApplication.getInstance().getDefaultIconBitmap());
            mFaceImageView.setImageBitmap(bitmap);
        }
    }


    @Override
    public void onClick(View v) {
        // One listener serves the avatar and the three dialog buttons: the avatar is matched by
        // identity, and the buttons by id.
        if (v == mFaceImageView) {
            createDialog();
        } else {
            switch (v.getId()) {
                case R.id.taking_pictures:
                    mDialog.dismiss();
                    photoHeadIcon();
                    break;
                case R.id.local_pictures:
                    mDialog.dismiss();
                    chooseLocalHeadIcon();
                    break;
                case R.id.dialogClose:
                    mDialog.dismiss();
                    break;
            }


        }
    }

    private void createDialog() {
        // An existing dialog that is hidden is shown again; if none exists, or the current one is
        // showing, a new dialog is built and its buttons wired to this listener.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        } else {
            mDialog = new Dialog(getActivity(), R.style.batchsenddialog);
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_face_image_layout, null);
            layout.findViewById(R.id.taking_pictures).setOnClickListener(this);
            layout.findViewById(R.id.local_pictures).setOnClickListener(this);
            layout.findViewById(R.id.dialogClose).setOnClickListener(this);

            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setContentView(layout);
            mDialog.show();
            // Window attributes are applied after show(), once the dialog has its window set up.
            initWindow(mDialog.getWindow());
        }
    }

    private void initWindow(final Window dialogWindow) {
        final DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        WindowManager.LayoutParams localLayoutParams = dialogWindow.getAttributes();
        // Full screen width with bottom gravity makes the dialog a bottom sheet; dimAmount 0.1
        // barely darkens what is behind it, and alpha 0.9 makes the dialog slightly see-through.
        localLayoutParams.width = mDisplayMetrics.widthPixels;
        localLayoutParams.dimAmount = 0.1f;// 去背景昏暗
        localLayoutParams.alpha = 0.9f;
        dialogWindow.setAttributes(localLayoutParams);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * 选择本地头像
     */
    private void chooseLocalHeadIcon() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CODE_LOCAL_IMG);
    }

    /**
     * 拍照头像
     */
    private void photoHeadIcon() {
        File fromFile = FileUtil.getFaceImageFile();
        // A null file means nowhere to store the photo, so the user is told there is no SD card
        // and the camera is not started.
        if (fromFile != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Log.d(TAG, Environment.getExternalStorageDirectory().getAbsolutePath());
            // EXTRA_OUTPUT makes the camera write the full image to this file, so cutPhotoImage
            // reads the same file rather than the returned Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fromFile));
            startActivityForResult(intent, CODE_PHOTO_IMG);
        } else {
            UICommonUtil.showToast(getActivity(), "没有sd卡");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "resultCode : " + resultCode);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_LOCAL_IMG:
                    cutLocalImage(data);
                    break;
                case CODE_PHOTO_IMG:
                    cutPhotoImage(data);
                    break;
                case CODE_RESULT_IMG:
                    String url = data.getStringExtra("url");
                    Log.d(TAG, "onActivityResult url : " + url);
                    // The URL is stored on the current user before it is displayed; only a
                    // logged-in session also pushes it to the chat profile manager.
                    MainHolder.Instance().getUser().setBigPic(url);
                    setFaceImageUrl(url);
                    if (isLogin) {
                        SDHXSDKHelper helper = (SDHXSDKHelper) SDHXSDKHelper.getInstance();
                        helper.getUserProfileManager().setCurrentUserAvatar(url);
                    }
                    break;
            }
        }
    }

    /**
     * 处理拍照结果
     *
     * @param data
     */
    private void cutPhotoImage(Intent data) {
        // The same file the camera was told to write is looked up again; if it is missing, the
        // user is asked to take the photo again.
        File fromFile = FileUtil.getFaceImageFile();
        if (fromFile != null && fromFile.exists()) {
            startPhotoZoom(fromFile.getAbsolutePath());
        } else {
            UICommonUtil.showToast(getActivity(), "拍照失败，请重新拍照");
        }
    }

    /**
     * 切图片
     *
     * @param filePath
     */
    private void startPhotoZoom(String filePath) {
        // The crop reads the chosen file and writes to the crop temp file. The default icon's
        // width and height cap the output, so a 120x120 default icon limits the crop to 120x120.
        Uri source = Uri.fromFile(new File(filePath));
        Uri ouputUri = Uri.fromFile(FileUtil.getCropFaceTempFile());

        Bitmap defaultBitmap = MyApplication.getInstance().getDefaultIconBitmap();
        int reqWidth = defaultBitmap.getWidth();
        int reqHeight = defaultBitmap.getHeight();

        new Crop(source).output(ouputUri).withMaxSize(reqWidth, reqHeight).setCropType(true)
                .start(getActivity(), FaceImageFragment.this);
    }

    /**
     * 处理本地选择的图片
     *
     * @param data
     */
    private void cutLocalImage(Intent data) {
        // The content Uri from the gallery is turned into a file path, because startPhotoZoom
        // works from a path.
        Uri uri = data.getData();
        String filePath = Util.UriToFilePath(uri, getActivity());
        // The extension is the text after the last '.', lowercased: "IMG.JPG" gives "jpg". A path
        // with no dot yields the whole path and is rejected, as is no path. "jpeg" is rejected too.
        String fileformat = filePath == null ? "" : filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
        if (fileformat.equalsIgnoreCase("jpg") || fileformat.equalsIgnoreCase("png")) {
            startPhotoZoom(filePath);
        } else {
            UICommonUtil.showToast(getActivity(), "只能上传jpg、png图片");
        }

    }


}
