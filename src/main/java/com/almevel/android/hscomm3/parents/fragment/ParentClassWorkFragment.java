/*
 * Lists a parent's homework items page by page in a pull-to-refresh ListView and opens a detail
 * screen when a row is tapped. Showing the fragment, resuming while visible, or pulling the header
 * resets to page 1, clears the shared datas list and calls queryWorkList; pulling the footer
 * advances page and appends the next page. Each reply replaces page and totalPage with the
 * server's values, which decide whether footer loading stays on, and a sequence number drops
 * replies to superseded queries. Filter values arrive through onActivityResult, are exposed by
 * getFileterParams and are cleared by a header pull.
 */
package com.almevel.android.hscomm3.parents.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ParentClassWorkListAdapter;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.parents.activity.ParentClassWorkDetailActivity;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ParentClassWorkListItemVO;
import com.almevel.android.hscomm3.pojo.ParentClassWorkListVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParentClassWorkFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Shared by reference with the adapter, so each change here must be followed by
	 * notifyDataSetChanged for the list to redraw.
	 */
	private List<ParentClassWorkListItemVO> datas = new ArrayList<>();
	private final int PAGE_SIZE = 12;
	/**
	 * One-based page to request; the footer listener increments it before querying and a
	 * successful reply overwrites it with the server's page number.
	 */
	private int page = 1;
	// Bumped by each query, so that replies to earlier queries are ignored.
	private int requestSeq;
	/**
	 * Page count from the last successful reply, compared with page to switch footer loading on or
	 * off.
	 */
	private int totalPage;
	/**
	 * Starts true so onResume sends no query before the fragment is first shown; onHiddenChanged
	 * keeps it in step with visibility.
	 */
	private boolean isHide = true;
	
	/**
	 * These three filters are sent with every query; onActivityResult sets them and a header pull
	 * resets them.
	 */
	private String flag = "";
	private String startTime = "";
	private String subjectId = "";
	
	private PullToRefreshView pullview;
	private ListView mListView;
	private LoadFailView failView;
	ParentClassWorkListAdapter mAdapter;
	MainHolder mainHolder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainHolder = MainHolder.Instance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_class_work, container, false);
		initView(v);
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHide = hidden;
		if (!isHide) {
			page = 1;
			datas.clear();
			mAdapter.notifyDataSetChanged();
			queryWorkList();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Because a returned result is delivered before onResume, filters chosen on another screen
		// are already set when this reload runs.
		if (!isHide) {
			page = 1;
			datas.clear();
			mAdapter.notifyDataSetChanged();
			queryWorkList();
		}
	}

	private void initView(View v) {
		pullview = (PullToRefreshView) v.findViewById(R.id.pull_view);
		mListView = (ListView) v.findViewById(R.id.lv_class_work);
		failView = (LoadFailView) v.findViewById(R.id.load_fail);
		pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
		pullview.setOnFooterRefreshListener(onFooterRefreshListener);
		mAdapter = new ParentClassWorkListAdapter(getActivity(), datas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// A header pull drops every filter, so it reloads the unfiltered list from page 1.
			flag = "";
			startTime = "";
			subjectId = "";
			//刷新时初始化页码、数据和适配器
			page = 1;
			datas.clear();
			mAdapter.notifyDataSetChanged();
			queryWorkList();
		}
	};

	private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// If the reply then fails the base success check, the response listener steps page
			// back; from page 2 a failed load returns it to 1 so the next pull asks for page 2
			// again.
			page++;//加载时，页码加1
			queryWorkList();
		}
	};

	private void queryWorkList() {
		UserVO user = mainHolder.getUser();
		// isParent is checked before the ParentVO cast; the uid sent belongs to the attached
		// student, not the parent.
		if (user != null && user.isParent()) {
			RefreshDialog.startProgressDialog(getActivity(), getString(R.string.loading));
			// 设置上拉刷新可用，加载更多数据
			pullview.setUp(true);
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("sessionId", user.getSessionId());
			form.put("uid", ((ParentVO)user).getStu().getUid());
			form.put("utype", user.getUserAttribute());
			form.put("flag", flag);
			form.put("startTime", startTime);
			form.put("subjectId", subjectId);
			form.put("page", String.valueOf(page));
			form.put("pageSize", String.valueOf(PAGE_SIZE));
			// Each query takes a new number; a reply whose seq no longer equals requestSeq belongs
			// to an earlier query and is dropped, so a slow page-2 reply arriving after a header
			// refresh cannot append old rows to the fresh list.
			final int seq = ++requestSeq;
			JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryHomeWorkListOfParent", form, new TypeToken<ParentClassWorkListVO>() {
			}.getType(), new MyReponseListener() {

				@Override
				public boolean onMyResponse(BaseVO response) {
					if (seq != requestSeq) {
						return true;
					}
					//停止更新数据
					stopPullRefreshIndicator();
					if (super.onMyResponse(response)) {
						setFailView(false);
						ParentClassWorkListVO workListVO = (ParentClassWorkListVO) response;
						if (null != workListVO.getDatas() && workListVO.getDatas().size() > 0) {
							// 存储数据，更新视图
							datas.addAll(workListVO.getDatas());
							mAdapter.notifyDataSetChanged();
						} else {
							// An empty page shows the fail view only when no rows are loaded from
							// earlier pages.
							setFailView(datas.isEmpty());
						}
						// 更新当前页码、总页码
						page = workListVO.getPage();
						totalPage = workListVO.getTotalPage();
						//如果当前页码小于总页码，允许上拉刷新，加载更多数据。等于或大于是不允许
						if (page < totalPage) {
							pullview.setUp(true);
						} else {
							pullview.setUp(false);
						}
						RefreshDialog.stopProgressDialog();
					} else if (page > 1) {
						// Reached only when the reply fails the base check; undoes the footer's
						// increment but never takes page below 1.
						page--;
					}
					return true;
				}
			}, new MyErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);

					RefreshDialog.stopProgressDialog();
					stopPullRefreshIndicator();
					// A network error shows the fail view even when earlier pages are loaded, and
					// page keeps its current value.
					setFailView(true);
				}
			});
			jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 // position indexes datas directly, the same list the adapter was built over.
		 ParentClassWorkListItemVO itemVo = datas.get(position);
		 Intent intent = new Intent(getActivity(), ParentClassWorkDetailActivity.class);
		 // The item travels whole as an extra, so ParentClassWorkListItemVO has to be Serializable
		 // or Parcelable for putExtra to accept it.
		 intent.putExtra("listItemVo", itemVo);
		 getActivity().startActivity(intent);
	}

	// 停止刷新
	private void stopPullRefreshIndicator() {
		pullview.onHeaderRefreshComplete();
		pullview.onFooterRefreshComplete();
	}

	// 显示无数据或加载失败状态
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
	 * Returns the filters in effect, copied into a new Bundle on each call, so a caller can
	 * prefill a filter screen.
	 */
	public Bundle getFileterParams(){
		Bundle bundle = new Bundle();
		bundle.putString("flag",flag);
		bundle.putString("startTime",startTime);
		bundle.putString("subjectId",subjectId);
		return bundle;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回时可能没有带回筛选条件
		if (data == null || data.getExtras() == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		// No query starts here; the reload with the new filters comes from onResume while the
		// fragment is visible.
		flag = bundle.getString("flag");
		startTime = bundle.getString("startTime");
		subjectId = bundle.getString("subjectId");
	}
}
