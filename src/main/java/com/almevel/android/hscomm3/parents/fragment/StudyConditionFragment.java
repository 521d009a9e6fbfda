/*
 * Shows a parent one subject page per subject in a horizontal pager, with a list below it holding
 * the selected subject's items. Each query runs at creation and on a radio change. It clears the
 * shared subject and page lists and, for a parent user, queues a request for the chosen type. On
 * success it rebuilds one inflated page per subject, rebinds both adapters and starts on the first
 * subject. initView must run before the first query because it creates both adapters. A stub view
 * takes the pager's place when the response has no subjects or the request fails.
 */
package com.almevel.android.hscomm3.parents.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.StudyConditionListViewAdapter;
import com.almevel.android.hscomm3.adapter.StudyConditionPagerAdapter;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.StudyConditionListItemVO;
import com.almevel.android.hscomm3.pojo.StudyConditionResourseVO;
import com.almevel.android.hscomm3.pojo.StudyConditionVO;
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

public class StudyConditionFragment extends Fragment implements RadioGroup.OnCheckedChangeListener{

    /**
     * Root view from onCreateView; setFailView looks up the fail stub in it.
     */
    private View v;
    private static final String TAG = StudyConditionFragment.class.getSimpleName();
    private Activity activity;
    /**
     * Supplies the current user; a query is only sent when that user is a parent.
     */
    private MainHolder mainHolder;


    RadioGroup group;
    private LinearLayout viewPagerContainer;
    private View noDataView;

    private ListView mListView;


    /**
     * Subjects from the last response, index i matching page i in listOfViewPager. Each success
     * replaces this list rather than refilling it, and the response may leave it null, which
     * queryStudyCondition checks before clearing.
     */
    private List<StudyConditionVO> listStudyCondition = new ArrayList<StudyConditionVO>();

