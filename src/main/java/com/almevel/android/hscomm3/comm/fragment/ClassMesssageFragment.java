/*
 * Shows a paged list of messages under three tabs, where msgType 1, 2 and 3 match the radio
 * buttons, and the third tab is hidden, a third message type, or an OA notice list depending on
 * radio3Type. Every fresh load runs clearDatas and then queryMsg or queryOA, chosen by the test
 * radio3Type == 2 && radio3 checked. Pull-up increments page and appends the reply's rows. Each
 * reply overwrites page and totalPage and leaves pull-up enabled only while page < totalPage. The
 * host calls filterClick, addClick and setCurrentType, and the fragment reloads itself when shown
 * or resumed while visible.
 */
package com.almevel.android.hscomm3.comm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ClassMessageListAdapter;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.activity.ClassMsgDeleteActivity;
import com.almevel.android.hscomm3.comm.activity.ClassMsgDetailActivity;
import com.almevel.android.hscomm3.comm.activity.ClassMsgSearchActivity;
import com.almevel.android.hscomm3.comm.activity.HomeActivity;
import com.almevel.android.hscomm3.comm.activity.OADetailActivity;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.comm.view.SearchTypePopWindow;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ClassMsgItemVO;
import com.almevel.android.hscomm3.pojo.ClassMsgVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.OAItemVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.TeacherClassSubjectVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.teachers.activity.CreateClassMsgActivity;
import com.almevel.android.hscomm3.thirdparty.swipemenulistview.SwipeMenuListView;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyConfig;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级消息
 */
public class ClassMesssageFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, SearchTypePopWindow.MsgTypeSelectListener {

    private RadioGroup radiogroup;
    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;
    /**
     * Read in onCreate from MyConfig.getOAType for the user's attribute: 0 hides the third tab, 1
     * makes it a third message type loaded by queryMsg, and 2 makes it the OA list loaded by
     * queryOA; other values leave the tab as laid out.
     */
    private int radio3Type;
    private SwipeMenuListView mListView;
    private ClassMessageListAdapter mAdapter;
    /**
     * Rows from every message page loaded since the last clearDatas. queryMsg replies append to
     * it, and it is passed whole to the detail and delete screens.
     */
    private ArrayList<ClassMsgItemVO> datas = new ArrayList<ClassMsgItemVO>();
    /**
     * Rows from every OA page loaded since the last clearDatas, filled only by queryOA replies.
     */
    private List<OAItemVO> oaItems = new ArrayList<OAItemVO>();
    private PullToRefreshView pullview;
    private LoadFailView failView;
    /**
     * 每页显示条数
     */
    private final int PAGE_SIZE = 12;
    /**
     * 1-based page to request next. Pull-up increments it before the query, clearDatas resets it
     * to 1, and each non-empty reply overwrites it with the server's page.
     */
    private int page = 1;
    /**
     * Page count from the last non-empty reply; pull-up stays enabled only while page < totalPage.
     */
    private int totalPage;

    //1班级通知，2生活动态，3部门通知
    private int msgType =1;
    //是否隐藏
    private boolean isHide = true;

    private TextView tv_select;
    private EditText et_search;
    private ImageView iv_search;
    private LinearLayout lyt_search;
    private LinearLayout lyt_select;

    //当前教師选择班级的ID
    private int classId = 0;
    // Bumped by clearDatas so that replies to requests sent before it are ignored.
    private int reqSeq = 0;

