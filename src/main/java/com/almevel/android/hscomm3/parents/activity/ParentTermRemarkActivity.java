/*
 * Lists term remarks for the parent's current student, one server page at a time, with
 * pull-to-refresh. A header pull resets to page 1 and clears the list, and a footer pull asks for
 * the next page. Both call queryTermRemark, which merges new items into datas, marks which remarks
 * show a term title, sorts the list, and keeps footer loading on only while the server's page is
 * below its total. An error, a rejected response, or an empty result with nothing loaded replaces
 * the list with the failure view.
 */
package com.almevel.android.hscomm3.parents.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ParentTermRemarkListAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.ParentTermRemarkVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.util.VoicePlayer;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 学期评语
 */
public class ParentTermRemarkActivity extends BaseActivity {


    PullToRefreshView pullview;
    ListView listview;
    ParentTermRemarkListAdapter adapter;
    List<ParentTermRemarkVO> datas = new ArrayList<ParentTermRemarkVO>();
    private LoadFailView failView;
    /**
     * Number of remarks asked for per page request.
     */
    private final int PAGE_SIZE = 12;
    /**
     * The page is 1-based and is overwritten by the page number the server reports.
     */
    private int page = 1;
    private int totalPage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_term_remark);
        setTitle(getString(R.string.term_remark_title));
        
        initViews();
        queryTermRemark();
    }
    
    boolean isFirst = true;

    private void initViews() {
    	pullview = (PullToRefreshView) findViewById(R.id.pull_view);
        listview = (ListView) findViewById(R.id.lv_parent_term_remark);
        failView = (LoadFailView) findViewById(R.id.load_fail);

        pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
        pullview.setOnFooterRefreshListener(onFooterRefreshListener);
    
        adapter = new ParentTermRemarkListAdapter(ParentTermRemarkActivity.this, datas);
        listview.setAdapter(adapter);
    }

    private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // The list is cleared before the query, so the merge and the empty-result check start
            // from nothing.
            page = 1;
            datas.clear();
            adapter.notifyDataSetChanged();
            queryTermRemark();
        }
    };

    private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {

        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // The page is advanced before the request, so the form carries the next page number.
            // For example, page 1 becomes 2.
            page++;
            queryTermRemark();
        }
    };

    private void queryTermRemark() {
        UserVO user = MainHolder.Instance().getUser();
        if (user != null) {
            // Footer loading is turned on at the start of each query. The response then decides
            // whether it stays on.
            pullview.setUp(true);
            ParentVO parentvo = (ParentVO) user;
            RefreshDialog.startProgressDialog(ParentTermRemarkActivity.this, getString(R.string.loading));
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", user.getSessionId());
            form.put("studentId", parentvo.getStuId());
            form.put("termId", "");
            form.put("page", String.valueOf(page));
            form.put("pageSize", String.valueOf(PAGE_SIZE));
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.parentQueryTermRemarkList", form,
                    new TypeToken<MResourcesVO<ParentTermRemarkVO>>() {
                    }.getType(), new MyReponseListener() {

                        @Override
                        public boolean onMyResponse(BaseVO arg0) {
                            // The pull indicators are stopped first on every response, whatever
                            // its outcome.
                            stopPullRefreshIndicator();
                            if (super.onMyResponse(arg0)) {
                            	if(arg0 != null){
                            		MResourcesVO<ParentTermRemarkVO> mVo = (MResourcesVO<ParentTermRemarkVO>) arg0;
                                    // A response with no items switches to the failure view
                                    // only when no remarks are loaded.
                                    if (mVo.getDatas() != null && mVo.getDatas().size() > 0) {
                                        showTermRemark(mVo.getDatas());
                                        setFailView(false);
                                    } else {
                                        setFailView(datas.isEmpty());
                                    }
                                    // For example, a reply with page 2 and totalPage 3 keeps
                                    // footer loading on, while page 3 of 3 turns it off.
                                    page = mVo.getPage();
                                    totalPage = mVo.getTotalPage();
                                    if (page < totalPage) {
                                        pullview.setUp(true);
                                    } else {
                                        pullview.setUp(false);
                                    }
                            	}else {
                            		setFailView(true);
                            	}
                            } else {
                                setFailView(true);
                            }
                            return true;
                        }
                    }, new MyErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            super.onErrorResponse(arg0);
                            stopPullRefreshIndicator();
                            RefreshDialog.stopProgressDialog();
                            setFailView(true);
                        }
                    });
            // Cached data is requested only when the device reports no network connection.
            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }

    private void showTermRemark(List<ParentTermRemarkVO> trList) {
    	// New items are skipped when an equal remark is already loaded, so a repeated page does
    	// not duplicate entries.
    	for(ParentTermRemarkVO trVO:trList){
    		if(!datas.contains(trVO)){
    			datas.add(trVO);
    		}
    	}
    	// Titles are set in the list's order before sorting: the first remark seen for each termId
    	// shows the title. For example, termIds [3, 3, 2] give titles to the first 3 and to the 2.
    	// ParentTermRemarkVO then serves as the comparator for the sort.
    	List<Integer> terms = new ArrayList<Integer>();
    	for(ParentTermRemarkVO remark:datas){
    		if(terms.contains(remark.getTermId())){
    			remark.setShowTitle(false);
    		}else {
				terms.add(remark.getTermId());
				remark.setShowTitle(true);
			}
    	}
    	Collections.sort(datas, new ParentTermRemarkVO());
    	adapter.notifyDataSetChanged();
    }

    private void stopPullRefreshIndicator() {
        pullview.onHeaderRefreshComplete();
        pullview.onFooterRefreshComplete();
    }
    
    /**
     * Only one of the list and the failure view is visible at a time.
     */
    private void setFailView(boolean isShowFail) {
        if (isShowFail) {
        	pullview.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
        } else {
        	pullview.setVisibility(View.VISIBLE);
            failView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Voice playback from the shared player is stopped whenever this screen stops.
    	VoicePlayer.getInstance().stopPlay();
    }
}
