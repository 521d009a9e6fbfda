/*
 * Downloads a file over HTTP with FinalHttp, creating the target's parent directories first, and
 * calls the listener only once the completed temporary file has been renamed to the target path.
 */
package com.almevel.android.hscomm3.util;

import android.content.Context;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;

/**
 * 语音文件下载：先下载到 targetFile + "-bat"，完成后改名为 targetFile 再回调
 */
public class PTTJDownLoadUtil {

    public interface FinishedDownLoaderListener {
        void setOnFinishedDownLoader();
    }

    public static void downLoaderFile(final Context context, String url, final String targetFile,
                                      final FinishedDownLoaderListener listener) {
        File parent = new File(targetFile).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Downloading under a temporary name keeps a partial file from ever sitting at targetFile.
        new FinalHttp().download(url, targetFile + "-bat", false, new AjaxCallBack<File>() {
            @Override
            public void onSuccess(File t) {
                super.onSuccess(t);
                // If the rename fails, the listener is not called and no message is shown.
                if (t.renameTo(new File(targetFile)) && listener != null) {
                    listener.setOnFinishedDownLoader();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On failure only a toast is shown; the listener is never called.
                UICommonUtil.showToast(context, "语音下载失败");
            }
        });
    }
}
