/*
 * Shows the dorm web page inside a WebView. The address is built from the base URL plus query
 * parameters: the session id, a type of 2 with the bound student's school and uid for parent
 * users, or a type of 1 with the user's own school otherwise. A progress dialog stays up until the
 * page reports 100% progress. Links are kept inside the WebView, and the back key walks its
 * history. getBaseUrl and getPageTitle are protected, so a subclass can reuse the same flow with
 * another address and title.
 */
package com.almevel.android.hscomm3.dorm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BindStuVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.UserVO;

/**
 * @Name: 寝室网页
 * @Description: 寝室网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class DormWebActivity extends BaseActivity {
	private static final String BaseUrl = "http://school-portal.example:88/qscx";

	private WebView webview;
	private String url = "";
	private UserVO user = null;

	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_cjcx);

		activity = this;
		// The user is dereferenced right away to build the URL, so this screen requires a
		// logged-in user.
		user = MainHolder.Instance().getUser();

		setTitle(getPageTitle());

		url = getBaseUrl();
		url += "?sessionId=" + user.getSessionId();
		if (user.isParent()) {
			url += "&type=2";
			// Parent users are re-read as ParentVO, because the school and uid come from the bound
			// student rather than from the user.
			ParentVO parent = (ParentVO) MainHolder.Instance().getUser();
			BindStuVO stu = parent.getStu();
			url += "&school_id=" + stu.getSchoolId();
			url += "&uid=" + stu.getUid();

		} else {
			url += "&type=1";
			url += "&school_id=" + user.getSchoolId();
		}

		webview = (WebView) findViewById(R.id.webview);

		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setFocusable(true);
		webview.setFocusableInTouchMode(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setAppCacheEnabled(false);

		Log.e("DormWeb", "url:" + BaseUrl);
		webview.loadUrl(url);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link into the same view keeps navigation inside
				// this WebView instead of handing the link to another app.
				view.loadUrl(url);
				return true;

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		RefreshDialog.startProgressDialog(activity, getString(R.string.loading));

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The dialog is closed only at full progress, so it stays open if a load stops
				// before 100.
				if (newProgress == 100) {
					RefreshDialog.stopProgressDialog();
				}
			}
		});

		webview.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Back is consumed only on key-down and only when there is WebView history.
				// Otherwise false is returned and the activity handles back as usual.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
					// 表示按返回键时的操作
					webview.goBack();
					flag = true;
				}
				return flag;
			}
		});

	}

	protected String getBaseUrl() {
		return BaseUrl;
	}

	protected String getPageTitle() {
		return "寝室管理";
	}
}
