/*
 * Lists the logged-in parent's student exam scores, loaded page by page from the server and
 * grouped by exam date in descending string order. queryExamList sends one page request, and
 * handleResult merges that page into the shared TreeMap via groupAndSortDatas and updates paging
 * state; the error path instead rolls the page number back. onResume and a header pull both reset
 * to page 1 and clear the map, while a footer pull asks for the next page. ExamResultAdapter reads
 * the same TreeMap, flattening its groups into list positions and showing the date only on each
 * group's first row.
 */
package com.almevel.android.hscomm3.parents.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.ParentExamVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ParentExamResultListActivity extends BaseActivity {

	private PullToRefreshView pullview;

	/**
	 * Keys are exam date strings in reverse natural order, so "b" sorts before "a"; with
	 * fixed-width date strings this puts later dates first. The adapter holds this same map
	 * instance, so clearing or filling it here changes what the list shows after
	 * notifyDataSetChanged.
	 */
	private TreeMap<String, ArrayList<ParentExamVO>> mDatas = new TreeMap<String, ArrayList<ParentExamVO>>(
			new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					// 逆排序
					return -lhs.compareTo(rhs);
				}
			});

	private ListView mListView;

	private ExamResultAdapter mAdapter;

	private LoadFailView failView;

	/**
	 * Sent as pageSize. page is the 1-based page last requested or, after a success, the page
	 * number the server reported.
	 */
	private final int PAGE_SIZE = 12;

	private int page = 1;

	private int totalPage;

	/**
	 * Incremented for each query. Every callback captures its own value and ignores itself unless
	 * it is still the latest, so an older reply arriving after a refresh cannot merge stale rows
	 * or roll back page.
	 */
	private int requestSeq;

	private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Resetting page and clearing the map before querying makes the reply replace the list
			// rather than append to it.
			page = 1;
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			queryExamList();
		}
	};

	private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// Moves to the next page. If that request fails, the error listener steps page back so
			// a later footer pull retries the same page.
			page++;
			queryExamList();
		}
	};

	/**
	 * No query is made here; the first load comes from onResume, which always follows onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_result_analysis);
		setTitle(R.string.exam_analysis_title);
		initView();
	}

	private void initView() {
		pullview = (PullToRefreshView) findViewById(R.id.pull_view);
		pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
		pullview.setOnFooterRefreshListener(onFooterRefreshListener);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new ExamResultAdapter(this, mDatas);
		mListView.setAdapter(mAdapter);
		
		failView = (LoadFailView) findViewById(R.id.load_fail);
	}

	/**
	 * 查询家长考试成绩列表
	 */
	private void queryExamList() {
		// A null user skips the whole query, leaving the dialog and the pull indicators untouched.
		ParentVO parnet = (ParentVO) MainHolder.Instance().getUser();
		if (parnet != null) {
			RefreshDialog.startProgressDialog(this, getString(R.string.loading));
			// setUp(true) is set before each request, and handleResult passes false once the
			// server reports the last page.
			pullview.setUp(true);
			final int seq = ++requestSeq;
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("sessionId", parnet.getSessionId());
			form.put("studentId", parnet.getStuId());
			form.put("classId", parnet.getClassId());
			form.put("page", String.valueOf(page));
			form.put("pageSize", String.valueOf(PAGE_SIZE));

			JsonReqeust jsonReqeust = new JsonReqeust(
					"jxhl2.CjfxQueryStuExamInfoList", form,
					new TypeToken<MResourcesVO<ParentExamVO>>() {
					}.getType(), new MyReponseListener() {
						@Override
						public boolean onMyResponse(BaseVO response) {
							if (seq != requestSeq) {
								return true;
							}
							stopPullRefreshIndicator();
							if (super.onMyResponse(response)) {
								@SuppressWarnings("unchecked")
								MResourcesVO<ParentExamVO> listVO = (MResourcesVO<ParentExamVO>) response;
								handleResult(listVO);
							}
							RefreshDialog.stopProgressDialog();
							return true;
						}
					}, new MyErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (seq != requestSeq) {
								return;
							}
							super.onErrorResponse(error);
							RefreshDialog.stopProgressDialog();
							stopPullRefreshIndicator();
							if (page > 1) {
								page--;
							}
							setFailView(mDatas.size() == 0);
						}
					});
			// When there is no network connection, the request is flagged to read from the cache
			// instead.
			jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder
					.Instance().getBaseActivity()));
			MyVolley.getRequestQueue().add(jsonReqeust);
		}

	}

	/**
	 * A null data list, or a page that leaves the map empty, shows the fail view. Otherwise page
	 * and totalPage come from the reply: page 2 of 3 keeps setUp(true), and page 3 of 3 sets it
	 * false.
	 */
	private void handleResult(MResourcesVO<ParentExamVO> listVO) {
		if (listVO.getDatas() != null) {
			setFailView(false);
			groupAndSortDatas(listVO.getDatas());
			if(mDatas.size() == 0){
				setFailView(true);
			}
			else{
				mAdapter.notifyDataSetChanged();
				
				page = listVO.getPage();
				totalPage = listVO.getTotalPage();
				if (page < totalPage) {
					pullview.setUp(true);
				} else {
					pullview.setUp(false);
				}
			}
			
		} else {
			setFailView(true);
		}
	}

	/**
	 * Appends each exam to the list under its date, creating the list for a new date or for a key
	 * mapped to null. Within a date, exams keep the order they arrived in across pages.
	 */
	private void groupAndSortDatas(List<ParentExamVO> data) {
		int N = data.size();
		for (int i = 0; i < N; i++) {
			ParentExamVO vo = data.get(i);
			if (mDatas.containsKey(vo.getExamDate())) {
				ArrayList<ParentExamVO> list = mDatas.get(vo.getExamDate());
				if(list == null){
					list = new ArrayList<ParentExamVO>();
					mDatas.put(vo.getExamDate(), list);
				}
				list.add(vo);
			} else {
				ArrayList<ParentExamVO> list = new ArrayList<ParentExamVO>();
				list.add(vo);
				mDatas.put(vo.getExamDate(), list);
			}
		}
	}

	/**
	 * Runs after onCreate as well, so this is also the initial load, and each resume drops any
	 * pages loaded earlier.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//返回后刷新
		page = 1;
		mDatas.clear();
		mAdapter.notifyDataSetChanged();
		queryExamList();
	}

	private void stopPullRefreshIndicator() {
		pullview.onHeaderRefreshComplete();
		pullview.onFooterRefreshComplete();
	}

	private void setFailView(boolean isShowFail) {
		if (isShowFail) {
			pullview.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		} else {
			pullview.setVisibility(View.VISIBLE);
			failView.setVisibility(View.GONE);
		}
	}

	/**
	 * Built with no items of its own in ArrayAdapter; the count, item lookup and views all come
	 * from the date-grouped map.
	 */
	private class ExamResultAdapter extends ArrayAdapter<ParentExamVO> {

		private TreeMap<String, ArrayList<ParentExamVO>> datas;
		private LayoutInflater mInflater;

		public ExamResultAdapter(Context context,
				TreeMap<String, ArrayList<ParentExamVO>> datas) {
			super(context, 0);
			this.datas = datas;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The total row count is the sum of all group sizes, skipping null groups.
			int size = 0;
			for(Map.Entry<String, ArrayList<ParentExamVO>> entry : datas.entrySet()){
				ArrayList<ParentExamVO> list = entry.getValue();
				if(list != null){
					size += list.size();
				}
			}
			return size;
		}

		@Override
		public ParentExamVO getItem(int position) {
			// Walks the groups in map order, subtracting each group's size from the position. With
			// groups of 3 and 2, position 4 misses the first group (4 < 3 is false, so size
			// becomes 3) and returns index 1 of the second. A position past the end returns null.
			int size = 0;
			//按日期分组依次累加各组长度，定位到对应的项
			for(Map.Entry<String, ArrayList<ParentExamVO>> entry : datas.entrySet()){
				ArrayList<ParentExamVO> list = entry.getValue();
				if(list == null){
					continue;
				}
				if(position - size < list.size()){
					return list.get(position - size);
				}
				else{
					size += list.size();
				}
			}
			return null;
		}

		/**
		 * 判断该位置是否为所在日期分组的第一项
		 * @param position
		 * @return
		 */
		public boolean isGroupItem(int position) {
			// Uses the same walk as getItem and returns true only at offset 0 within a group, so
			// with groups of 3 and 2, positions 0 and 3 are group heads.
			int size = 0;
			for(Map.Entry<String, ArrayList<ParentExamVO>> entry : datas.entrySet()){
				ArrayList<ParentExamVO> list = entry.getValue();
				if(list == null){
					continue;
				}
				if(position - size < list.size()){
					return (position - size == 0 ? true : false);
				}
				else{
					size += list.size();
				}
			}
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ParentExamVO item = getItem(position);
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, which is why the date visibility is
			// set on every bind rather than left over from a previous row.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_exam_result_for_parent, null);

				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.subject = (TextView) convertView
						.findViewById(R.id.subject);
				holder.score = (TextView) convertView.findViewById(R.id.score);
				holder.average = (TextView) convertView.findViewById(R.id.average);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(item != null){
				holder.time.setText(item.getExamDate());
				holder.time.setVisibility(isGroupItem(position) ? View.VISIBLE : View.GONE);
				holder.subject.setText(item.getSubjectName());
				holder.score.setText(item.getStuScore());
				holder.average.setText(item.getAvgScore());
			}
			return convertView;
		}

		class ViewHolder {
			TextView time;
			TextView subject;
			TextView score;
			TextView average;
		}
	}

}
