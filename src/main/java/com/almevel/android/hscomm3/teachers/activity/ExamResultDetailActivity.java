/*
 * Shows one exam's per-student scores and its summary (average and part/all count) for the testId
 * handed over in the launching intent. onResume fetches the details each time the screen shows,
 * and handleResult replaces the list and refreshes the header from the response. The record button
 * starts hidden and is shown only when the part and all counts differ; it opens
 * ExamResultRecordActivity with the same four extras this screen received.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ExamDetailVO;
import com.almevel.android.hscomm3.pojo.ExamStudentVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.DateUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExamResultDetailActivity extends BaseActivity {

	private ListView mListView;
	private ExamStudentAdapter mAdapter;
	/**
	 * Shared by reference with ExamStudentAdapter; handleResult clears and refills it rather than
	 * replacing it.
	 */
	private ArrayList<ExamStudentVO> datas = new ArrayList<ExamStudentVO>();
	private TextView mTime;
	private TextView mSubject;
	private TextView mAverage;
	private TextView mCount;
	private TextView mState;
	private String mTitle;
	private String mExamTime;
	private String mSubjectName;
	private String mTestId;
	private Button mRecordBtn;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_result_detail);
		// These extras are written by ExamResultAnalysisActivity.onItemClick; mExamTime and
		// mSubjectName are only displayed and passed on.
		mTitle = getIntent().getStringExtra("title");
		mExamTime = getIntent().getStringExtra("examTime");
		mSubjectName = getIntent().getStringExtra("subjectName");
		mTestId = getIntent().getStringExtra("testId");
		setTitle(mTitle + getString(R.string.exam_detail_title));
		initView();
		// The record button stays hidden until a response shows differing counts.
		hideRecordBtn();
	}

	private void initView(){
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new ExamStudentAdapter(this, datas);
		mListView.setAdapter(mAdapter);
		mTime = (TextView) findViewById(R.id.time);
		mSubject = (TextView) findViewById(R.id.subject);
		mAverage = (TextView) findViewById(R.id.average);
		mCount = (TextView) findViewById(R.id.count);
		mState = (TextView) findViewById(R.id.state);
		
		// Time and subject come from the intent and are set once; the average and count wait for
		// the server.
		mTime.setText(DateUtil.formatDate(mExamTime));
		mSubject.setText(mSubjectName+"考试");
		mRecordBtn = (Button) findViewById(R.id.btn_record);
		mRecordBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(ExamResultDetailActivity.this, ExamResultRecordActivity.class);
				// Forwards the same keys this screen was started with.
				i.putExtra("testId", mTestId);
				i.putExtra("title", mTitle);
				i.putExtra("subjectName", mSubjectName);
				i.putExtra("examTime", mExamTime);
				startActivity(i);
			}
		});
	}
	
	private void showRecordBtn(){
		mRecordBtn.setVisibility(View.VISIBLE);
	}
	
	private void hideRecordBtn(){
		mRecordBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches the whole detail for mTestId in one request with no paging; nothing is sent when no
	 * user is held.
	 */
	private void queryExamResultList() {
		UserVO user = MainHolder.Instance().getUser();
		if(user != null){
			// 加载等待框
			RefreshDialog.startProgressDialog(this, getString(R.string.loading));
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("sessionId", user.getSessionId());
			form.put("testId", mTestId);
			JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.CjfxQueryExamDetailsForTec", form, new TypeToken<ExamDetailVO>(){}.getType(), new MyReponseListener() {
				@Override
				public boolean onMyResponse(BaseVO response) {
					if(super.onMyResponse(response)){
						ExamDetailVO vo = (ExamDetailVO)response;
						handleResult(vo);
						RefreshDialog.stopProgressDialog();
					}
					return true;
				}
			}, new MyErrorListener() {
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					RefreshDialog.stopProgressDialog();
				};
			});
			// 如果没有网络则从本地缓存取数据
			jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder
					.Instance().getBaseActivity()));
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
	}
	
	private void handleResult(ExamDetailVO vo){
		// A response without a student list leaves the previous rows, header and button state
		// untouched.
		if(vo.getDatas() != null){
		// Clearing first replaces the list, so repeated loads from onResume do not duplicate
		// students.
		datas.clear();
		datas.addAll(vo.getDatas());
		mAdapter.notifyDataSetChanged();
		mAverage.setText(vo.getAvgScores());
		mCount.setText(vo.getPartCount() + "/" +vo.getAllCount());
		// Matching counts, e.g. 30/30, give the finished background and hide both the state label
		// and the record button; a mismatch, e.g. 28/30, shows them.
		if(vo.getPartCount().equals(vo.getAllCount())){
			mCount.setBackgroundResource(R.drawable.bg_finished);
			mState.setVisibility(View.GONE);
			hideRecordBtn();
		}else{
			mCount.setBackgroundResource(R.drawable.bg_unfinished);
			mState.setVisibility(View.VISIBLE);
			showRecordBtn();
		}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requesting on every resume covers the first load after onCreate and refreshes the data
		// after returning from the record screen.
		queryExamResultList();
	}
	
	/**
	 * Like the adapter on the analysis screen, it reads the activity's datas list directly, so
	 * getCount and getItem are overridden.
	 */
	private class ExamStudentAdapter extends ArrayAdapter<ExamStudentVO>{

		private LayoutInflater mInflater;
		private ArrayList<ExamStudentVO> datas;


		public ExamStudentAdapter(Context context, ArrayList<ExamStudentVO> datas) {
			super(context, 0);
			this.datas = datas;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public ExamStudentVO getItem(int position) {
			return  datas.get(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ExamStudentVO item = getItem(position);
			ViewHolder holder;
			// Views are looked up once per inflated row and cached in the tag for recycled rows.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_exam_student, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.score = (TextView)convertView.findViewById(R.id.score);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Loads the student's picture into the row's icon through the shared Volley helper.
			MyVolley.getImage(item.getStudentPic(), holder.icon);
			holder.name.setText(item.getStudentName());
			holder.time.setText(item.getRecordTime());
			holder.score.setText(item.getScore());
			return convertView;
		}

		class ViewHolder{
			ImageView icon;
			TextView name;
			TextView time;
			TextView score;
		}
}
}
