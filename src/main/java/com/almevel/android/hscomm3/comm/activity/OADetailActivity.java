/*
 * Shows one OA notice from a list passed in the launching Intent, and lets the user page to the
 * previous or next notice. The list and the current index come from the Intent. Each time the
 * index changes, the notice's id is sent to the server, the returned detail is drawn, and the
 * previous and next buttons are enabled to match the index. A failed request hides the scrolling
 * content and shows a load-failure view, and a successful one reverses that. Users who must log in
 * are sent to the login screen and nothing else is set up.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.OAItemVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.DateUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * OA通知详情界面
 */

public class OADetailActivity extends BaseActivity implements View.OnClickListener {
	private String Tag = "ClassMsgDetailActivity";
	private LinearLayout lyt_title;
	private TextView tv_title, tv_person, tv_date, tv_time, tv_class_msg_content;
	private RelativeLayout rty_bottom_last, rty_bottom_next;
	private ScrollView scrollView;
	private LoadFailView failView;

	MainHolder mainHolder;
	/**
	 * Notice list from the Intent; only each item's mid, creator name and creator time are read
	 * here.
	 */
	private List<OAItemVO> datas;
	/**
	 * Index into datas of the notice on screen. onClick keeps it between 0 and datas.size() - 1,
	 * and both the request and its response listener read it.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (needToLogin()) {
			gotoLogin();
		} else {

			setContentView(R.layout.activity_oa_msg_detail);
			// initIntent must run before initViews, because checkPosition at the end of initViews
			// reads datas and position.
			initIntent();
			// mainHolder has to be set before getMsgDetail, which reads the user from it.
			mainHolder = MainHolder.Instance();
			initViews();
			getMsgDetail();
		}
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		lyt_title = (LinearLayout) findViewById(R.id.lyt_class_msg_detail_title);
		tv_title = (TextView) findViewById(R.id.tv_class_msg_title);
		tv_person = (TextView) findViewById(R.id.tv_send_person);
		tv_date = (TextView) findViewById(R.id.tv_class_msg_date);
		tv_time = (TextView) findViewById(R.id.tv_class_msg_time);

		rty_bottom_last = (RelativeLayout) findViewById(R.id.ryt_class_msg_last);
		rty_bottom_next = (RelativeLayout) findViewById(R.id.ryt_class_msg_next);

		failView = (LoadFailView) findViewById(R.id.load_fail);
		scrollView = (ScrollView) findViewById(R.id.class_msg_scroll);
		tv_class_msg_content = (TextView) findViewById(R.id.tv_class_msg_content);

		rty_bottom_last.setOnClickListener(this);
		rty_bottom_next.setOnClickListener(this);

		checkPosition();
	}

	/**
	 * 初始化数据
	 */
	private void initIntent() {
		Intent intent = getIntent();
		datas = (List<OAItemVO>) intent.getSerializableExtra("datas");
		position = intent.getIntExtra("position", 0);

		setTitle("OA通知");
	}

	/**
	 * 获取通知详情
	 */
	private void getMsgDetail() {
		UserVO userInfo = mainHolder.getUser();
		// With no stored user, nothing is requested and no progress dialog is shown.
		if (userInfo != null) {
			RefreshDialog.startProgressDialog(this, getString(R.string.loading));
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("sessionId", userInfo.getSessionId());
			// The server is asked for the mid of the current list item. No bounds check is made
			// here, so position must already be valid.
			form.put("id", datas.get(position).getMid());

			Type type = new TypeToken<OAItemVO>() {
			}.getType();
			JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.GetSchoolNotice", form, type, new MyReponseListener() {
				@Override
				public boolean onMyResponse(BaseVO response) {
					if (super.onMyResponse(response)) {
						setFailView(false);
						OAItemVO oaItemVO = (OAItemVO) response;
						// The creator name and time from the list item replace whatever the detail
						// response holds, so the header matches the list entry.
						OAItemVO oldItemVO = datas.get(position);
						oaItemVO.setCreaterName(oldItemVO.getCreaterName());
						oaItemVO.setCreaterTime(oldItemVO.getCreaterTime());
						showMsgs(oaItemVO);
						RefreshDialog.stopProgressDialog();
					}

					return true;
				}

			}, new MyErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					setFailView(true);
					RefreshDialog.stopProgressDialog();
				}
			});
			// 是否获取缓存数据
			boolean isConnectNet = Util.isConnectNet(MainHolder.Instance().getBaseActivity());
			// With no network the request reads from the cache instead; when connected it goes to
			// the server.
			jsonReqeust.setIsGetDataFromCache(isConnectNet ? false : true);
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
	}

	/**
	 * 显示通知内容
	 * 
	 * @param data
	 */
	private void showMsgs(OAItemVO data) {
		tv_title.setText(data.getTitle());
		tv_person.setText("发件人:" + data.getCreaterName());

		// date stays null when the creator time is empty. The date and time views then keep their
		// earlier text, for example from the previous notice after paging.
		String date[] = null;
		if (!TextUtils.isEmpty(data.getCreaterTime())) {
			date = Util.getSparateDateTime(DateUtil.formatDateTime(data.getCreaterTime()));
		}
		if (date != null) {
			// The first three parts get the year, month and day characters appended; the fourth
			// part goes to the time view.
			tv_date.setText(new StringBuilder(String.valueOf(date[0])).append("年").append(date[1]).append("月").append(date[2]).append("日").toString());
			tv_time.setText(date[3]);
		}

		tv_class_msg_content.setText(data.getComment());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ryt_class_msg_last: {

			// Paging only happens inside the list bounds. The request is sent first, then
			// checkPosition updates the buttons for the new index.
			if (position > 0) {
				position--;
				getMsgDetail();
				checkPosition();
			}
		}
			break;

		case R.id.ryt_class_msg_next: {
			// For a list of 3 items, next works from index 0 or 1 and does nothing at index 2.
			if (position < datas.size() - 1) {
				position++;
				getMsgDetail();
				checkPosition();
			}
		}
			break;
		}
	}

	/**
	 * 设置是否显示加载失败的View
	 * 
	 * @param isShowFail
	 *            是否是加载失败
	 */
	private void setFailView(boolean isShowFail) {
		// Exactly one of the content scroll view and the failure view is visible after each call.
		if (isShowFail) {
			scrollView.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.VISIBLE);
			failView.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断是否翻到了第一条、末尾条
	 */
	private void checkPosition() {
		// Example: with 3 items and position 0, previous is disabled and next is enabled. At
		// position 2 it is the reverse, and with a single item both are disabled.
		if (position > 0) {
			rty_bottom_last.setEnabled(true);
		} else {
			rty_bottom_last.setEnabled(false);
		}
		if (position < datas.size() - 1) {
			rty_bottom_next.setEnabled(true);
		} else {
			rty_bottom_next.setEnabled(false);
		}
	}
}
