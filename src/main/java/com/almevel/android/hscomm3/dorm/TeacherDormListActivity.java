/*
 * Shows a paged list of dorm rooms, either for one building or for a search term, loaded from the
 * server call "jxhl2.DormGetDormList". onCreate binds the views, then reads the intent extras into
 * type, buildingVO or searchName, then requests the first page. Pull-down clears the list and
 * restarts at page 1, while pull-up asks for the next page. Each successful response appends to
 * the shared datas list that backs the adapter and stores page and totalPage, which decide whether
 * pull-up stays enabled. Tapping a row opens the student list for that dorm.
 */
package com.almevel.android.hscomm3.dorm;

import android.content.Intent;
import android.os.Bundle;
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
import com.almevel.android.hscomm3.dorm.adapter.DormBuildingAdapter;
import com.almevel.android.hscomm3.dorm.pojo.DormBuildingVO;
import com.almevel.android.hscomm3.dorm.pojo.DormListVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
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
 * 显示楼栋对应的寝室列表或寝室搜索结果
 */
public class TeacherDormListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView tv_tip;
    private PullToRefreshView pullview;
    private ListView listview;
    private View failView;

    /**
     * Set only when type is DORM_List; in search mode it stays null and getDatas does not read it.
     */
    private DormBuildingVO buildingVO;
    /**
     * The adapter is built on this same list instance, so it is changed in place with clear and
     * addAll rather than reassigned; a new list would leave the adapter showing the old one.
     */
    private List<DormListVO> datas = new ArrayList<DormListVO>();
    private DormBuildingAdapter<DormListVO> adapter;
    /**
     * 1-based page to request next; the footer listener advances it before the call and a
     * successful non-empty response overwrites it with the server's page number.
     */
    private int page = 1;
    private final int PAGE_SIZE = 12;
    /**
     * Server-reported page count, compared with page after each response to switch pull-up paging
     * on or off.
     */
    private int totalPage;

    // 0：显示列表    1：显示搜索结果
    private int type;
    // 搜索的关键字
    private String searchName;

    /**
     * DORM_List is also the default when the "type" extra is absent; only DORM_List is tested, so
     * any other value takes the search branch.
     */
    public static final int DORM_List = 0;
    public static final int DORM_SEARCH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorm_list);

        // initViews must run first because initIntent sets tv_tip, and getDatas runs last because
        // it reads type and buildingVO.
        initViews();
        initIntent();
        getDatas();
    }

    private void initIntent() {
        Intent intent = getIntent();
        // List mode expects a serializable "buildingVO" extra and reads its name with no null
        // check.
        type = intent.getIntExtra("type", DORM_List);
        if (type == DORM_List) {
            buildingVO = (DormBuildingVO) intent.getSerializableExtra("buildingVO");
            setTitle(buildingVO.getBuildingName());
            setRightBtn1(R.drawable.search_icon_white, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 开启寝室搜索界面
                    startActivity(new Intent(TeacherDormListActivity.this, DormManagerSearchActivity.class));
                }
            });
            tv_tip.setVisibility(View.GONE);
        }else {
            // The tip quotes the term, e.g. searchName 301 shows 寝室搜索 "301".
            searchName = intent.getStringExtra("searchName");
            setTitle("搜索结果");

            tv_tip.setVisibility(View.VISIBLE);
            tv_tip.setText("寝室搜索 \"" + searchName + "\"");
        }
    }

    private void initViews() {
        tv_tip = (TextView) findViewById(R.id.tv_dorm_list_tip);
        pullview = (PullToRefreshView) findViewById(R.id.pull_view);
        pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
        pullview.setOnFooterRefreshListener(onFooterRefreshListener);
        listview = (ListView) findViewById(R.id.lv_dorm_list);
        failView = findViewById(R.id.load_fail);
        adapter = new DormBuildingAdapter<DormListVO>(this, datas);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        // Start on the fail view; the first successful response swaps the list in.
        setFailView(true);
    }

    private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener =
            new PullToRefreshView.OnHeaderRefreshListener() {

                @Override
                public void onHeaderRefresh(PullToRefreshView view) {
                    // Reset the page and empty the list before requesting, so the response's
                    // addAll rebuilds from page 1 instead of appending duplicates; notifying now
                    // clears stale rows at once.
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
                    // Request the next page; a successful response then replaces page with the
                    // server's value.
                    page++;
                    getDatas();
                }
            };

    private void getDatas() {
        // With no user held, nothing is requested and no dialog is shown.
        TeacherVO teacherVO = (TeacherVO) MainHolder.Instance().getUser();
        if (teacherVO != null) {
            RefreshDialog.startProgressDialog(this, getString(R.string.loading));
            Map<String, String> paramMap = new LinkedHashMap<>();
            paramMap.put("sessionId", teacherVO.getSessionId());
            // Every key is always sent, with the unused filter as an empty string: list mode sends
            // searchName="" and search mode sends buildingId="". LinkedHashMap keeps the
            // parameters in insertion order.
            paramMap.put("classId", "");
            if (type == DORM_List) {
                paramMap.put("buildingId", buildingVO.getBuildingId());
                paramMap.put("searchName", "");
            }else {
                paramMap.put("buildingId", "");
                paramMap.put("searchName", searchName);
            }
            paramMap.put("page", String.valueOf(page));
            paramMap.put("pageSize", String.valueOf(PAGE_SIZE));
            // The anonymous TypeToken subclass captures the generic type so the body is parsed as
            // MResourcesVO of DormListVO.
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.DormGetDormList", paramMap, new TypeToken<MResourcesVO<DormListVO>>() {
            }.getType()
                    , new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO bv) {
                    // The base listener's return value chooses between the success and failure
                    // branches.
                    boolean isSuccess = super.onMyResponse(bv);
                    if (isSuccess) {
                        setFailView(false);
                        stopPullRefreshIndicator();

                        MResourcesVO<DormListVO> baseVO = (MResourcesVO<DormListVO>) bv;
                        // An empty or null page leaves datas, page and totalPage unchanged.
                        if (baseVO.getDatas() != null && baseVO.getDatas().size() > 0) {
                            datas.addAll(baseVO.getDatas());

                            page = baseVO.getPage();
                            totalPage = baseVO.getTotalPage();
                            // E.g. page 2 of 3 keeps pull-up enabled; page 3 of 3 turns it off.
                            if (page < totalPage) {
                                pullview.setUp(true);
                            } else {
                                pullview.setUp(false);
                            }
                        }

                        // A success that leaves no rows at all, such as an empty first page, shows
                        // the fail view.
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
                    // On a network or parse error the dialog and both indicators stop and the fail
                    // view replaces the list, even if earlier pages were loaded.
                    super.onErrorResponse(volleyError);
                    RefreshDialog.stopProgressDialog();
                    stopPullRefreshIndicator();
                    setFailView(true);
                }
            });
            // The request is marked to be served from cache when Util.isConnectNet reports no
            // connection for the activity MainHolder holds.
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
        // 开启寝室对应的学生信息列表
        Intent intent = new Intent(this, TeacherDormStudentsActivity.class);
        // searchType 0 makes TeacherDormStudentsActivity list this dorm's residents from the
        // "dormVO" extra; position indexes datas directly because the adapter is built on the same
        // list.
        intent.putExtra("searchType", 0);
        intent.putExtra("dormVO", datas.get(position));
        startActivity(intent);
    }
}
