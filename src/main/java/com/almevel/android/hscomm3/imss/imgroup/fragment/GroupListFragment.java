/*
 * Shows the signed-in user's chat groups in two sections, created by me and joined by me, with a
 * name search and pull-to-refresh. getData posts a form to the backend, and updataDataToUI keeps
 * only groups the Easemob group manager also knows about, splitting them by creator into the two
 * backing lists. Those lists feed two GroupAdapters; a search swaps each adapter onto a filtered
 * copy, and clearing the search box swaps the full lists back. Tapping a group caches its members
 * as contacts and opens the group chat, while an SDK group listener re-fetches everything when
 * membership changes.
 */
package com.almevel.android.hscomm3.imss.imgroup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.GroupReomveListener;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.activity.ChatActivity;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.imss.imgroup.adapter.GroupAdapter;
import com.almevel.android.hscomm3.imss.imgroup.pojo.GroupItemVO;
import com.almevel.android.hscomm3.imss.imgroup.pojo.GroupMemberVO;
import com.almevel.android.hscomm3.imss.imgroup.view.ListWithoutScrollView;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.thirdparty.easemob.SDHXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.controller.HXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;
import com.almevel.android.hscomm3.thirdparty.easemob.utils.UserUtils;
import com.almevel.android.hscomm3.util.HXimUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组列表页面
 */
public class GroupListFragment extends Fragment {

    private static final String TAG = "GroupListFragment";
    /**
     * Set in onCreate from getActivity(), so it is null until then; the adapters, the Intent and
     * the hint text all read it.
     */
    private Activity context;

    private View content_view;
    private View empty_view;
    private TextView empty_view_hint;

    private View ll_search;
    private View mEmptySearchView;
    private EditText et_search;// 查找群组的输入框

    private PullToRefreshView pullview;//下拉列表

    //我创建的群组
    private TextView tv_group_my_create;
    private ListWithoutScrollView lv_group_my_create;
    private GroupAdapter groupCreateAdapter;
    //我加入的群组
    private TextView tv_group_my_join;
    private ListWithoutScrollView lv_group_my_join;
    private GroupAdapter groupJoinAdapter;

    /**
     * Filtered results built by setSearchName and handed to the adapters only while a search is
     * active; the full lists below stay untouched so the search can be undone.
     */
    private List<GroupItemVO> searchCreateList = new ArrayList<>();
    private List<GroupItemVO> searchJoinList = new ArrayList<>();
    /**
     * Full lists filled by updataDataToUI; each adapter is built on one of these same list
     * objects, so clearing and refilling them changes what the adapter holds before
     * notifyDataSetChanged.
     */
    private List<GroupItemVO> groupCreateList = new ArrayList<>();
    private List<GroupItemVO> groupJoinList = new ArrayList<>();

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

