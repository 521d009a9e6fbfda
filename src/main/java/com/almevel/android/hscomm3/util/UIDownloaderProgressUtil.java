/*
 * Downloads one remote file to a local path with the afinal FinalHttp client and shows a
 * full-screen dialog with a progress bar, percentage, speed, and pause and close buttons. All
 * state is static, so only one download runs at a time. downLoaderFile stores its arguments and
 * starts the transfer. The callbacks then show the dialog, refresh progress, and on completion
 * dismiss it, strip "-bat" from the file path, notify the listener and optionally open the file.
 * Failure, the pause button and dismissing the dialog early all go through pauseDownloader, and
 * resuming calls downLoaderFile again with the stored arguments.
 */
package com.almevel.android.hscomm3.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * 
 * desc  : 下载文件进度条弹窗
 *
 */
public class UIDownloaderProgressUtil {
	/** DialogProgressBar对象 */
	private static Dialog dialog = null;
	/** 下载任务句柄 */
	private static HttpHandler<?> downloaderHandler = null;
	/** 下载进度，底部view，显示进度条对象 */
	private static ProgressBar progressBar = null;
	/** 下载进度，底部view，显示进度数值对象 */
	private static TextView pregressTV = null;
	/** 下载进度，底部view，显示进度速度对象 */
	private static TextView speedTV = null;
	/** 下载进度，底部view，暂停开始按钮对象 */
	private static TextView pauseBtn = null;
	/** 下载进度，底部view，关闭按钮对象 */
	private static TextView stopBtn = null;
	/** 当前的activity */
	private static Activity activity = null;
	/** 是否启动下载 */
	private static boolean isDownLoaderStart = false;
	/** 当前下载的进度 */
	private static int progress = 0;
	/** 当前下载的路径地址 */
	private static String url = null;
	/** 当前下载的本地文件地址 */
	private static String targetUrl = null;
	/** 对外设置下载情况下回调接口 */
	private static FinishedDownLoaderListener downLoaderListener = null;
	/** 是否启动断点下载 */
	private static boolean isResume = false;
	/** 是否打开下载文件 */
	private static boolean isOpen = false;

	public static interface FinishedDownLoaderListener {
		/**下载完成之后的回调*/
		public void setOnFinishedDownLoader(File file);
		/**下载暂停之后的回调*/
		public void setOnPauseDownLoader(int progress);
	}

	/**
	 * 显示自定义进度条，返回自定义进度条进度条控件
	 */
	private static ProgressBar showDownloaderProgressDialog() {
		// Depends on activity having been set by downLoaderFile, and fills the static view fields
		// that reflushProgress and pauseDownloader later write to.
		dialog = new Dialog(activity, R.style.CustomDialog);
		LinearLayout dialogView = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.dialog_downloader, null);

		progressBar = (ProgressBar) dialogView
				.findViewById(R.id.downloader_progress);
		pregressTV = (TextView) dialogView
				.findViewById(R.id.downloader_progress_tv);
		speedTV = (TextView) dialogView
				.findViewById(R.id.downloader_speed_tv);
		pauseBtn = (TextView) dialogView
				.findViewById(R.id.downloader_pause_layout);
		stopBtn = (TextView) dialogView.findViewById(R.id.downloader_stop_btn);

