/*
 * Lists a teacher's exams for one class-and-subject pair, page by page, and lets the teacher
 * create a new exam or switch to another pair. The selected pair lives in mClassId, mSubjectId,
 * mTitle and mSubjectName, seeded from the first entry of the teacher's class list and replaced by
 * the popup callback. Every reload path (resume, pull-down, pair switch, successful creation)
 * resets page to 1, clears datas and then calls queryExamResultList, which appends each returned
 * page to datas, the same list the adapter reads. Tapping a row opens the detail screen with the
 * exam's id, time and the current pair's names.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.ClassListPopWindow;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ExamVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.TeacherClassSubjectVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.DateUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExamResultAnalysisActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		ClassListPopWindow.ClassListPopItemClick{

	private LoadFailView failView;
	private PullToRefreshView pullview;
	private ListView mListView;
	private ExamResultAdapter mAdapter;
	/**
	 * Shared by reference with ExamResultAdapter, so changes show in the list after
	 * notifyDataSetChanged; it is only cleared and appended, never reassigned.
	 */
	private ArrayList<ExamVO> datas = new ArrayList<ExamVO>();
	private List<TeacherClassSubjectVO> mClassList;

	private View mFilterView;

	/**
	 * Last page number reported by the server, compared with page after each non-empty response to
	 * decide whether more pages remain.
	 */
	private int totalPage;
	private final int PAGE_SIZE = 12;
	/**
	 * 1-based number of the page to request next; overwritten with the server's page on each
	 * non-empty response.
	 */
	private int page = 1;
	private String mClassId;
	private String mTitle;
	private String mSubjectName;
	private String mSubjectId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_result_analysis);
		TeacherVO teacherVo = (TeacherVO) MainHolder.Instance().getUser();
		// Only the first entry is used as the default selection; with an empty list the four
		// selection fields stay null.
		mClassList  = teacherVo.getNoRepeatClassSubjectList();
		if(mClassList.size() > 0){
			mTitle = mClassList.get(0).getClassName();
			mClassId = String.valueOf(mClassList.get(0).getClassId());
			mSubjectName = mClassList.get(0).getSubjectName();
			mSubjectId = String.valueOf(mClassList.get(0).getSubjectId());
		}
		setTitle(mTitle + getString(R.string.exam_analysis_title));
		setRightBtn1(R.drawable.add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ExamResultAnalysisActivity.this);
				builder.setMessage("是否创建新的考试");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addExam();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
		// The returned view is kept as the anchor the class popup drops down from.
		mFilterView = setRightBtn2(R.drawable.class_msg_filter, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showClassListPop();
			}
		});
		// No data is requested here; the first load happens in onResume, which Android calls after
		// onCreate.
		initView();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		pullview = (PullToRefreshView) findViewById(R.id.pull_view);
		pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
		pullview.setOnFooterRefreshListener(onFooterRefreshListener);

		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new ExamResultAdapter(this, datas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		failView = (LoadFailView) findViewById(R.id.load_fail);

	}

	private void showClassListPop() {
		if(mFilterView != null){
			// The activity itself is passed as the click callback, so a pick arrives in
			// onClassListClick.
			ClassListPopWindow pop = new ClassListPopWindow(this, mClassList,
					this, false);
			// Shifts the popup left so its centre sits under the filter button: with a 300-px
			// popup and a 60-px button, xPos = 150 - 30 = 120, so it is drawn 120 px left of the
			// button's left edge and 30 px below it.
			int xPos = pop.getWidth() / 2 - mFilterView.getWidth() / 2;
			pop.showAsDropDown(mFilterView, -xPos, 30);
		}

	}

	/**
	 * Asks the server to create an exam for the selected class and subject; on success the list
	 * reloads from page 1 so the new exam can appear.
	 */
	private void addExam(){
		UserVO user = MainHolder.Instance().getUser();
		if(user != null){
			RefreshDialog.startProgressDialog(this, getString(R.string.loading));

			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("sessionId", user.getSessionId());
			form.put("subjectId", mSubjectId);
			form.put("classId", mClassId);
			form.put("teacherId", user.getUid());
			// The response body is not read; only the base listener's result decides whether to
			// reload.
			JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.CjfxAddTest", form, new TypeToken<BaseVO>(){}.getType(), new MyReponseListener() {
				@Override
				public boolean onMyResponse(BaseVO response) {
					if(super.onMyResponse(response)){
						page = 1;
						datas.clear();
						mAdapter.notifyDataSetChanged();
						queryExamResultList();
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
	/**
	 * 下拉刷新
	 */
	private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Clearing before the request keeps the first page from being appended after stale
			// rows.
			page = 1;
			datas.clear();
			mAdapter.notifyDataSetChanged();
			queryExamResultList();
		}
	};

	/**
	 * 上拉加载
	 */
	private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// Advances to the next page; if the server rejects the request, the response handler
			// steps page back so a later pull asks for the same page again.
			page++;
			queryExamResultList();
		}
	};

	/**
	 * 获取考试成绩列表
	 */
	private void queryExamResultList() {
		// Requests page number page, PAGE_SIZE exams long, for the selected pair and appends the
		// result to datas; nothing is sent when no user is held.
		UserVO user = MainHolder.Instance().getUser();
		if(user != null){
			// 加载等待框
			RefreshDialog.startProgressDialog(this, getString(R.string.loading));
			// Set to true before every request; the response handler sets it again from whether
			// page < totalPage.
			pullview.setUp(true);

			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("sessionId", user.getSessionId());
			form.put("subjectId", mSubjectId);
			form.put("classId", mClassId);
			form.put("page", String.valueOf(page));
			form.put("pageSize", String.valueOf(PAGE_SIZE));
			JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.CjfxQueryExamStatisInfoListForTec", form, new TypeToken<MResourcesVO<ExamVO>>(){}.getType(), new MyReponseListener() {
				@Override
				public boolean onMyResponse(BaseVO response) {
					// The pull indicators stop for every response, including ones the base
					// listener rejects.
					stopPullRefreshIndicator();
					if(super.onMyResponse(response)){
						setFailView(false);
						MResourcesVO<ExamVO> listVO = (MResourcesVO<ExamVO>)response;
						// Pages accumulate in datas. An empty or null page shows the fail view and
						// hides the list, unless earlier pages are already loaded.
						if(listVO.getDatas() != null && listVO.getDatas().size()>0){
							datas.addAll(listVO.getDatas());
							mAdapter.notifyDataSetChanged();
							// Taking the server's page number keeps the counter in step with what
							// was loaded. With totalPage 3, pages 1 and 2 leave setUp(true) and
							// page 3 gives setUp(false).
							page = listVO.getPage();
							totalPage = listVO.getTotalPage();
							if(page < totalPage){
								pullview.setUp(true);
							}else{
								pullview.setUp(false);
							}
						}else{
							setFailView(datas.isEmpty());
						}
						RefreshDialog.stopProgressDialog();
					} else if (page > 1) {
						page--;
					}
					return true;
				}
			}, new MyErrorListener() {
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					RefreshDialog.stopProgressDialog();
					stopPullRefreshIndicator();
					// Any Volley error shows the fail view, even when earlier pages are on screen.
					setFailView(true);
				};
			});
			// 如果没有网络则从本地缓存取数据
			jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder
					.Instance().getBaseActivity()));
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt from page 1 each time the screen comes back to the foreground, for
		// example after returning from the detail screen.
		page = 1;
		datas.clear();
		mAdapter.notifyDataSetChanged();
		queryExamResultList();
	}

	@Override
	public void onClassListClick(TeacherClassSubjectVO teacherClassVo) {
		mTitle = teacherClassVo.getClassName();
		mClassId = String.valueOf(teacherClassVo.getClassId());
		mSubjectName = teacherClassVo.getSubjectName();
		mSubjectId = String.valueOf(teacherClassVo.getSubjectId());
		setTitle(mTitle +  getString(R.string.exam_analysis_title));
		page = 1;
		datas.clear();
		mAdapter.notifyDataSetChanged();
		queryExamResultList();
	}

	private void stopPullRefreshIndicator() {
		// Both indicators are stopped because the handlers do not track which gesture started the
		// request.
		pullview.onHeaderRefreshComplete();
		pullview.onFooterRefreshComplete();
	}

	/**
	 * Shows exactly one of the list container and the fail view.
	 */
	private void setFailView(boolean isShowFail){
		if (isShowFail) {
			pullview.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		} else {
			pullview.setVisibility(View.VISIBLE);
			failView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem reads datas directly, so position indexes the list accumulated across all loaded
		// pages.
		ExamVO vo =  mAdapter.getItem(position);
		Intent i = new Intent();
		i.setClass(this, ExamResultDetailActivity.class);
		// These extras are read back by ExamResultDetailActivity.onCreate under the same keys.
		i.putExtra("testId", vo.getTestId());
		i.putExtra("title", mTitle);
		i.putExtra("subjectName", mSubjectName);
		i.putExtra("examTime", vo.getTestTime());
		startActivity(i);
	}

	/**
	 * Reads the activity's datas list instead of ArrayAdapter's own storage, which is why getCount
	 * and getItem are overridden.
	 */
	private class ExamResultAdapter extends ArrayAdapter<ExamVO>{

		private LayoutInflater mInflater;
		private ArrayList<ExamVO> datas;


		public ExamResultAdapter(Context context, ArrayList<ExamVO> datas) {
			// Resource id 0 is passed because getView inflates its own layout and never calls
			// super.getView.
			super(context, 0);
			this.datas = datas;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public ExamVO getItem(int position) {
			return  datas.get(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ExamVO item = getItem(position);
			ViewHolder holder;
			// A new row inflates the layout once and caches its views in a ViewHolder tag;
			// recycled rows reuse the tag.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_exam_result, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.subject = (TextView)convertView.findViewById(R.id.subject);
				holder.average = (TextView)convertView.findViewById(R.id.average);
				holder.count = (TextView)convertView.findViewById(R.id.count);
				holder.state = (TextView)convertView.findViewById(R.id.state);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.time.setText(DateUtil.formatDate(item.getTestTime()));
			holder.subject.setText(mSubjectName);
			holder.average.setText(item.getAvgScore());
			// Shows participation as part/all, for example 28/30.
			holder.count.setText(item.getPartCount() + "/" + item.getAllCount());
			// When the two counts match, e.g. 30/30, the row gets the finished background and the
			// state label is hidden. Both branches set background and visibility, so a recycled
			// row never keeps another exam's state.
			if(item.getPartCount().equals(item.getAllCount())){
				holder.count.setBackgroundResource(R.drawable.bg_finished);
				holder.state.setVisibility(View.GONE);
			}else{
				holder.count.setBackgroundResource(R.drawable.bg_unfinished);
				holder.state.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder{
			TextView time;
			TextView subject;
			TextView average;
			TextView count;
			TextView state;
		}
}
}