        @Override
        public void afterTextChanged(Editable s) {
            // Emptying the box, or leaving only spaces, restores the full lists through
            // setSearchFailView(false) without another request.
            if (TextUtils.isEmpty(s.toString().trim())) {
                setSearchFailView(false);
            }
        }
    };

    /**
     * Each of the three group events runs refreshGroupList, which reloads the SDK's groups and the
     * backend list together.
     */
    private GroupReomveListener mGroupReomveListener = new GroupReomveListener() {

        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
            refreshGroupList();
        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            refreshGroupList();
        }

        @Override
        public void onGroupDestroy(String groupId, String groupName) {
            refreshGroupList();
        }

    };

    /**
     * The header and footer listeners both call getData, which always reloads the whole list
     * rather than fetching another page.
     */
    private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // 刷新数据
            getData();
        }
    };

    private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // 重新加载数据
            getData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Starts a background refresh of the SDK's group cache, which updataDataToUI later filters
        // against.
        HXimUtil.asyncFetchGroupsFromServer();
        // Registered here and removed in onDestroy; the two calls must stay paired so events do
        // not reach a destroyed fragment.
        EMGroupManager.getInstance().addGroupChangeListener(mGroupReomveListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group_list, container, false);

        content_view = v.findViewById(R.id.content_view);
        empty_view = v.findViewById(R.id.empty_view);
        empty_view_hint = (TextView) v.findViewById(R.id.empty_view_hint);

        ll_search = v.findViewById(R.id.ll_search);
        mEmptySearchView = v.findViewById(R.id.search_empty_view);
        v.findViewById(R.id.btn_search).setOnClickListener(searchClickListener);
        et_search = (EditText) v.findViewById(R.id.et_search);
        et_search.addTextChangedListener(mTextWatcher);

        pullview = (PullToRefreshView) v.findViewById(R.id.pull_view);
        pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
        pullview.setOnFooterRefreshListener(onFooterRefreshListener);

        tv_group_my_create = (TextView) v.findViewById(R.id.tv_group_my_create);
        lv_group_my_create = (ListWithoutScrollView) v.findViewById(R.id.lv_group_my_create);
        // The adapter gets groupCreateList itself, not a copy, which is why updataDataToUI clears
        // and refills that list in place.
        groupCreateAdapter = new GroupAdapter(context, groupCreateList);
        lv_group_my_create.setAdapter(groupCreateAdapter);
        lv_group_my_create.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupItemVO vo = groupCreateAdapter.getItem(position);
                // The member request runs asynchronously and the chat opens at once without
                // waiting; syncContacts fills the contact map later, when the response arrives.
                getGroupMembers(vo.getGroupId());
                gotoChatActivity(vo.getGroupId(), vo.getGroupName(), vo.getImGroupId(), true);
            }
        });
        tv_group_my_join = (TextView) v.findViewById(R.id.tv_group_my_join);
        lv_group_my_join = (ListWithoutScrollView) v.findViewById(R.id.lv_group_my_join);
        groupJoinAdapter = new GroupAdapter(context, groupJoinList);
        lv_group_my_join.setAdapter(groupJoinAdapter);
        lv_group_my_join.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupItemVO vo = groupJoinAdapter.getItem(position);
                getGroupMembers(vo.getGroupId());
                gotoChatActivity(vo.getGroupId(), vo.getGroupName(), vo.getImGroupId(), false);
            }
        });

        return v;
    }

    /**
     * 更新界面数据
     *
     * @param list
     */
    private void updataDataToUI(List<GroupItemVO> list) {

        // Both lists are cleared first so a refresh replaces the old groups instead of appending
        // to them.
        groupCreateList.clear();
        groupJoinList.clear();

        // Groups the SDK knows locally; a backend group with no matching SDK group is left out of
        // both sections.
        List<EMGroup> group_list = EMGroupManager.getInstance().getAllGroups();
        String uid = MainHolder.Instance().getUser().getUid();

        // Example: uid "u1", backend groups A (imGroupId "x", creator "u1") and B (imGroupId "y",
        // creator "u2"), SDK groups with ids "x" and "y" gives A under created and B under joined;
        // if the SDK lacks "y", B is dropped.
        for (GroupItemVO vo : list) {
            String imGroupId = vo.getImGroupId();
            for (EMGroup group : group_list) {
                if (imGroupId.equals(group.getGroupId())) {
                    if (uid.equals(vo.getCreatorId())) {
                        groupCreateList.add(vo);
                    } else {
                        groupJoinList.add(vo);
                    }
                }
            }
        }

        // Parents never see the created section; other users see it only when it has at least one
        // group.
        if (Util.isParent()) {
            tv_group_my_create.setVisibility(View.GONE);
            lv_group_my_create.setVisibility(View.GONE);
        } else {
            if (groupCreateList.size() == 0) {
                tv_group_my_create.setVisibility(View.GONE);
                lv_group_my_create.setVisibility(View.GONE);
            } else {
                tv_group_my_create.setVisibility(View.VISIBLE);
                lv_group_my_create.setVisibility(View.VISIBLE);
                groupCreateAdapter.setList(groupCreateList);
                groupCreateAdapter.notifyDataSetChanged();
            }
        }

        if (groupJoinList.size() == 0) {
            tv_group_my_join.setVisibility(View.GONE);
            lv_group_my_join.setVisibility(View.GONE);
        } else {
            tv_group_my_join.setVisibility(View.VISIBLE);
            lv_group_my_join.setVisibility(View.VISIBLE);
            groupJoinAdapter.setList(groupJoinList);
            groupJoinAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads whenever the fragment is shown again after being hidden.
        if (!hidden) {
            getData();
        }

    }

    @Override
    public void onDestroy() {
        // Assumes onCreateView ran, since et_search is assigned there.
        et_search.removeTextChangedListener(mTextWatcher);
        EMGroupManager.getInstance().removeGroupChangeListener(mGroupReomveListener);

        super.onDestroy();
    }

    /**
     * isOwer is true only when the tap came from the created list, false from the joined list.
     */
    private void gotoChatActivity(final String yunGroupId, final String yunGroupName, String imGroupId, boolean isOwer) {
        // 进入群聊
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatType", 2);
        intent.putExtra("yunGroupId", yunGroupId);
        intent.putExtra("yunGroupName", yunGroupName);
        intent.putExtra("groupId", imGroupId);
        intent.putExtra("isOwer", isOwer);
        startActivity(intent);
    }

    public void getData() {

        // Sends sessionId and uid; the response type is MResourcesVO of GroupItemVO, given through
        // a Gson TypeToken because generics are erased.
        UserVO user = MainHolder.Instance().getUser();

        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", user.getSessionId());
        form.put("uid", user.getUid());

        Type type = new TypeToken<MResourcesVO<GroupItemVO>>() {
        }.getType();

        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.GchatGetGroupList", form, type,
                new MyReponseListener() {

                    @Override
                    public boolean onMyResponse(BaseVO response) {
                        // The refresh spinner stops before the response is checked, so it ends
                        // whether or not the base check passes.
                        stopPullRefreshIndicator();
                        // Only when the base listener accepts the response are the results read;
                        // the method returns true either way.
                        if (super.onMyResponse(response)) {
                            MResourcesVO<GroupItemVO> mResourceVO = (MResourcesVO<GroupItemVO>) response;
                            List<GroupItemVO> list = mResourceVO.getDatas();
                            // A null or empty list switches to the empty-page hint instead of the
                            // content, and the UI lists are left as they were.
                            if (list != null && list.size() > 0) {
                                setFailView(false);
                                updataDataToUI(list);
                            } else {
                                setFailView(true);
                            }

                            RefreshDialog.stopProgressDialog();
                        }
                        return true;
                    }

                }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the pull indicator is reset; the current lists and views
                // stay as they were.
                super.onErrorResponse(error);
                stopPullRefreshIndicator();
            }
        });

        // Always passes true here, while getGroupMembers passes true only when there is no
        // network.
        jsonReqeust.setIsGetDataFromCache(true);
        MyVolley.getRequestQueue().add(jsonReqeust);
    }


    /**
     * Fetches one group's members and hands them to syncContacts; nothing is shown on screen.
     */
    private void getGroupMembers(String yunGroupId) {
        UserVO user = MainHolder.Instance().getUser();

        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", MainHolder.Instance().getUser().getSessionId());
        form.put("groupId", yunGroupId);
        // Parents always send their classId; any other user is cast to TeacherVO, so a non-parent
        // user must be a TeacherVO.
        if (Util.isParent()) {
            form.put("classId", user.getClassId());
        } else {
            TeacherVO teacherVO = (TeacherVO) MainHolder.Instance().getUser();
            // Example: a teacher whose getNoRepeatClassSubjectList has one entry sends their
            // classId, and with two entries sends an empty classId.
            form.put("classId", teacherVO.getNoRepeatClassSubjectList().size() == 1 ? user.getClassId() : "");
        }

        Type type = new TypeToken<MResourcesVO<GroupMemberVO>>() {
        }.getType();

        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.GchatGetGroupUser", form, type,
                new MyReponseListener() {

                    @Override
                    public boolean onMyResponse(BaseVO response) {
                        if (super.onMyResponse(response)) {
                            MResourcesVO<GroupMemberVO> mResourceVO = (MResourcesVO<GroupMemberVO>) response;
                            List<GroupMemberVO> list = mResourceVO.getDatas();
                            if (list != null && list.size() > 0) {
                                syncContacts(list);
                            }
                        }
                        return true;
                    }

                }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        // 无网络时从缓存获取数据
        jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    /**
     * true hides the search bar, content and pull view and shows the empty page; false reverses
     * that, and either way the search-empty view is hidden.
     */
    private void setFailView(boolean isShowFail) {

        mEmptySearchView.setVisibility(View.GONE);
        content_view.setVisibility(isShowFail ? View.GONE : View.VISIBLE);
        ll_search.setVisibility(isShowFail ? View.GONE : View.VISIBLE);
        if (isShowFail) {
            pullview.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
            // Teachers see the create-a-group hint and everyone else sees the no-groups hint.
            empty_view_hint.setText(context.getResources().getString(Util.isTeacher() ? R.string.imss_groups_create_hint : R.string.imss_groups_null_hint));
        } else {
            pullview.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);
        }
    }

    /**
     * The raw text is used untrimmed, so a query of only spaces still runs setSearchName, which
     * then matches only names containing those spaces.
     */
    private void searchGroupList() {
        String s = et_search.getText().toString();
        if (!TextUtils.isEmpty(s)) {
            setSearchName(s);
        }
    }

    /**
     * Used with false to end a search: the adapters go back to the full lists, the created one
     * only for teachers, because only teachers get a filtered created list.
     */
    private void setSearchFailView(boolean isShowFail) {

        empty_view.setVisibility(View.GONE);
        content_view.setVisibility(isShowFail ? View.GONE : View.VISIBLE);
        mEmptySearchView.setVisibility(isShowFail ? View.VISIBLE : View.GONE);
        if (!isShowFail) {
            if (Util.isTeacher()) {
                groupCreateAdapter.setList(groupCreateList);
                groupCreateAdapter.notifyDataSetChanged();

            }
            groupJoinAdapter.setList(groupJoinList);
            groupJoinAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Filters by substring against the full lists and points the adapters at the filtered copies;
     * the full lists are not modified.
     */
    private void setSearchName(String searchName) {

        if (Util.isTeacher()) {
            searchCreateList.clear();

            for (GroupItemVO vo : groupCreateList) {
                // String.contains is case-sensitive, so with groups "Math" and "Class Math",
                // searching "math" matches neither, while "Math" matches both.
                if (vo.getGroupName().contains(searchName)) {
                    searchCreateList.add(vo);
                }
            }
            groupCreateAdapter.setList(searchCreateList);
            groupCreateAdapter.notifyDataSetChanged();
        }

        searchJoinList.clear();
        for (GroupItemVO vo : groupJoinList) {
            if (vo.getGroupName().contains(searchName)) {
                searchJoinList.add(vo);
            }
        }
        groupJoinAdapter.setList(searchJoinList);
        groupJoinAdapter.notifyDataSetChanged();


        // Only when both filtered lists are empty does the search-empty view replace the content;
        // a match in either section keeps the content showing.
        if (searchCreateList.size() == 0 && searchJoinList.size() == 0) {
            setSearchFailView(true);
        } else {
            content_view.setVisibility(View.VISIBLE);
            mEmptySearchView.setVisibility(View.GONE);
        }
    }

    /**
     * Size of the full created list from the last load, not of any search result.
     */
    public int getGroupCreateSize() {
        return groupCreateList.size();
    }

    //群组变化后，刷新列表
    private void refreshGroupList() {
        HXimUtil.asyncFetchGroupsFromServer();
        getData();

    }

    /**
     * Adds each member not already in the SDK helper's contact map, both saving it through
     * UserUtils and putting it into that map.
     */
    private void syncContacts(List<GroupMemberVO> list) {

        Map<String, User> contacts = ((SDHXSDKHelper) HXSDKHelper.getInstance()).getContactList();

        for (GroupMemberVO vo : list) {
            // Role "3" keys the member by teacherId and any other role by parentId; a member with
            // role "3" and teacherId "t9" is stored under HXimUtil.getUserName("t9").
            String imUserName = HXimUtil.getUserName("3".equals(vo.getRole()) ? vo.getTeacherId() : vo.getParentId());
            // Members already present keep their existing contact entry; they are not updated.
            if (!contacts.containsKey(imUserName)) {

                User user = new User();

                if ("3".equals(vo.getRole())) {
                    user.setUid(vo.getTeacherId());
                    user.setName(vo.getTeacherName());
                    user.setSubjectName(vo.getSubjectName());
                } else {
                    user.setParentId(vo.getParentId());
                    user.setParentName(vo.getParentName());
                }
                user.setRole(vo.getRole());
                user.setAvatar(vo.getIconUrl());
                user.setStudentName(vo.getStudentName());
                UserUtils.saveUserInfo(user);
                // Putting the new user into the map right away means a later member in the same
                // list with the same key is skipped.
                contacts.put(imUserName, user);

            }
        }

    }

    /**
     * Both indicators are reset because either a header pull or a footer pull may have started the
     * request.
     */
    private void stopPullRefreshIndicator() {
        pullview.onHeaderRefreshComplete();
        pullview.onFooterRefreshComplete();
    }
}
