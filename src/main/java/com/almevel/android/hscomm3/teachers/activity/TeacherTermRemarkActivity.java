/*
 * Shows a teacher's term remarks for one chosen term as a paged list with pull-down refresh and
 * pull-up loading. Each resume clears the list and first fetches the term list, whose response
 * picks the term to show and only then calls the remark query that needs it. Remark pages are
 * appended to datas, which the adapter renders, while page and totalPage decide whether more pages
 * can be loaded. Tapping the title opens a term picker whose choice resets paging and reloads. The
 * add button opens the create screen for the current term.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.TeacherTermRemarkListAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.comm.view.TermListPopWindow;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.TeacherTermRemarkVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.TermVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.util.VoicePlayer;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 教师学期点评的首页
 * 
 */
public class TeacherTermRemarkActivity extends BaseActivity implements View.OnClickListener,TermListPopWindow.TermRemarkItemClick<TermVO>{
    /**
     * Renders the same datas list instance, which is changed in place and never replaced, so every
     * change to datas must be followed by notifyDataSetChanged.
     */
    TeacherTermRemarkListAdapter adapter;
    List<TeacherTermRemarkVO> datas = new ArrayList<TeacherTermRemarkVO>();
    
    ListView listview;
    
    PullToRefreshView pullview;
    
    RelativeLayout rly_title;
    TextView tv_tr_title;
    
    /* 当前选中的学期 */
    private TermVO selectTerm;
    /* 要展示的学期列表 */
    private List<TermVO> terms;
    /* 当前时间段学期 */
    private TermVO currentTerm;
    
