/*
 * Text chat screen for one Easemob conversation, either one-to-one or a group, chosen by the
 * chatType extra. onCreate resolves the peer id and title, opens the conversation, and wires up
 * the input field and emoticon panel. While the screen is visible, onResume and onStop register it
 * as the new-message listener. Incoming messages for this peer, each send and each send callback
 * end in refresh, which reloads the conversation's messages into the list adapter. In group mode
 * it also closes itself when the user is removed or the group is dissolved, and it finishes when
 * GroupInfoActivity reports that the chat should close.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupReomveListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.imss.imgroup.GroupInfoActivity;
import com.almevel.android.hscomm3.thirdparty.easemob.controller.HXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;
import com.almevel.android.hscomm3.thirdparty.easemob.utils.HXPreferenceUtils;
import com.almevel.android.hscomm3.thirdparty.easemob.utils.SmileUtils;
import com.almevel.android.hscomm3.thirdparty.easemob.utils.UserUtils;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面：单聊传入 userId（环信用户名）；群聊传入 chatType=2、groupId（环信群号），
 * 以及 yunGroupId、yunGroupName、isOwer
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener {

    /**
     * Value of the chatType extra that selects group mode. Any other value means a one-to-one
     * chat, including the default 1 used when the extra is missing.
     */
    public static final int CHATTYPE_GROUP = 2;

    /**
     * Request code used to recognise the GroupInfoActivity result in onActivityResult.
     */
    private static final int REQUEST_CODE_GROUP_INFO = 1;

    /** 表情数量，与 SmileUtils 的 ee_1..ee_35 对应 */
    private static final int EMOTICON_COUNT = 35;

    private ListView listView;
    private EditText et_sendmessage;
    private View iv_emoticons_normal, iv_emoticons_checked, ll_face_container;

    private MessageAdapter adapter;
    private EMConversation conversation;
    /**
     * List read by MessageAdapter. refresh replaces it with the conversation's current messages,
     * so the adapter keeps no list of its own.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();

    /**
     * Easemob id of the peer: the user name in single chat, or the Easemob group id in group chat.
     * It keys the conversation and is compared against incoming messages and group events.
     */
    private String toChatUsername;
    private boolean isGroup;
    private String yunGroupId;
    private String yunGroupName;
    private boolean isOwer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView leaves conversation null, which onResume and onStop
        // check so they can skip listener registration.
        if (needToLogin()) {
            gotoLogin();
            return;
        }
        setContentView(R.layout.activity_chat);

        Intent intent = getIntent();
        isGroup = intent.getIntExtra("chatType", 1) == CHATTYPE_GROUP;
        if (isGroup) {
            toChatUsername = intent.getStringExtra("groupId");
            yunGroupId = intent.getStringExtra("yunGroupId");
            yunGroupName = intent.getStringExtra("yunGroupName");
            isOwer = intent.getBooleanExtra("isOwer", false);
            // Local Easemob group record. When it is null, the title falls back to the raw group
            // id and no group-info button is added.
            EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
            if (!TextUtils.isEmpty(yunGroupName)) {
                setTitle(yunGroupName);
            } else {
                setTitle(group != null ? group.getGroupName() : toChatUsername);
            }
            // 只有服务器上有记录的群才能查看群信息
            if (!TextUtils.isEmpty(yunGroupId) && group != null) {
                setRightBtn1(R.drawable.imss_group_members, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toGroupInfo();
                    }
                });
            }
            // Registered only in group mode; onDestroy removes it under the same isGroup check.
            EMGroupManager.getInstance().addGroupChangeListener(groupListener);
        } else {
            toChatUsername = intent.getStringExtra("userId");
            String guestUserName = intent.getStringExtra("guestUserName");
            User user = UserUtils.getUserInfo(toChatUsername);
            // Title preference: the guestUserName extra first, then the contact's non-empty
            // nickname, then the raw user id.
            if (!TextUtils.isEmpty(guestUserName)) {
                setTitle(guestUserName);
            } else {
                setTitle(user != null && !TextUtils.isEmpty(user.getNick()) ? user.getNick() : toChatUsername);
            }
        }

        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        // Marks the conversation read on entry. refresh repeats this each time it reloads the
        // list, so messages that arrive while the screen is open do not count as unread.
        conversation.resetUnreadMsgCount();

        listView = (ListView) findViewById(R.id.list);
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        et_sendmessage.setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        iv_emoticons_normal = findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = findViewById(R.id.iv_emoticons_checked);
        ll_face_container = findViewById(R.id.ll_face_container);
        iv_emoticons_normal.setOnClickListener(this);
        iv_emoticons_checked.setOnClickListener(this);
        initEmoticons();

        refresh();
    }

    /**
     * 表情面板：点击表情在输入框插入 "[ee_n]"
     */
    private void initEmoticons() {
        // The single grid page is inflated once and handed to the one-page ViewPager below.
        final View page = LayoutInflater.from(this).inflate(R.layout.expression_gridview, null);
        GridView gridView = (GridView) page.findViewById(R.id.gridview);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return EMOTICON_COUNT;
            }

            @Override
            public Object getItem(int position) {
                // The item value is the text code for emoticon position+1; for example, position 0
                // gives "[ee_1]". The click handler passes exactly this code through
                // SmileUtils.getSmiledText before inserting it.
                return "[ee_" + (position + 1) + "]";
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are inflated only when none is recycled. The icon is looked up by name
                // ("ee_" plus position+1) with getIdentifier, so a drawable must exist for each of
                // the 35 codes.
                if (convertView == null) {
                    convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.row_expression, null);
                }
                ((ImageView) convertView.findViewById(R.id.iv_expression)).setImageResource(
                        getResources().getIdentifier("ee_" + (position + 1), "drawable", getPackageName()));
                return convertView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = (String) parent.getItemAtPosition(position);
                // Inserts at the cursor (selection start) rather than appending, so the emoticon
                // lands where the user is typing.
                et_sendmessage.getText().insert(et_sendmessage.getSelectionStart(),
                        SmileUtils.getSmiledText(ChatActivity.this, code));
            }
        });
        ViewPager vPager = (ViewPager) findViewById(R.id.vPager);
        vPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // There is exactly one page, the grid inflated above. instantiateItem adds that
                // same view and destroyItem removes it again.
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // conversation is null only when onCreate returned early for login, so nothing is
        // registered.
        if (conversation == null) {
            return;
        }
        // pushActivity here and popActivity in onStop bracket the visible period, as do the
        // registration and removal of the new-message listener. refresh picks up any messages that
        // arrived while the screen was hidden.
        HXSDKHelper.getInstance().pushActivity(this);
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
        refresh();
    }

    @Override
    protected void onStop() {
        if (conversation != null) {
            EMChatManager.getInstance().unregisterEventListener(this);
            HXSDKHelper.getInstance().popActivity(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (isGroup) {
            EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
            EMMessage message = (EMMessage) event.getData();
            // Group messages are addressed to the group, so the group id is in getTo; single-chat
            // messages carry the peer in getFrom. The resulting id is compared with toChatUsername
            // to decide whether this screen shows the message.
            String peer = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
            if (toChatUsername.equals(peer)) {
                // refresh touches views, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            } else {
                // 其他会话的消息交给通知器
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
            }
        }
    }

    /**
     * 重新读取会话消息并标为已读
     */
    private void refresh() {
        // Reloads from the conversation each time instead of appending, so sent, received and
        // status-changed messages all appear the same way. It then scrolls to the last row.
        conversation.resetUnreadMsgCount();
        messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String content = et_sendmessage.getText().toString();
                // Whitespace-only input is ignored, but non-blank text is sent untrimmed.
                if (!TextUtils.isEmpty(content.trim())) {
                    sendText(content);
                    et_sendmessage.setText("");
                }
                break;
            case R.id.iv_emoticons_normal:
                // Opening the emoticon panel hides the keyboard and swaps the toggle icon. Tapping
                // the checked icon or the text field hides the panel and restores the normal icon.
                hideKeyboard();
                ll_face_container.setVisibility(View.VISIBLE);
                iv_emoticons_normal.setVisibility(View.GONE);
                iv_emoticons_checked.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_emoticons_checked:
            case R.id.et_sendmessage:
                ll_face_container.setVisibility(View.GONE);
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.GONE);
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
    }

    private void toGroupInfo() {
        Intent intent = new Intent(this, GroupInfoActivity.class);
        intent.putExtra("yunGroupId", yunGroupId);
        intent.putExtra("groupId", toChatUsername);
        intent.putExtra("groupName", yunGroupName);
        // getOwner reads the local group record; onCreate adds the button that leads here only
        // when that record is non-null.
        intent.putExtra("groupOwer", EMGroupManager.getInstance().getGroup(toChatUsername).getOwner());
        intent.putExtra("isOwer", isOwer);
        startActivityForResult(intent, REQUEST_CODE_GROUP_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 解散或退出群后关闭聊天
        if (requestCode == REQUEST_CODE_GROUP_INFO && resultCode == GroupInfoActivity.RESULT_CODE_CHAT) {
            finish();
        }
    }

    private void sendText(String content) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(content));
        // The receipt is the peer id. In group mode the chat type marks it as a group id;
        // otherwise the message is sent as a single chat.
        message.setReceipt(toChatUsername);
        if (isGroup) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        send(message);
    }

    private void send(EMMessage message) {
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                refreshOnUiThread();
            }

            @Override
            public void onError(int code, String error) {
                refreshOnUiThread();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // Refreshes immediately so the new message shows at once with its in-progress status. The
        // success and error callbacks both refresh again on the UI thread, so the status indicator
        // updates.
        refresh();
    }

    private void refreshOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * 被移出群或群被解散时提示并关闭
     */
    private GroupReomveListener groupListener = new GroupReomveListener() {
        @Override
        public void onUserRemoved(String groupId, String groupName) {
            closeGroup(groupId, R.string.imss_groups_remove_you);
        }

        @Override
        public void onGroupDestroy(String groupId, String groupName) {
            closeGroup(groupId, R.string.imss_groups_dismiss_you);
        }
    };

    private void closeGroup(String groupId, final int msgId) {
        // Ignores events for other groups. For the open group it shows the given message and
        // finishes on the UI thread.
        if (toChatUsername.equals(groupId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UICommonUtil.showToast(ChatActivity.this, getString(msgId));
                    finish();
                }
            });
        }
    }

    /**
     * 消息列表：发送和接收两种行
     */
    private class MessageAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        MessageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the activity's messages field directly, so the list matches whatever refresh
            // last loaded.
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The two view types (0 for sent, 1 for received) match getViewTypeCount, so ListView
            // only hands back a recycled row inflated for the same direction and the holder
            // lookups below stay valid.
            return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EMMessage message = getItem(position);
            boolean isSend = message.direct == EMMessage.Direct.SEND;
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(isSend ? R.layout.row_sent_message : R.layout.row_received_message, null);
                holder = new ViewHolder();
                holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                holder.head = (ImageView) convertView.findViewById(R.id.iv_userhead);
                holder.userId = (TextView) convertView.findViewById(R.id.tv_userid);
                holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                holder.sending = convertView.findViewById(R.id.pb_sending);
                holder.status = convertView.findViewById(R.id.msg_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 与上一条相隔一分钟以上才显示时间
            if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > 60 * 1000) {
                // Example: a message at 10:00:45 following one at 10:00:00 is 45,000 ms apart,
                // which is not over 60,000, so its timestamp is hidden. The first message always
                // shows a timestamp.
                holder.timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                holder.timestamp.setVisibility(View.VISIBLE);
            } else {
                holder.timestamp.setVisibility(View.GONE);
            }

            // Sent rows show the current user's stored avatar through MyVolley, with the default
            // face as placeholder and error image, or the default face directly when no avatar is
            // stored. Received rows use the sender's avatar.
            if (isSend) {
                String avatar = HXPreferenceUtils.getInstance().getCurrentUserAvatar();
                if (TextUtils.isEmpty(avatar)) {
                    holder.head.setImageResource(R.drawable.default_user_face_image);
                } else {
                    MyVolley.getImage(avatar, holder.head, R.drawable.default_user_face_image,
                            R.drawable.default_user_face_image);
                }
            } else {
                UserUtils.setUserAvatar(ChatActivity.this, message.getFrom(), holder.head);
            }
            // The null checks allow a row layout to omit the name, progress or status views. The
            // sender name is shown only for received messages in a group.
            if (holder.userId != null) {
                if (isGroup && !isSend) {
                    holder.userId.setVisibility(View.VISIBLE);
                    UserUtils.setUserNick(message.getFrom(), holder.userId);
                } else {
                    holder.userId.setVisibility(View.GONE);
                }
            }

            // Only text bodies are rendered. The text goes through SmileUtils so emoticon codes
            // display, and is stored as spannable.
            if (message.getBody() instanceof TextMessageBody) {
                holder.content.setText(SmileUtils.getSmiledText(ChatActivity.this,
                        ((TextMessageBody) message.getBody()).getMessage()), TextView.BufferType.SPANNABLE);
            }

            if (holder.sending != null) {
                holder.sending.setVisibility(message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
            }
            if (holder.status != null) {
                holder.status.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
                // 点击失败图标重发
                holder.status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the failure icon resends the same message object. The status is
                        // set to in progress first, so the immediate refresh in send shows the
                        // spinner instead of the failure icon.
                        message.status = EMMessage.Status.INPROGRESS;
                        send(message);
                    }
                });
            }
            return convertView;
        }
    }

    static class ViewHolder {
        TextView timestamp;
        ImageView head;
        TextView userId;
        TextView content;
        View sending;
        View status;
    }
}
