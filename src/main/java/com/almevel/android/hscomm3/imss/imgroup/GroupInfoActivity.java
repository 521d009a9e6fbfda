/*
 * Shows a chat group's owner and member list, lets the user search members by name and open a
 * one-to-one chat with any member, and offers a title-bar menu to add or edit members and dismiss
 * the group (owner) or leave it (others). onCreate reads the group ids and owner flag from the
 * launching intent, builds the views, requests the member list from the server and registers with
 * EMGroupManager so the screen closes when the user is removed or the group is destroyed. Two ids
 * are kept: yunGroupId goes to the server requests, while groupId goes to the IM SDK calls and is
 * matched in its callbacks. groupMemberList holds every member except the owner and is shared by
 * the adapter, the search filter and the member screens opened for result.
 */
package com.almevel.android.hscomm3.imss.imgroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.GroupReomveListener;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.activity.ChatActivity;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.imss.imgroup.adapter.GroupMemberAdapter;
import com.almevel.android.hscomm3.imss.imgroup.pojo.GroupMemberVO;
import com.almevel.android.hscomm3.imss.imgroup.pojo.ItemImageTextVO;
import com.almevel.android.hscomm3.imss.imgroup.pojo.MemberVO;
import com.almevel.android.hscomm3.imss.imgroup.view.ListItemPopWindow;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.ParentClassWorkDetailVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.HXimUtil;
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

