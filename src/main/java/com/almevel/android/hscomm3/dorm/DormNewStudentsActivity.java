/*
 * Shows a paged list of dorm students fetched from the "jxhl2.DormQueryStudentList" service. The
 * list is either a default view of the first headmaster class over the last five days, or a search
 * result described by Intent extras. onCreate builds the views, reads the Intent, then calls
 * getDatas. Each response appends to the shared datas list that the adapter renders. The page
 * field is reset by pull-down, advanced by pull-up and overwritten by the server's page number.
 * setFailView swaps the list for a failure view whenever nothing can be shown.
 */
package com.almevel.android.hscomm3.dorm;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.almevel.android.hscomm3.dorm.pojo.DormStudentVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.TeachClassesVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.util.DateUtil;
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
 * Name: 新增学生
 */
public class DormNewStudentsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private PullToRefreshView pullview;
    private ListView listview;
    private DormStudentsAdapter adapter;
    private List<DormStudentVO> datas;
    private TeacherVO teacher;
    private int page = 1;
    private final int PAGE_SIZE = 12;
    /**
     * defaultClassId stays 0 when the user has no headmaster class, and it then becomes the
     * classId sent for the default search.
     */
    private int totalPage, searchType, classId, defaultClassId = 0;
    private String startTime, endTime;
    private String className, searchName;
    private View failView;
    private TextView tv_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorm_students);
        datas = new ArrayList<DormStudentVO>();
        // The cast assumes the logged-in user is a teacher, and teacher stays null when nobody is
        // logged in, in which case getDatas sends nothing.
        teacher = (TeacherVO) MainHolder.Instance().getUser();
        if (teacher != null && teacher.getClassOfHeadmaster().size() > 0) {
            defaultClassId = ((TeachClassesVO) teacher.getClassOfHeadmaster().get(0)).getId();
        }

        // The order matters: initIntent writes to tv_tip, which initViews looks up, and getDatas
        // reads the searchType and time range that initIntent sets.
        initViews();
        initIntent();
        getDatas();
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
        // The failure view is visible from the start and is hidden only by a successful response.
        setFailView(true);
    }

    /**
     * 传过来的 searchType 0:默认搜索 ， 1:按 outId 搜索 ， 2:按班级学生搜索
     **/
    private void initIntent() {
        Intent intent = getIntent();
        searchType = intent.getIntExtra("searchType", 0);
        if (searchType == 0) {
            setTitle("寝室管理");
            long today = System.currentTimeMillis();
            endTime = DateUtil.formatDateTime(today);
            // The start is five days back, formatted by date only, while the end keeps the full
            // current date-time.
            startTime = DateUtil.formatDate(today - DaysOfMS);
            tv_tip.setVisibility(View.GONE);
            setRightBtn1(R.drawable.search_icon_white, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(DormNewStudentsActivity.this, DormManagerSearchActivity.class));
                }
            });
        } else {
            setTitle(getString(R.string.dorm_search_result));
            classId = intent.getIntExtra("classId", defaultClassId);
            className = intent.getStringExtra("className");
            searchName = intent.getStringExtra("searchName");
            startTime = intent.getStringExtra("startTime");
            endTime = intent.getStringExtra("endTime");
            tv_tip.setVisibility(View.VISIBLE);
            // The label "学生搜索" takes indices 0–3 and the two spaces take 4–5, so the red span set
            // below from index 5 covers the second space, the class name, the search term and the
            // time range.
            StringBuffer sb = new StringBuffer("学生搜索  ");
            if (!TextUtils.isEmpty(className)) {
                sb.append(className).append(" ");
            }
            // searchName is appended even if the extra is missing, so the tip would then show
            // whatever StringBuffer writes for null.
            sb.append(searchName).append("\n");
            sb.append(startTime).append(" - ").append(endTime);

            SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
            //定义前景色为红色
            ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.red));
            builder.setSpan(redSpan, 5, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_tip.setText(builder);

        }
    }

    /**
     * 5 × 24 × 3600 is int 432000, and the long literal widens the final product to 432,000,000
     * ms, which is five days.
     */
    private final static long DaysOfMS = 5 * 24 * 3600 * 1000l;

    private void getDatas() {
        if (teacher != null) {
            RefreshDialog.startProgressDialog(this, getString(R.string.loading));
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", teacher.getSessionId());
            // This is replaced by each case below, and LinkedHashMap keeps the key in its first
            // position when its value is replaced.
            form.put("searchType", String.valueOf(searchType));
            switch (searchType) {
                case 1:
                    form.put("searchType", "1");
                    form.put("outId", searchName);
                    form.put("searchName", "");
                    form.put("classId", "");
                    form.put("startTime", startTime);
                    form.put("endTime", endTime);
                    break;
                // The default view is sent as searchType "2", a class search on defaultClassId,
                // and it includes no searchName key.
                case 0:
                    form.put("searchType", "2");
                    form.put("outId", "");
                    form.put("classId", "" + defaultClassId);
                    form.put("startTime", startTime);
                    form.put("endTime", endTime);
                    break;

                case 2:
                    form.put("searchType", "2");
                    form.put("outId", "");
                    form.put("searchName", searchName);
                    form.put("classId", String.valueOf(classId));
                    form.put("startTime", startTime);
                    form.put("endTime", endTime);
                    break;
            }
            // For a pull-up, page was already advanced by onFooterRefresh, and for a pull-down it
            // was reset to 1.
            form.put("page", String.valueOf(page));
            form.put("pageSize", String.valueOf(PAGE_SIZE));

            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.DormQueryStudentList", form, new TypeToken<MResourcesVO<DormStudentVO>>() {
            }.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO response) {
                    if (super.onMyResponse(response)) {
                        setFailView(false);
                        stopPullRefreshIndicator();
                        MResourcesVO<DormStudentVO> baseVO = (MResourcesVO<DormStudentVO>) response;
                        // An empty or null page leaves page and totalPage unchanged, and the list
                        // shows the failure view only if nothing was loaded before.
                        if (baseVO.getDatas() != null && baseVO.getDatas().size() > 0) {
                            datas.addAll(baseVO.getDatas());
                            // The server's page number replaces the local one. For example, page 2
                            // of totalPage 3 passes true to setUp, and page 3 of 3 passes false.
                            page = baseVO.getPage();
                            totalPage = baseVO.getTotalPage();
                            if (page < totalPage) {
                                pullview.setUp(true);
                            } else {
                                pullview.setUp(false);
                            }
                        }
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
                    // The listener reports the response as handled whether or not the base check
                    // passed.
                    return true;
                }
            }, new MyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    RefreshDialog.stopProgressDialog();
                    stopPullRefreshIndicator();
                    setFailView(true);
                }
            });

            // With no network connection the request is flagged to read from cache.
            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);

        }
    }

    /**
     * Both header and footer indicators are ended, because getDatas does not record which gesture
     * started the load.
     */
    private void stopPullRefreshIndicator() {
        pullview.onHeaderRefreshComplete();
        pullview.onFooterRefreshComplete();
    }


    /**
     * 头部下拉刷新
     */
    private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // The list is cleared and redrawn before the request, so old rows disappear even if
            // the reload fails.
            page = 1;
            datas.clear();
            adapter.notifyDataSetChanged();
            getDatas();
        }
    };

    /**
     * 底部上拉加载
     */
    private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // The page is advanced before the call, so getDatas asks for the next page and the
            // results are appended to the existing rows.
            page += 1;
            getDatas();
        }
    };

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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DormStudentVO studentVO = datas.get(position);
        // A row with no uid cannot open the detail screen, so a toast is shown instead.
        if (TextUtils.isEmpty(studentVO.getUid())) {
            UICommonUtil.showToast(this, "学生信息不全！");
        } else {
            Intent intent = new Intent(this, DormManagerDetailActivity.class);
            intent.putExtra("studentId", studentVO.getUid());
            startActivity(intent);
        }
    }
}
