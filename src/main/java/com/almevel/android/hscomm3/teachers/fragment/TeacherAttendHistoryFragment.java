/*
 * Shows a teacher's attendance history as a vertical stack of views: a date header before each run
 * of records sharing a date, then one row per record. The fetch starts only from onHiddenChanged
 * when the fragment is shown and loaded is still false. The response goes to updateView, which
 * rebuilds the layout. activity is captured in onCreate and layout in onCreateView, and updateView
 * needs both.
 */
package com.almevel.android.hscomm3.teachers.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.AttendRecordVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.teachers.view.TeacherAttendActionView;
import com.almevel.android.hscomm3.teachers.view.TeacherAttendDailyView;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeacherAttendHistoryFragment extends Fragment {
	
	private Activity activity;
	private LinearLayout layout;
	/**
	 * Set after any response reaches the listener, accepted or not, so later showings don't fetch
	 * again; an error response leaves it false, so the next showing retries.
	 */
	private boolean loaded = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_parent_attent_history, null);
		layout = (LinearLayout) v.findViewById(R.id.layout);
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fetching is tied to the fragment being shown again; nothing else in this class starts
		// it.
		if (!hidden&&!loaded) {
			queryDatas();
		}
	}
	/**
	 * 查询数据
	 */
	private void queryDatas() {
		UserVO user = MainHolder.Instance().getUser();
		if (user != null) {
			RefreshDialog.startProgressDialog(getActivity(), getString(R.string.loading));
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("sessionId", user.getSessionId());
			form.put("teacherId", user.getUid());
			JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.KbkqQueryAttendHisTec", form, new TypeToken<MResourcesVO<AttendRecordVO>>(){}.getType(), new MyReponseListener() {
				@Override
				public boolean onMyResponse(BaseVO vo) {
					// Only accepted responses redraw the list.
					if(super.onMyResponse(vo)){
						MResourcesVO<AttendRecordVO> mResourceVO = (MResourcesVO<AttendRecordVO>) vo;
						updateView(mResourceVO.getDatas());
						RefreshDialog.stopProgressDialog();
					}
					loaded = true;
					return true;
				}
			}, new MyErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					super.onErrorResponse(arg0);
					RefreshDialog.stopProgressDialog();
				}
			});
			// Cached data is requested only when there is no network connection.
			jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance()
					.getBaseActivity()));
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
		
	}
	/**
	 * 刷新view
	 * @param datas
	 */
	private void updateView(List<AttendRecordVO> datas){
		// A header is added whenever the date differs from the previous record's date, so the
		// order of the records sets the grouping. Dates A, A, B, A give: header A, row, row,
		// header B, row, header A, row.
		String curDate = "";
		// Cleared first so that repeat calls don't stack duplicates; null data leaves the layout
		// empty.
		layout.removeAllViews();
		if(datas!=null){
			for (AttendRecordVO recordVO : datas) {
				if(!curDate.equals(recordVO.getDate())){
					curDate = recordVO.getDate();
					TeacherAttendActionView actionView = new TeacherAttendActionView(activity, curDate);
					layout.addView(actionView);
				}
				TeacherAttendDailyView dailyView = new TeacherAttendDailyView(activity, recordVO);
				layout.addView(dailyView);
			}
		}
		
	}

}