    /**
     * Sets radio3Type here, before onCreateView, because initViews needs it to configure the third
     * tab; this expects MainHolder to already hold a user.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        radio3Type = MyConfig.getInstance().getOAType(MainHolder.Instance().getUser().getUserAttribute());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root view's layout_ attributes are not resolved against
        // container.
        View v = inflater.inflate(R.layout.fragment_class_message, null);
        initViews(v);
        return v;
    }

    /**
     * Finds the views, wires the listeners and checks the starting tab. The tab is checked before
     * the radiogroup listener is attached, so that first check sends no request.
     */
    private void initViews(View v) {

        lyt_search = (LinearLayout) v.findViewById(R.id.include_search);
        lyt_select = (LinearLayout) lyt_search.findViewById(R.id.lyt_spinner_class_msg);
        tv_select = (TextView) lyt_search.findViewById(R.id.tv_spinner_class_msg);
        et_search = (EditText) lyt_search.findViewById(R.id.et_class_msg_search);
        iv_search = (ImageView) lyt_search.findViewById(R.id.iv_class_msg_serach);

        lyt_select.setOnClickListener(this);
        iv_search.setOnClickListener(this);

        radio1 = (RadioButton) v.findViewById(R.id.radio_tab1);
        radio2 = (RadioButton) v.findViewById(R.id.radio_tab2);
        radio3 = (RadioButton) v.findViewById(R.id.radio_tab3);
        // getActivity is needed for the label strings, so this runs only while the fragment is
        // attached.
        showRadio3(radio3);

        pullview = (PullToRefreshView) v.findViewById(R.id.pull_view);
        pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
        pullview.setOnFooterRefreshListener(onFooterRefreshListener);
        mListView = (SwipeMenuListView) v.findViewById(R.id.swipe_menu_listview);
        mAdapter = new ClassMessageListAdapter<ClassMsgVO>(getActivity());
        mListView.setAdapter(mAdapter);

        radiogroup = (RadioGroup) v.findViewById(R.id.class_msg_radiogroup);

        failView = (LoadFailView) v.findViewById(R.id.load_fail);

        // msgType starts at 1. The first load waits for onHiddenChanged(false), or for a resume
        // after it has set isHide to false.
        setChecked(getResidByType(msgType));
        radiogroup.setOnCheckedChangeListener(this);

        UserVO user = MainHolder.Instance().getUser();
        // For a teacher without a class, tab 1 is hidden. Checking radio2 happens after the
        // listener is attached, so onCheckedChanged sets msgType 2 and queries at once.
        if (user.isTeacher() && !((TeacherVO) user).isHasClass()) {
            radio1.setVisibility(View.GONE);
            radio2.setChecked(true);
        }
        // Opens a detail screen with the whole loaded list and the tapped position. The OA list
        // and the message list go to different screens, chosen by the same test used for loading.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent;
                if (radio3Type == 2&&radio3.isChecked()) {
                    intent = new Intent(getActivity(), OADetailActivity.class);
                    // oaItems is declared as a List, so the cast selects the Serializable overload
                    // of putExtra; it holds the ArrayList created at its declaration.
                    intent.putExtra("datas",(Serializable)oaItems);
                }else{
                    intent = new Intent(getActivity(), ClassMsgDetailActivity.class);
                    intent.putExtra("datas",datas);
                }
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        // Only teachers on tab 1 outside OA mode reach the delete screen, which receives classId,
        // the paging state and the loaded rows. Returning true consumes the long press in every
        // case, so no normal click follows.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (radio3Type != 2||!radio3.isChecked()) {
                    if (MainHolder.Instance().getUser().isTeacher()) {
                        if (msgType==1){
                            Intent intent = new Intent(getActivity(), ClassMsgDeleteActivity.class);
                            intent.putExtra("classId",classId);
                            intent.putExtra("page",page);
                            intent.putExtra("totalPage",totalPage);
                            intent.putExtra("datas",datas);
                            getActivity().startActivity(intent);
                        }
                    }
                }
                return true;
            }
        });

    }

    /**
     * Keeps isHide in step and restarts from page 1 each time the fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHide = hidden;
        if (!isHide) {
            clearDatas();
            if (radio3Type == 2&&radio3.isChecked()) {
                queryOA();
            } else {
                queryMsg();
            }
        }
    }

    /**
     * Reloads only while shown. Because isHide starts true, a resume before any
     * onHiddenChanged(false) loads nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHide) {
            clearDatas();
            if (radio3Type == 2&&radio3.isChecked()) {
                queryOA();
            } else {
                queryMsg();
            }
        }
    }

    private void showRadio3(RadioButton radio3) {
        switch (radio3Type) {
            case 0:
                radio3.setVisibility(View.GONE);
                break;
            case 1:
                radio3.setText(getActivity().getString(R.string.radio_bureau_msg));
                break;
            case 2:
                radio3.setText(getActivity().getString(R.string.radio_OA));
                break;
        }
    }



    /**
     * Pull-down restarts from page 1; clearDatas also makes replies still in flight be dropped.
     */
    private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            clearDatas();
            if (radio3Type == 2&&radio3.isChecked()) {
                queryOA();
            } else {
                queryMsg();
            }
        }
    };

    /**
     * Pull-up does not bump reqSeq, so its reply is kept and appended. Example: after page 1 of a
     * totalPage of 3, page becomes 2, and a reply with page 2 keeps pull-up on because 2 < 3.
     */
    private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            page++;
            if (radio3Type == 2&&radio3.isChecked()) {
                queryOA();
            } else {
                queryMsg();
            }
        }
    };

    /**
     * Posts jxhl2.queryMessageList for the current msgType, page and classId, and appends the
     * reply to datas. Without a user it does nothing, not even show the dialog.
     */
    private void queryMsg() {

        UserVO user = MainHolder.Instance().getUser();
        if (user != null) {
            RefreshDialog.startProgressDialog(getActivity(), getString(R.string.loading));
            // Pull-up is turned on while the request is pending; the reply turns it off on the
            // last page.
            pullview.setUp(true);
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", user.getSessionId());
            // A teacher sends their own uid plus classId, and a parent sends the student's uid.
            // Any other user kind sends no uid.
            if (user.isTeacher()) {
                form.put("uid", user.getUid());
                form.put("classId", String.valueOf(classId));
            } else if (user.isParent()) {
                form.put("uid", ((ParentVO) user).getStu().getUid());
            }
            form.put("utype", user.getUserAttribute());
            form.put("type", String.valueOf(msgType));
            form.put("page", String.valueOf(page));
            form.put("pageSize", String.valueOf(PAGE_SIZE));
            // Holds the sequence number at send time; the reply handler drops the reply if
            // clearDatas has bumped reqSeq since then.
            final int seq = reqSeq;
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryMessageList", form, new TypeToken<ClassMsgVO>() {
            }.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO arg0) {
                    if (seq != reqSeq) {
                        return true;
                    }
                    stopPullRefreshIndicator();
                    // When the base listener's check returns false, the list is replaced by the
                    // fail view.
                    if (super.onMyResponse(arg0)) {
                        setFailView(false);
                        ClassMsgVO classVO = (ClassMsgVO) arg0;

                        // An empty page leaves page and totalPage unchanged and shows the fail
                        // view only when nothing is loaded at all, so rows from earlier pages stay
                        // on screen.
                        if (classVO.getDatas() != null && classVO.getDatas().size() > 0) {
                            datas.addAll(classVO.getDatas());
                            mAdapter.setDatas(datas);
                            // The reply's own page number replaces the locally incremented one.
                            page = classVO.getPage();
                            totalPage = classVO.getTotalPage();
                            if (page < totalPage) {
                                pullview.setUp(true);
                            } else {
                                pullview.setUp(false);
                            }
                        } else {
                            setFailView(datas.isEmpty());
                        }
                        RefreshDialog.stopProgressDialog();

                    } else {
                        setFailView(true);
                    }
                    return true;
                }
            }, new MyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    super.onErrorResponse(arg0);
                    RefreshDialog.stopProgressDialog();
                    stopPullRefreshIndicator();
                    setFailView(true);
                }
            });
            // Without a connection according to Util.isConnectNet, the request is marked to read
            // cached data.
            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }

    /**
     * Follows the same flow as queryMsg against jxhl2.GetSchoolNoticeList. It sends usercode and
     * schoolcode instead of classId and type, and fills oaItems.
     */
    private void queryOA() {

        UserVO user = MainHolder.Instance().getUser();
        if (user != null) {
            RefreshDialog.startProgressDialog(getActivity(), getString(R.string.loading));
            pullview.setUp(true);
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", user.getSessionId());
            if (user.isTeacher()) {
                form.put("usercode", user.getUid());
            } else if (user.isParent()) {
                form.put("usercode", ((ParentVO) user).getStu().getUid());
            }
            form.put("schoolcode", user.getSchoolId());
            form.put("page", String.valueOf(page));
            form.put("pageSize", String.valueOf(PAGE_SIZE));
            // Checked against reqSeq in the reply, as in queryMsg.
            final int seq = reqSeq;
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.GetSchoolNoticeList", form, new TypeToken<MResourcesVO<OAItemVO>>() {
            }.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO arg0) {
                    if (seq != reqSeq) {
                        return true;
                    }
                    stopPullRefreshIndicator();
                    if (super.onMyResponse(arg0)) {
                        setFailView(false);
                        // This unchecked cast matches the MResourcesVO<OAItemVO> TypeToken given
                        // to the request.
                        MResourcesVO<OAItemVO> oa = (MResourcesVO<OAItemVO>) arg0;

                        if (oa.getDatas() != null && oa.getDatas().size() > 0) {
                            oaItems.addAll(oa.getDatas());
                            mAdapter.setDatas(oaItems);
                            page = oa.getPage();
                            totalPage = oa.getTotalPage();
                            if (page < totalPage) {
                                pullview.setUp(true);
                            } else {
                                pullview.setUp(false);
                            }
                        } else {
                            setFailView(oaItems.isEmpty());
                        }
                        RefreshDialog.stopProgressDialog();

                    } else {
                        setFailView(true);
                    }
                    return true;
                }
            }, new MyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    super.onErrorResponse(arg0);
                    RefreshDialog.stopProgressDialog();
                    stopPullRefreshIndicator();
                    setFailView(true);
                }
            });
            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }

    /**
     * Both indicators are ended, since the reply may answer either a pull-down or a pull-up.
     */
    private void stopPullRefreshIndicator() {
        // 停止刷新
        pullview.onHeaderRefreshComplete();
        pullview.onFooterRefreshComplete();
    }

    /**
     * Exactly one of the list and the fail view is visible after each call.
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
     * Takes the class the teacher picked. On tab 1 it reloads at once. On another tab it sets
     * msgType 1 and checks tab 1, whose listener clears and queries with the new classId, so
     * either path loads once.
     */
    public void filterClick(TeacherClassSubjectVO teacherClassVo) {
        classId = teacherClassVo.getClassId();
        if (msgType==1){
            clearDatas();
            queryMsg();
        }else{
            msgType=1;
            setChecked(getResidByType(msgType));
        }
    }

    /**
     * Starts the screen through the activity, so the result arrives at the activity's
     * onActivityResult under HomeActivity.REQUEST_CODE.
     */
    public void addClick() {
        Intent intent = new Intent(getActivity(), CreateClassMsgActivity.class);
        getActivity().startActivityForResult(intent, HomeActivity.REQUEST_CODE);
    }


    /**
     * Each tab sets msgType, clears and reloads. Tab 2 and tab 3 as a message type reset classId
     * to 0 so the class filter does not carry over; OA mode keeps classId but hides the search
     * bar.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_tab1:
                lyt_search.setVisibility(View.VISIBLE);
                msgType = 1;
                clearDatas();
                queryMsg();

                break;
            case R.id.radio_tab2:
                UserVO user = MainHolder.Instance().getUser();
                // A teacher without a class gets no search bar on tab 2.
                if (user.isTeacher() && !((TeacherVO) user).isHasClass()) {
                    lyt_search.setVisibility(View.GONE);
                } else {
                    lyt_search.setVisibility(View.VISIBLE);
                }
                classId=0;
                msgType = 2;
                clearDatas();

                queryMsg();

                break;
            case R.id.radio_tab3:
                // With radio3Type 0 the tab is hidden, so nothing happens here.
                if (radio3Type == 1) {
                    lyt_search.setVisibility(View.VISIBLE);
                    classId=0;
                    msgType = 3;
                    clearDatas();
                    queryMsg();
                } else if (radio3Type == 2) {
                    lyt_search.setVisibility(View.GONE);
                    msgType = 3;
                    clearDatas();
                    queryOA();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Must run before a fresh first-page query. It invalidates pending replies, resets paging,
     * empties both lists and asks the adapter to redraw.
     */
    private void clearDatas() {
        reqSeq++;
        page = 1;
        datas.clear();
        oaItems.clear();
        mAdapter.notifyDataSetChanged();
    }


    //1班级通知，2生活动态，3部门通知
    public void setCurrentType( int type) {
        // Type 2, or type 3 when the third tab is a message type, drops the class filter, as
        // onCheckedChanged does. Before the views exist only these fields change, and initViews
        // later checks the tab for msgType.
        msgType = type;
        if (type == 2 || (type == 3 && radio3Type == 1)) {
            classId = 0;
        }
        if (radiogroup!=null) {
            // The listener is detached while checking, so setting the type from outside sends no
            // request. Only msgType, the class filter and the search bar change now; the list
            // reloads on the next onHiddenChanged(false) or on a resume while shown.
            radiogroup.setOnCheckedChangeListener(null);
            radiogroup.check(getResidByType(msgType));
            radiogroup.setOnCheckedChangeListener(this);
            UserVO user = MainHolder.Instance().getUser();
            // Applies the same visibility rules as onCheckedChanged, e.g. type 3 with radio3Type 2
            // hides search.
            boolean showSearch = msgType == 1
                    || (msgType == 2 && !(user.isTeacher() && !((TeacherVO) user).isHasClass()))
                    || (msgType == 3 && radio3Type == 1);
            lyt_search.setVisibility(showSearch ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Maps 1, 2 and 3 to the tab ids; any other value falls back to tab 1.
     */
    private int getResidByType(int type) {
        int res = R.id.radio_tab1;
        switch (type) {
            case 1:
                res = R.id.radio_tab1;
                break;
            case 2:
                res = R.id.radio_tab2;
                break;
            case 3:
                res = R.id.radio_tab3;
                break;
        }
        return res;
    }

    /**
     * 选中某项
     */
    private void setChecked(int resourceId) {
        // Casts every child to RadioButton. If the listener is attached, checking a tab not
        // already checked fires onCheckedChanged and therefore a load.
        for (int i = 0; i < radiogroup.getChildCount(); i++) {
            RadioButton rb = (RadioButton) radiogroup.getChildAt(i);
            if (resourceId == rb.getId()) {
                rb.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_spinner_class_msg:
                // xPos is half the width difference, so the negated offset centres the popup under
                // lyt_select. For example, a 300 wide popup over a 200 wide anchor gives xPos 50,
                // an x offset of -50, and 10 below.
                SearchTypePopWindow pop = new SearchTypePopWindow(getActivity(), this);
                /*【注意】注意：pop控件的对齐方式，应该应用runtime确定的pop宽度属性。*/

                int xPos = pop.getWidth() / 2 - lyt_select.getWidth() / 2;
                pop.showAsDropDown(lyt_select, -xPos, 10);
                break;
            case R.id.iv_class_msg_serach:
                String searchContent = et_search.getText().toString();
                // An empty search box does nothing. The selected label goes out as searchType
                // along with classId as text.
                if (!TextUtils.isEmpty(searchContent)) {
                    String searchType = tv_select.getText().toString();
                    Bundle bundle = new Bundle();
                    bundle.putString("searchContent", searchContent);
                    bundle.putString("searchType", searchType);
                    bundle.putString("classId", String.valueOf(classId));

                    Intent intent = new Intent(getActivity(), ClassMsgSearchActivity.class);
                    intent.putExtra("bundle", bundle);
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onMsgTypeSelect(String msgType) {
        tv_select.setText(msgType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        msgType=1;
        classId=0;
        setChecked(getResidByType(msgType));
    }
}
