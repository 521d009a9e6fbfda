/*
 * Draws two kinds of message into the same swipe row layout, ClassMsgItemVO and OAItemVO entries,
 * telling them apart with instanceof on each getView call. Data arrives through setDatas, which
 * replaces the list and asks the view to redraw; before that call getCount reports zero rows. Each
 * row's five views are looked up once and cached in a ViewHolder on the row's tag.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.ClassMsgItemVO;
import com.almevel.android.hscomm3.pojo.OAItemVO;
import com.almevel.android.hscomm3.util.Util;

import java.util.List;

public class ClassMessageListAdapter<T> extends ArrayAdapter<T> {

	private Context context;
	private List<T> datas;
	private LayoutInflater mInflater;

	/**
	 * Reassigned on every getView call; it only points at the holder of the row being bound.
	 */
	ViewHolder viewHolder = null;

	class ViewHolder {
		ImageView iv_msg_annex;
		TextView tv_msg_title;
		TextView tv_msg_type;
		TextView tv_msg_time;
		ImageView iv_msg_isopen;
	}

	public ClassMessageListAdapter(Context context) {
		super(context, 0);
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
	 * it show up on the next redraw.
	 */
	public void setDatas(List<T> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null || datas.size() == 0 ? 0 : datas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.swipe_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_msg_annex = (ImageView)convertView.findViewById(R.id.iv_msg_annex);
			viewHolder.tv_msg_title = (TextView)convertView.findViewById(R.id.tv_msg_title);
			viewHolder.tv_msg_type = (TextView)convertView.findViewById(R.id.tv_msg_type);
			viewHolder.tv_msg_time = (TextView)convertView.findViewById(R.id.tv_msg_time);
			viewHolder.iv_msg_isopen = (ImageView)convertView.findViewById(R.id.iv_msg_isopen);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Items of any other type fall through both branches, and the row keeps whatever a
		// recycled view showed before.
		if(datas.get(position) instanceof ClassMsgItemVO) {
			ClassMsgItemVO itemVO = (ClassMsgItemVO) datas.get(position);
			if("1".equals(itemVO.getState())) {
				viewHolder.iv_msg_annex.setVisibility(View.VISIBLE);
			}else {
				viewHolder.iv_msg_annex.setVisibility(View.GONE);
			}
			viewHolder.tv_msg_title.setText(Util.removeHtmlTags(itemVO.getTitle()));
			// Only flags "0" and "1" update the title colour and read icon; other values leave
			// them as a recycled row had them.
			if("0".equals(itemVO.getFlag())) {
				viewHolder.tv_msg_title.setTextColor(context.getResources().getColor(R.color.black));
				viewHolder.iv_msg_isopen.setImageResource(R.drawable.msg_unread);
			}else if("1".equals(itemVO.getFlag())) {
				viewHolder.tv_msg_title.setTextColor(context.getResources().getColor(R.color.grey));
				viewHolder.iv_msg_isopen.setImageResource(R.drawable.msg_read);
			}
			viewHolder.tv_msg_type.setText(itemVO.getMsgType());
			viewHolder.tv_msg_time.setText(itemVO.getSendTime());
		}else if(datas.get(position) instanceof OAItemVO) {
			OAItemVO itemVO = (OAItemVO) datas.get(position);
			// OA items never show the attachment icon and always get the fixed type label; their
			// title is shown as given, without HTML stripping.
			viewHolder.iv_msg_annex.setVisibility(View.GONE);
			viewHolder.tv_msg_title.setText(itemVO.getTitle());
			viewHolder.tv_msg_type.setText("OA通知");
			viewHolder.tv_msg_time.setText(itemVO.getCreaterTime());
			// For OA items only state "0" counts as unread; every other value, null included, is
			// drawn as read.
			if("0".equals(itemVO.getState())) {
				viewHolder.tv_msg_title.setTextColor(context.getResources().getColor(R.color.black));
				viewHolder.iv_msg_isopen.setImageResource(R.drawable.msg_unread);
			}else {
				viewHolder.tv_msg_title.setTextColor(context.getResources().getColor(R.color.grey));
				viewHolder.iv_msg_isopen.setImageResource(R.drawable.msg_read);
			}
		}
		
		return convertView;
	}
}
