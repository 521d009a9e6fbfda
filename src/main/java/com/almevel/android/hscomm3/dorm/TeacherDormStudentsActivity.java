/*
 * Shows a paged list of students, either the residents of one dorm or search results by outId or
 * by name, loaded through "jxhl2.DormQueryStudentList". onCreate creates the shared datas list,
 * builds the views and adapter around it, reads the intent extras into the search fields, then
 * requests the first page. searchType decides which request parameters carry values. Pull-down
 * resets to page 1, pull-up advances page, and responses append into datas and update page and
 * totalPage to toggle pull-up paging. Tapping a student who has a uid opens the detail screen.
 */
package com.almevel.android.hscomm3.dorm;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.dorm.adapter.DormStudentsAdapter;
import com.almevel.android.hscomm3.dorm.pojo.DormListVO;
import com.almevel.android.hscomm3.dorm.pojo.DormStudentVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.util.UICommonUtil;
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
 * 显示寝室对应、学生搜索结果的学生列表
 */
public class TeacherDormStudentsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    // 搜索的类型：0：显示寝室学生列表；1：按outId搜索；2：按学生姓名搜索
    private int searchType;

    private TextView tv_tip;
    private PullToRefreshView pullview;
    private ListView listview;
    private View failView;

    /**
     * Set only when searchType is 0; the dorm case of getDatas reads its id.
     */
    private DormListVO dormVO;
    /**
     * startTime and endTime are read only in the search modes; they are sent to the server as
     * given and shown in the tip.
     */
    private String startTime;
    private String endTime;
    /**
     * 0 means no class filter, which the extra also defaults to; only the name search sends it.
     */
    private int classId;
    /**
     * Used only in the tip text.
     */
    private String className;
    /**
     * Sent as outId when searchType is 1 and as searchName when it is 2.
     */
    private String searchName;
    private List<DormStudentVO> datas;
    private DormStudentsAdapter adapter;

    private int page = 1;
    private final int PAGE_SIZE = 12;
    private int totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorm_students);

        // Must exist before initViews, which hands this list to the adapter; the adapter and both
        // listeners then share it.
        datas = new ArrayList<DormStudentVO>();

        initViews();
        initIntent();
        getDatas();
    }

    private void initIntent() {
        Intent intent = getIntent();
        // A missing extra means dorm mode, which needs a serializable "dormVO" extra and reads its
        // name with no null check.
        searchType = intent.getIntExtra("searchType", 0);
        if (searchType == 0) {
            dormVO = (DormListVO) intent.getSerializableExtra("dormVO");
            setTitle(dormVO.getDormName());

            tv_tip.setVisibility(View.GONE);
        } else {
            // Any nonzero searchType reads the search extras.
            setTitle(getString(R.string.dorm_search_result));

            classId = intent.getIntExtra("classId", 0);
            className = intent.getStringExtra("className");
            searchName = intent.getStringExtra("searchName");
            startTime = intent.getStringExtra("startTime");
            endTime = intent.getStringExtra("endTime");

            tv_tip.setVisibility(View.VISIBLE);
            // E.g. className C1, searchName S1 and times T1 and T2 give "学生搜索  C1 S1" followed by
            // a newline and "T1 - T2". An empty or null className is skipped, but StringBuffer
            // appends a null searchName or time as the text "null".
            StringBuffer sb = new StringBuffer("学生搜索  ");
            if (!TextUtils.isEmpty(className)) {
                sb.append(className).append(" ");
            }
            sb.append(searchName).append("\n").append(startTime).append(" - ").append(endTime);
            SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
            ForegroundColorSpan fg = new ForegroundColorSpan(getResources().getColor(R.color.red));
            // The 4-character label is followed by two spaces, so offset 5 is the second space and
            // the red span covers everything after the label.
            ssb.setSpan(fg, 5, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_tip.setText(ssb);
        }
    }

    private void initViews() {
        tv_tip = (TextView) findViewById(R.id.tv_dorm_students_tip);
        pullview = (PullToRefreshView) findViewById(R.id.pull_view);
        pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
        pullview.setOnFooterRefreshListener(onFooterRefreshListener);
        listview = (ListView) findViewById(R.id.lv_dorm_students);
        failView = findViewById(R.id.load_fail);
        adapter = new DormStudentsAdapter(this, datas);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        // Start on the fail view until a successful response shows the list.
        setFailView(true);
    }

    private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener =
            new PullToRefreshView.OnHeaderRefreshListener() {

                @Override
                public void onHeaderRefresh(PullToRefreshView view) {
                    // Start over from page 1 with an empty list so the response does not append
                    // duplicates to the rows already shown.
                    page = 1;
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    getDatas();
                }
            };
    private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener =
            new PullToRefreshView.OnFooterRefreshListener() {
                @Override
                public void onFooterRefresh(PullToRefreshView view) {
                    // Advance and request; the error listener steps page back if this load fails.
                    page++;
                    getDatas();
                }
            };

    private void getDatas() {
        // With no user held, nothing is requested.
        TeacherVO teacherVO = (TeacherVO) MainHolder.Instance().getUser();
        if (teacherVO != null) {
            RefreshDialog.startProgressDialog(this, getString(R.string.loading));

            Map<String, String> paramsMap = new LinkedHashMap<>();
            paramsMap.put("sessionId", teacherVO.getSessionId());
            // searchType is sent along with the filters as its decimal string.
            paramsMap.put("searchType", String.valueOf(searchType));
            // Each case sets all six filter keys, leaving the unused ones empty; e.g. searchType 1
            // with searchName 1234 sends outId=1234 and searchName="". Any other searchType adds
            // none of these keys.
            switch (searchType) {
                case 0:
                    // 获取寝室对应的学生列表
                    paramsMap.put("dormId", String.valueOf(dormVO.getDormId()));
                    paramsMap.put("outId", "");
                    paramsMap.put("searchName", "");
                    paramsMap.put("classId", "");
                    paramsMap.put("startTime", "");
                    paramsMap.put("endTime", "");
                    break;
                case 1:
                    paramsMap.put("dormId", "");
                    paramsMap.put("outId", searchName);
                    paramsMap.put("searchName", "");
                    paramsMap.put("classId", "");
                    paramsMap.put("startTime", startTime);
                    paramsMap.put("endTime", endTime);
                    break;
                case 2:
                    paramsMap.put("dormId", "");
                    paramsMap.put("outId", "");
                    paramsMap.put("searchName", searchName);
                    // A classId of 0 is sent as an empty string, not as "0".
                    if (classId != 0) {
                        paramsMap.put("classId", String.valueOf(classId));
                    }else {
                        paramsMap.put("classId", "");
                    }
                    paramsMap.put("startTime", startTime);
                    paramsMap.put("endTime", endTime);
                    break;
            }
            paramsMap.put("page", String.valueOf(page));
            paramsMap.put("pageSize", String.valueOf(PAGE_SIZE));

            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.DormQueryStudentList", paramsMap
                    , new TypeToken<MResourcesVO<DormStudentVO>>() {
            }.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO bv) {
                    boolean isSuccess = super.onMyResponse(bv);
                    if (isSuccess) {
                        setFailView(false);
                        stopPullRefreshIndicator();

                        MResourcesVO<DormStudentVO> baseVO = (MResourcesVO<DormStudentVO>) bv;
                        // An empty or null page leaves datas, page and totalPage unchanged.
                        if (baseVO.getDatas() != null && baseVO.getDatas().size() > 0) {
                            datas.addAll(baseVO.getDatas());

                            page = baseVO.getPage();
                            totalPage = baseVO.getTotalPage();
                            // E.g. page 1 of 4 keeps pull-up enabled; page 4 of 4 turns it off.
                            if (page < totalPage) {
                                pullview.setUp(true);
                            } else {
                                pullview.setUp(false);
                            }
                        }

                        // A success that leaves no rows at all shows the fail view instead of an
                        // empty list.
                        if (datas.size() > 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            setFailView(true);
                        }
                        RefreshDialog.stopProgressDialog();
                    } else {
                        stopPullRefreshIndicator();
                        setFailView(true);
                    }
                    return true;
                }
            }, new MyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    RefreshDialog.stopProgressDialog();
                    stopPullRefreshIndicator();
                    // Step back the page that failed, never below 1, so the next pull-up retries
                    // it. The fail view appears only when nothing is loaded, so earlier pages stay
                    // visible.
                    if (page > 1) {
                        page--;
                    }
                    if (datas.size() == 0) {
                        setFailView(true);
                    }
                }
            });
            // Served from cache when Util.isConnectNet reports no connection for the activity
            // MainHolder holds.
            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }

    /**
     * 停止刷新（下拉、上拉）
     */
    private void stopPullRefreshIndicator() {
        // Both indicators are completed because the caller does not track which gesture started
        // the load.
        pullview.onHeaderRefreshComplete();
        pullview.onFooterRefreshComplete();
    }

    /**
     * 显示加载失败信息
     *
     * @param isShowFail
     */
    private void setFailView(boolean isShowFail) {
        // Exactly one of the list and the fail view is visible after each call.
        if (isShowFail) {
            pullview.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
        } else {
            pullview.setVisibility(View.VISIBLE);
            failView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 开启对应的学生详情界面
        final DormStudentVO studentVO = datas.get(position);
        // A student with a null or empty uid gets a toast instead of opening the detail screen.
        if (TextUtils.isEmpty(studentVO.getUid())) {
            UICommonUtil.showToast(this, "学生信息不全！");
        } else {
            Intent intent = new Intent(this, DormManagerDetailActivity.class);
            // The uid is passed under the key "studentId".
            intent.putExtra("studentId", studentVO.getUid());
            startActivity(intent);
        }
    }
}
