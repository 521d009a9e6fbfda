/*
 * Lets a teacher pick one student from the classes they head, shown as groups in an expandable
 * list. Each class's students are fetched from the server the first time its group is expanded, or
 * on resume, and are cached in mDatas by group position. Text in the search box switches to a name
 * search across every class id. That search clears the cache and shows its results under the
 * current group. The "type" intent extra decides what a child click does: return the student to
 * the caller or open ManagerParentsActivity.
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
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.StudentVO;
import com.almevel.android.hscomm3.pojo.TeachClassesVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectStudentActivity extends BaseActivity implements TextWatcher, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnChildClickListener, View.OnClickListener, TextView.OnEditorActionListener {

    private ExpandableListView mStudentsListView;
    private View mEmptyView;
    private View mEmptySearchView;
    /**
     * Students cached per group position; a missing entry means the group has not been loaded yet,
     * and a search clears every entry so that browsing reloads afterwards.
     */
    private SparseArray<List<StudentVO>> mDatas = new SparseArray<>();
    private SelectStudentExpandableListAdapter mSelectStudentAdapter;
    private EditText mSearchView;
    /**
     * Group last expanded or queried; it starts at 0, so onResume loads the first class when the
     * screen opens.
     */
    private int mCurrentGroupPosition;
    /**
     * Read from the "type" extra with a default of 0, which matches neither constant, so child
     * clicks then only return false.
     */
    private int type;// TYPE_LEAVE / TYPE_MANAGER_PARENT

    public static final int TYPE_LEAVE = 10;
    public static final int TYPE_MANAGER_PARENT = 11;

    /**
     * Result code sent back with the chosen student in TYPE_LEAVE mode.
     */
    public static final int RESULT_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_student);
        setTitle(R.string.select_student_title);
        type = getIntent().getIntExtra("type", 0);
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

        // Groups are the classes the logged-in teacher heads; with no user the adapter gets no
        // groups, and doQueryTeachers then sends nothing.
        TeacherVO vo = (TeacherVO) MainHolder.Instance().getUser();
        if (vo != null){
            mSelectStudentAdapter.setGroupList(vo.getClassOfHeadmaster());
        }
    }

    @Override
    protected void onDestroy() {
        mSearchView.removeTextChangedListener(this);
        super.onDestroy();
    }

    // 展开组
    private void expandGroup(int position) {
        // A cached list is shown at once; otherwise the query runs, and its response handler
        // expands the group once the data arrives.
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

    private String getClassIds() {
        StringBuilder sb = new StringBuilder();
        // Joins every group id with commas and no trailing separator, e.g. ids 3, 7 and 9 give
        // "3,7,9".
        int N = mSelectStudentAdapter.getGroupCount();
        for (int i = 0; i < N; i++) {
            sb.append(mSelectStudentAdapter.getGroup(i).getId());
            if (i != N - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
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
            form.put("sessionId", MainHolder.Instance().getUser().getSessionId());
            // 将所有的班级Id组合成参数
            if (hasFilter) {
                form.put("classIds", getClassIds());
                form.put("name", filter);
            } else {
                if (type == TYPE_MANAGER_PARENT){
                    TeachClassesVO clazz = mSelectStudentAdapter.getGroup(position);
                    // In parent-management mode, a class whose role is not "1" returns here
                    // without sending a request.
                    if (!"1".equals(clazz.getClassRole()))
                        return;
                    form.put("classIds", String.valueOf(clazz.getId()));
                }else {
                    form.put("classIds", String.valueOf(mSelectStudentAdapter.getGroup(position).getId()));
                }
            }
            // 创建请求实例
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.LeaveQueryStudentByClass", form,
                    new TypeToken<MResourcesVO<StudentVO>>() {
                    }.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO response) {
                    // handlerResult runs only when the base listener's check accepts the response.
                    if (super.onMyResponse(response)) {
                        MResourcesVO<StudentVO> vo = (MResourcesVO<StudentVO>) response;
                        handlerResult(vo, position, hasFilter);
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

    // 收到学生列表
    private void handlerResult(MResourcesVO<StudentVO> vo, int position, boolean isSearch) {
        // A search result replaces all cached groups, so its matches sit only under the position
        // the search ran for.
        if (isSearch) {
            mDatas.clear();
        }
        mDatas.put(position, vo.getDatas());
        mSelectStudentAdapter.setSearchMode(isSearch);
        mSelectStudentAdapter.setChildList(mDatas);
        // Expanding calls onGroupExpand, which does nothing here because every caller passes
        // mCurrentGroupPosition, so no second query starts.
        mStudentsListView.expandGroup(position);

        // An empty search result hides the normal empty view and shows the search-specific one;
        // any other result hides the search one.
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
        // Re-runs the search while the box still holds text; otherwise it shows the current group
        // from the cache or loads it.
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
        // Clearing the box reloads the current group in browse mode; non-empty text sends no query
        // until the button or the keyboard search action.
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
        // Catches the keyboard's search action or a hardware Enter key; event is null for some
        // editor actions, hence the check.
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
        // Expanding the current group again is ignored, so collapsing and reopening it does not
        // query again.
        if (mCurrentGroupPosition != groupPosition) {
            mCurrentGroupPosition = groupPosition;
            expandGroup(groupPosition);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        StudentVO vo = mSelectStudentAdapter.getChild(groupPosition, childPosition);
        if (vo != null){
            // TYPE_LEAVE returns name, uid and classId and closes; TYPE_MANAGER_PARENT opens
            // ManagerParentsActivity with the whole student and stays open.
            if (type == TYPE_LEAVE) {
                Intent i = new Intent();
                i.putExtra("name", vo.getName());
                i.putExtra("uid", vo.getUid());
                i.putExtra("classId", vo.getClassId());
                setResult(RESULT_CODE, i);
                finish();
            }else if (type == TYPE_MANAGER_PARENT){
                Intent intent = new Intent(this, ManagerParentsActivity.class);
                intent.putExtra("studentVO", vo);
                startActivity(intent);
            }
        }else {
            Log.d("SelectStudent", "student vo is null~~");
        }
        return false;
    }

}
