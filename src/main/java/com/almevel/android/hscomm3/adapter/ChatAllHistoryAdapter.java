package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.easemob.util.EMLog;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.imss.imgroup.pojo.GroupItemVO;
import com.almevel.android.hscomm3.imss.imgroup.pojo.IconList;
import com.almevel.android.hscomm3.pojo.MessageVO;
import com.almevel.android.hscomm3.thirdparty.easemob.utils.SmileUtils;
import com.almevel.android.hscomm3.thirdparty.easemob.utils.UserUtils;
import com.almevel.android.hscomm3.util.DateUtil;
import com.almevel.android.hscomm3.util.PhotoUtil;
import com.almevel.android.hscomm3.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会话列表adapter
 */
public class ChatAllHistoryAdapter extends BaseAdapter {

	private static final String TAG = "ChatAllHistoryAdapter";
	private Context mContext;
	// 全部数据
	private ArrayList<EMConversation> mDatas = new ArrayList<EMConversation>();
	// 公告数据
	private ArrayList<MessageVO> mHeadData = new ArrayList<MessageVO>();
	// 群组列表
	private List<GroupItemVO> groupList = new ArrayList<GroupItemVO>();

	private LayoutInflater inflater;

	public ChatAllHistoryAdapter(Context context) {
		super();
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 设置公告数据
	 */
	public void setHeadData(ArrayList<MessageVO> datas) {
		this.mHeadData.clear();
		this.mHeadData.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * 移除
	 */
	public void remove(MessageVO tobeDeleteMsg) {
		mHeadData.remove(tobeDeleteMsg);
		notifyDataSetChanged();
	}

	/**
	 * 设置全部数据
	 */
	public void setData(List<EMConversation> datas) {
		this.mDatas.clear();
		this.mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * 移除
	 */
	public void remove(EMConversation tobeDeleteCons) {
		mDatas.remove(tobeDeleteCons);
		notifyDataSetChanged();
	}

	/**
	 * 获取公告数量
	 */
	public int getHeadCount() {
		return mHeadData.size();
	}

	@Override
	public int getCount() {
		// Announcements come first, then conversations. For example, 2 announcements and 5
		// conversations give 7 rows: rows 0-1 are announcements and rows 2-6 are conversations
		// 0-4.
		return (mHeadData == null ? 0 : mHeadData.size())
				+ (mDatas == null ? 0 : mDatas.size());
	}

	/**
	 * This swaps the list reference without calling notifyDataSetChanged. Group names and icons
	 * change only when rows are next bound.
	 */
	public void setGroupList(List<GroupItemVO> groupList) {
		this.groupList = groupList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the announcement count are shifted down by it. For example, with 2
		// announcements, position 3 is conversation 1.
		if (position < mHeadData.size()) {
			return mHeadData.get(position);
		} else {
			return mDatas.get(position - mHeadData.size());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = inflater
					.inflate(R.layout.row_chat_history, null);
		}
		// The holder is built whenever the view has no tag, not only when it was just inflated.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (null == holder) {
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.unreadLabel = (TextView) convertView
					.findViewById(R.id.unread_msg_number);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.avatar = (CircularImage) convertView
					.findViewById(R.id.avatar);
			holder.msgState = convertView.findViewById(R.id.msg_state);
			convertView.setTag(holder);
		}
		// 判断是否为公告
		if (position < mHeadData.size()) {
			MessageVO headData = (MessageVO) getItem(position);
			holder.name.setText(headData.getName());
			holder.unreadLabel.setText(String.valueOf(headData.getUnreadNum()));
			if (!TextUtils.isEmpty(headData.getTitle())) {
				holder.message.setText(Util.removeHtmlTags(headData.getTitle()));
			}else{
				holder.message.setText(Util.removeHtmlTags(headData.getContent()));
			}
			Date time = DateUtil.stringToDate(headData.getSendtime());
			if (time != null) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(DateUtils.getTimestampString(time));
			} else {
				holder.time.setVisibility(View.GONE);
			}
			// The avatar here is a drawable resource id. Circular cropping is set on every bind
			// because a row can be recycled between announcements and chats.
			holder.avatar.setImageResource(headData.getAvatar());
			holder.avatar.setNeedCircular(false);
			holder.unreadLabel
					.setVisibility(headData.isUnread() ? View.VISIBLE
							: View.GONE);
		} else {
			// 显示聊天记录
			EMConversation emConv = (EMConversation) getItem(position);
			String username = emConv.getUserName();
			if (emConv.getType() == EMConversation.EMConversationType.GroupChat) {
				holder.avatar.setNeedCircular(false);
				for (GroupItemVO vo : groupList) {
					// A group conversation is matched by comparing its user name with the group's
					// IM id. Every matching entry is applied, so the last match wins.
					if (username.equals(vo.getImGroupId())) {
						List<IconList> iconList = vo.getIconUrls();
						List<String> list = new ArrayList<String>();
						for (IconList icon : iconList) {
							list.add(icon.getUrls());
						}
						// A group with no icon urls gets the default face. Otherwise its icon urls
						// are composed onto the group head background.
						if (list.size()==0) {
							holder.avatar.setImageResource(R.drawable.default_user_face_image);
						}else{
							holder.avatar.setImageBitmap(PhotoUtil
									.composeFourIcons(mContext, list,
											R.drawable.imss_group_head_bg));
						}
						holder.name.setText(vo.getGroupName());
					}
				}
			} else {
				holder.avatar.setNeedCircular(true);
				UserUtils.setUserAvatar(mContext, username, holder.avatar);
				UserUtils.setUserNick(username, holder.name);
			}
			// 设置未读数量label
			if (emConv.getUnreadMsgCount() > 0) {
				holder.unreadLabel.setText(String.valueOf(emConv
						.getUnreadMsgCount()));
				holder.unreadLabel.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE, not GONE, keeps the label's space in the row layout.
				holder.unreadLabel.setVisibility(View.INVISIBLE);
			}
			// 设置最后一条消息和消息时间
			if (emConv.getMsgCount() != 0) {
				EMMessage lastMessage = emConv.getLastMessage();
				holder.message.setText(SmileUtils.getSmiledText(mContext,
						getMessageDigest(lastMessage, (mContext))),
						TextView.BufferType.SPANNABLE);
				holder.time.setText(DateUtils.getTimestampString(new Date(
						lastMessage.getMsgTime())));
				// The failure marker shows only for outgoing messages whose send failed.
				if (lastMessage.direct == EMMessage.Direct.SEND
						&& lastMessage.status == EMMessage.Status.FAIL) {
					holder.msgState.setVisibility(View.VISIBLE);
				} else {
					holder.msgState.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		case IMAGE: // 图片消息
			digest = getStrng(context, R.string.picture);
			break;
		case TXT: // 文本消息
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			digest = txtBody.getMessage();
			break;
		case VOICE:
			digest = getStrng(context, R.string.voice);
			break;
		case VIDEO:
			digest = getStrng(context, R.string.video);
			break;
		default:
			EMLog.e(TAG, "unknow type");
			return "";
		}

		return digest;
	}

	String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	private static class ViewHolder {
		TextView name;
		TextView unreadLabel;
		TextView message;
		TextView time;
		CircularImage avatar;
		View msgState;
	}
}
