/*
 * Base activity that registers itself with the MainHolder singleton in onCreate and unregisters in
 * onDestroy, so MainHolder can track the running activities and the current BaseActivity. On
 * resume and pause it forwards to three analytics agents (StatService, MobclickAgent, TCAgent); it
 * also resets the chat notifier on resume and closes the shared progress dialog on pause. The
 * title-bar helpers look up the CommonTitleFragment with id common_title_fragment and do nothing,
 * or return null, when the layout has no such fragment. needToLogin and gotoLogin work from the
 * login state that MainHolder reads.
 */
package com.almevel.android.hscomm3.comm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.activity.LoginActivity;
import com.almevel.android.hscomm3.comm.fragment.CommonTitleFragment;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.thirdparty.easemob.controller.HXSDKHelper;
import com.almevel.android.hscomm3.volley.MyVolley;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 程序基Activity
 *
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 是否需要登录
	 *
	 */
	public boolean needToLogin() {
		// LoginActivity never needs login; every other subclass needs it when no user is stored,
		// which is the test MainHolder.isLogin makes.
		return !(this instanceof LoginActivity) && !MainHolder.Instance().isLogin();
	}

	/**
	 * 跳转到登录界面
	 */
	public void gotoLogin() {
		// Removes and finishes every activity in MainHolder's list before the login screen starts,
		// so no tracked screen remains beneath it.
		MainHolder.Instance().closedActivity();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The most recently created activity becomes the current base activity; removeActivity
		// picks a replacement when that one is destroyed.
		MainHolder.Instance().setBaseActivity(this);
		MainHolder.Instance().putActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels every request in the shared queue that carries this tag, not only requests
		// started by this activity.
		MyVolley.getRequestQueue().cancelAll("ONSTOP_CANCEL");
		MainHolder.Instance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
		// Resets the chat notifier each time a screen returns to the foreground.
		HXSDKHelper.getInstance().getNotifier().reset();
	}

	@Override
	protected void onPause() {
		// Closes the shared progress dialog before pausing, so it is not left attached to a screen
		// that is leaving the foreground.
		RefreshDialog.stopProgressDialog();
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}

	private CommonTitleFragment getCommonTitleFragment() {
		return (CommonTitleFragment) getSupportFragmentManager().findFragmentById(R.id.common_title_fragment);
	}

	public void setTitle(String title) {
		CommonTitleFragment commonTitleFragment = getCommonTitleFragment();
		if (null != commonTitleFragment) {
			commonTitleFragment.setTitle(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the string resource, then hands it to the String overload, which checks that
		// the fragment exists.
		setTitle(getResources().getString(titleId));
	}

	public void setLeftBtn(int leftBtnId, View.OnClickListener onClickListener) {
		CommonTitleFragment commonTitleFragment = getCommonTitleFragment();
		if (null != commonTitleFragment) {
			commonTitleFragment.setLeftBtn(leftBtnId, onClickListener);
		}
	}

	public void setRightBtn1(int rightBtn1Id, View.OnClickListener onClickListener) {
		CommonTitleFragment commonTitleFragment = getCommonTitleFragment();
		if (null != commonTitleFragment) {
			commonTitleFragment.setRightBtn1(rightBtn1Id, onClickListener);
		}
	}

	/**
	 * Returns the button's view so the caller can adjust it further; returns null when no title
	 * fragment is present.
	 */
	public View setRightBtn2(int rightBtn2resId, View.OnClickListener onClickListener) {
		CommonTitleFragment commonTitleFragment = getCommonTitleFragment();
		if (null != commonTitleFragment) {
			return commonTitleFragment.setRightBtn2(rightBtn2resId, onClickListener);
		}
		return null;
	}

	public void hideLeftBtn() {
		CommonTitleFragment commonTitleFragment = getCommonTitleFragment();
		if (null != commonTitleFragment) {
			commonTitleFragment.hideLeftBtn();
		}
	}

	public void showRightBtn1() {
		CommonTitleFragment commonTitleFragment = getCommonTitleFragment();
		if (null != commonTitleFragment) {
			commonTitleFragment.showRightBtn1();
		}
	}

	public void hideRightBtn1() {
		CommonTitleFragment commonTitleFragment = getCommonTitleFragment();
		if (null != commonTitleFragment) {
			commonTitleFragment.hideRightBtn1();
		}
	}

	public void hideRightBtn2() {
		CommonTitleFragment commonTitleFragment = getCommonTitleFragment();
		if (null != commonTitleFragment) {
			commonTitleFragment.hideRightBtn2();
		}
	}

	public View getRightBtn1() {
		CommonTitleFragment titleFragment = getCommonTitleFragment();
		if (null != titleFragment) {
			return titleFragment.getRightBtn1();
		}
		return null;
	}
}
