/*
 * Lets a teacher pick one student who is not yet remarked for the term passed in the intent.
 * Students are browsed class by class in an expandable list, or searched by name across all
 * classes. Groups come from the logged-in teacher's class list. Each group's students are fetched
 * when it first expands and are cached in mDatas by group position. A search runs from the search
 * button or the keyboard action and replaces the cache with results stored under the current
 * group. Clearing the text reloads that group normally, and tapping a student returns it as the
 * result and closes the screen.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.TRSelectStudentExpListAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.TermRemarkStudentVO;
import com.almevel.android.hscomm3.pojo.TermVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TermRemarkSelectStudenrActivity extends BaseActivity implements
        TextWatcher, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener,
        View.OnClickListener, TextView.OnEditorActionListener {
    private EditText mSearchView;
    private View mEmptyView, mEmptySearchView;
    private ExpandableListView mStudentsListView;

    private TRSelectStudentExpListAdapter mSelectStudentAdapter;

    /**
     * Cache keyed by group position. A missing key means the group has not been fetched, and the
     * stored lists hold only students with isRemarked "0".
     */
    private SparseArray<List<TermRemarkStudentVO>> mDatas = new SparseArray<List<TermRemarkStudentVO>>();

    /** 当前展开的list **/
    private int mCurrentGroupPosition;

    /**
     * Result code sent back together with the chosen student.
     */
    public static final int RESULT_CODE = 1;
    /**
     * Read from the intent extra "currentTerm". Its termId goes into every student query, so the
     * extra must be present.
     */
    TermVO currentTerm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tr_select_student);
        setTitle(R.string.select_student_title);

        initIntent();
        initView();
    }

    private void initView() {
        mSearchView = (EditText) findViewById(R.id.et_search);
        mSearchView.addTextChangedListener(this);
        mSearchView.setOnEditorActionListener(this);
        mEmptySearchView = findViewById(R.id.search_empty_view);

        View btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        mStudentsListView = (ExpandableListView) findViewById(R.id.list_contacts);
        mEmptyView = findViewById(R.id.empty_view);
        mStudentsListView.setEmptyView(mEmptyView);

        mStudentsListView.setOnGroupExpandListener(this);
        mStudentsListView.setOnChildClickListener(this);

        mSelectStudentAdapter = new TRSelectStudentExpListAdapter(this);
        mStudentsListView.setAdapter(mSelectStudentAdapter);

        TeacherVO vo = (TeacherVO) MainHolder.Instance().getUser();
        // The order of the class list fixes the group positions that serve as cache keys.
        mSelectStudentAdapter.setGroupList(vo.getClassList());
    }

    private void initIntent() {
        currentTerm = (TermVO) getIntent().getSerializableExtra("currentTerm");
    }

    @Override
    protected void onDestroy() {
        // Detaches the watcher so that no text change reaches this activity during teardown.
        mSearchView.removeTextChangedListener(this);
        super.onDestroy();
    }

    /**
     * Group展开，判断菜单是否有缓存数据，有就直接显示，没有请求接口。
     * 
     * @param position
     */
    private void expandGroup(int position) {
        // With cached data, the adapter receives the whole cache before the group expands.
        // Otherwise the group expands only after doQueryTeachers' response arrives.
        List<TermRemarkStudentVO> list = mDatas.get(position);
        if (list == null) {
            doQueryTeachers(position);
        } else {
            mSelectStudentAdapter.setChildList(mDatas);
            mStudentsListView.expandGroup(position);
        }
    }

    private String getFilterString() {
        return mSearchView.getText().toString().trim();
    }
    
    /**
     * Joins every group's id with commas, so ids 3, 5 and 8 give "3,5,8". With no groups the
     * result is an empty string.
     */
    private String getClassIds(){
        StringBuilder sb = new StringBuilder();
        
        final int N = mSelectStudentAdapter.getGroupCount();
        for(int i=0; i<N; i++){
            sb.append(mSelectStudentAdapter.getGroup(i).getId());
            if(i != N -1)
                sb.append(",");
        }
        return sb.toString();
    }

    /**
     * 查询班级学生
     */
    private void doQueryTeachers(final int position) {
        // With no classes, nothing is requested and no progress dialog is shown.
        if(mSelectStudentAdapter.getGroupCount() > 0){
            
            RefreshDialog.startProgressDialog(this, "努力加载中...");
            String filter = getFilterString();
            boolean isSearch = TextUtils.isEmpty(filter) ? false : true;
    

            Map<String, String> form = new LinkedHashMap<String, String>();
            UserVO user = MainHolder.Instance().getUser();
            TeacherVO teacher = (TeacherVO) user;
            form.put("sessionId", user.getSessionId());
            // A search sends all class ids plus the name filter. A normal load sends only the id
            // of the class at position.
            if(isSearch){
                form.put("classIds",getClassIds());
                form.put("name", filter);
            } else
                form.put("classIds", String.valueOf(mSelectStudentAdapter.getGroup(position).getId()));
            form.put("techerId", teacher.getUid());
            form.put("termId", currentTerm.getTermId());
            // Captured so the response is handled in the mode in effect when the request was made,
            // even if the text changes meanwhile.
            final boolean searchMode = isSearch;
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.termRemarkQueryStudentByClass",form,new TypeToken<MResourcesVO<TermRemarkStudentVO>>(){}.getType(),new MyReponseListener(){
                @Override
                public boolean onMyResponse(BaseVO response) {
                    if(super.onMyResponse(response)){
                        MResourcesVO<TermRemarkStudentVO> vo = (MResourcesVO<TermRemarkStudentVO>) response;
                        handlerResult(vo, position, searchMode);
                    }
                    return true;
                }
            },new MyErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error only stops the dialog, leaving the cache unchanged and the group
                    // collapsed.
                    RefreshDialog.stopProgressDialog();
                }
            });
            // Cached responses are allowed here whether or not a network connection exists.
            jsonReqeust.setIsGetDataFromCache(true);
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
        
    }

    /**
     * 请求成功后，数据处理。
     * 
     * @param vo
     * @param position
     * @param isSearch
     */
    private void handlerResult(MResourcesVO<TermRemarkStudentVO> vo, int position, boolean isSearch) {
        // A search wipes every group's cache, so other groups fetch again the next time they
        // expand.
        if (isSearch) {
            // 查询的时候，清楚之前的数据。
            mDatas.clear();
        }
        
        List<TermRemarkStudentVO> studentList = new ArrayList<TermRemarkStudentVO>();
        for(TermRemarkStudentVO studentVO : vo.getDatas()){
            // Only students with isRemarked "0" are kept, so a group can end up empty even when
            // the response had rows.
            if("0".equals(studentVO.getIsRemarked())){
                studentList.add(studentVO);
            }
        }
                
        mDatas.put(position, studentList);
        mSelectStudentAdapter.setSearchMode(isSearch);
        mSelectStudentAdapter.setChildList(mDatas);
        // Expanding fires onGroupExpand. Because mCurrentGroupPosition already equals position by
        // then, that callback does not query again.
        mStudentsListView.expandGroup(position);

        // A search with no match hides the general empty view and shows the search-specific one.
        if (isSearch && mSelectStudentAdapter.getChildrenCount(position) == 0) {
            // 查询没有学生的情况，显示空页面。
            mEmptyView.setVisibility(View.GONE);
            mEmptySearchView.setVisibility(View.VISIBLE);
        } else {
            mEmptySearchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mCurrentGroupPosition starts at 0, so the first resume loads or expands the first class.
        String filter = getFilterString();
        boolean isSearch = TextUtils.isEmpty(filter) ? false : true;
        if (isSearch) {
            // 之前是搜索，保留搜索结果。
            doQueryTeachers(mCurrentGroupPosition);
        } else {
            // 展开当前的list。
            expandGroup(mCurrentGroupPosition);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only clearing the text triggers a query, which then runs as a normal load of the current
        // group. Typing alone never searches.
        if (TextUtils.isEmpty(s.toString())) {
            doQueryTeachers(mCurrentGroupPosition);
        }
    }

    @Override
    public void onClick(View v) {
        // 搜索
        doQueryTeachers(mCurrentGroupPosition);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Handles action id 3 or an Enter key event. Other editor actions are left to the default
        // handling.
        if (actionId == 3 || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            doQueryTeachers(mCurrentGroupPosition);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // The guard stops the loop between this callback and the expandGroup calls that fire it
        // again, and it skips work for the group already current.
        if (mCurrentGroupPosition != groupPosition) {
            mCurrentGroupPosition = groupPosition;
            expandGroup(groupPosition);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        
        // Returns the student with RESULT_CODE under "studentVO". When the adapter yields null,
        // the screen still finishes without setting a result here.
        TermRemarkStudentVO studentVO = mSelectStudentAdapter.getChild(groupPosition, childPosition);
        
        if(studentVO != null){

            Intent intent = new Intent();
            intent.putExtra("studentVO", studentVO);
            setResult(RESULT_CODE, intent);
        }else{
            Log.d("SelectStudent", "student vo is null~~");
        }

        finish();
        return false;
    }
}
