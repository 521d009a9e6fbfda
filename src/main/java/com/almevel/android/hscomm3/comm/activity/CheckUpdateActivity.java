/*
 * Shows a dialog-styled screen that asks the server for the latest version, then shows either an
 * "already latest" panel or the new version's name and notes. Control runs from onCreate through
 * window sizing and view lookup into a Volley request, whose reply is stored in versionVO and
 * passed to dealVersion. Tapping download reads that same versionVO to start an afinal FinalHttp
 * download into the app's SD-card path. Progress goes to a system notification, and the downloaded
 * file is opened through the holder's current base activity. The screen then closes, and the
 * download and its callbacks keep running without it.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.VersionVO;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 检查版本更新页面
 */
public class CheckUpdateActivity extends BaseActivity implements View.OnClickListener
{

    // view
    private   View     mProgressLayout;
    /**
     * Three panels share one area; each branch of dealVersion hides the progress panel and shows
     * exactly one of the other two.
     */
    private   View     mNoNewVersionLayout;
    private   View     mNewVersionLayout;
    private   TextView mNoNewVersionName;
    private   TextView mNewVersionCode;
    private   TextView mNewVersionContent;
    private   Button   btnCancel;
    private   Button   btnConfirm;

    // object
    private VersionVO versionVO;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_version);
        // Window attributes are applied after setContentView, so the dialog width and dim take
        // effect on the inflated layout.
        initWindow();
        initUI();

        // The request is sent last because its callbacks read the views that initUI has just
        // assigned.
        checkForUpdate();
    }

    private void initUI()
    {
        mProgressLayout = findViewById(R.id.ll_progress);
        mNoNewVersionLayout = findViewById(R.id.ll_no_new_version);
        mNewVersionLayout = findViewById(R.id.ll_new_version_info);

        mNoNewVersionName = (TextView) findViewById(R.id.tv_no_new_version);
        mNewVersionCode = (TextView) findViewById(R.id.tv_new_version_code);
        mNewVersionContent = (TextView) findViewById(R.id.tv_new_function_content);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnConfirm = (Button) findViewById(R.id.btn_download);

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void initWindow()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is 90% of the screen, for example 1080 px wide gives (int)(972.0) = 972 px.
        p.width = (int) (dm.widthPixels * 0.9); // 宽度：相对手机的百分比
        p.dimAmount = 0.1f; // 背景变暗
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 检查更新
     */
    private void checkForUpdate()
    {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // The parameter map is ordered, so the request always carries its parameters in insertion
        // order; "type" is the only one here.
        params.put("type", "9");
        JsonReqeust jsonReqeust = new JsonReqeust("dzsb.getVersionAndUrl", params,
                new TypeToken<VersionVO>()
                {
                }.getType(), new MyReponseListener()
        {
            @Override
            public boolean onMyResponse(BaseVO baseVO)
            {
                // The base listener decides whether the reply counts as a success; only then is
                // the reply cast to VersionVO, which the TypeToken asked the request to parse.
                if (super.onMyResponse(baseVO))
                {
                    versionVO = (VersionVO) baseVO;
                    dealVersion();
                } else
                {
                    UICommonUtil.showToast(CheckUpdateActivity.this, "获取版本信息失败，请重试！");
                    finish();
                }
                // Returning true in both branches reports the reply as handled here, whichever way
                // it went.
                return true;
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

                // Network or parse errors land here rather than in onMyResponse, and they get the
                // same toast and close.
                UICommonUtil.showToast(CheckUpdateActivity.this, "获取版本信息失败，请重试！");
                finish();
            }
        });

        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    private void dealVersion()
    {

        // A missing reply or a null version code is treated as "no update", so the user sees the
        // current version name rather than an error.
        if (versionVO == null || versionVO.getVersionCode()==null )
        {
            mProgressLayout.setVisibility(View.GONE);
            mNoNewVersionLayout.setVisibility(View.VISIBLE);
            mNewVersionLayout.setVisibility(View.GONE);
            mNoNewVersionName.setText("当前已是最新版本：" + Util.getAppVersionName(this));
            return;
        }

        int verCodeNow = Util.getAppVersionCode(this);
        String code = versionVO.getVersionCode();
        // An empty code becomes 0, which can never be greater than the installed code, so it falls
        // to the else branch. For example, installed 12 and server "13" gives 12 < 13, so the
        // new-version panel is shown; "12" or "11" shows "already latest".
        int verCodeUpdate = TextUtils.isEmpty(code) ? 0 : Integer.parseInt(code);
        if (!TextUtils.isEmpty(code) && verCodeNow < verCodeUpdate)
        {
            mNewVersionCode.setText(versionVO.getVersionName());
            mNewVersionContent.setText(versionVO.getVersionNote());

            mProgressLayout.setVisibility(View.GONE);
            mNoNewVersionLayout.setVisibility(View.GONE);
            mNewVersionLayout.setVisibility(View.VISIBLE);
        } else
        {
            mProgressLayout.setVisibility(View.GONE);
            mNoNewVersionLayout.setVisibility(View.VISIBLE);
            mNewVersionLayout.setVisibility(View.GONE);

            mNoNewVersionName.setText("当前已是最新版本：" + Util.getAppVersionName(this));
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_cancel:
                // The result codes reach the caller only when this activity finishes; cancel
                // finishes here, and download finishes inside downOnBackground.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_download:
                // RESULT_OK is set before downloading because downOnBackground calls finish()
                // right after starting the transfer.
                setResult(RESULT_OK);
                downloadApk();
                break;
        }
    }

    private void downloadApk()
    {
        if (versionVO != null && !TextUtils.isEmpty(versionVO.getDownloadUrl()))
        {
            // The target file path is built from the server's version name, so each version
            // downloads to its own file name.
            downOnBackground(versionVO.getDownloadUrl(), FileUtil.getSDCardAppPath(versionVO.getVersionName(), this));
        } else
        {
            UICommonUtil.showToast(this, "未知链接，下载失败~");
        }

    }

    @SuppressWarnings("deprecation")
    private void downOnBackground(String url, final String target)
    {
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle("新版本正在下载...");
        builder.setProgress(100, 0, false);// 显示确定进度的进度条
        builder.setWhen(System.currentTimeMillis());
        // The ongoing flag keeps the notification from being swiped away while the transfer runs;
        // each end callback clears it.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.build();

        FinalHttp fh = new FinalHttp(); // net.tsz.afinal.FinalHttp
        // The download outlives this activity, so the callbacks touch only the captured builder
        // and manager, not this screen's views.
        fh.download(url, target, false, new AjaxCallBack<File>()
        {
            @Override
            public void onSuccess(File file)
            {
                super.onSuccess(file);
                // The file is opened from the path it has after the optional rename, not from the
                // original downloaded name.
                String filepath = file.getPath();
                if (file.getName().contains("-bat"))
                {// 如果下载下来的包是 *-bat.apk,那么在提取安装包的时候，需要去除掉-bat
                    // Every "-bat" is removed from the full path, so "app-bat.apk" becomes
                    // "app.apk" before the installer is opened.
                    filepath = file.getPath().replace("-bat", "");
                    file.renameTo(new File(filepath));
                }
                // The holder's base activity is used as the context because this activity has
                // already finished by the time the download completes.
                FileUtil.openFile(MainHolder.Instance().getBaseActivity(), new File(filepath));
                builder.setContentTitle("新版本下载成功");
                builder.setProgress(100, 100, false);
                builder.setOngoing(false);
                // Every update is posted with the same id, so each one replaces the previous
                // notification instead of adding a new one.
                mNotificationManager.notify(R.drawable.ic_launcher, builder.getNotification());
            }

            @Override
            public void onLoading(long count, long current)
            {
                super.onLoading(count, current);
                // The percent is rounded from the byte counts, for example 2,500,000 of 10,000,000
                // gives 25%.
                builder.setContentTitle("新版本已下载: " + Math.round(current * 100f / count) + "%");
                // The bar uses the raw byte counts as max and progress, so its fill matches the
                // percent in the title.
                builder.setProgress((int) count, (int) current, false);
                mNotificationManager.notify(R.drawable.ic_launcher, builder.getNotification());
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(), "更新文件下载失败，请稍候重试");
                super.onFailure(t, errorNo, strMsg);
                builder.setContentTitle("新版本下载失败，请重新下载");
                builder.setProgress(100, 0, false);
                builder.setOngoing(false);
                mNotificationManager.notify(R.drawable.ic_launcher, builder.getNotification());
            }

        });

        UICommonUtil.showToast(this, "开始下载升级程序");
        // The screen closes right after scheduling the download; the download and its notification
        // carry on without it.
        finish();
    }

}
