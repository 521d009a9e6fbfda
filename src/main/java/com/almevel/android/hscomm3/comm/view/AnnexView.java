/*
 * Shows one attachment with its name, attributes, a progress bar and a state label that works as a
 * three-way button. downloadState drives the label: before a download a tap starts a FinalHttp
 * download, during a download a tap cancels it, and afterwards a tap opens the file. Files live
 * under the SD card root in Annex/<uid>/, named by the attachment sid plus the url's suffix. A
 * download writes to that name with "-bat" appended and renames the file on success, so
 * setAnnexInfo treats only finished files as downloaded.
 */
package com.almevel.android.hscomm3.comm.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.pojo.AnnexInfoVO;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * 附件View
 * 
 */
public class AnnexView extends RelativeLayout {
	private final String TAG = AnnexView.class.getSimpleName();
	private final int DOWNLOAD_STATE_BEFORE = 0x00;
	private final int DOWNLOAD_STATE_ING = 0x01;
	private final int DOWNLOAD_STATE_OVER = 0x02;
	private int downloadState = DOWNLOAD_STATE_BEFORE;

	private Activity activity;
	private LayoutInflater inflater;

	private TextView name, att;
	private TextView state;
	private ProgressBar progressBar;

	private AnnexInfoVO annexInfo;

	private boolean isDownloading;
	private HttpHandler<?> downloaderHandler;

	public AnnexView(Activity activity) {
		super(activity);
		this.activity = activity;
		initView();
	}

