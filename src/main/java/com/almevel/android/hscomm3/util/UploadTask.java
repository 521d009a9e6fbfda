/*
 * Uploads one file with no UI and reports the outcome through a listener that is tagged with a
 * caller-supplied business number, so that several concurrent uploads can be told apart. The
 * constructor prepares the form and a FinalHttp client with a 5000 ms timeout. start fills the
 * form with the session id, a fixed "dzsb" field and the file, then posts it. Each outcome arrives
 * either as uploadSucc with the server's path or as uploadFault with a fixed message, and both
 * carry busNO.
 */
package com.almevel.android.hscomm3.util;

import android.text.TextUtils;
import android.util.Log;

import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.volley.MyConfig;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class UploadTask {
    /**
     * 上传成功后，返回上传文件的临时路径String
     */
    public static interface UploadSuccListener{
        /**
         * path is the reply's "path" value, and busNO echoes the number given to the constructor.
         */
        void uploadSucc (String path, String busNO);
        /**
         * msg is the same fixed text in every call, so callers can tell uploads apart only by
         * busNO.
         */
        void uploadFault (String msg, String busNO);
    }
    /**
     * Created in the constructor and filled by start.
     */
    private AjaxParams form;
    private FinalHttp fh;
    private final String TAG = "SUNDATA_UIUploadFileDialogUtil";
    private String path;
    private String busNO;//附件业务编号，用于上传失败后通知用户

    /**
     *
     * @param filePath 文件路径
     * @param fileNO   文件业务编号，用于上传文件的多线程回调事件
     */
    public UploadTask (String filePath, String fileNO) {
        busNO = fileNO;
        this.path = filePath;
        form = new AjaxParams();
        fh = new FinalHttp();
        // Sets a 5000 ms timeout for this task's requests.
        fh.configTimeout(5000);
    }

    public void start (String url, final UploadSuccListener listener) {
        try {
            form.put("sessionId", MainHolder.Instance().getUser().getSessionId());
            form.put("dzsb", "dzsb");
            form.put("file", new File(this.path));
            // A null or empty url falls back to the configured upload URL, so passing "" selects
            // the default.
            if (TextUtils.isEmpty(url)) {
                url = MyConfig.getInstance().getUploadUrl();
            }
            fh.post(url, form, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.i(TAG, "upload file success. result: " + t);

                    // An empty body calls neither uploadSucc nor uploadFault. A JSON parse error
                    // goes to uploadFault.
                    if (!TextUtils.isEmpty(t)) {
                        try {
                            JSONObject json = new JSONObject(t);
                            // Success needs errorCode to be present and equal to 0; any other
                            // reply, such as {"errorCode":2}, goes to uploadFault.
                            if (json.has("errorCode")
                                    && json.getInt("errorCode") == 0) {// 上传成功
                                listener.uploadSucc(json.getString("path"), busNO);
                            } else {// 提交失败
                                listener.uploadFault("上传文件失败", busNO);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.uploadFault("上传文件失败", busNO);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // Network and HTTP errors also become uploadFault; errorNo and strMsg are only
                    // logged, not passed on.
                    super.onFailure(t, errorNo, strMsg);
                    Log.i(TAG, "upload file fail. error no: " + errorNo
                            + ", error msg: " + strMsg);

                    // 提交失败
                    listener.uploadFault("上传文件失败", busNO);
                }
            });

        } catch (Exception e) {
            // Failures while building the form or starting the post, such as a missing current
            // user, are reported to the listener here, synchronously, on the thread that called
            // start.
            e.printStackTrace();
            listener.uploadFault("上传文件失败", busNO);
        }
    }
}
