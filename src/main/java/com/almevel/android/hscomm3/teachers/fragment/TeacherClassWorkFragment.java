/*
 * Shows a teacher's homework list for a selected class, loaded page by page from the server into a
 * ListView inside a pull-to-refresh container. The datas list is the same object handed to the
 * adapter, so each successful query appends to it and then notifies the adapter. Showing the
 * fragment, resuming while visible, a header pull and a class filter all reset to page 1 and clear
 * the list before querying, while a footer pull advances the page instead. A request sequence
 * number lets only the latest query's reply change state, and a fail view takes the list's place
 * when nothing can be shown.
 */
package com.almevel.android.hscomm3.teachers.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.TeacherClassWorkListAdapter;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.TeacherClassSubjectVO;
import com.almevel.android.hscomm3.pojo.TeacherClassWorkListItemVO;
import com.almevel.android.hscomm3.pojo.TeacherClassWorkListVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.teachers.activity.CreateClassWorkActivity;
import com.almevel.android.hscomm3.teachers.activity.TeacherClassWorkDetailActivity;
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
 * 教师——班级作业
 * @ClassName: TeacherClassWorkFragment
 */
public class TeacherClassWorkFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Built in initView over datas, so it must exist before any reset path calls
     * notifyDataSetChanged.
     */
    TeacherClassWorkListAdapter mAdapter;
    private LoadFailView failView;
    private PullToRefreshView pullview;
    MainHolder mainHolder;
    /**
     * Shared with mAdapter. It is cleared on every reset and appended to on each successful page,
     * so its order is page order.
     */
    private List<TeacherClassWorkListItemVO> datas = new ArrayList<TeacherClassWorkListItemVO>();
    /** 总页码 */
    private int totalPage;
    /** 每页条数 */
    private final int PAGE_SIZE = 12;
    /** 当前页码 */
    private int page = 1;
    // Bumped by each query, so that replies to earlier queries are ignored.
    private int requestSeq;
    /**
     * Starts true, so onResume loads nothing until onHiddenChanged reports the fragment as shown
     * or filterClick runs.
     */
    private boolean isHide = true;
    /**
     * Sent as the classId form field; it stays 0 until filterClick sets a class.
     */
    private int classId = 0;

    public TeacherClassWorkFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHolder = MainHolder.Instance();
    }

    /*
     * 所有fragment加载的view都是通过onCreateView加载的，可以把他认为是OnCreate()方法的替代者
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_class_work, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHide = hidden;
        // Only becoming visible reloads; hiding keeps the current list.
        if(!isHide) {
            page = 1;
            datas.clear();
            mAdapter.notifyDataSetChanged();
            queryWorkList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume while visible, which drops any pages loaded by footer pulls.
        if(!isHide) {
            page = 1;
            datas.clear();
            mAdapter.notifyDataSetChanged();
            queryWorkList();
        }
    }

    private void initView(View v){
        pullview = (PullToRefreshView) v.findViewById(R.id.pull_view);
        mListView = (ListView) v.findViewById(R.id.lv_class_work);
        failView = (LoadFailView) v.findViewById(R.id.load_fail);
        pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
        pullview.setOnFooterRefreshListener(onFooterRefreshListener);
        mAdapter = new TeacherClassWorkListAdapter(getActivity(), datas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }


    private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            page = 1;
            datas.clear();
            mAdapter.notifyDataSetChanged();
            queryWorkList();
        }
    };

    private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // Incremented before the request. The response then overwrites page with the server's
            // value, or rolls it back if the reply is rejected.
            page = page + 1;
            queryWorkList();
        }
    };

    private void queryWorkList() {
        UserVO user = mainHolder.getUser();
        // A missing user or a non-teacher user falls through to the log line, and no request or
        // dialog is started.
        if (user != null && user.isTeacher()) {
            RefreshDialog.startProgressDialog(getActivity(), getString(R.string.loading));
            // Enabled up front for the new query; the response narrows it once the page count is
            // known.
            pullview.setUp(true);
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", user.getSessionId());
            form.put("uid", user.getUid());
            form.put("classId", String.valueOf(classId));
            form.put("page", String.valueOf(page));
            form.put("pageSize", String.valueOf(PAGE_SIZE));

            // Captured by the response listener. If another query starts before this reply
            // arrives, requestSeq moves on and this reply is dropped without touching the list or
            // the page.
            final int seq = ++requestSeq;
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryHomeWorkListOfTeacher", form, new TypeToken<TeacherClassWorkListVO>() {
            }.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO response) {
                    if (seq != requestSeq) {
                        return true;
                    }
                    stopPullRefreshIndicator();
                    if (super.onMyResponse(response)) {
                        setFailView(false);
                        TeacherClassWorkListVO workListVO = (TeacherClassWorkListVO) response;
                        // A non-empty page is appended; after pages 1 and 2 of 12 items each, the
                        // adapter shows 24 rows.
                        if (workListVO.getDatas() != null && workListVO.getDatas().size() > 0) {
                            datas.addAll(workListVO.getDatas());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page hides the list behind the fail view, unless earlier
                            // pages are loaded.
                            setFailView(datas.isEmpty());
                        }
                        // page and totalPage come from the reply. setUp stays true only while more
                        // pages remain: page 2 of 3 gives true, and page 3 of 3 gives false.
                        page = workListVO.getPage();
                        totalPage = workListVO.getTotalPage();
                        if (page < totalPage) {
                            pullview.setUp(true);
                        } else {
                            pullview.setUp(false);
                        }
                        RefreshDialog.stopProgressDialog();
                    } else if (page > 1) {
                        page--;
                    }
                    return true;
                }
            },new MyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport errors always show the fail view, even when earlier pages are
                    // loaded.
                    super.onErrorResponse(error);
                    RefreshDialog.stopProgressDialog();
                    stopPullRefreshIndicator();
                    setFailView(true);
                }
            });

            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);
        } else {
            Log.i("queryWorkList ===== ", "user == null");
        }
    }

    /**
     * Completes both indicators, because the reply does not record whether a header pull or a
     * footer pull started it.
     */
    private void stopPullRefreshIndicator() {
        pullview.onHeaderRefreshComplete();
        pullview.onFooterRefreshComplete();
    }

    /**
     * The two views are exclusive: one is visible and the other is gone.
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

    /**
     * 点击筛选
     */
    public void filterClick(TeacherClassSubjectVO teacherClassVo) {
        Log.i("TeacherClassSubjectVO ===== ", teacherClassVo.getClassName() + teacherClassVo.getClassId());
        // The new class applies to the reset query that follows, which starts again at page 1.
        this.classId = teacherClassVo.getClassId();
        page = 1;
        datas.clear();
        mAdapter.notifyDataSetChanged();
        queryWorkList();

    }

    /**
     * 点击添加作业
     */
    public void addClick() {
        startActivity(new Intent(getActivity(), CreateClassWorkActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes datas directly, which lines up with the rows because the adapter
        // renders that same list.
        TeacherClassWorkListItemVO itemVo = datas.get(position);
        Intent intent = new Intent(getActivity(), TeacherClassWorkDetailActivity.class);
        // Passes the item's id, and its send time under the key dateTime.
        intent.putExtra("id", itemVo.getId());
        intent.putExtra("dateTime", itemVo.getSendTime());
        getActivity().startActivity(intent);
    }
}
