/*
 * Shows one list that puts server notifications first and chat conversations after them. The
 * notification rows come from mMessageMap, which holds one MessageVO per type. The map is filled
 * from the local push-message database at start-up, from the network query (queryMessages →
 * handleResult → saveMessage) and from broadcast type "0" messages, and bindMessage then filters
 * and sorts it into the adapter's head rows. The conversation rows come from the SDK's
 * conversations, filtered by mContactList and groupList, and are loaded by refresh and by the
 * group-list response. Chat events and contact sync set needQueryMessageFromNet to false around
 * refresh so that it skips the notification request. The receiver lives from onCreate to
 * onDestroy, and the SDK event listener from onResume to onStop.
 */
package com.almevel.android.hscomm3.comm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.DensityUtil;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ChatAllHistoryAdapter;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.MyApplication;
import com.almevel.android.hscomm3.comm.activity.ChatActivity;
import com.almevel.android.hscomm3.comm.activity.ChildrenExpressionActivity;
import com.almevel.android.hscomm3.comm.activity.HomeActivity;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.imss.imgroup.pojo.GroupItemVO;
import com.almevel.android.hscomm3.parents.activity.ParentAttendActivity;
import com.almevel.android.hscomm3.parents.activity.ParentExamResultListActivity;
import com.almevel.android.hscomm3.parents.activity.ParentTermRemarkActivity;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.MessageListVO;
import com.almevel.android.hscomm3.pojo.MessageVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.teachers.activity.ExamResultAnalysisActivity;
import com.almevel.android.hscomm3.teachers.activity.TeacherAttendActivity;
import com.almevel.android.hscomm3.teachers.activity.TeacherTermRemarkActivity;
import com.almevel.android.hscomm3.thirdparty.easemob.SDHXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.controller.HXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.db.InviteMessgeDao;
import com.almevel.android.hscomm3.thirdparty.easemob.db.PushMessageDao;
import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;
import com.almevel.android.hscomm3.thirdparty.swipemenulistview.SwipeMenu;
import com.almevel.android.hscomm3.thirdparty.swipemenulistview.SwipeMenuCreator;
import com.almevel.android.hscomm3.thirdparty.swipemenulistview.SwipeMenuItem;
import com.almevel.android.hscomm3.thirdparty.swipemenulistview.SwipeMenuListView;
import com.almevel.android.hscomm3.util.LoginUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示所有会话记录
 *
 */
public class ChatAllHistoryFragment extends Fragment implements EMEventListener {

    private static final String TAG = "ChatAllHistoryFragment";
    private   SwipeMenuListView listView;
    private   ChatAllHistoryAdapter adapter;
    private PushMessageDao mPushMessageDao;
    /**
     * Stays true except during a refresh call made by a chat event or by contact sync. Those
     * callers clear it just before refresh and set it back just after, so their refresh only
     * reloads groups and conversations.
     */
    private boolean needQueryMessageFromNet = true;  //是否联网获取数据
    /**
     * Keyed by message type, so it holds at most one notification per type. Each entry carries the
     * unread count that saveMessage and the receiver add to, and the same entries are written to
     * mPushMessageDao.
     */
    private HashMap<String, MessageVO> mMessageMap = new HashMap<>();
    /**
     * Snapshot of the SDK contacts. isCurrentContact scans it to decide which one-to-one
     * conversations are listed, and it is rebuilt on each successful contact sync.
     */
    private ArrayList<User> mContactList = new ArrayList<>();

    /**
     * Server groups whose IM group id also appears among the SDK's groups. getGroupList rebuilds
     * it, and it is used both to filter group conversations and to add group extras when one is
     * opened.
     */
    private List<GroupItemVO> groupList = new ArrayList<>();

    /**
     * Returns the values of the contact map held by the SDK helper. Callers copy them into
     * mContactList with addAll rather than keeping the returned collection.
     */
    public Collection<User> getContactList() {
        Map<String, User> users = ((SDHXSDKHelper)HXSDKHelper.getInstance()).getContactList();
        return users.values();
    }

    //监听工作通知：类型"0"的通知保存后在界面可见时刷新，其它类型重新查询消息

