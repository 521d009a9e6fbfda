/*
 * Uploads one local file to the configured upload URL while a progress dialog is shown, then hands
 * the server's path for it to an UploadSuccListener. showUploadDialog checks that the file exists
 * and opens RefreshDialog. It then posts a multipart form holding the current session id and the
 * file through FinalHttp. Both callbacks close the dialog before doing anything else. The listener
 * is called only when the JSON reply carries errorCode 0; parse errors, other codes and HTTP
 * failures show a failure toast instead.
 */
package com.almevel.android.hscomm3.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.volley.MyConfig;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class UIUploadFileDialogUtil {

    /**
     * 上传成功后，返回上传文件的临时路径String
     */
    public static interface UploadSuccListener{
        /**
         * Receives the reply's "path" value; it is called before the success toast is shown.
         */
        void uploadSucc (String path);
    }

    private static final String TAG = "SUNDATA_UIUploadFileDialogUtil";

    public static void showUploadDialog(final Activity context, final String path, final UploadSuccListener listener) {

        if (!FileUtil.isFileExists(path)) {
            UICommonUtil.showToast(context, "上传文件不存在");
            return;
        }

        // Opened before the request is built, so each of the two callbacks below closes it again.
        RefreshDialog.startProgressDialog(context, context.getString(R.string.upload));

        try {
            AjaxParams form = new AjaxParams();
            // Sends the current session id with the file, so MainHolder must already hold a user
            // when this runs.
            form.put("sessionId", MainHolder.Instance().getUser().getSessionId());
            form.put("file", new File(path));
            FinalHttp fh = new FinalHttp();
            fh.post(MyConfig.getInstance().getUploadUrl(), form, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.i(TAG, "upload file success. result: " + t);
                    RefreshDialog.stopProgressDialog();

                    // An empty reply closes the dialog but shows no toast and does not call the
                    // listener.
                    if (!TextUtils.isEmpty(t)) {
                        try {
                            JSONObject json = new JSONObject(t);
                            // Success needs errorCode to be present and equal to 0. For example,
                            // {"errorCode":0,"path":"p"} passes "p" to the listener, while
                            // {"errorCode":1} or a reply without errorCode shows the failure
                            // toast.
                            if (json.has("errorCode")
                                    && json.getInt("errorCode") == 0) {// 上传成功
                                listener.uploadSucc(json.getString("path"));
                                UICommonUtil.showToast(context, "文件上传成功");
                            } else {// 提交失败
                                UICommonUtil.showToast(context, "文件上传失败");
                            }

                        } catch (Exception e) {
                            // Reached for a reply that is not JSON, or a success reply without
                            // "path"; in either case the listener is not called.
                            e.printStackTrace();
                            UICommonUtil.showToast(context, "文件上传失败");
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Log.i(TAG, "upload file fail. error no: " + errorNo
                            + ", error msg: " + strMsg);
                    // HTTP and network failures close the dialog here, matching the success path.
                    RefreshDialog.stopProgressDialog();

                    // 提交失败
                    UICommonUtil.showToast(context, "文件上传失败");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
