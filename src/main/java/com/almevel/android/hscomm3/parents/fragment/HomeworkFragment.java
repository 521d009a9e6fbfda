/*
 * Shows a parent's paged list of a student's homework, filtered by subject, date range, state and
 * title. Pulling down refreshes the list and pulling up loads further pages. A search, a filter
 * result or a header refresh resets page to 1, clears datas and calls queryWorkList, while a
 * footer pull increases page and appends rows. Responses add to datas, which the adapter reads
 * directly, and the server's page and totalPage decide whether pull-up loading stays on. A failure
 * rolls page back and swaps the list for a fail view that is inflated on first use.
 */
package com.almevel.android.hscomm3.parents.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.parents.activity.EbagSelectActivity;
import com.almevel.android.hscomm3.parents.activity.ParentEbagWorkDetailActivity;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.HomeworkVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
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

public class HomeworkFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private ListView homewrokList;
	private HomeworkListAdapter mAdapter;
	private Activity activity;
	private List<HomeworkVO> datas =new ArrayList<HomeworkVO>(); 
	private View v;
	private PullToRefreshView pullView;
	private View noDataView;
	private Button btn_back;
	private TextView hwSubject;
	private EditText hwSearch;
	private Button hwFilter;
	private ImageView searchAction;
	/**
	 * Query parameters sent by queryWorkList. subject "0" with the name 全部 is the default, and
	 * empty strings are sent for filters that are not set.
	 */
	private String SearchTitle="";
	private String startTime = "";
	private String endTime="";
	private String state="";
	private String subject="0";
	private String subjectName= "全部";
	private final int PAGE_SIZE = 12;
	/**
	 * The 1-based page last asked for or confirmed by the server; each request asks for PAGE_SIZE
	 * rows.
	 */
	private int page = 1;
	private int totalPage;
	/**
	 * Request code for the filter screen; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	private int REQUEST_CODE = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}
	
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v =  inflater.inflate(R.layout.fragment_homework_list, null);
		homewrokList = (ListView) v.findViewById(R.id.homework_list);
		btn_back = (Button) v.findViewById(R.id.btn_back);
		
		hwFilter = (Button) v.findViewById(R.id.homework_filter);
		hwSubject = (TextView) v.findViewById(R.id.homework_subject);
		hwSubject.setText(subjectName);
		hwSearch = (EditText) v.findViewById(R.id.et_search);
		searchAction = (ImageView) v.findViewById(R.id.search_action);
		//pullView
		pullView = (PullToRefreshView) v.findViewById(R.id.pull_view);
		pullView.setOnHeaderRefreshListener(onHeaderRefreshListener);
	    pullView.setOnFooterRefreshListener(onFooterRefreshListener);
		// Pull-up loading starts off and is turned on only once a response reports more pages.
		pullView.setUp(false);
		
		searchAction.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		hwFilter.setOnClickListener(this);
		hwSubject.setOnClickListener(this);
		homewrokList.setOnItemClickListener (this);
		mAdapter = new HomeworkListAdapter(getActivity(),datas);
		homewrokList.setAdapter(mAdapter);
		initDatas();
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		HomeworkVO homework = datas.get(position);
		String type = homework.getHomeWorkType();
		// Rows of type "4" open nothing, and getView hides their arrow to match.
		if(!"4".equals(type)){
			Intent intent=new Intent(getActivity(),ParentEbagWorkDetailActivity.class);
			intent.putExtra("work", homework);
			startActivity(intent);
		}
	}
	
	class ViewHolder{
		TextView homework_time;
		TextView homework_type;
		TextView homework_title;
		ImageView homework_arrow;
		TextView homework_subject;
		TextView homework_class;
		TextView tv_work_flag;
		
	}
	
	/**
	 * Reads the fragment's datas field directly, and the constructor keeps only the inflater.
	 * Changing datas and then calling notifyDataSetChanged is therefore what updates the list.
	 */
	public class HomeworkListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public HomeworkListAdapter(Context context,List<HomeworkVO> datas) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			HomeworkVO itemVO = datas.get(position);
			Log.d("getView--->  ", position+"");
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.homework_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.homework_arrow = (ImageView)convertView.findViewById(R.id.homework_arrow);
				viewHolder.homework_title = (TextView) convertView.findViewById(R.id.homework_title);
				viewHolder.homework_type = (TextView) convertView.findViewById(R.id.homework_type);
				viewHolder.homework_time = (TextView) convertView.findViewById(R.id.homework_time);
				
				viewHolder.homework_subject = (TextView) convertView.findViewById(R.id.homework_subject);
				viewHolder.homework_class = (TextView) convertView.findViewById(R.id.homework_class);
				viewHolder.tv_work_flag = (TextView) convertView.findViewById(R.id.tv_work_flag);
				
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
				// A recycled row may come from a type 4 item whose arrow was hidden, so the arrow
				// is made visible again before binding.
				viewHolder.homework_arrow.setVisibility(View.VISIBLE);
			}
			viewHolder.homework_title.setText(itemVO.getTitle());
			viewHolder.homework_time.setText(itemVO.getTime());
			viewHolder.homework_title.setText(itemVO.getTitle());
			viewHolder.homework_subject.setText(itemVO.getSubjectName());
			viewHolder.homework_class.setText(itemVO.getClassName());
			viewHolder.tv_work_flag.setText(itemVO.getState());
			String state = itemVO.getState();
	        // Any state other than "0", null included, is shown as finished.
	        if("0".equals(state)){
	        	viewHolder.tv_work_flag.setText("未完成");
	        	viewHolder.tv_work_flag.setBackgroundResource(R.drawable.bg_unfinished);
	        }else{
	        	viewHolder.tv_work_flag.setText("已完成");
	        	viewHolder.tv_work_flag.setBackgroundResource(R.drawable.bg_finished);
	        }
			
	        String  homeworkType = itemVO.getHomeWorkType();
	        // homeWorkType must be numeric text, or parseInt throws. Values outside 1 to 4 leave
	        // the type label unchanged.
	        int type = Integer.parseInt(homeworkType);
	        switch (type) {
			case 1://课前预习
				viewHolder.homework_type.setText("课前预习");
				break;
			case 2://课堂练习
				
				viewHolder.homework_type.setText("课堂练习");
				break;
			case 3://课后作业
				viewHolder.homework_type.setText("课后作业");
				break;
			case 4://电子作业
				viewHolder.homework_type.setText("电子作业");
				viewHolder.homework_arrow.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			
			return convertView;
		}
		
	}
	
	
	private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
        	// Pull-down starts over with page 1 and an emptied list, so the response replaces rows
        	// instead of repeating them.
        	page = 1;
        	datas.clear();
        	mAdapter.notifyDataSetChanged();
        	queryWorkList();
        }
    };
    
    private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
        	// Asks for the next page. If that request fails, the handlers step page back so the
        	// next pull asks for the same page again; for example, page 2 fails, page returns to
        	// 1, and the next pull asks for 2.
        	page++;
        	queryWorkList();
        }
    };
	
	private void initDatas() {
		queryWorkList();
	}
	
	/**
     * 获取作业列表
     */
    private void queryWorkList() {
        UserVO user = MainHolder.Instance().getUser();
        if (user != null) {
            // The session user is cast to ParentVO to read the student id, so a user of any other
            // type throws ClassCastException.
            ParentVO parentVO = (ParentVO) user;
            RefreshDialog.startProgressDialog(getActivity(), this.getString(R.string.loading));
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", user.getSessionId());
            form.put("uid", parentVO.getStuId());
            form.put("subject", subject);
            form.put("title", SearchTitle);
            form.put("startTime", startTime);
            form.put("endTime", endTime);
            form.put("state", state);
            form.put("page", String.valueOf(page));
            form.put("pageSize", String.valueOf(PAGE_SIZE));
            
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryDzsbHomeWorkList",
            		form, new TypeToken<MResourcesVO<HomeworkVO>>() {
            }.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO result) {
                    stopPullRefreshIndicator();//停止刷新
                    // Rows are added only when the base listener's check returns true. Otherwise a
                    // page past the first is rolled back.
                    if (super.onMyResponse(result)) {
                        setFailView(false);
                        MResourcesVO<HomeworkVO> mResourceVO = (MResourcesVO<HomeworkVO>) result;
                        if (mResourceVO.getDatas() != null && mResourceVO.getDatas().size() > 0) {
                            datas.addAll(mResourceVO.getDatas());
                            mAdapter.notifyDataSetChanged();
                            
                            // The server's page replaces the local counter, and page < totalPage
                            // decides pull-up loading. For example, page 2 of 3 keeps it on, and
                            // page 3 of 3 turns it off.
                            page = mResourceVO.getPage();
                            totalPage = mResourceVO.getTotalPage();
                            if (page < totalPage) {//加载更多可用
                                pullView.setUp(true);
                            } else {
                                pullView.setUp(false);
                            }
                        }else {
                            // An empty page shows the fail view only when nothing is listed, so an
                            // empty later page keeps the rows already loaded.
                            setFailView(datas.isEmpty());
                        }
                    } else if (page > 1) {
                        page--;
                    }
                    RefreshDialog.stopProgressDialog();
                    return true;
                }
            }, new MyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    stopPullRefreshIndicator();
                    RefreshDialog.stopProgressDialog();
                    setFailView(true);
                    if (page > 1) {
                        page--;
                    }
                }
            });
            // When offline, the request is answered from the cache.
            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			activity.finish();
			break;
		case R.id.homework_filter:
			// Passes the current filter values to EbagSelectActivity so it can start from them;
			// its result comes back in onActivityResult.
			Intent intent = new Intent();
			intent.setClass(activity, EbagSelectActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("subject_id", subject);
			bundle.putString("start_time", startTime);
			bundle.putString("end_time", endTime);
			bundle.putString("state", state);
			bundle.putString("subject_name", subjectName);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.search_action:
			// A title search resets every other filter to its default and reloads from page 1.
			SearchTitle=hwSearch.getText().toString();
			startTime = "";
			endTime="";
			state="";
			subject="0";
			subjectName= "全部";
			hwSubject.setText(subjectName);
			page = 1;
			datas.clear();
			mAdapter.notifyDataSetChanged();
			queryWorkList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK && requestCode==REQUEST_CODE){
			startTime = data.getStringExtra("start_time");
			endTime = data.getStringExtra("end_time");
			// Missing dates become empty strings. State, subject_id and subject_name are stored
			// exactly as returned, null included.
			startTime = null==startTime? "":startTime;
			endTime = null==endTime? "":endTime;
			state = data.getStringExtra("state");
			subject = data.getStringExtra("subject_id");
			subjectName= data.getStringExtra("subject_name");
			hwSubject.setText(subjectName);
			// Applying a filter clears the title search, just as the search button clears the
			// filters.
			SearchTitle="";
			hwSearch.setText(SearchTitle);
			page = 1;
			datas.clear();
			mAdapter.notifyDataSetChanged();
			queryWorkList();
		}
	}
	
	/**
	 * The fail view comes from a ViewStub inflated on first use. Later calls only toggle
	 * visibility, since a stub can be inflated only once.
	 */
	private void setFailView(boolean isShowFail) {
        if (isShowFail) {
            pullView.setVisibility(View.GONE);
            if (noDataView == null) {
                ViewStub noDataViewStub = (ViewStub) v.findViewById(R.id.load_fail_stub);
                noDataView = noDataViewStub.inflate();
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        } else {
            pullView.setVisibility(View.VISIBLE);
            if (noDataView != null) {
                noDataView.setVisibility(View.GONE);
            }
        }
    }
	
    private void stopPullRefreshIndicator() {
        // Both indicators are stopped because the same response handlers serve pull-down and
        // pull-up requests.
        pullView.onHeaderRefreshComplete();//停止刷新
        pullView.onFooterRefreshComplete();//停止加载
    }
	
	
}