		stopBtn.setOnClickListener(ClickListener);
		pauseBtn.setOnClickListener(ClickListener);
		dialog.setContentView(dialogView);
		setCustomDialogSize(activity);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing at 100% only resets the state. Closing earlier counts as a user cancel,
				// pauses the transfer and clears the byte count used for the speed.
				if (progress == 100) {
					progress = 0;
					isDownloading = false;
				} else {
					isHandCancel = true;
					pauseDownloader();
					lastSpeed = 0;
				}
			}
		});
		// The dialog is not shown when the activity is already finishing.
		if(!activity.isFinishing()) dialog.show();
		return progressBar;
	}

	/**
	 * Set when the user pauses or closes, so that onFailure does not show the network warning for
	 * that stop.
	 */
	private static boolean isHandCancel = false;
	/**
	 * 自定义画面监听器
	 */
	static final View.OnClickListener ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.downloader_pause_layout:
				// The button does nothing while the speed text is empty, that is, before the first
				// progress update or pause has filled it in.
				if (!"".equals(speedTV.getText().toString())) {
					if ("暂停下载".equals(pauseBtn.getText().toString())) {
						pauseDownloader();
						pauseBtn.setText("继续下载");
						isHandCancel = true;
					} else {
						// Resuming passes the stored isResume flag, so the library can continue
						// from the partly downloaded file.
						if("0KB/s".equals(speedTV.getText().toString())) speedTV.setText("");
						downLoaderFile(activity, url, targetUrl, isResume,isOpen,downLoaderListener);
						pauseBtn.setText("暂停下载");
					}
				}
				break;
			case R.id.downloader_stop_btn:
				// Closing only dismisses the dialog; the dismiss listener decides whether to
				// pause.
				dialog.dismiss();
				break;
			}
		}

	};
	
	/** 上次下载的大小，单位字节 */
	private static long lastSpeed =0;
	/** 是否正在下载 */
	private static boolean isDownloading = false;
	
	/**
	 * 暂停下载
	 */
	public static void pauseDownloader() {
		// Needs a download to have been started and the dialog views to exist, since both the
		// handler and the views are used without null checks.
		downloaderHandler.stop();
		downloaderHandler.cancel(true);
		pauseBtn.setText("继续下载");
		speedTV.setText("0KB/s");
		isDownloading = false;

		// The pause callback fires only after at least one progress update in the current run.
		if(downLoaderListener!=null && isDownLoaderStart){
			downLoaderListener.setOnPauseDownLoader(progress);
		}
	}
	
	/**
	 * 删除自定义弹窗
	 */
	public static void dismissDialog(){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * 刷新进度条
	 * @param count总长
	 * @param current当前长度
	 */
	private static void reflushProgress(long count, long current) {
		isDownLoaderStart = true;
		// The multiplication is done in long before the cast, so large files do not overflow; for
		// example, 500,000 of 2,000,000 bytes gives 25.
		progress = (int) (current * 100 / count);
		pregressTV.setText(progress + "%");

		// Bytes received since the previous update, divided by 1024; for example, 2,000,000 new
		// bytes gives 1953, which is shown as 1953/1024 = "1.91M/s".
		int tempspeed = (int) ((current - lastSpeed) / 1024);

		// The value goes negative when a new run starts at a lower byte count than lastSpeed.
		if (tempspeed < 0) {
			tempspeed = 0;
		}
		if (tempspeed > 1024) {
			// Dividing by 1024, a power of two, always gives an exact decimal, so
			// BigDecimal.divide without a scale does not throw here.
			BigDecimal speed = (new BigDecimal(tempspeed))
					.divide(new BigDecimal(1024));
			speedTV.setText(get2Double(speed.doubleValue()) + "M/s");
		} else {
			speedTV.setText(tempspeed + "KB/s");
		}
		lastSpeed = current;

		progressBar.setProgress(progress);
	}

	private static double get2Double(double number) {
		// Locale.US keeps "." as the decimal separator so that the Double parse below accepts the
		// formatted text.
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		return new Double(df.format(number));
	}

	/**
	 * 设置弹窗的对应位置
	 * @param activity
	 */
	public static void setCustomDialogSize(Activity activity) {
		// Must run after the dialog exists; it sizes the window to the full display width and
		// height.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay();
		lp.width = (int) (d.getWidth() * 1.0);
		lp.height = (int) (d.getHeight() * 1.0);
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 下载文件
	 * @param activity
	 * @param url 文件的远端地址
	 * @param targetUrl 文件的本地地址
	 * @param isResume 是否断点下载
	 * @param downLoaderListener 可执行的回调
	 */
	public static void downLoaderFile(final Activity activity,
			String url,
			String targetUrl,
			boolean isResume,
			final boolean isOpen,
			FinishedDownLoaderListener downLoaderListener) {

		// A call made while a download is running is ignored, including a resume from the pause
		// button before the pause has completed.
		if(!isDownloading){
		
			isHandCancel = false;
			isDownloading = true;
			
			// Reset so that no pause callback is reported before this run's first progress update.
			isDownLoaderStart = false;
			
			// The arguments are stored so that the pause button can restart the same download.
			UIDownloaderProgressUtil.activity = activity;
			UIDownloaderProgressUtil.url = url;
			UIDownloaderProgressUtil.targetUrl = targetUrl;
			UIDownloaderProgressUtil.isResume = isResume;
			UIDownloaderProgressUtil.isOpen = isOpen;
			UIDownloaderProgressUtil.downLoaderListener = downLoaderListener;
			
			Log.e("TAG","url: " + url);
			Log.e("TAG","targetUrl: " + targetUrl);
			Log.e("TAG","isResume: " + isResume);
			Log.e("TAG","isOpen: " + isOpen);
			
			FinalHttp downloaderHttp = new FinalHttp();
			
			downloaderHandler = downloaderHttp.download(url, // 这里是下载的路径
					targetUrl, // 这是文件放在手机中的位置
					isResume,
					new AjaxCallBack<File>() {

						@Override
						public void onStart(){
							super.onStart();
							// On resume, the dialog that is already showing is reused rather than
							// opened again.
							if (dialog == null || !dialog.isShowing()){
								showDownloaderProgressDialog();
							}
						}
						
						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
							// 这里就是下载的进度，可以根据这个值来更新ui
							Log.e("TAG","current: " + current + ", count: " + count);
							reflushProgress(count, current);
						}

						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							// 下载成功
							if(dialog!=null && dialog.isShowing()){
								// Dismissing here runs the dismiss listener; with progress at 100
								// it clears isDownloading so a new download can start.
								dialog.dismiss();
							}
							speedTV.setText("下载完成");
							
							String toFile = "";
							// Removes every "-bat" in the path, not only in the name. If the rename
							// fails, the listener and opening both keep the old path.
							if(t.getName().contains("-bat")){
								// For example, "/sdcard/a-bat/x-bat.pdf" becomes
								// "/sdcard/a/x.pdf".
								toFile = t.getPath().replace("-bat", "");
								File renamed = new File(toFile);
								if (t.renameTo(renamed)) {
									t = renamed;
								} else {
									toFile = t.getPath();
								}
							}else{
								toFile = t.getPath();
							}
							
							if (downLoaderListener != null) {
								downLoaderListener.setOnFinishedDownLoader(t);
							}
							if (isOpen) {
								// The file is opened from toFile, which holds the renamed path
								// only when the rename succeeded.
								FileUtil.openFile(activity, new File(toFile));
							}
							
							Log.e("TAG","下载完成：" + (t == null ? "null" : t.getAbsoluteFile().toString()));
						}

						@Override
						public void onFailure(Throwable t, int errorNo,String strMsg) {
							super.onFailure(t, errorNo, strMsg);

							// 下载失败
							// 暂停下载
							pauseDownloader();

							// pauseDownloader has already cleared isDownloading, so the button can
							// restart the download; the warning appears only when the user did not
							// stop it.
							if (!isHandCancel) {
								UICommonUtil.showToast(activity,"检测到当前网络环境不好，已暂停下载，请点击按钮继续下载！");
								isHandCancel = false;
							}
							Log.e("TAG","下载失败：" + strMsg+", url: "+url);
						}
					});
		}
	}
}