	public AnnexView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = activity;
		initView();
	}

	public AnnexView(Activity activity, AttributeSet attrs, int defStyle) {
		super(activity, attrs, defStyle);
		this.activity = activity;
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_annex, this);

		name = (TextView) findViewById(R.id.annex_name);
		att = (TextView) findViewById(R.id.annex_attr);
		state = (TextView) findViewById(R.id.annex_state);
		progressBar = (ProgressBar) findViewById(R.id.annex_download_progress);

		state.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until setAnnexInfo has received a non-null value.
				if (annexInfo != null) {
					switch (downloadState) {
					case DOWNLOAD_STATE_BEFORE:
						downloadClick();
						break;
					case DOWNLOAD_STATE_ING:
						downloadCancel();
						break;
					case DOWNLOAD_STATE_OVER:
						downloadCheck();
						break;

					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * 设置附件信息
	 * 
	 * @param annexInfo
	 */
	public void setAnnexInfo(AnnexInfoVO annexInfo) {
		this.annexInfo = annexInfo;
		if (annexInfo != null) {
			name.setText(annexInfo.getName());
			att.setText(annexInfo.getAttr());
			// Target name example: sid "12" and a url ending "/report.pdf" give
			// <root>/Annex/<uid>/12.pdf; a partial 12.pdf-bat file does not count as downloaded.
			File dir = new File(getAnnexDirPath());
			File targetFile = new File(dir, annexInfo.getSid()
					+ getSuffix(annexInfo.getUrl()));
			if (targetFile.exists()) {
				state.setText(activity.getString(R.string.annex_download_check));
				progressBar.setProgress(100);
				downloadState = DOWNLOAD_STATE_OVER;
			} else {
				state.setText(activity.getString(R.string.annex_download_save));
				progressBar.setProgress(0);
				downloadState = DOWNLOAD_STATE_BEFORE;
			}
		}
	}

	/**
	 * 下载附件 item点击
	 */
	private void downloadClick() {
		File dir = new File(getAnnexDirPath());
		if (!dir.exists()) {
			// Created so the download has a folder to write into.
			dir.mkdirs();
		}
		File targetFile = new File(dir, annexInfo.getSid()
				+ getSuffix(annexInfo.getUrl()));
		if (!targetFile.exists()) {
			// 文件不存在，去下载
			downloadAnnex(targetFile);
		}
	}

	/**
	 * 取消下载
	 */
	private void downloadCancel() {
		downloaderHandler.stop();
		downloaderHandler.cancel(true);
		isDownloading = false;
		state.setText(activity.getString(R.string.annex_download_save));
		downloadState = DOWNLOAD_STATE_BEFORE;
	}

	/**
	 * 下载成功后，查看附件，去打开
	 */
	private void downloadCheck() {
		File dir = new File(getAnnexDirPath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File targetFile = new File(dir, annexInfo.getSid()
				+ getSuffix(annexInfo.getUrl()));
		if (targetFile.exists()) {
			// 文件存在，去打开
			FileUtil.openFile(activity, targetFile);
		}
	}

	/**
	 * 下载附件 开启下载线程
	 * 
	 */
	private void downloadAnnex(File targetFile) {
		if (!Util.isConnectNet(activity)) {
			UICommonUtil.showToast(activity, activity.getString(R.string.no_net));
			return;
		}

		String url = annexInfo.getUrl();
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(FileUtil.getNameExt(url))
				|| (!url.contains("http://") && !url.contains("https://"))) {
			UICommonUtil.showToast(activity, activity.getString(R.string.error_adrr)
					+ ": " + url);
			return;
		}
		// 下载
		downLoaderFile(activity, url, targetFile.toString() + "-bat", true, false);
	}

	/**
	 * 开启新线程下载文件
	 * 
	 * @param activity
	 *            上下文
	 * @param url
	 *            下载地址
	 * @param targetUrl
	 *            下载到目标地址
	 * @param isResume
	 *            是否断点续传 true：断点续传；false：不断点续传
	 * @param isOpen
	 *            下载的文件是否打开 true:打开; false:不打开
	 */
	public void downLoaderFile(final Activity activity, final String url,
			final String targetUrl, final boolean isResume, final boolean isOpen) {
		// Re-entry guard: while a download runs, further calls return without doing anything.
		if (isDownloading) {
			return;
		}
		isDownloading = true;
		Log.e("TAG", "url: " + url);
		Log.e("TAG", "targetUrl: " + targetUrl);
		Log.e("TAG", "isResume: " + isResume);
		Log.e("TAG", "isOpen: " + isOpen);
		FinalHttp downloaderHttp = new FinalHttp();

		downloaderHandler = downloaderHttp.download(url, targetUrl, isResume,
				new AjaxCallBack<File>() {
					@Override
					public void onStart() {
						super.onStart();
						state.setText(activity.getString(R.string.annex_download_cancel));
						// The cancel state is entered when the library reports the start, not when
						// download is called.
						downloadState = DOWNLOAD_STATE_ING;
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						downloadState = DOWNLOAD_STATE_ING;
						Log.e("TAG", "current: " + current + ", count: " + count);
						// count 总大小
						// current 下载的大小
						reflushProgress(count, current);
					}

					@Override
					public void onSuccess(File file) {
						super.onSuccess(file);
						// file 下载完成后的文件对象
						String newName;
						state.setText("下载完成");

						// The "-bat" marker is removed from the path and the file is renamed to
						// the final name that setAnnexInfo and downloadCheck look for.
						if (file.getName().contains("-bat")) {
							newName = file.getPath().replace("-bat", "");
							file.renameTo(new File(newName));
						} else {
							newName = file.getPath();
						}
						isDownloading = false;
						state.setText(activity.getString(R.string.annex_download_check));
						downloadState = DOWNLOAD_STATE_OVER;
						if (isOpen) {
							FileUtil.openFile(activity, new File(newName));
						}
						Log.e("TAG", "下载完成：" + (file == null ? "null" : file
								.getAbsoluteFile().toString()));
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.e("TAG", "下载失败：" + strMsg + ", url: " + url);
						// A failure resets both the guard and the state, so a later tap can retry.
						isDownloading = false;
						state.setText(activity.getString(R.string.annex_download_save));
						downloadState = DOWNLOAD_STATE_BEFORE;
					}

				});

	}

	/**
	 * 刷新进度
	 * 
	 * @param count
	 *            总大小
	 * @param current
	 *            已完成的大小
	 */
	private void reflushProgress(long count, long current) {
		// A negative total is treated as unknown and replaced by current. Example: count 2000 and
		// current 500 give 25; count -1 and current 500 give 100; a total of 0 gives 0 and avoids
		// dividing by zero.
		long total = count < 0 ? current : count;
		int progress = total <= 0 ? 0 : (int) (100 * current / total);
		progressBar.setProgress(progress);
	}

	/**
	 * 获取附件路径
	 * 
	 * @return
	 */
	private String getAnnexDirPath() {
		String rootPath = FileUtil.getSDCardRootPath();
		// A folder per user id, so different users on one device keep separate attachments.
		String dirPath = rootPath + "/Annex/"
				+ MainHolder.Instance().getUser().getUid() + "/";
		return dirPath;
	}

	/**
	 * 获取附件后缀名
	 * 
	 * @param url
	 *            url
	 * @return .xxx
	 */
	private String getSuffix(String url) {
		String string = url.substring(url.lastIndexOf("."));
		return string;
	}
}
