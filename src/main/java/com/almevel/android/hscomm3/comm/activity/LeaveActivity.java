/*
 * Shows a paged list of leave requests for the logged-in user, twelve per page, and opens the
 * detail screen for a tapped row. Every load goes through queryLeaveList. onResume, a header pull
 * and a change of the teacher-only radio filter each reset page to 1 and clear datas first, while
 * a footer pull advances page and appends. The request parameters depend on role: teachers query
 * their own uid with type 2 and the chosen state, and parents query their child's uid with type 1
 * and state 0. The fields page, totalPage, leaveType and requestSeq carry state between these
 * triggers and the asynchronous reply.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.LeaveAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.LeaveVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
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

/**
 * 请假应用
 *
 */
public class LeaveActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * Passed to LeaveAdapter once in initView, so it is only cleared and appended in place, each
     * change followed by notifyDataSetChanged.
     */
    private List<LeaveVO> datas = new ArrayList<LeaveVO>();
    private ListView mListView;
    private LeaveAdapter mAdapter;
    private LoadFailView failView;
    private PullToRefreshView pullview;
    // ListView查询参数
    private final int PAGE_SIZE = 12;
    /**
     * 1-based page to request next. Every full reload resets it to 1, a footer pull raises it, and
     * a successful reply overwrites it with the page number the server reports.
     */
    private int page = 1;
    // Bumped by each query, so that replies to earlier queries are ignored.
    private int requestSeq;
    /**
     * Page count from the last non-empty reply, compared with page to decide whether more can be
     * loaded.
     */
    private int totalPage;
    /**
     * State filter sent only in teacher queries. It starts at "2", the value the unapproved radio
     * button sets, and onCheckedChanged switches it.
     */
    private String leaveType = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        setTitle(R.string.leave_title);

        // 右边按钮--请假
        UserVO user = MainHolder.Instance().getUser();
        boolean isParent = user != null && user.isParent();
        boolean isMaster = false;
        // A teacher counts as head teacher, and gets the create button, when getClassOfHeadmaster
        // lists at least one class. The cast depends on isTeacher meaning the user object is a
        // TeacherVO.
        if (user != null && user.isTeacher()) {
            TeacherVO teacherVO = (TeacherVO) user;
            isMaster = teacherVO.getClassOfHeadmaster().size() > 0;
        }
        if (isParent || isMaster) {
            setRightBtn1(R.drawable.icon_leave, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LeaveActivity.this, CreateLeaveActivity.class));
                }
            });
        }
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        // 老师端才有审核申请
        if (Util.isTeacher()) {
            RadioGroup group = (RadioGroup) findViewById(R.id.leave_radiogroup);
            group.setOnCheckedChangeListener(this);
            group.setVisibility(View.VISIBLE);
        }

        pullview = (PullToRefreshView) findViewById(R.id.pull_view);
        pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
        pullview.setOnFooterRefreshListener(onFooterRefreshListener);

        mListView = (ListView) findViewById(R.id.leave_list);
        mAdapter = new LeaveAdapter(this, datas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        failView = (LoadFailView) findViewById(R.id.load_fail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 each time the screen returns to the foreground, so changes made in
        // the create or detail screens appear in the list.
        page = 1;
        datas.clear();
        mAdapter.notifyDataSetChanged();
        queryLeaveList();
    }

    /**
     * 刷新列表
     *
     */
    private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            page = 1;
            datas.clear();
            mAdapter.notifyDataSetChanged();
            queryLeaveList();
        }

    };

    /**
     * 加载更多
     *
     */
    private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // Advances before querying; if the reply's code is not a success, the response handler
            // steps it back.
            page++;
            queryLeaveList();
        }
    };

    /**
     * 获取数据
     */
    private void queryLeaveList() {
        UserVO user = MainHolder.Instance().getUser();
        if (user == null) {
            return;
        }
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        // Set to true before every query; a successful non-empty reply sets it to false once the
        // last page is reached.
        pullview.setUp(true);
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("sessionId", user.getSessionId());
        // 根据用户角色，查询老师请假列表，或者家长请假列表
        if (user.isTeacher()) {
            params.put("uid", user.getUid());
            params.put("type", "2");
            params.put("state", leaveType);
        } else if (user.isParent()) {
            // Parents query by their child's uid, not their own, with state 0 meaning all
            // requests.
            params.put("uid", ((ParentVO) user).getStu().getUid());
            params.put("type", "1");
            params.put("state", "0");   // 0:全部
        }
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(PAGE_SIZE));

        // Each query takes a new number. For example, a header pull sends seq 1 and a filter
        // change then sends seq 2. When the reply to seq 1 arrives, requestSeq is 2, so that reply
        // is dropped and cannot append stale rows.
        final int seq = ++requestSeq;
        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.LeaveQueryList", params,
                new TypeToken<MResourcesVO<LeaveVO>>() {}.getType(), new MyReponseListener() {
            @Override
            public boolean onMyResponse(BaseVO baseVO) {
                if (seq != requestSeq) {
                    return true;
                }
                // Both indicators are stopped because either a header or a footer pull may have
                // started this query.
                stopPullRefreshIndicator();
                // 根据返回值code判断是操作处理成功还是失败
                if (super.onMyResponse(baseVO)) {
                    setFailView(false);
                    MResourcesVO<LeaveVO> vo = (MResourcesVO<LeaveVO>) baseVO;
                    // An empty result replaces the list with the fail view, unless earlier pages
                    // are already shown.
                    if (vo.getDatas() != null && vo.getDatas().size() > 0) {
                        datas.addAll(vo.getDatas());
                        mAdapter.notifyDataSetChanged();
                        // The server's page number replaces the local counter, so the next footer
                        // pull asks for the page after the one actually received.
                        page = vo.getPage();
                        totalPage = vo.getTotalPage();
                        // For example, page 1 of totalPage 3 keeps further loading on, while page
                        // 3 of 3 turns it off.
                        if (page < totalPage) {
                            pullview.setUp(true);
                        } else {
                            pullview.setUp(false);
                        }
                    } else {
                        // 获取数据为空时
                        setFailView(datas.isEmpty());
                    }
                    RefreshDialog.stopProgressDialog();
                } else if (page > 1) {
                    // Undoes the footer increment so the next pull asks for the same page again.
                    // For example, a failed request for page 3 sets page back to 2, and the next
                    // pull sends 3.
                    page--;
                }
                return true;
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                RefreshDialog.stopProgressDialog();
                stopPullRefreshIndicator();
                setFailView(true);
            }
        });
        // Without a network connection the request is told to take its data from the cache.
        jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    /**
     * 停止加载指示器
     */
    private void stopPullRefreshIndicator() {
        pullview.onHeaderRefreshComplete();
        pullview.onFooterRefreshComplete();
    }

    /**
     * 出错处理
     *
     * @param isShowFail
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
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id leaves leaveType unchanged but still triggers a reload from page 1.
        switch (checkedId) {
            case R.id.radio_leave_unapproval: // 未审核
                leaveType = "2";
                break;

            case R.id.radio_leave_approval: // 已审核
                leaveType = "1";
                break;
        }
        page = 1;
        if (datas != null) {
            datas.clear();
            mAdapter.notifyDataSetChanged();
        }
        queryLeaveList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only positions inside datas open a detail screen. It receives the row's classId, which
        // it uses to decide head-teacher rights, and the leaveId it loads.
        if (datas != null && position < datas.size()) {
            LeaveVO vo = datas.get(position);

            Intent i = new Intent();
            i.setClass(this, LeaveDetailActivity.class);
            i.putExtra("classId", vo.getClassId());
            i.putExtra("leaveId", vo.getLeaveId());
            startActivity(i);
        }
    }
}
