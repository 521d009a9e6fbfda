/*
 * A screen for picking teachers and parents, either for a new chat group or to add to an existing
 * one; the "type" extra chooses the mode. onCreate reads the user and the intent, sets up the
 * views, builds one teacher header and one parent header per class, then adds three fragments and
 * shows the full list. The selection list, headers and child lists are exposed through public
 * getters, and syncMembers and showFragment are public. On confirm, the selected members become
 * chat ids plus a comma list of uids. The chat-side group call runs off the UI thread, and the
 * server request is sent only after it succeeds; then the activity finishes with RESULT_CODE.
 */
package com.almevel.android.hscomm3.imss.imgroup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.chat.EMGroup;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.imss.imgroup.fragment.CreateMemberSearchFragment;
import com.almevel.android.hscomm3.imss.imgroup.fragment.CreateMemberSelectedFragment;
import com.almevel.android.hscomm3.imss.imgroup.fragment.CreateMemberTotalFragment;
import com.almevel.android.hscomm3.imss.imgroup.pojo.GroupMemberVO;
import com.almevel.android.hscomm3.imss.imgroup.pojo.MemberListType;
import com.almevel.android.hscomm3.imss.imgroup.pojo.MemberVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.TeacherClassSubjectVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.util.HXimGroupUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CreateMemberActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These are the accepted values of the "type" extra. Any other value leaves groupName, groupId
     * and maxSelectedMembers unset.
     */
    public static final String CREATE_GROUP = "create_group";
    public static final String ADD_MEMBERS = "add_members";

    /**
     * Both submitCreate and submitAdd set this on success, and CreateNameActivity closes itself
     * when it sees it.
     */
    public static final int RESULT_CODE = 2;// 选定成功返回码

    private String TAG = CreateMemberActivity.class.getSimpleName();
    private FragmentManager fragmentManager;
    private CreateMemberTotalFragment totalFragment;
    private CreateMemberSearchFragment searchFragment;
    private CreateMemberSelectedFragment selectedFragment;

    private String type;
    /**
     * Nothing in this class adds to this list. It is exposed through getSelectmembers and read by
     * commitCreateORAdd and by the count in the selected-list title.
     */
    private List<MemberVO> selectmembers = new ArrayList<MemberVO>();
    /**
     * Holds the member list for each header in groups. It is a HashMap keyed by MemberListType, so
     * lookups depend on that class's equals and hashCode.
     */
    private Map<MemberListType, List<MemberVO>> childs;
    private List<MemberListType> groups;

    private TeacherVO teacherVO;
    private String groupId;
    private String yunGroupId;
    private String groupName;

    private TextView tv_title;
    private TextView tv_right;
    private EditText et_search;

    /**
     * Holds 0 for the full list, 1 for the selected list and 2 for search. onClick and
     * onBackPressed use it to decide what the back and right buttons do.
     */
    private int currentFragment = 0;
    private final int MAX_SELECT_CREAT = 99;
    private int maxSelectedMembers;
    public final static int CODE_CREATE_GROUP = 100;
    /**
     * Starts empty, so create mode returns an empty list from getFilterList. Add mode replaces it
     * with the "groupMemberList" extra.
     */
    private List<GroupMemberVO> filterList = new ArrayList<GroupMemberVO>(); // 要过滤的成员列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imss_create_member);

        // The logged-in user must be a TeacherVO, or this cast throws.
        teacherVO = (TeacherVO) MainHolder.Instance().getUser();
        // initIntent runs first so type and maxSelectedMembers are set. initViews must come before
        // initFragment, because showFragment(0) inside it writes to tv_title and tv_right.
        initIntent();
        initViews();
        initGroupList();
        initFragment();

    }

    private void initIntent() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        if (CREATE_GROUP.equals(type)) {
            groupName = intent.getStringExtra("groupName");
            maxSelectedMembers = MAX_SELECT_CREAT;
        } else if (ADD_MEMBERS.equals(type)) {
            yunGroupId = intent.getStringExtra("yunGroupId");
            groupId = intent.getStringExtra("groupId");
            filterList = (ArrayList<GroupMemberVO>) intent.getSerializableExtra("groupMemberList");
            // This leaves room only for new members. For example, 30 existing members give 99 - 30
            // = 69.
            maxSelectedMembers = MAX_SELECT_CREAT - filterList.size();
        }
    }

    /**
     * 初始化标题,按钮,搜索框
     */
    private void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.btn_right);
        et_search = (EditText) findViewById(R.id.et_create_member_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box, or leaving only spaces, returns to the full list. Typing alone
                // never opens search; only the search button does.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    showFragment(0);
                }
            }
        });

        findViewById(R.id.btn_left).setOnClickListener(this);
        tv_right.setOnClickListener(this);
        findViewById(R.id.btn_create_member_search).setOnClickListener(this);
    }

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        totalFragment = new CreateMemberTotalFragment();
        searchFragment = new CreateMemberSearchFragment();
        selectedFragment = new CreateMemberSelectedFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragments restored with the screen are dropped so the fresh set below is the only one.
        if (fragmentManager.getFragments() != null) {
            for (Fragment f : fragmentManager.getFragments()) {
                transaction.remove(f);
            }
        }
        // All three fragments are added once and afterwards only hidden or shown, so each keeps
        // its state across switches.
        transaction.add(R.id.fyt_create_member_container, totalFragment);
        transaction.add(R.id.fyt_create_member_container, searchFragment);
        transaction.add(R.id.fyt_create_member_container, selectedFragment);
        transaction.commit();
        // showFragment commits a second transaction after this one, so its hide and show calls act
        // on the fragments queued above.
        showFragment(0);
    }

    private void initGroupList() {
        groups = new ArrayList<MemberListType>();
        childs = new HashMap<MemberListType, List<MemberVO>>();
        TeacherVO teacherVO = (TeacherVO) MainHolder.Instance().getUser();
        List<TeacherClassSubjectVO> classes = teacherVO.getNoRepeatClassSubjectList();
        // Each class yields two headers: role 3 (teacher list) and then role 5 (parent list), each
        // mapped to its own empty list. For example, classes A and B give the order teacher A,
        // parent A, teacher B, parent B.
        for (TeacherClassSubjectVO classVO : classes) {
            // 老师列表
            MemberListType teacherType = new MemberListType();
            teacherType.setClassId(classVO.getClassId());
            teacherType.setClassName(classVO.getClassName());
            teacherType.setUserRole(3);
            groups.add(teacherType);
            childs.put(teacherType, new ArrayList<MemberVO>());
            // 家长列表
            MemberListType parentType = new MemberListType();
            parentType.setClassId(classVO.getClassId());
            parentType.setClassName(classVO.getClassName());
            parentType.setUserRole(5);
            groups.add(parentType);
            childs.put(parentType, new ArrayList<MemberVO>());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:// 返回
            // Back on the full list leaves the screen. From the selected or search view it returns
            // to the full list.
            if (0 == currentFragment) {
                finish();
            } else {
                showFragment(0);
            }
            break;

        case R.id.btn_right:// 总列表时提交,已选列表时返回总列表
            // The right button is invisible in the search view (2), so no case handles it.
            if (0 == currentFragment) {
                commitCreateORAdd();
            } else if (1 == currentFragment) {
                showFragment(0);
            }
            break;
        case R.id.btn_create_member_search:
            String searchName = et_search.getText().toString();
            // The query is not trimmed, so a query of only spaces still opens the search view.
            if (!TextUtils.isEmpty(searchName)) {
                searchFragment.setSearchName(searchName);
                showFragment(2);
            }
            break;
        default:
            break;
        }
    }

    public List<MemberVO> getSelectmembers() {
        return selectmembers;
    }

    public List<MemberListType> getGroups() {
        return groups;
    }

    public Map<MemberListType, List<MemberVO>> getChilds() {
        return childs;
    }

    public void setTopTitle(String title) {
        tv_title.setText(title);
    }

    public TeacherVO getTeacherVO() {
        return teacherVO;
    }

    public String getType() {
        return type;
    }

    public List<GroupMemberVO> getFilterList() {
        return filterList;
    }

    public int getMaxSelectedMembers() {
        return maxSelectedMembers;
    }

    // 点击选中和取消成员时,需要同步totalFragment和searchFragment中的member list
    public void syncMembers(MemberVO member) {
        // Walks every child list and copies the selected flag to each entry equal to member. A
        // person listed under several classes therefore changes everywhere at once. The cost is
        // linear in all listed members.
        for (Map.Entry<MemberListType, List<MemberVO>> entry : childs.entrySet()) {
            for (MemberVO vo : entry.getValue()) {
                if (member.equals(vo)) {
                    vo.setSelected(member.isSelected());
                }
            }
        }
    }

    public void showFragment(int currentFragment) {
        // The index is stored first so the button handlers follow the shown view. An unknown index
        // is still recorded but changes nothing on screen.
        this.currentFragment = currentFragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (currentFragment) {
        case 0:
            transaction.hide(searchFragment).hide(selectedFragment).show(totalFragment);
            setTopTitle("选择群组人员");
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText("确定");
            break;
        case 1:
            transaction.hide(totalFragment).hide(searchFragment).show(selectedFragment);
            // For example, 3 chosen in create mode shows 3/99.
            setTopTitle("已选组群人员" + selectmembers.size() + "/" + maxSelectedMembers);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText("保存");
            break;
        case 2:
            transaction.hide(totalFragment).hide(selectedFragment).show(searchFragment);
            setTopTitle("搜索");
            tv_right.setVisibility(View.INVISIBLE);
            break;
        default:
            break;
        }
        transaction.commit();
    }

    /**
     * 请求创建群或添加群成员
     */
    private void commitCreateORAdd() {
        // The progress dialog opens first, and each validation failure below closes it again.
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        List<String> hxMembers = new ArrayList<String>();
        StringBuffer memberUidBuffer = new StringBuffer();
        // Role 3 members contribute their uid and role 5 members their parentId. Each chat id
        // prefixes that value with "hx". Members with any other role are skipped. For example, uid
        // 12 and parentId 34 give hx12, hx34 and "12,34,".
        for (MemberVO member : selectmembers) {
            if (3 == member.getUserRole()) {
                memberUidBuffer.append(member.getUid()).append(",");
                hxMembers.add("hx" + member.getUid());
            } else if (5 == member.getUserRole()) {
                hxMembers.add("hx" + member.getParentId());
                memberUidBuffer.append(member.getParentId()).append(",");
            }
        }
        if (CREATE_GROUP.equals(type)) {
            // The creator is added unless already selected, and their uid goes last with no
            // trailing comma. The trim below therefore only fires when the creator was already in
            // the list.
            String myId = "hx" + teacherVO.getUid();
            if (!hxMembers.contains(myId)) {
                hxMembers.add(myId);
                memberUidBuffer.append(teacherVO.getUid());
            }
            String memberUids = memberUidBuffer.toString();
            if (memberUids.endsWith(",")) {
                memberUids = memberUids.substring(0, memberUids.length() - 1);
            }
            // The count includes the creator, so creating needs at least one other member.
            if (hxMembers.size() < 2) {
                RefreshDialog.stopProgressDialog();
                UICommonUtil.showToast(this, "群成员至少为2人!");
            } else {
                CreateTask task = new CreateTask(hxMembers, teacherVO, memberUids);
                task.execute();
            }
        } else if (ADD_MEMBERS.equals(type)) {
            // Adding needs at least one member with role 3 or 5.
            if (hxMembers.size() == 0) {
                RefreshDialog.stopProgressDialog();
                UICommonUtil.showToast(this, "请选择群成员!");
            } else {
                String memberUids = memberUidBuffer.toString();
                if (memberUids.endsWith(",")) {
                    memberUids = memberUids.substring(0, memberUids.length() - 1);
                }
                // The chat-side add runs on its own thread. The server request is sent only after
                // it has succeeded, as when a group is created.
                AddHXMembers(hxMembers, memberUids);
            }
        }
    }

    /**
     * Creates the chat-side group off the UI thread and returns its id. It returns an empty string
     * when creation throws, and onPostExecute then reports failure instead of calling
     * submitCreate.
     */
    private class CreateTask extends AsyncTask<Void, Void, String> {
        List<String> members;
        TeacherVO teacherVO;
        String memberUids;

        public CreateTask(List<String> members, TeacherVO teacherVO, String memberUids) {
            this.members = members;
            this.teacherVO = teacherVO;
            this.memberUids = memberUids;
        }

        @Override
        protected String doInBackground(Void... params) {
            String groupId = "";
            try {
                // groupName is passed as both of the first two arguments.
                EMGroup group = HXimGroupUtil.createPrivateGroup(groupName, groupName, members,
                        false, CODE_CREATE_GROUP);
                groupId = group.getGroupId();
            } catch (EaseMobException e) {
                Log.e(TAG, e.toString());
            }
            return groupId;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (TextUtils.isEmpty(result)) {
                RefreshDialog.stopProgressDialog();
                UICommonUtil.showToast(CreateMemberActivity.this, "群创建失败！");
            } else {
                submitCreate(teacherVO, result, memberUids);
            }
        }
    }

    /**
     * 请求服务器创建群
     * 
     * @param teacherVO
     * @param groupId
     * @param memberIds
     */
    private void submitCreate(TeacherVO teacherVO, String groupId, String memberIds) {
        // A LinkedHashMap keeps the form fields in insertion order.
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", teacherVO.getSessionId());
        form.put("groupId", groupId);
        form.put("groupName", groupName);
        form.put("creatorId", teacherVO.getUid());
        form.put("memberIds", memberIds);
        JsonReqeust userloginReqeust = new JsonReqeust("jxhl2.GchatCreateGroup", form,
                new TypeToken<BaseVO>() {
                }.getType(), new MyReponseListener() {
                    @Override
                    public boolean onMyResponse(BaseVO response) {
                        // If the base listener rejects the response, this returns early and the
                        // screen stays open. True is returned in both cases.
                        if (!super.onMyResponse(response)) {
                            return true;
                        }
                        UICommonUtil.showToast(CreateMemberActivity.this, "群创建成功！");
                        Intent intent = new Intent();
                        // This lets the caller close as well: CreateNameActivity finishes when it
                        // receives this code.
                        setResult(RESULT_CODE, intent);
                        finish();
                        return true;
                    }
                }, new MyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // A network failure closes the progress dialog. The chat-side group
                        // created by CreateTask stays in place.
                        RefreshDialog.stopProgressDialog();
                        UICommonUtil.showToast(CreateMemberActivity.this, "群创建失败！");
                    }
                });
        MyVolley.getRequestQueue().add(userloginReqeust);
    }

    /**
     * 环信添加群组成员
     * 
     * @param newmembers
     */
    private void AddHXMembers(final List<String> newmembers, final String memberUids) {
        // Uses a plain thread because the chat call blocks. Both outcomes go back through
        // runOnUiThread, since submitAdd and the toast must run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // groupId is the chat group id from the intent. The server request in
                    // submitAdd uses yunGroupId instead.
                    HXimGroupUtil.addUsersToGroup(groupId, newmembers);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server is asked to add members only after the chat-side add has
                            // succeeded.
                            submitAdd(memberUids);
                        }
                    });
                } catch (EaseMobException e) {
                    Log.e(TAG, e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RefreshDialog.stopProgressDialog();
                            UICommonUtil.showToast(CreateMemberActivity.this, "添加群成员失败！");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 请求服务器添加组群成员
     * 
     * @param memberIds
     */
    private void submitAdd(String memberIds) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", teacherVO.getSessionId());
        // The server identifies the group by yunGroupId, not by the chat groupId.
        form.put("groupId", yunGroupId);
        form.put("memberIds", memberIds);
        form.put("flag", "2");
        JsonReqeust userloginReqeust = new JsonReqeust("jxhl2.GchatUpdateGroup", form,
                new TypeToken<BaseVO>() {
                }.getType(), new MyReponseListener() {
                    @Override
                    public boolean onMyResponse(BaseVO response) {
                        if (!super.onMyResponse(response)) {
                            return true;
                        }
                        UICommonUtil.showToast(CreateMemberActivity.this, "添加群成员成功！");
                        Intent intent = new Intent();
                        // The chosen members are returned to the caller. The cast relies on
                        // selectmembers being the ArrayList created at its declaration.
                        intent.putExtra("selectedMemberList", (Serializable) selectmembers);
                        setResult(RESULT_CODE, intent);
                        finish();
                        return true;
                    }
                }, new MyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // On failure, the members already added on the chat side stay there, and
                        // the screen stays open.
                        RefreshDialog.stopProgressDialog();
                        UICommonUtil.showToast(CreateMemberActivity.this, "添加群成员失败！");
                    }
                });
        MyVolley.getRequestQueue().add(userloginReqeust);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the left button: hardware back leaves the screen only from the full list.
        if (0 == currentFragment) {
            finish();
        } else {
            showFragment(0);
        }
    }
}