    private ViewPager viewPager;
    private StudyConditionPagerAdapter pagerAdapter;
    private StudyConditionListViewAdapter listAdapter;
    /**
     * Inflated page views for the pager, rebuilt on each success; onPageSelected and
     * setListViewForViewPager read their selected and unselected layouts by index.
     */
    private List<View> listOfViewPager = new ArrayList<View>();
    /**
     * Gate for onCheckedChanged: cleared on each handled change and set again only when message
     * 101 arrives 300 ms later, so a change inside that window sends no query.
     */
    private boolean flagClick=true;
    /**
     * Reacts only to message 101, which reopens flagClick; other messages are ignored.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what==101) {
                flagClick=true;
            }
        }
    };

    /**
     * Values sent as the form's type field: WORST for the first load and radio_btn_worst, ELSE for
     * radio_btn_else.
     */
    private static final String STUDYCONDITION_WORST = "0";
    private static final String STUDYCONDITION_ELSE = "1";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHolder = MainHolder.Instance();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_student_condition, container, false);
        // initView must come first: it creates pagerAdapter and listAdapter, which
        // queryStudyCondition touches at once.
        initView(v);
        // The first load asks for the WORST type without waiting for a radio change.
        queryStudyCondition(STUDYCONDITION_WORST);

         return v;
    }

    private void imitateData(){
        StudyConditionListItemVO itemVO1 = new StudyConditionListItemVO("aa11","aa22",31);
        StudyConditionListItemVO itemVO2 = new StudyConditionListItemVO("bb11","bb11",32);
        StudyConditionListItemVO itemVO3 = new StudyConditionListItemVO("cc11","cc11",33);

        List<StudyConditionListItemVO> datas = new ArrayList<StudyConditionListItemVO>();
        datas.add(itemVO1);
        datas.add(itemVO2);
        datas.add(itemVO3);


        StudyConditionListItemVO itemVO4 = new StudyConditionListItemVO("aaaa","bbbb",131);
        StudyConditionListItemVO itemVO5 = new StudyConditionListItemVO("cccc","dddd",132);
        StudyConditionListItemVO itemVO6 = new StudyConditionListItemVO("eeee","ffff",133);

        List<StudyConditionListItemVO> datas1 = new ArrayList<StudyConditionListItemVO>();
        datas1.add(itemVO4);
        datas1.add(itemVO5);
        datas1.add(itemVO6);

        StudyConditionListItemVO itemVO7 = new StudyConditionListItemVO("aaaa","bbbb",555);
        StudyConditionListItemVO itemVO8 = new StudyConditionListItemVO("cccc","dddd",444);
        StudyConditionListItemVO itemVO9 = new StudyConditionListItemVO("eeee","ffff",333);

        List<StudyConditionListItemVO> datas2 = new ArrayList<StudyConditionListItemVO>();
        datas2.add(itemVO7);
        datas2.add(itemVO8);
        datas2.add(itemVO9);


        StudyConditionVO studyConditionVO = new StudyConditionVO("语文","ffff","156",datas);
        StudyConditionVO studyConditionVO1 = new StudyConditionVO("数学","ffffbbbb","100",datas1);
        StudyConditionVO studyConditionVO2 = new StudyConditionVO("英语","ffffcccc","23",datas2);
        StudyConditionVO studyConditionVO3 = new StudyConditionVO("政治","ffff","156",datas);
        StudyConditionVO studyConditionVO4 = new StudyConditionVO("历史","ffffbbbb","100",datas1);
        StudyConditionVO studyConditionVO5 = new StudyConditionVO("地理","ffffcccc","23",datas2);

        listStudyCondition.add(studyConditionVO);
        listStudyCondition.add(studyConditionVO1);
        listStudyCondition.add(studyConditionVO2);
        listStudyCondition.add(studyConditionVO3);
        listStudyCondition.add(studyConditionVO4);
        listStudyCondition.add(studyConditionVO5);



        setListViewForViewPager();
        pagerAdapter.setListStudyCondition(listStudyCondition);
        pagerAdapter.setListView(listOfViewPager);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        listAdapter.setLists(listStudyCondition.get(0).getDatas());
        mListView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

    }


    private void initView(View v) {
        Button btn_back = (Button) v.findViewById(R.id.btn_back_studycondition);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this fragment.
                activity.finish();
            }
        });
        group = (RadioGroup) v.findViewById(R.id.radiogroup_studycondition);
        group.setOnCheckedChangeListener(this);
        viewPagerContainer = (LinearLayout) v.findViewById(R.id.pager_studycondition);
        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    // Hands each touch on the container to the pager and reports it handled only
                    // when the pager handles it.
                    return viewPager.dispatchTouchEvent(event);
            }
        });
        viewPager = (ViewPager)v.findViewById(R.id.viewPager_course);
        pagerAdapter = new StudyConditionPagerAdapter();
        // Keeps up to five pages on each side of the current one alive; with six subjects the
        // farthest page is five away, so no page view is dropped while swiping.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPageMargin(5);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                if (viewPagerContainer != null) {
                    // Redraws the container on every scroll step of the pager.
                    viewPagerContainer.invalidate();
                }
            }

            @Override
            public void onPageSelected(int arg0) {

                // Only the page at the selected index shows its selected layout and loads its
                // subject's items into the list; every other page shows its unselected layout.
                // Example: selecting page 2 of 4 swaps layouts on page 2 only and the list shows
                // subject 2's data.
                for(int i=0;i<listOfViewPager.size();i++){
                    View v = listOfViewPager.get(i);
                    LinearLayout l = (LinearLayout)v.findViewById(R.id.selected_layout);
                    LinearLayout d = (LinearLayout)v.findViewById(R.id.unselected_layout);
                    if(i==arg0) {
                        d.setVisibility(View.GONE);
                        l.setVisibility(View.VISIBLE);
                        listAdapter.setLists(listStudyCondition.get(i).getDatas());
                        listAdapter.notifyDataSetChanged();
                    }else{
                        d.setVisibility(View.VISIBLE);
                        l.setVisibility(View.GONE);
                    }
                }
                pagerAdapter.notifyDataSetChanged();
            }
        });
        mListView = (ListView) v.findViewById(R.id.list_course_detail);
        listAdapter = new StudyConditionListViewAdapter(activity);
    }


    /**
     * The stub can be inflated only once, so the first failure inflates it and keeps the result in
     * noDataView, and later calls just change its visibility. The pager container becomes
     * INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void setFailView(boolean isShowFail) {
        if (isShowFail) {
            viewPagerContainer.setVisibility(View.INVISIBLE);
            if (noDataView == null) {
                ViewStub noDataViewStub = (ViewStub) v.findViewById(R.id.load_fail_stub);
                noDataView = noDataViewStub.inflate();
            }
            else{
                noDataView.setVisibility(View.VISIBLE);
            }
        } else {
            viewPagerContainer.setVisibility(View.VISIBLE);
            // Before any failure noDataView is still null and there is nothing to hide.
            if (noDataView != null) {
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // A change that arrives while the gate is closed is dropped and sends no query.
        if(flagClick) {
            flagClick=false;

            switch (checkedId) {

                case R.id.radio_btn_worst:

                    queryStudyCondition(STUDYCONDITION_WORST);
                    break;
                case R.id.radio_btn_else:

                    queryStudyCondition(STUDYCONDITION_ELSE);
                    break;
            }

            // Reopens the gate 300 ms later through mHandler.
            mHandler.sendEmptyMessageDelayed(101,300);
        }
    }


    /**
     * The lists are cleared and the pager notified before the request, so the old pages are gone
     * while loading. With no user or a non-parent user the method stops after clearing: no dialog
     * and no request.
     */
    private void queryStudyCondition(String type) {

        if(null==listStudyCondition){
        }else {
            listStudyCondition.clear();
        }
        if(null==listOfViewPager){
        }else {
            listOfViewPager.clear();
        }
        pagerAdapter.notifyDataSetChanged();

        UserVO user = mainHolder.getUser();

        if (user != null && user.isParent()) {
            RefreshDialog.startProgressDialog(getActivity(), getString(R.string.loading));

            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", user.getSessionId());
            // isParent guards this cast; the parent's student supplies uid and gradeId for the
            // form.
            ParentVO parent = (ParentVO) user;
            form.put("uid", parent.getStu().getUid());
            form.put("gradeId", parent.getStu().getGradeId());
            form.put("type", type);
            // The response is parsed into a StudyConditionResourseVO through the TypeToken.
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryDzsbHomeWorkInfo", form,
                    new TypeToken<StudyConditionResourseVO>() {
                    }.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO response) {
                    // The base listener decides whether the response is usable; when it is not,
                    // this whole block, including the dialog stop, is skipped and true is still
                    // returned.
                    if (super.onMyResponse(response)) {
                        StudyConditionResourseVO workListVO = (StudyConditionResourseVO) response;

                        // The subject list from the response replaces the field. listOfViewPager
                        // is emptied before the pages are built, so exactly one page is built per
                        // subject. A null or empty list shows the fail view instead.
                        listStudyCondition = workListVO.getSubjects();
                        if(null!=listStudyCondition&&listStudyCondition.size()>0){
                            setFailView(false);
                            listOfViewPager.clear();
                            setListViewForViewPager();
                            pagerAdapter.setListStudyCondition(listStudyCondition);
                            pagerAdapter.setListView(listOfViewPager);
                            // The adapter is set again on each success so the pager rebuilds from
                            // the new page list.
                            viewPager.setAdapter(pagerAdapter);
                            pagerAdapter.notifyDataSetChanged();
                            // The list starts on subject 0, matching page 0, the one page
                            // setListViewForViewPager marks selected.
                            listAdapter.setLists(listStudyCondition.get(0).getDatas());
                            mListView.setAdapter(listAdapter);
                            listAdapter.notifyDataSetChanged();

                        }else{
                            setFailView(true);
                        }
                        RefreshDialog.stopProgressDialog();
                    }
                    return true;
                }
            }, new MyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // On failure the dialog closes and the fail view covers the pager; both lists
                    // stay cleared.
                    RefreshDialog.stopProgressDialog();
                    setFailView(true);
                }
            });
            // When Util reports no connection, the request is told to read from the cache instead.
            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }


    /**
     * Appends one inflated page per subject to listOfViewPager, so callers must clear that list
     * first to keep page indices aligned with listStudyCondition. Only page 0 has its selected
     * layout shown and its unselected one hidden; other pages keep the layout file's default
     * visibility.
     */
    private void setListViewForViewPager(){

        for(int i = 0;i<listStudyCondition.size();i++){
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_studycondition_viewpager, null);

            LinearLayout l = (LinearLayout)view.findViewById(R.id.selected_layout);
            LinearLayout d = (LinearLayout)view.findViewById(R.id.unselected_layout);
            if(i==0){
                d.setVisibility(View.GONE);
                l.setVisibility(View.VISIBLE);
            }
            listOfViewPager.add(view);
        }
    }



}
