/*
 * Lets a teacher pick class messages from a paged list and delete them. The launching Intent
 * supplies the rows already loaded, the class id and the current and total page numbers, so the
 * screen opens on the caller's list without a new request. A pull down clears the list and reloads
 * page 1, and a pull up asks for the next page. Both go through queryMsg, which appends the rows
 * it receives and decides whether the footer pull stays enabled. Row taps and the select button
 * flip each item's selected flag, getMids joins the selected ids, and deletemsg sends them and
 * closes the screen on success.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ClassMessageDeleteAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ClassMsgItemVO;
import com.almevel.android.hscomm3.pojo.ClassMsgVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClassMsgDeleteActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	MainHolder mainHolder;

	private PullToRefreshView pullview;
	private ListView listview;

	private LoadFailView failView;

	private ArrayList<ClassMsgItemVO> datas;
	private int classId;
	/**
	 * Sent as pageSize with every list query.
	 */
	private final int PAGE_SIZE = 12;
	private int page;
	/**
	 * Fixed value sent as the type parameter of every list query.
	 */
	private final int type = 1;
	private int totalPage;

	private ClassMessageDeleteAdapter deleteAdapter;

	private TextView btn_select;
	private TextView btn_delete;
	/**
	 * Records what the select button did last: false means the next press selects every row, true
	 * means it clears them. Single-row taps do not update it, so it can differ from the rows'
	 * actual flags.
	 */
	private boolean isSelectAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_delete);
		mainHolder = MainHolder.Instance();
		initIntent();
		initViews();
	}

	private void initIntent() {
		Intent intent = getIntent();
		// This list backs the adapter. Refresh, paging and selection all change it in place and
		// never replace it, so the adapter stays bound to the same object.
		datas = (ArrayList<ClassMsgItemVO>) intent.getSerializableExtra("datas");
		classId = intent.getIntExtra("classId", 0);
		// Both page values default to 1, so when the caller passes neither, footer pull starts
		// disabled (1 < 1 is false).
		page = intent.getIntExtra("page", 1);
		totalPage = intent.getIntExtra("totalPage", 1);

	}

	private void initViews() {

		pullview = (PullToRefreshView) findViewById(R.id.pull_view);
		listview = (ListView) findViewById(R.id.lv_msg_delete);
		btn_select = (TextView) findViewById(R.id.btn_msg_select);
		btn_delete = (TextView) findViewById(R.id.btn_msg_delete);

		failView = (LoadFailView) findViewById(R.id.load_fail);

		btn_select.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
		pullview.setOnFooterRefreshListener(onFooterRefreshListener);

		deleteAdapter = new ClassMessageDeleteAdapter(this, datas);
		listview.setAdapter(deleteAdapter);
		listview.setOnItemClickListener(this);

		// Load-more stays enabled only while pages remain: page 2 of 5 enables it, and page 5 of 5
		// disables it.
		if (page < totalPage) {
			pullview.setUp(true);
		} else {
			pullview.setUp(false);
		}

	}

	private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {

			// The list is emptied before the request so that the returned rows are appended to an
			// empty list and replace the old content instead of duplicating it.
			page = 1;
			datas.clear();
			deleteAdapter.notifyDataSetChanged();
			queryMsg();

		}
	};

	private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// The page is advanced before the request. A successful response overwrites it with
			// the server's page, and each failure path steps it back by one.
			page = page + 1;
			queryMsg();
		}
	};

	private void queryMsg() {
		UserVO user = mainHolder.getUser();
		// Only a logged-in teacher sends the request.
		if (user != null && user.isTeacher()) {
			RefreshDialog.startProgressDialog(this, getString(R.string.loading));
			// Footer pull is enabled while loading, and the response later sets its final state
			// from the returned page counts.
			pullview.setUp(true);
			Map<String, String> mapForm = new LinkedHashMap<String, String>();
			mapForm.put("sessionId", user.getSessionId());
			if (user.isTeacher()) {
				mapForm.put("uid", user.getUid());
				mapForm.put("classId", String.valueOf(classId));
			}
			mapForm.put("utype", user.getUserAttribute());
			mapForm.put("type", String.valueOf(type));
			mapForm.put("page", String.valueOf(page));
			mapForm.put("pageSize", String.valueOf(PAGE_SIZE));
			JsonReqeust myReq = new JsonReqeust("jxhl2.queryMessageList", mapForm,
					new TypeToken<ClassMsgVO>() {
					}.getType(), new MyReponseListener() {

						@Override
						public boolean onMyResponse(BaseVO response) {

							stopPullRefreshIndicator();
							// Only a response accepted by the base listener is used. An empty page
							// shows the fail view only if the whole list is still empty (see
							// setFailView).
							if (super.onMyResponse(response)) {

								setFailView(false);
								ClassMsgVO classVO = (ClassMsgVO) response;
								if (classVO.getDatas() != null && classVO.getDatas().size() > 0) {

									datas.addAll(classVO.getDatas());
									deleteAdapter.notifyDataSetChanged();

									page = classVO.getPage();
									totalPage = classVO.getTotalPage();
									if (page < totalPage) {
										pullview.setUp(true);
									} else {
										pullview.setUp(false);
									}
								} else {
									setFailView(true);
								}
								RefreshDialog.stopProgressDialog();

							} else {
								// Undoes the load-more increment so the next pull asks for the
								// same page again. Page 1 is never decremented.
								if (page > 1) {
									page = page - 1;
								}
								setFailView(true);
							}
							return true;
						}
					}, new MyErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							RefreshDialog.stopProgressDialog();
							stopPullRefreshIndicator();
							if (page > 1) {
								page = page - 1;
							}
							setFailView(true);
						}
					});
			// The request is served from cache when no network connection is detected.
			myReq.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
			MyVolley.getRequestQueue().add(myReq);
		}

	}

	/**
	 * Sends the comma-separated ids. Only the reply's error code and message are read, and error
	 * code "0" shows a success toast and finishes the activity.
	 */
	private void deletemsg(String mids) {
		UserVO user = mainHolder.getUser();
		if (user != null && user.isTeacher()) {
			RefreshDialog.startProgressDialog(this, getString(R.string.loading));
			Map<String, String> mapForm = new LinkedHashMap<String, String>();
			mapForm.put("sessionId", user.getSessionId());
			mapForm.put("mids", mids);
			JsonReqeust myReq = new JsonReqeust("jxhl2.ClassMessageDel", mapForm,
					new TypeToken<ClassMsgVO>() {
					}.getType(), new MyReponseListener() {

						@Override
						public boolean onMyResponse(BaseVO response) {

							stopPullRefreshIndicator();
							RefreshDialog.stopProgressDialog();
							if ("0".equals(response.getErrorCode())) {
								UICommonUtil.showToast(ClassMsgDeleteActivity.this, "删除成功!");
								finish();

							} else {
								UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(),
										response.getErrorMessage());
								RefreshDialog.stopProgressDialog();
							}
							return true;
						}
					}, new MyErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							RefreshDialog.stopProgressDialog();
							stopPullRefreshIndicator();

							UICommonUtil.showToast(ClassMsgDeleteActivity.this, "删除失败!");
						}
					});
			myReq.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
			MyVolley.getRequestQueue().add(myReq);
		}

	}

	private void stopPullRefreshIndicator() {
		pullview.onHeaderRefreshComplete();
		pullview.onFooterRefreshComplete();
	}

	/**
	 * The fail view replaces the list only when asked to and the list has no rows. A failed
	 * load-more with rows already shown therefore keeps showing them.
	 */
	private void setFailView(boolean isShowFail) {
		if ((datas == null || datas.size() == 0) && isShowFail) {
			pullview.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		} else {
			pullview.setVisibility(View.VISIBLE);
			failView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_msg_select:
				// Every row is set to the opposite of isSelectAll, so the button alternates
				// between selecting all rows and clearing all rows, whatever the earlier
				// single-row taps did.
				for (ClassMsgItemVO vo : datas) {
					vo.setSelected(!isSelectAll);
				}
				isSelectAll = !isSelectAll;
				deleteAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_msg_delete:
				String mids = getMids();
				if (TextUtils.isEmpty(mids)) {
					UICommonUtil.showToast(this, "请先选择要删除的通知!");
				} else {
					deletemsg(mids);
				}
				break;

		}
	}

	/**
	 * Joins the ids of selected rows in list order, for example mids 7 and 9 give "7,9", with the
	 * trailing comma cut off. No selection returns an empty string, which onClick treats as
	 * nothing chosen.
	 */
	private String getMids() {
		String mids = "";
		for (int i = 0; i < datas.size(); i++) {
			ClassMsgItemVO vo = datas.get(i);
			if (vo.isSelected()) {
				mids += vo.getMid() + ",";
			}
		}
		if (mids.endsWith(",")) {
			mids = mids.substring(0, mids.length() - 1);
		}
		return mids;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ClassMsgItemVO vo = datas.get(position);
		vo.setSelected(!vo.isSelected());
		deleteAdapter.notifyDataSetChanged();
	}

}