public class GroupInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /** 添加群成员编码 */
    public static final int REQUEST_CODE_ADD_MEMBERS = 1;

    /** 编辑群成员编码 */
    public static final int REQUEST_CODE_EDIT_MEMBERS = 2;

    /** 带回参数编码 */
    public static final int RESULT_CODE_CHAT = 10;

    private ListView lv_group_members;

    private LinearLayout ll_group_manager_name;// 管理人

    private CircularImage group_manager_image;

    private TextView group_manager_name;

    private TextView group_manager_name2;

    /**
     * The group owner's entry, split out of the server list in getDatas and shown in the header
     * instead of the list; null until that response arrives.
     */
    private GroupMemberVO managerVO;

    private GroupMemberAdapter adapter;

    /**
     * Taken from the "isOwer" intent extra; picks which menu the title button opens and guards the
     * dismiss item.
     */
    private boolean isOwer;

    private String yunGroupId;

    private String groupId;

    private String groupName;

    /**
     * Owner id as passed in the intent; getDatas converts it with HXimUtil.getYunUserName before
     * comparing it with member teacher ids.
     */
    private String groupOwer;

    private Activity context;

    /**
     * Filtered view built by setSearchName; reused and cleared on every search so the adapter
     * never holds a stale copy.
     */
    private List<GroupMemberVO> searchList = new ArrayList<GroupMemberVO>();

    private EditText et_search;

    private View mEmptySearchView;

    private List<GroupMemberVO> groupMemberList = new ArrayList<GroupMemberVO>();

    /**
     * Both menus are rebuilt on each tap, so the owner flag read in onCreate is what decides the
     * menu for the whole life of the screen.
     */
    private View.OnClickListener showListPopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isOwer) {
                showOwerListPop();
            } else {
                showListPop();
            }
        }
    };

    private ListItemPopWindow.ListPopItemClick mOwerListPopItemClick = new ListItemPopWindow.ListPopItemClick() {
        @Override
        public void onPopItemListClick(int position) {

            // Positions follow the item order built in showOwerListPop: 0 add, 1 edit, 2 dismiss;
            // changing one order requires changing the other.
            switch (position) {
            case 0:
                Intent intent = new Intent(context, CreateMemberActivity.class);
                intent.putExtra("type", "add_members");
                intent.putExtra("yunGroupId", yunGroupId);
                intent.putExtra("groupId", groupId);
                // The current member list is passed along, cast to Serializable, so the next
                // screen can see who is already in the group.
                intent.putExtra("groupMemberList", (Serializable) groupMemberList);
                startActivityForResult(intent, REQUEST_CODE_ADD_MEMBERS);
                break;
            case 1:
                Intent editIntent = new Intent(context, EditMemberActivity.class);
                editIntent.putExtra("yunGroupId", yunGroupId);
                editIntent.putExtra("groupId", groupId);
                editIntent.putExtra("groupName", groupName);
                editIntent.putExtra("groupMemberList", (Serializable) groupMemberList);
                startActivityForResult(editIntent, REQUEST_CODE_EDIT_MEMBERS);
                break;
            case 2:
                // Checked again even though only owners get this menu, so the dismiss request is
                // never sent for a non-owner.
                if (isOwer) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("您确认要解散群吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeGroup();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                }
                break;
            default:
                break;
            }
        }
    };

    private ListItemPopWindow.ListPopItemClick mListPopItemClick = new ListItemPopWindow.ListPopItemClick() {
        @Override
        public void onPopItemListClick(int position) {

            // The non-owner menu has a single item, built in showListPop, so only position 0 does
            // anything.
            switch (position) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("您确定退出本群吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quitGroup();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;
            default:
                break;
            }
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchGroupList();
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Clearing the search box, or leaving only spaces, hides the empty-result view and
        // restores the full member list without pressing search.
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString().trim())) {
                setSearchFailView(false);
            }
        }
    };

    private View.OnClickListener managerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // managerVO is null until getDatas finds the owner, so taps on the header before then
            // are ignored; tapping oneself is ignored too.
            if (managerVO != null) {
                UserVO user = MainHolder.Instance().getUser();
                String uid = user.getUid();
                if (uid.equals(managerVO.getTeacherId())) {
                    return;
                }
                Intent i = new Intent(context, ChatActivity.class);
                i.putExtra("guestUserId", managerVO.getTeacherId());
                i.putExtra("guestUserName", managerVO.getTeacherName());
                // userId is the IM user name derived from the teacher id, while guestUserId keeps
                // the raw id.
                i.putExtra("userId", HXimUtil.getUserName(managerVO.getTeacherId()));
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    };

    private GroupReomveListener mGroupReomveListener = new GroupReomveListener() {
        @Override
        public void onUserRemoved(String groupId, String groupName) {

            // Only events for this screen's IM group id close it; events for other groups the user
            // belongs to are ignored.
            if (GroupInfoActivity.this.groupId != null && GroupInfoActivity.this.groupId.equals(groupId)) {
                finish();
            }
        }

        @Override
        public void onGroupDestroy(String groupId, String groupName) {

            if (GroupInfoActivity.this.groupId != null && GroupInfoActivity.this.groupId.equals(groupId)) {
                finish();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter may be showing searchList rather than groupMemberList, so getItem maps the
        // tapped position onto whichever list is shown.
        UserVO user = MainHolder.Instance().getUser();
        String uid = user.getUid();
        GroupMemberVO vo = adapter.getItem(position);
        Intent i = new Intent(context, ChatActivity.class);
        // Role "3" rows carry teacher fields; every other role is read from the parent fields, so
        // a member whose parent id matches the current user is not opened either.
        if ("3".equals(vo.getRole())) {
            if (uid.equals(vo.getTeacherId())) {
                return;
            }
            i.putExtra("guestUserId", vo.getTeacherId());
            i.putExtra("guestUserName", vo.getTeacherName());
            i.putExtra("userId", HXimUtil.getUserName(vo.getTeacherId()));
        } else {
            if (uid.equals(vo.getParentId())) {
                return;
            }
            i.putExtra("guestUserId", vo.getParentId());
            i.putExtra("guestUserName", vo.getParentName());
            i.putExtra("userId", HXimUtil.getUserName(vo.getParentId()));
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        // initView must run before getDatas, because the response handler writes into the header
        // views and the adapter created there.
        context = this;
        Intent intent = getIntent();
        yunGroupId = intent.getStringExtra("yunGroupId");
        groupId = intent.getStringExtra("groupId");
        groupName = intent.getStringExtra("groupName");
        groupOwer = intent.getStringExtra("groupOwer");
        isOwer = getIntent().getBooleanExtra("isOwer", false);
        setTitle(groupName);

        initView();
        getDatas();
        // Registered after the views exist and removed in onDestroy; the two calls must stay
        // paired.
        EMGroupManager.getInstance().addGroupChangeListener(mGroupReomveListener);
    }

    private void initView() {
        mEmptySearchView = findViewById(R.id.search_empty_view);
        findViewById(R.id.btn_search).setOnClickListener(searchClickListener);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(mTextWatcher);
        ll_group_manager_name = (LinearLayout) findViewById(R.id.ll_group_manager_name);
        ll_group_manager_name.setOnClickListener(managerClickListener);
        group_manager_image = (CircularImage) findViewById(R.id.group_manager_image);
        group_manager_name = (TextView) findViewById(R.id.group_manager_name);
        group_manager_name2 = (TextView) findViewById(R.id.group_manager_name2);

        setRightBtn1(R.drawable.imss_group_setting, showListPopListener);

        lv_group_members = (ListView) findViewById(R.id.lv_group_members);
        lv_group_members.setOnItemClickListener(this);
        lv_group_members.setVisibility(View.VISIBLE);
        // The adapter starts with the empty groupMemberList; getDatas, onActivityResult and the
        // search code hand it a list later through setList.
        adapter = new GroupMemberAdapter(context, groupMemberList);
        lv_group_members.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        et_search.removeTextChangedListener(mTextWatcher);
        // Without this removal the SDK would keep a reference to the listener, and through it to
        // this destroyed activity, and could still call finish on it.
        EMGroupManager.getInstance().removeGroupChangeListener(mGroupReomveListener);
        super.onDestroy();
    }

    private void showOwerListPop() {
        List<ItemImageTextVO> listPop = new ArrayList<ItemImageTextVO>();
        Resources resources = context.getResources();
        listPop.add(new ItemImageTextVO(R.drawable.imss_group_add_member, resources.getString(R.string.imss_groups_add_member)));
        listPop.add(new ItemImageTextVO(R.drawable.imss_group_edit_member, resources.getString(R.string.imss_groups_edit_member)));
        listPop.add(new ItemImageTextVO(R.drawable.imss_group_dismiss, resources.getString(R.string.imss_groups_dismiss)));
        ListItemPopWindow pop = new ListItemPopWindow(context, listPop, mOwerListPopItemClick);
        View v = getRightBtn1();
        // Shifting the popup left by its width minus the button's width lines up their right
        // edges; e.g. a 300 px popup under a 60 px button gives xPos 240 and an x offset of -240,
        // and 35 px drops it below the button.
        int xPos = pop.getWidth() - v.getWidth();
        pop.showAsDropDown(v, -xPos, 35);
    }

    private void showListPop() {
        List<ItemImageTextVO> listPop = new ArrayList<ItemImageTextVO>();
        Resources resources = context.getResources();
        listPop.add(new ItemImageTextVO(R.drawable.imss_group_delete_records, resources.getString(R.string.imss_groups_exit)));
        ListItemPopWindow pop = new ListItemPopWindow(context, listPop, mListPopItemClick);
        View v = getRightBtn1();
        int xPos = pop.getWidth() - v.getWidth();
        pop.showAsDropDown(v, -xPos, 35);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_ADD_MEMBERS:
            if (resultCode == CreateMemberActivity.RESULT_CODE) {
                // Assumes data is present whenever the result code matches; a null intent here
                // would throw.
                List<MemberVO> selectedMemberList = (ArrayList<MemberVO>) data.getSerializableExtra("selectedMemberList");
                for (MemberVO member : selectedMemberList) {
                    GroupMemberVO vo = new GroupMemberVO();
                    // 3 = teacher, 5 = parent
                    if (3 == member.getUserRole()) {
                        // The int role is turned into the string form ("3" or "5") that the rest
                        // of this class compares against.
                        vo.setRole(member.getUserRole() + "");
                        vo.setTeacherId(member.getUid());
                        vo.setTeacherName(member.getName());
                        vo.setIconUrl(member.getIconUrl());
                        vo.setSubjectName(member.getSubjectName());
                    } else if (5 == member.getUserRole()) {
                        vo.setRole(member.getUserRole() + "");
                        vo.setParentId(member.getParentId());
                        vo.setParentName(member.getParentName());
                        vo.setIconUrl(member.getParentIcon());
                        vo.setStudentId(member.getStudentId());
                        vo.setStudentName(member.getStudentName());
                    }
                    groupMemberList.add(vo);
                }
                // New members are appended to the shared list, so a later search or edit screen
                // sees them without reloading from the server.
                adapter.setList(groupMemberList);
                adapter.notifyDataSetInvalidated();
            }
            break;
        case REQUEST_CODE_EDIT_MEMBERS:
            if (resultCode == EditMemberActivity.RESULT_CODE_GROUPINFO) {
                // Replaces the list reference itself; every later use, including the search
                // filter, reads this new list because each one goes through the field.
                groupMemberList = (ArrayList<GroupMemberVO>) data.getSerializableExtra("groupMemberList");
                adapter.setList(groupMemberList);
                adapter.notifyDataSetInvalidated();
            }
            break;
        default:
            break;
        }
    }

    private void getDatas() {
        UserVO user = MainHolder.Instance().getUser();

        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        // 封装URl及参数
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", MainHolder.Instance().getUser().getSessionId());
        form.put("groupId", yunGroupId);
        // Parents always send their class id; teachers send it only when their de-duplicated
        // class-subject list has exactly one entry, otherwise an empty classId.
        if (Util.isParent()) {
            form.put("classId", user.getClassId());
        } else {
            // The non-parent branch assumes the stored user is a TeacherVO; any other subclass
            // would throw here.
            TeacherVO teacherVO = (TeacherVO) MainHolder.Instance().getUser();
            form.put("classId", teacherVO.getNoRepeatClassSubjectList().size() == 1 ? user.getClassId() : "");
        }
        JsonReqeust jsonReqeust = new JsonReqeust<MResourcesVO<GroupMemberVO>>("jxhl2.GchatGetGroupUser", form, new TypeToken<MResourcesVO<GroupMemberVO>>() {
        }.getType(), new MyReponseListener<MResourcesVO<GroupMemberVO>>() {
            @Override
            public boolean onMyResponse(BaseVO response) {
                if (super.onMyResponse(response)) {
                    MResourcesVO<GroupMemberVO> mResourceVO = (MResourcesVO<GroupMemberVO>) response;
                    List<GroupMemberVO> list = mResourceVO.getDatas();
                    // A null or empty result leaves groupMemberList and the header as they were,
                    // so the screen keeps whatever it already showed.
                    if (list != null && list.size() > 0) {
                        String owerid = HXimUtil.getYunUserName(groupOwer);
                        // Cleared only once a non-empty list has arrived, so repeating the request
                        // replaces the members instead of duplicating them.
                        groupMemberList.clear();
                        int len = list.size();
                        for (int i = 0; i < len; i++) {
                            GroupMemberVO vo = list.get(i);
                            // The owner is the role "3" member whose teacher id equals the
                            // converted owner id; it fills the header and is left out of the list,
                            // so it never shows in the rows or in search results.
                            if ("3".equals(vo.getRole()) && owerid.equals(vo.getTeacherId())) {
                                managerVO = vo;
                                if (!TextUtils.isEmpty(vo.getIconUrl())) {
                                    MyVolley.getImage(vo.getIconUrl(), group_manager_image);
                                }
                                group_manager_name.setText(vo.getTeacherName());
                                group_manager_name2.setText(vo.getSubjectName());
                            } else {
                                groupMemberList.add(vo);
                            }
                        }
                        adapter.setList(groupMemberList);
                        adapter.notifyDataSetChanged();
                    }

                    // Returns true on both paths; only the branch taken differs, depending on what
                    // the parent listener reports for the response.
                    return true;
                }
                return true;
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                RefreshDialog.stopProgressDialog();
            }
        });
        // With no network the request is served from the cache instead of the server.
        jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    /**
     * 删除群
     */
    private void removeGroup() {
        UserVO user = MainHolder.Instance().getUser();
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));

        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", user.getSessionId());
        form.put("groupId", yunGroupId);
        // The current user's id is sent as the creator, matching the rule that only owners reach
        // this method.
        form.put("creatorId", user.getUid());

        JsonReqeust jsonReqeust = new JsonReqeust<ParentClassWorkDetailVO>("jxhl2.GchatDelGroup", form, new TypeToken<ParentClassWorkDetailVO>() {
        }.getType(), new MyReponseListener<ParentClassWorkDetailVO>() {
            @Override
            public boolean onMyResponse(BaseVO response) {
                if (super.onMyResponse(response)) {
                    // The IM group is deleted on a background thread, and the screen finishes at
                    // once without waiting for that thread to end.
                    removeImGroup();
                    setResult(RESULT_CODE_CHAT);
                    finish();
                }
                return true;
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                RefreshDialog.stopProgressDialog();
            }
        });

        jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    /**
     * 退出群
     */
    private void quitGroup() {
        UserVO user = MainHolder.Instance().getUser();
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));

        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", user.getSessionId());
        form.put("groupId", yunGroupId);
        // Sends flag "1" with only the current user's id in memberIds, so only this user is
        // affected by the update.
        form.put("flag", "1");
        form.put("memberIds", user.getUid());

        JsonReqeust jsonReqeust = new JsonReqeust<ParentClassWorkDetailVO>("jxhl2.GchatUpdateGroup", form, new TypeToken<ParentClassWorkDetailVO>() {
        }.getType(), new MyReponseListener<ParentClassWorkDetailVO>() {
            @Override
            public boolean onMyResponse(BaseVO response) {
                if (super.onMyResponse(response)) {
                    // Runs after the server confirms, so the IM group is left only when the server
                    // side has already succeeded.
                    quitImGroup();
                    setResult(RESULT_CODE_CHAT);
                    finish();
                }
                return true;
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                RefreshDialog.stopProgressDialog();
            }
        });

        jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    private void removeImGroup() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The SDK call can block and throws a checked exception, hence the separate
                    // thread; failures are only printed and nothing is shown to the user.
                    EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void quitImGroup() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same pattern as removeImGroup, but leaves the group instead of deleting it.
                    EMGroupManager.getInstance().exitFromGroup(groupId);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void searchGroupList() {
        String s = et_search.getText().toString();
        // An empty box does nothing here; clearing the box is handled by mTextWatcher, which
        // restores the full list.
        if (!TextUtils.isEmpty(s)) {
            setSearchName(s);
        }
    }

    /**
     * true shows the empty-result view and hides the list; false does the reverse and also hands
     * the adapter the full member list again.
     */
    private void setSearchFailView(boolean isShowFail) {
        lv_group_members.setVisibility(isShowFail ? View.GONE : View.VISIBLE);
        mEmptySearchView.setVisibility(isShowFail ? View.VISIBLE : View.GONE);
        if (!isShowFail) {
            adapter.setList(groupMemberList);
            adapter.notifyDataSetChanged();
        }
    }

    private void setSearchName(String searchName) {
        searchList.clear();
        for (GroupMemberVO vo : groupMemberList) {
            String role = vo.getRole();
            String parentName = vo.getParentName();
            String teacherName = vo.getTeacherName();
            // Matching is a case-sensitive substring test on the teacher name for role "3" and on
            // the parent name for role "5"; rows of other roles or with a null name never match.
            // E.g. searching "Li" finds a teacher named "Li Ming" but not "li ming".
            if (("3".equals(role) && null != teacherName && teacherName.contains(searchName)) || ("5".equals(role) && parentName != null && parentName.contains(searchName))) {
                searchList.add(vo);
            }
        }
        // The adapter now points at searchList, so onItemClick positions refer to filtered rows
        // until the full list is restored.
        adapter.setList(searchList);
        adapter.notifyDataSetChanged();
        if (searchList.size() == 0) {
            setSearchFailView(true);
        } else {
            // On a match the list is shown again directly, undoing an earlier empty-result state
            // without resetting the adapter to the full list.
            lv_group_members.setVisibility(View.VISIBLE);
            mEmptySearchView.setVisibility(View.GONE);
        }
    }
}
