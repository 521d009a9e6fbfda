/*
 * Plain list adapter that shows each string of a caller-supplied list in a single TextView row,
 * inflating item_tr_simple only when no recycled row is available.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;

import java.util.List;

/**
 * 简单评语列表，直接使用调用方传入的列表
 */
public class TRSimpleListAdapter extends BaseAdapter {

	private List<String> datas;

	private LayoutInflater mInflater;

	public TRSimpleListAdapter(Context context, List<String> datas) {
		// The list is kept by reference, not copied, so after changing it the caller must call
		// notifyDataSetChanged for the rows to update.
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tr_simple, null);
			holder = new ViewHolder();
			holder.tv_item = (TextView) convertView.findViewById(R.id.tv_tr_simple_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_item.setText(datas.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_item;
	}
}
