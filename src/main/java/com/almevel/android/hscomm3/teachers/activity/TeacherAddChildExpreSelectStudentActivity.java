/*
 * Lets a teacher pick one student from the classes they teach, each class being a group in an
 * expandable list. Each group's students are fetched the first time it expands, or on resume, and
 * are cached in mDatas by position. The server returns performance records, and parseItem keeps
 * those with state "0" as StudentVO so the shared adapter can show them. A search adds the name
 * filter but still queries only the current class. Every child click closes the screen; when the
 * student is found, it first returns RESULT_OK with name, uid, class name and first subject id
 * under the constants below.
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.SelectStudentExpandableListAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ChildExpressionStudentVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.StudentVO;
import com.almevel.android.hscomm3.pojo.TeachClassesVO;
import com.almevel.android.hscomm3.pojo.TeachSubjectsVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeacherAddChildExpreSelectStudentActivity extends BaseActivity implements TextWatcher, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnChildClickListener, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Result extras keys read by the caller; the subject id is put as a string, not an int.
     */
    public static final String STUDENT_NAME = "student_name";
    public static final String STUDENT_UID = "student_uid";
    public static final String STUDENT_CLASS_NAME = "student_class_name";
    public static final String TEACHER_SUBJECT_ID = "teacher_subject_id";

    private ExpandableListView mStudentsListView;
    private View mEmptyView;
    private View mEmptySearchView;
    /**
     * Students cached per group position; a missing entry means not yet loaded, and a search
     * clears every entry.
     */
    private SparseArray<List<StudentVO>> mDatas = new SparseArray<>();
    private SelectStudentExpandableListAdapter mSelectStudentAdapter;
    private EditText mSearchView;
    /**
     * Group last expanded or queried; it starts at 0, so onResume loads the first class on
     * opening.
     */
    private int mCurrentGroupPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tehacer_add_child_expre_select_student);
        setTitle(R.string.select_student_title);
        initView();
    }

    private void initView() {
        mSearchView = (EditText) findViewById(R.id.et_search);
        mSearchView.addTextChangedListener(this);
        mSearchView.setOnEditorActionListener(this);
        mEmptySearchView = findViewById(R.id.search_empty_view);
        findViewById(R.id.btn_search).setOnClickListener(this);

        mStudentsListView = (ExpandableListView) findViewById(R.id.list_contacts);
        mEmptyView = findViewById(R.id.empty_view);
        mStudentsListView.setEmptyView(mEmptyView);

        mStudentsListView.setOnGroupExpandListener(this);
        mStudentsListView.setOnChildClickListener(this);
        mSelectStudentAdapter = new SelectStudentExpandableListAdapter(this);
        mStudentsListView.setAdapter(mSelectStudentAdapter);

        TeacherVO vo = (TeacherVO) MainHolder.Instance().getUser();
        if (vo != null){
            Log.i("ht",""+vo.getClassList());
            // Groups come from the teacher's full class list, not only the classes they head.
            mSelectStudentAdapter.setGroupList(vo.getClassList());
        }
    }

    @Override
    protected void onDestroy() {
        mSearchView.removeTextChangedListener(this);
        super.onDestroy();
    }

    // 展开组
    private void expandGroup(int position) {
        List<StudentVO> list = mDatas.get(position);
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

    private void doQueryTeachers(final int position) {
        // With no groups there is no class to read by position, so no dialog is shown and no
        // request is sent.
        if (mSelectStudentAdapter.getGroupCount() > 0) {
            RefreshDialog.startProgressDialog(this, "努力加载中...");
            String filter = getFilterString();
            final boolean hasFilter = !TextUtils.isEmpty(filter);
            // 创建参数集对象
            Map<String, String> form = new LinkedHashMap<>();
            // The name is added only when searching; sessionId, uid and the single class id at
            // position are always sent.
            if (hasFilter){
                form.put("name", filter);
            }
            UserVO user = MainHolder.Instance().getUser();
            form.put("sessionId", user.getSessionId());
            form.put("uid",user.getUid());
            form.put("classIds", String.valueOf(mSelectStudentAdapter.getGroup(position).getId()));
            // 创建请求实例
            final boolean isSearch = hasFilter;
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryStudentPerformForClass", form, new TypeToken<MResourcesVO<ChildExpressionStudentVO>>() {
            }.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO response) {
                    // Conversion and display happen only when the base listener's check accepts
                    // the response.
                    if (super.onMyResponse(response)) {
                        MResourcesVO<ChildExpressionStudentVO> vo = (MResourcesVO<ChildExpressionStudentVO>) response;
                        List<ChildExpressionStudentVO> list = vo.getDatas();
                        handlerResult(parseItem(list), position, isSearch);
                    }
                    return true;
                }
            }, new MyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    RefreshDialog.stopProgressDialog();
                }
            });
            jsonReqeust.setIsGetDataFromCache(true);
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }

    /**
     * Copies student id into uid, name, class id and face into icon, dropping any record whose
     * state is not "0", e.g. states "0", "1", "0" give two students; list must be non-null for the
     * loop.
     */
    private MResourcesVO<StudentVO> parseItem(List<ChildExpressionStudentVO> list) {
        MResourcesVO<StudentVO> vo = new MResourcesVO<StudentVO>();
        List<StudentVO> datas = new ArrayList<>();
        for(ChildExpressionStudentVO item : list) {
            if ("0".equals(item.getState())) {
                StudentVO studentVO = new StudentVO();
                studentVO.setUid(item.getStudentId());
                studentVO.setName(item.getStudentName());
                studentVO.setClassId(item.getClassId());
                studentVO.setIcon(item.getStudentFace());
                datas.add(studentVO);
            }
        }
        vo.setDatas(datas);
        return vo;
    }

    // 收到学生列表
    private void handlerResult(MResourcesVO<StudentVO> vo, int position, boolean isSearch) {
        // A search result replaces all cached groups, so its matches sit only under the position
        // searched.
        if (isSearch) {
            mDatas.clear();
        }
        mDatas.put(position, vo.getDatas());
        mSelectStudentAdapter.setSearchMode(isSearch);
        mSelectStudentAdapter.setChildList(mDatas);
        // Expanding calls onGroupExpand, which does nothing here because every caller passes
        // mCurrentGroupPosition.
        mStudentsListView.expandGroup(position);

        // An empty search result swaps the normal empty view for the search-specific one;
        // otherwise the search one is hidden.
        if (isSearch && mSelectStudentAdapter.getChildrenCount(position) == 0) {
            mEmptyView.setVisibility(View.GONE);
            mEmptySearchView.setVisibility(View.VISIBLE);
        } else {
            mEmptySearchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the search while the box holds text; otherwise shows the current group from the
        // cache or loads it.
        String filter = getFilterString();
        boolean isSearch = !TextUtils.isEmpty(filter);
        if (isSearch) {
            doQueryTeachers(mCurrentGroupPosition);
        } else {
            expandGroup(mCurrentGroupPosition);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the box reloads the current group unfiltered; non-empty text waits for the
        // button or keyboard search action.
        if (TextUtils.isEmpty(s.toString())) {
            doQueryTeachers(mCurrentGroupPosition);
        }
    }

    @Override
    public void onClick(View v) {
        doQueryTeachers(mCurrentGroupPosition);
    }

    // 为了处理搜索框回车事件
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Catches the keyboard search action or a hardware Enter key; event can be null for editor
        // actions.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            doQueryTeachers(mCurrentGroupPosition);
            return true;
        }
        return false;
    }

    // 展开才查询
    @Override
    public void onGroupExpand(int groupPosition) {
        // Expanding the current group again is ignored, so reopening it does not query again.
        if (mCurrentGroupPosition != groupPosition) {
            mCurrentGroupPosition = groupPosition;
            expandGroup(groupPosition);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        StudentVO vo = mSelectStudentAdapter.getChild(groupPosition, childPosition);
        // The subject id is the first subject taught in the clicked class, or 0 when it has none,
        // e.g. subjects with ids 12 and 15 give "12".
        TeachClassesVO teachClassVO = mSelectStudentAdapter.getGroup(groupPosition);
        List<TeachSubjectsVO> teachSubjectList = teachClassVO.getTeachSubjects();
        int subjectId = 0;
        if (teachSubjectList != null && teachSubjectList.size() > 0){
            subjectId = teachSubjectList.get(0).getId();
        }
        // A null student only logs, so no result is set and the caller receives the default
        // cancelled result.
        if (vo != null) {
            Intent i = new Intent();
            i.putExtra(STUDENT_NAME, vo.getName());
            i.putExtra(STUDENT_UID, vo.getUid());
            i.putExtra(STUDENT_CLASS_NAME, teachClassVO.getClassName());
            i.putExtra(TEACHER_SUBJECT_ID, String.valueOf(subjectId));
            setResult(RESULT_OK, i);
        }else {
            Log.d("SelectStudent", "student vo is null~~");
        }
        // Runs on every click, whether or not a student was returned.
        finish();
        return false;
    }

}
