/*
 * Shows a paged list of class messages that match a search text and search type, loaded through
 * the "jxhl2.queryMessageList" request. The query, type and class id arrive in a bundle extra and
 * prefill the search bar. onCreate runs the first search, and pull-down, the search icon and
 * pull-up all run searchmsg again. Pull-down and the icon first reset page to 1 and empty the
 * shared datas list, while pull-up only raises page, so each accepted response is appended to
 * datas. The page and totalPage the server returns decide whether pull-up stays enabled.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ClassMessageListAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.comm.view.SearchTypePopWindow;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ClassMsgItemVO;
import com.almevel.android.hscomm3.pojo.ClassMsgVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClassMsgSearchActivity extends BaseActivity implements View.OnClickListener, SearchTypePopWindow.MsgTypeSelectListener, AdapterView.OnItemClickListener {

    private String searchContent;
    private String searchType;
    private String classId;

    private EditText et_search;
    private TextView tv_select;
    private LinearLayout lyt_select;
    private ImageView iv_search;

    private ListView listview;
    private PullToRefreshView pullview;
    private ClassMessageListAdapter mAdapter;
    private List<ClassMsgItemVO> datas = new ArrayList<>();
    private final int PAGE_SIZE = 12;
    /**
     * One-based page index sent with each request; an accepted response overwrites it with the
     * server's page, and a rejected load-more rolls it back.
     */
    private int page = 1;
    private int totalPage;

    private View emptyView;
    private TextView tv_empty;

    private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(final PullToRefreshView view) {
            clearDatas();
            searchmsg();
        }
    };
    /**
     * Raises page before requesting, so a list showing page 2 asks for page 3; if that response is
     * rejected, page returns to 2.
     */
    private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
        @Override
        public void onFooterRefresh(final PullToRefreshView view) {
            page++;
            searchmsg();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_msg_search);
        initIntent();
        initViews();
        searchmsg();
    }

    /**
     * Expects a Bundle under the "bundle" extra; if it is missing, getBundleExtra returns null and
     * the getString calls throw NullPointerException.
     */
    private void initIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        searchContent = bundle.getString("searchContent");
        searchType = bundle.getString("searchType");
        classId = bundle.getString("classId");
    }

    private void initViews() {
        LinearLayout lyt_search = (LinearLayout) findViewById(R.id.include_search);
        lyt_select = (LinearLayout) lyt_search.findViewById(R.id.lyt_spinner_class_msg);
        tv_select = (TextView) lyt_search.findViewById(R.id.tv_spinner_class_msg);
        et_search = (EditText) lyt_search.findViewById(R.id.et_class_msg_search);
        iv_search = (ImageView) lyt_search.findViewById(R.id.iv_class_msg_serach);

        pullview = (PullToRefreshView) findViewById(R.id.pull_view);
        listview = (ListView) findViewById(R.id.lv_class_msg_search);
        emptyView = findViewById(R.id.search_empty_view);
        tv_empty = (TextView) findViewById(R.id.tv_search_empty);

        tv_select.setText(searchType);
        et_search.setText(searchContent);
        // Puts the cursor after the prefilled text.
        et_search.setSelection(et_search.getText().toString().length());

        pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
        pullview.setOnFooterRefreshListener(onFooterRefreshListener);

        mAdapter = new ClassMessageListAdapter(this);
        // The adapter is handed datas, and each later change to datas is followed by
        // notifyDataSetChanged.
        mAdapter.setDatas(datas);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);

        lyt_select.setOnClickListener(this);
        iv_search.setOnClickListener(this);
    }

    private void searchmsg() {
        UserVO user = MainHolder.Instance().getUser();
        // Without a logged-in user it returns before showing the dialog, and any running pull
        // indicator is not stopped here.
        if (user == null) {
            return;
        }

        RefreshDialog.startProgressDialog(this, getString(R.string.loading));

        Map<String, String> form = new LinkedHashMap<>();
        form.put("sessionId", user.getSessionId());
        // Teachers send their own uid plus classId; parents send their student's uid and no
        // classId. String.valueOf turns a null classId into the text "null".
        if (user.isTeacher()) {
            form.put("uid", user.getUid());
            form.put("classId", String.valueOf(classId));
        } else if (user.isParent()) {
            form.put("uid", ((ParentVO) user).getStu().getUid());
        }
        form.put("utype", user.getUserAttribute());
        form.put("type", String.valueOf(0));
        form.put("page", String.valueOf(page));
        form.put("pageSize", String.valueOf(PAGE_SIZE));
        // Uses the current text in the box rather than the searchContent received at start, so
        // edits take effect on the next search.
        form.put("searchContent", et_search.getText().toString().trim());
        // If the selector label matches neither string, no searchType is sent at all.
        if ("标题".equals(tv_select.getText().toString().trim())) {
            form.put("searchType", String.valueOf(0));//0表示标题
        } else if ("正文".equals(tv_select.getText().toString().trim())) {
            form.put("searchType", String.valueOf(1));//1表示正文
        }
        // Pull-up is re-enabled before every request and switched off only once an accepted
        // response reaches the last page.
        pullview.setUp(true);
        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryMessageList", form, new TypeToken<ClassMsgVO>() {
        }.getType(), new MyReponseListener() {
            @Override
            public boolean onMyResponse(BaseVO response) {
                // The pull indicators stop on every response, accepted or not.
                stopPullRefreshIndicator();
                if (super.onMyResponse(response)) {
                    setFailView(false);
                    ClassMsgVO classVO = (ClassMsgVO) response;
                    if (classVO.getDatas() == null ||  classVO.getDatas().size() <= 0) {
                        // An empty page shows the empty view only when nothing is loaded yet, so a
                        // load-more that returns nothing keeps the existing items visible.
                        setFailView(datas.isEmpty());
                    } else {
                        datas.addAll(classVO.getDatas());
                        mAdapter.notifyDataSetChanged();

                        // For example page 2 of 5 keeps pull-up enabled, while page 5 of 5
                        // disables it.
                        page = classVO.getPage();
                        totalPage = classVO.getTotalPage();
                        if (page < totalPage) {
                            pullview.setUp(true);
                        } else {
                            pullview.setUp(false);
                        }
                    }
                    RefreshDialog.stopProgressDialog();
                } else if (page > 1) {
                    page--;
                }
                return true;
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the empty view replaces the list even if items were already
                // loaded.
                super.onErrorResponse(volleyError);
                RefreshDialog.stopProgressDialog();
                stopPullRefreshIndicator();
                setFailView(true);
            }
        });
        // When Util.isConnectNet reports no connection, the request is marked to read its data
        // from the cache.
        jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    /**
     * Resets paging and the list before a fresh search, so the next response starts again from
     * page 1.
     */
    private void clearDatas() {
        page = 1;
        datas.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Switches between the list and the empty view; the message embeds the search text in red
     * through Html.fromHtml.
     */
    private void setFailView(boolean isShowFail) {
        if (isShowFail) {
            pullview.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            tv_empty.setText(Html.fromHtml("用尽全力没有帮你搜索出关于\"" + "<font color=red>" + et_search.getText().toString() + "</font>" + "\"的通知!"));
        } else {
            pullview.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void stopPullRefreshIndicator() {
        pullview.onHeaderRefreshComplete();
        pullview.onFooterRefreshComplete();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onMsgTypeSelect(final String msgType) {
        tv_select.setText(msgType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_spinner_class_msg:
                SearchTypePopWindow pop = new SearchTypePopWindow(this, this);
                // Centers the popup under the selector: a 300-wide popup under a 100-wide selector
                // gives xPos 100, so it shifts 100 left and 10 down.
                int xPos = pop.getWidth() / 2 - lyt_select.getWidth() / 2;
                pop.showAsDropDown(lyt_select, -xPos, 10);
                break;
            case R.id.iv_class_msg_serach:
                clearDatas();
                searchmsg();

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ClassMsgDetailActivity.class);
        intent.putExtra("datas", (Serializable) datas);
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
