/*
 * Renders class messages as rows of a delete-selection list: a check icon from the item's selected
 * flag, an attachment icon, an HTML-stripped title, the type, the send time and a read/unread
 * marker. The list passed in is kept as the adapter's own data and getCount reads it, while the
 * ArrayAdapter superclass is built without items. Changing selection or list contents only shows
 * after the view redraws.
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
import com.almevel.android.hscomm3.util.Util;

import java.util.List;

public class ClassMessageDeleteAdapter extends ArrayAdapter<ClassMsgItemVO> {

	private Context context;
	private List<ClassMsgItemVO> datas;
	private LayoutInflater mInflater;

	/**
	 * Reassigned on every getView call, so it only points at the holder of the row being bound and
	 * carries nothing between rows.
	 */
	ViewHolder viewHolder = null;

	class ViewHolder {
		ImageView iv_select;
		ImageView iv_annex;
		TextView tv_title;
		TextView tv_type;
		TextView tv_time;
		ImageView iv_isopen;
	}

	public ClassMessageDeleteAdapter(Context context, List<ClassMsgItemVO> datas) {
		super(context, 0);
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both yield zero rows.
		return datas == null || datas.size() == 0 ? 0 : datas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.item_msg_delete, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_select = (ImageView)convertView.findViewById(R.id.iv_msg_delete_select);
			viewHolder.iv_annex = (ImageView)convertView.findViewById(R.id.iv_msg_delete_annex);
			viewHolder.tv_title = (TextView)convertView.findViewById(R.id.tv_msg_delete_title);
			viewHolder.tv_type = (TextView)convertView.findViewById(R.id.tv_msg_delete_type);
			viewHolder.tv_time = (TextView)convertView.findViewById(R.id.tv_msg_delete_time);
			viewHolder.iv_isopen = (ImageView)convertView.findViewById(R.id.iv_msg_delete_isopen);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		ClassMsgItemVO itemVO = datas.get(position);
		if(itemVO.isSelected()) {
			viewHolder.iv_select.setImageResource(R.drawable.msg_delete_selected);
		}else {
			viewHolder.iv_select.setImageResource(R.drawable.msg_delete_unselected);
		}
		// A state of "1" shows the attachment icon; any other value, null included, hides it.
		if("1".equals(itemVO.getState())) {
			viewHolder.iv_annex.setVisibility(View.VISIBLE);
		}else {
			viewHolder.iv_annex.setVisibility(View.GONE);
		}
		viewHolder.tv_title.setText(Util.removeHtmlTags(itemVO.getTitle()));
		// A flag that is neither "0" nor "1" changes neither the title colour nor the read icon,
		// so a recycled row keeps what its previous item set.
		if("0".equals(itemVO.getFlag())) {
			viewHolder.tv_title.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.iv_isopen.setImageResource(R.drawable.msg_unread);
		}else if("1".equals(itemVO.getFlag())) {
			viewHolder.tv_title.setTextColor(context.getResources().getColor(R.color.grey));
			viewHolder.iv_isopen.setImageResource(R.drawable.msg_read);
		}
		viewHolder.tv_type.setText(itemVO.getMsgType());
		viewHolder.tv_time.setText(itemVO.getSendTime());
		
		return convertView;
	}
}