    /**
     * Total page count from the last remark response, compared with page to decide whether pull-up
     * loading stays enabled.
     */
    private int totalPage;
    /**
     * Rows requested per remark page.
     */
    private final  int PAGE_SIZE = 12;
    /**
     * 1-based page sent with the remark request. It is reset to 1 whenever the list is cleared,
     * advanced by pull-up, and then overwritten with the page the server reports.
     */
    private int page = 1;
    private LoadFailView failView;
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_teacher_term_remark);
        
        initViews();
        
        setTitle();
       
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Clearing on every resume means returning from another screen reloads from the first page
        // instead of appending to what was shown.
        page = 1;
        datas.clear();
        adapter.notifyDataSetChanged();
        
        // The term list is fetched first because the remark query reads selectTerm's termId, which
        // is only set from that response.
        queryTerms();
    }
    
    private void initViews(){
        pullview = (PullToRefreshView) findViewById(R.id.pull_view);
        listview = (ListView) findViewById(R.id.lv_teacher_term_remark);
        rly_title = (RelativeLayout) findViewById(R.id.rly_tr_title);
        tv_tr_title = (TextView) findViewById(R.id.tv_teacher_tr_title);
        failView = (LoadFailView) findViewById(R.id.load_fail);
        
        rly_title.setOnClickListener(this);
        
        pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
        pullview.setOnFooterRefreshListener(onFooterRefreshListener);
        adapter = new TeacherTermRemarkListAdapter(TeacherTermRemarkActivity.this,datas);
        listview.setAdapter(adapter);
        
    }
    
    /**
     * 设置标题
     */
    private void setTitle(){
        setTitle(getString(R.string.term_remark_title));
        setRightBtn1(R.drawable.class_msg_add, new View.OnClickListener() {
            public void onClick(View v) {
                // The new remark is created for the current term, not for the term picked in the
                // title, so there is none to create while no term is current.
                if (currentTerm == null) {
                    return;
                }
                Intent intent = new Intent(TeacherTermRemarkActivity.this,CreateTermRemarkActivity.class);
                intent.putExtra("currentTerm", currentTerm);
                startActivity(intent);
            }
        });
    }
    
    /**
     * Loads the term list with the sessionId and a schoolId of 0, chooses the term to show, and
     * chains into queryTermRemark. When no user is held, nothing is requested.
     */
    private void queryTerms(){
        final UserVO user = MainHolder.Instance().getUser();
        if (user != null) {
            
            pullview.setUp(true);
            RefreshDialog.startProgressDialog(this, getString(R.string.loading));
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", user.getSessionId());
            form.put("schoolId", String.valueOf(0));
    
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryTermList", form,
                    new TypeToken<MResourcesVO<TermVO>>() {
                    }.getType(), new MyReponseListener() {
                
                @Override
                public boolean onMyResponse(BaseVO response) {
                    
                    if (super.onMyResponse(response)) {

                        if(response != null){
                            MResourcesVO<TermVO> mVo = (MResourcesVO<TermVO>)response;
                            if(mVo.getDatas() != null && mVo.getDatas().size() > 0){
                                setFailView(false);
                                rly_title.setVisibility(View.VISIBLE);
                                terms = mVo.getDatas();
                                // 需要显示到哪一个学期
                                for(TermVO termVO : terms){
                                    if("1".equals(termVO.getIsCurrent())){
                                        currentTerm = termVO;
                                        selectTerm = termVO;
                                        tv_tr_title.setText(selectTerm.getTermName());
                                        break;
                                    }
                                }
                                // With no flagged term, the first entry is used only if nothing
                                // was selected before. currentTerm then keeps its old value, which
                                // is null on a first load, so the add button does nothing.
                                if(selectTerm == null){
                                    selectTerm = terms.get(0);
                                    tv_tr_title.setText(selectTerm.getTermName());
                                }
                                // Reached only once selectTerm is non-null, since its termId goes
                                // into the remark form.
                                queryTermRemark();
                            }else{
                                
                                setFailView(true);
                            }
                        }
                    }else{
                        
                        setFailView(true);
                    }

                    return true;
                }
            }, new MyErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);

                    RefreshDialog.stopProgressDialog();
                    setFailView(true);
                    // A failed term load hides the title bar that opens the term picker.
                    rly_title.setVisibility(View.GONE);
                }
            });
            // Asks for a cached response only while there is no network connection.
            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance()
                    .getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
        
    }
    
    
    /**
     * Requests one page of remarks for selectTerm, the teacher's uid and class ids. A non-empty
     * page is appended through showTermRemark.
     */
    private void queryTermRemark(){
        final UserVO user = MainHolder.Instance().getUser();
        if (user != null) {
            
            // Assumes the logged-in user is a TeacherVO.
            TeacherVO teachervo = (TeacherVO)user;
            RefreshDialog.startProgressDialog(this, getString(R.string.loading));
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", user.getSessionId());
            form.put("teacherId", teachervo.getUid());
            form.put("classId", teachervo.getClassIds());
            form.put("termId", selectTerm.getTermId());
            form.put("page", String.valueOf(page));
            form.put("pageSize", String.valueOf(PAGE_SIZE));
    
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.teacherQueryTermRemarkList", form,
                    new TypeToken<MResourcesVO<TeacherTermRemarkVO>>() {
                    }.getType(), new MyReponseListener() {
                
                @Override
                public boolean onMyResponse(BaseVO response) {
                    stopPullRefreshIndicator();
                    // Pull-up loading is switched off until the response shows that more pages
                    // exist.
                    pullview.setUp(false);
                    if (super.onMyResponse(response)) {

                        if(response != null){
                            MResourcesVO<TeacherTermRemarkVO> mVo = (MResourcesVO<TeacherTermRemarkVO>)response;
                            if(mVo.getDatas() != null && mVo.getDatas().size() > 0){
                                setFailView(false);
                                showTermRemark(mVo.getDatas());
                            }else{
                                
                                // An empty page, including a pull-up past the last page, swaps the
                                // whole list for the fail view even though earlier rows stay in
                                // datas.
                                setFailView(true);
                            }
                            // The server's page replaces the local counter, so the next pull-up
                            // asks for the page after the one actually returned. For example, page
                            // 2 of totalPage 3 keeps pull-up on, and page 3 of 3 turns it off.
                            page = mVo.getPage();
                            totalPage = mVo.getTotalPage();
                            if (page < totalPage) {
                                pullview.setUp(true);
                            } else {
                                pullview.setUp(false);
                            }
                            
                        }else{
                            
                            setFailView(true);
                        }
                    }else{

                        setFailView(true);
                    }

                    return true;
                }
            }, new MyErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);

                    stopPullRefreshIndicator();
                    RefreshDialog.stopProgressDialog();

                    setFailView(true);
                }
            });
            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance()
                    .getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
        
    }
    
    /**
     * Appends rows in response order and skips any row already in datas by equals, so a page
     * fetched twice adds no duplicates. A null or empty list only refreshes the adapter.
     */
    private void showTermRemark(List<TeacherTermRemarkVO> trList){
        
        if(trList != null && trList.size() > 0){
            for(TeacherTermRemarkVO trVO : trList){
                if(!datas.contains(trVO)){
                    datas.add(trVO);
                }
            }
        }
        
        adapter.notifyDataSetChanged();
    }
    
    
    PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {

            // Pull-down restarts the selected term from its first page.
            page = 1;
            datas.clear();
            adapter.notifyDataSetChanged();

            queryTermRemark();
        }
    };
    PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {

        @Override
        public void onFooterRefresh(PullToRefreshView view) {

            // Advances the counter before querying, because queryTermRemark sends the current page
            // value.
            page ++;
            queryTermRemark();
            

        }
    };
    
    /**
     * Ends both the header and footer indicators, because the response does not record which
     * gesture started the load.
     */
    private void stopPullRefreshIndicator() {
        pullview.onHeaderRefreshComplete();
        pullview.onFooterRefreshComplete();
    }
    
    /**
     * 触发错误内容提示
     */
    private void setFailView(boolean isShowFail){
        
        // The fail view and the pull list swap visibility, so exactly one of them is shown.
        if(isShowFail){
            
            pullview.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
        }else{
            
            pullview.setVisibility(View.VISIBLE);
            failView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.rly_tr_title:
            TermListPopWindow<TermVO> pop = new TermListPopWindow<TermVO>(TeacherTermRemarkActivity.this,terms,this,1);
            // Centres the popup under the title. With a popup 400 wide and a title 200 wide, xPos
            // is 200 - 100 = 100, and shifting left by 100 lines up both centres. The 30 drops the
            // popup below the title.
            int width = pop.getWidth() / 2;
            int xPos = width - (tv_tr_title.getWidth() / 2 ) ;
            pop.showAsDropDown(tv_tr_title,-xPos,30);
            break;
        }
    }

    @Override
    public void onTermRemarkListClick(TermVO vo) {
        // Picking the term already selected does nothing. Any other term resets paging and the
        // list before it is queried.
        if(!selectTerm.getTermId().equals(vo.getTermId())){
            tv_tr_title.setText(vo.getTermName());
            selectTerm = vo;
            
            page = 1;
            datas.clear();
            adapter.notifyDataSetChanged();
            
            queryTermRemark();
        }
        
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Stops any voice playback when the screen leaves the foreground.
        VoicePlayer.getInstance().stopPlay();
    }
}
