/*
 * Binds ItemImageTextVO entries to item_image_text rows, each showing a drawable resource and a
 * label. The adapter keeps the list it was given and never replaces it. getCount treats null as
 * empty, and views are recycled with a ViewHolder kept in the tag.
 */
package com.almevel.android.hscomm3.imss.imgroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.imss.imgroup.pojo.ItemImageTextVO;

import java.util.List;

/**
 * 图标加文字的弹出列表
 */
public class ImageTextAdapter extends BaseAdapter {

	private List<ItemImageTextVO> list;

	private LayoutInflater mInflater;

	public ImageTextAdapter(Context context, List<ItemImageTextVO> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ItemImageTextVO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_image_text, null);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) convertView.findViewById(R.id.itemImage);
			holder.itemName = (TextView) convertView.findViewById(R.id.itemName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ItemImageTextVO vo = list.get(position);
		// itemImage is an int resource id passed straight to setImageResource, so it must name a
		// drawable in this app's resources.
		holder.itemImage.setImageResource(vo.getItemImage());
		holder.itemName.setText(vo.getItemName());
		return convertView;
	}

	class ViewHolder {
		ImageView itemImage;
		TextView itemName;
	}
}