    private BroadcastReceiver mWorkBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MessageVO message;
            // A missing keyType is null, which fails the "0" test, so such a broadcast takes the
            // else branch and queries messages again.
            String keyType = intent.getStringExtra("keyType");
            if("0".equals(keyType)) {
                message = (MessageVO)intent.getSerializableExtra("keyMsg");
                MessageVO msg = mMessageMap.get("0");
                // A type "0" message that equals the stored one is ignored. A different one
                // replaces it with the count carried forward: stored unread 2 gives the new
                // message 3, and no stored message gives 1.
                if(msg == null || !msg.equals(message)){
                    message.setUnreadNum(msg == null ? 1 : msg.getUnreadNum() + 1);
                    mPushMessageDao.saveOrUpdatePushMsg(message);
                    mMessageMap.put("0", message);
                    // While the fragment is hidden, only the map and the database change here. The
                    // head rows show the new count the next time bindMessage runs.
                    if(!isHidden()){
                        bindMessage();
                    }
                }
            }else{
                queryMessages();
            }
        }

    };

    private HXSDKHelper.HXSyncListener mContactSyncListener = new HXSDKHelper.HXSyncListener() {
        @Override
        public void onSyncSucess(boolean success) {
            //同步后刷新联系人和会话列表
            mContactList.clear();
            // Clearing first keeps mContactList from doubling up, because the same contacts come
            // back on every sync.
            mContactList.addAll(getContactList());
            needQueryMessageFromNet = false;
            // The flag is restored straight after the call because refresh reads it synchronously.
            // Only the requests it queues finish later.
            refresh();
            needQueryMessageFromNet = true;
        }
    };

    /**
     * 初始化数据
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before the receiver is registered, because onReceive writes through this
        // DAO.
        mPushMessageDao = new PushMessageDao(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ACTION_NEW_MSG");
        // Registered on the activity and removed in onDestroy, so notifications arrive even while
        // the fragment is stopped.
        getActivity().registerReceiver(mWorkBroadcastReceiver, intentFilter);
        // Seeds the contact filter before the first conversation load. Later syncs replace it in
        // mContactSyncListener.
        mContactList.addAll(getContactList());
    }

    /**
     * inflating布局fragment_conversation_history
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_history, container, false);
        return view;
    }

    /**
     * 初始化控件
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a conflict restore, the method returns before the list and adapter are built.
        // adapter then stays null, and refresh does nothing.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
        listView = (SwipeMenuListView) getView().findViewById(R.id.list);
        listView.setEmptyView(getView().findViewById(R.id.empty_view));
        adapter = new ChatAllHistoryAdapter(getActivity());
        listView.setAdapter(adapter);
        // Head rows are filled from the database first, so saved notifications appear before any
        // network reply.
        getLocalAndBindMessage();
        initMenuListView();
        // Paired with removeSyncContactListener in onDestroy.
        HXSDKHelper.getInstance().addSyncContactListener(mContactSyncListener);
    }
    /**
     * Adds a single red delete item to every row's swipe menu and wires both swipe-delete and tap
     * handling. Every decision here splits on adapter.getHeadCount(): positions below it are
     * notification rows, and the rest are conversations.
     */
    private void initMenuListView(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu, int position) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 60));
                // set a icon
                deleteItem.setIcon(R.drawable.class_msg_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
                // Notification rows still get the menu built, but it is disabled, so only
                // conversation rows can be swiped open.
                if (position < adapter.getHeadCount()) {
                    menu.setEnable(false);
                }
            }

        };
        // set creator
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                boolean isDelete = false;
                // For a notification row, the type is the key: the row is removed from the
                // database, the adapter and mMessageMap by that same type, so it stays gone until
                // a new message of that type is saved.
                if (position < adapter.getHeadCount()) {
                    MessageVO message = (MessageVO) adapter.getItem(position);
                    removeMessage(message.getType());
                    adapter.remove(message);
                    mMessageMap.remove(message.getType());
                    isDelete = true;
                } else {
                    // isDelete is still false at this point, so false is both the third argument
                    // passed to deleteConversation and the value this branch returns. Invite
                    // messages stored under the same user name are removed as well.
                    EMConversation tobeDeleteCons = (EMConversation) adapter.getItem(position);
                    // 删除此会话
                    EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(),
                            tobeDeleteCons.isGroup(), isDelete);
                    InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
                    inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
                    adapter.remove(tobeDeleteCons);
                }
                return isDelete;
            }
        });
        // Read once here, while the fragment is attached, rather than on each click.
        final String st2 = getResources().getString(R.string.Cant_chat_with_yourself);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < adapter.getHeadCount()) {
                    //跳至对应的通知界面
                    HomeActivity activity = ((HomeActivity)getActivity());
                    MessageVO headMsg = (MessageVO) adapter.getItem(position);
                    String msgType =headMsg.getType();
				    // The unread state is cleared on the object in mMessageMap, not on the adapter
				    // item, and then written to the database. The next bindMessage therefore shows
				    // the row as read.
				    MessageVO msg = mMessageMap.get(msgType);
                    if(msg != null){
                        msg.setUnread(false);
                        msg.setUnreadNum(0);
                    }
                    mPushMessageDao.updatePushMsgUnread(msg);
                    // Types "1" to "3" switch to the class message tab using the type as an int.
                    // Type "4" opens the expression screen with index "1" for parents and "2"
                    // otherwise. Types "5" and "6" pick a parent or teacher screen and open
                    // nothing for other roles. Type "7" sends parents to their list and everyone
                    // else to the analysis. Any other type, such as "0", goes to the class work
                    // tab.
                    if ("1".equals(msgType) || "2".equals(msgType) || "3".equals(msgType) ) {
                        activity.setClassMessageCurrentType(Integer.valueOf(msgType));
                        activity.gotoClassMessageFragment();
                    } else if ("4".equals(msgType)){
                        Intent i = new Intent(activity, ChildrenExpressionActivity.class);
                        i.putExtra("index", Util.isParent() ? "1" : "2");
                        startActivity(i);
                    } else if ("5".equals(msgType)) {
                        if (Util.isParent()) {
                            startActivity(new Intent(activity, ParentTermRemarkActivity.class));
                        } else if (Util.isTeacher()) {
                            startActivity(new Intent(activity, TeacherTermRemarkActivity.class));
                        }
                    } else if ("6".equals(msgType)) {
                        if (Util.isParent()) {
                            startActivity(new Intent(activity, ParentAttendActivity.class));
                        } else if (Util.isTeacher()) {
                            startActivity(new Intent(activity, TeacherAttendActivity.class));
                        }

                    } else if ("7".equals(msgType)){
                        if (Util.isParent())
                            startActivity(new Intent(activity, ParentExamResultListActivity.class));
                        else
                            startActivity(new Intent(activity, ExamResultAnalysisActivity.class));
                    } else {
                        activity.gotoClassWorkFragment();
                    }
                } else {
                    // 点击进入会话界面
                    EMConversation conversation = (EMConversation) adapter.getItem(position);
                    String username = conversation.getUserName();
                    // A conversation whose name is the logged-in user's own name only shows a
                    // toast.
                    if (username.equals(MyApplication.getInstance().getUserName()))
                        Toast.makeText(getActivity(), st2, Toast.LENGTH_SHORT).show();
                    else {
                        // 进入会话界面，单聊传入username，群聊传入groupId
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
						// 群聊
                        if (conversation.isGroup() && conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                            // it's group chat
                            intent.putExtra("chatType", 2);
                            // For a group chat, the conversation's user name is the IM group id.
                            // The loop below copies the server group id, name and ownership for
                            // each matching entry in groupList, so the last match wins.
                            intent.putExtra("groupId", username);
                            String uid = MainHolder.Instance().getUser().getUid();
                            for(GroupItemVO item : groupList){
                                if(item.getImGroupId().equals(username)){
                                    intent.putExtra("yunGroupId",item.getGroupId());
                                    intent.putExtra("yunGroupName",item.getGroupName());
                                    // isOwer is true only when the current user's uid equals the
                                    // group's creator id.
                                    intent.putExtra("isOwer",uid.equals(item.getCreatorId()));
                                }
                            }
                        } else {
                            //单聊
                            intent.putExtra("userId", username);
                        }

                        startActivity(intent);
                    }

                }
            }
        });

    }
    /**
     * Does nothing until onActivityCreated has built the adapter. The group list is always
     * requested, the notifications only when the flag allows it, and the conversations are
     * reloaded here only after a successful contact sync. Adapter updates are posted with
     * runOnUiThread because callers such as onEvent may call this from other threads.
     */
    private void refresh() {
		if (adapter != null) {
            if(needQueryMessageFromNet){
                queryMessages();
            }
			queryGroupList();
			if(LoginUtil.isSyncContactSuccess()){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(loadConversationsWithRecentChat());
                    }
                });
            }
		}
	}

	//请求最新消息
	private void queryMessages(){
		// With no logged-in user, no request is sent.
		UserVO userVO = MainHolder.Instance().getUser();
		if(userVO != null){
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("sessionId", userVO.getSessionId());
			// A parent's query uses the student id rather than the parent's own uid.
			if(userVO.isParent()){
				params.put("uid", ((ParentVO)userVO).getStuId());
			}else{
				params.put("uid", userVO.getUid());
			}
			 
			params.put("type", userVO.getUserAttribute());
			Type resType = new TypeToken<MessageListVO>() {}.getType();
			JsonReqeust jsonReqeust = new JsonReqeust( "jxhl2.queryMessages", params, resType,
					new MyReponseListener() {
                        @Override
                        public boolean onMyResponse(BaseVO vo) {
                            // The base listener decides whether the reply counts as valid. This
                            // override returns true either way, and a null body is ignored.
                            if (super.onMyResponse(vo)) {

                                MessageListVO msgVo = (MessageListVO) vo;
                                if(msgVo != null){
                                    handleResult(msgVo.getDatas());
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
			// Without a network connection, the request is served from the cache instead.
			jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
	}

    /**
     * Fetches the server's group list, always allowing the cache. A non-empty reply rebuilds
     * groupList, hands it to the adapter and reloads the conversations, so group chats appear once
     * their groups are known.
     */
    public void queryGroupList() {
        UserVO userVO = MainHolder.Instance().getUser();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("sessionId", userVO.getSessionId());
        params.put("uid", userVO.getUid());
        Type resType = new TypeToken<MResourcesVO<GroupItemVO>>() {
        }.getType();
        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.GchatGetGroupList", params, resType,
                new MyReponseListener() {
                    @Override
                    public boolean onMyResponse(BaseVO vo) {
                        if (super.onMyResponse(vo)) {
                            MResourcesVO<GroupItemVO> mResourceVO = (MResourcesVO<GroupItemVO>) vo;
                            List<GroupItemVO> list = mResourceVO.getDatas();
                            // An empty or missing list leaves the previous groupList and the
                            // adapter unchanged.
                            if(list != null && list.size()>0){
                                getGroupList(list);
                                adapter.setGroupList(groupList);
                                adapter.setData(loadConversationsWithRecentChat());
                            }
                            // The progress dialog is stopped only when the base listener accepts
                            // the reply.
                            RefreshDialog.stopProgressDialog();
                        }
                        return true;
                    }

                }, new MyErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                super.onErrorResponse(error);

            }

        });
        jsonReqeust.setIsGetDataFromCache(true);
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    /**
     * Keeps only those server groups that the chat SDK also knows, compared by IM group id. A
     * server group is added once for each SDK group with that id. groupList is cleared first, so
     * each call replaces it.
     */
    private void getGroupList(List<GroupItemVO> list){
        groupList.clear();
        List<EMGroup> group_list = EMGroupManager.getInstance()
                .getAllGroups();
        for (GroupItemVO item : list) {
            String imGroupId = item.getImGroupId();
            for (EMGroup group : group_list) {
                if (imGroupId.equals(group.getGroupId())) {
                    groupList.add(item);
                }
            }
        }
    }
    //处理服务器返回的结果
    private void handleResult(List<MessageVO> list) {
        // An empty reply changes nothing and does not rebind.
        if(list == null || list.size() == 0) {
            return;
        }
        int N = list.size();
        // Every message is saved first, and the head rows are bound once at the end.
        for(int i = 0; i < N; i++){
            saveMessage(list.get(i));
        }
        bindMessage();
    }

    //保存消息
    private void saveMessage(MessageVO msg) {
        // equals decides whether a message is new. If a type "2" message with unread 1 is stored
        // and a different type "2" message arrives, the new one gets unread 2, the type's avatar
        // and name, and is stored. An equal message is skipped, so its count does not grow.
        String type = msg.getType();
        MessageVO oldMsg = mMessageMap.get(type);
        if (oldMsg == null || !oldMsg.equals(msg)) {
            msg.setAvatar(Util.getAvatarResIdByType(type));
            msg.setName(Util.getNameResIdByType(type));
            msg.setUnread(true);
            msg.setUnreadNum(oldMsg != null ? oldMsg.getUnreadNum() + 1 : 1);
            mPushMessageDao.saveOrUpdatePushMsg(msg);
            mMessageMap.put(type, msg);
            Log.d(TAG, "new message type:" + type + " content: " + msg.getContent() + " time: " + msg.getSendtime());
        }
    }

    /**
     * Loads the saved notifications into mMessageMap, so earlier unread counts carry over into
     * saveMessage. If two saved rows share a type, the later one wins.
     */
    private void getLocalAndBindMessage() {
        PushMessageDao dao = new PushMessageDao(getActivity());
        ArrayList<MessageVO> list = dao.getAllPushMsg();
        int N = list.size();
        for(int i = 0; i < N; i++){
            mMessageMap.put(list.get(i).getType(), list.get(i));
        }
        bindMessage();
    }

    /**
     * Builds the head rows from a copy of the map's values, so filtering and sorting never change
     * mMessageMap itself. The copy is posted to the adapter on the UI thread, and nothing is
     * posted once the fragment has no activity.
     */
    private void bindMessage() {
        final ArrayList<MessageVO> list = new ArrayList<>(mMessageMap.values());
        checkMessages(list);
        Collections.sort(list, new Comparator<MessageVO>() {
            //按照消息类型升序
            @Override
            public int compare(MessageVO con1, MessageVO con2) {
                // Sorts by the numeric value of the type, ascending, so types must parse as
                // integers. For types "5" and "1", Integer.valueOf gives 5 > 1, so "1" is placed
                // first. The comparator never returns 0.
                return Integer.valueOf(con2.getType()) > Integer.valueOf(con1.getType()) ? -1 : 1;
            }
        });
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setHeadData(list);
                }
            });
        }

    }

    private void checkMessages(ArrayList<MessageVO> list) {
        Log.d(TAG, "msg list:" + list);
        int N = list.size();
        // The loop runs from the end, so removing an element never shifts an index that is still
        // to be checked.
        for(int i = N - 1; i >= 0; i--){
            // Entries that are null, have an empty type or have type "3" are left out of the head
            // rows only. They stay in the map and the database.
            if (null == list.get(i) || TextUtils.isEmpty(list.get(i).getType()) || list.get(i).getType().equals("3")) {
                Log.e(TAG, "msg is error message, at position:" + i + ", msg:" + list.get(i));
                list.remove(i);
            }
        }
    }

    /**
     * Linear scan that compares user names exactly.
     */
    private boolean isCurrentContact(String username) {
        int N = mContactList.size();
        for(int i = 0; i < N; ++i){
            if(mContactList.get(i).getUsername().equals(username)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the conversations to show, newest first. Empty conversations are skipped. A
     * conversation is kept if its name belongs to a current contact, or if it is a group chat
     * whose id is in groupList. The last message's time is kept beside each one for sorting.
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // 遍历会话表时加锁，避免并发修改
        synchronized (conversations) {
            //过滤掉与自己不是好友或不在自己群列表里的会话
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    if (isCurrentContact(conversation.getUserName())) {
                        // continue keeps a contact's conversation from being checked a second time
                        // as a group.
                        sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                        continue;
                    }
                    // While groupList is empty, as before the group reply arrives, no group
                    // conversation is listed.
                    if(conversation.getType() == EMConversation.EMConversationType.GroupChat && groupList.size() >0){
                        String groupId = conversation.getUserName();
                        for(GroupItemVO item : groupList){
                            if(item.getImGroupId().equals(groupId)){
                                sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                            }
                        }
                    }
                }
            }
        }
        // If sorting fails, the error is only printed and the unsorted list is still returned.
        try {
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     *
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        // Sorts by last message time, newest first. For times 200 and 100, compare(100, 200)
        // returns 1, so 100 goes after 200. Equal times return 0.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible is what triggers a reload. While hidden, only the receiver updates the
        // data.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // register the event listener when enter the foreground
        EMChatManager.getInstance().registerEventListener(
                this,
                new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
                        EMNotifierEvent.Event.EventOfflineMessage,
                        EMNotifierEvent.Event.EventConversationListChanged });

        // While hidden, the refresh waits until onHiddenChanged reports the fragment visible
        // again.
        if (!isHidden()) {
            refresh();
        }

    }

    @Override
    public void onStop() {
        // Removed before super.onStop, so no SDK event reaches a stopped fragment. It is
        // registered again in onResume.
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate and onActivityCreated.
        getActivity().unregisterReceiver(mWorkBroadcastReceiver);
        HXSDKHelper.getInstance().removeSyncContactListener(mContactSyncListener);
        super.onDestroy();
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // Each of the three events reloads groups and conversations without the notification
        // request. A new message is passed to the notifier first.
        switch (event.getEvent()) {
            case EventNewMessage:
                // 获取到message
                EMMessage message = (EMMessage) event.getData();
                // 交给通知器处理新消息
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                needQueryMessageFromNet = false;
                refresh();
                needQueryMessageFromNet = true;
                break;
            case EventOfflineMessage:
                needQueryMessageFromNet = false;
                refresh();
                needQueryMessageFromNet = true;
                break;

            case EventConversationListChanged:
                needQueryMessageFromNet = false;
                refresh();
                needQueryMessageFromNet = true;
                break;
            default:
                break;
        }
    }

    /**
     * Deletes the stored notification for the type. The caller also removes it from the adapter
     * and mMessageMap.
     */
    private void removeMessage(String type) {
        mPushMessageDao.removePushMsg(type);
    }

}
