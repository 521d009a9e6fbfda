/*
 * Fills a popup list with one text row per item, and type decides how each item is read. With type
 * 1 an item is cast to TermVO and its term name is shown; with type 2 it is cast to
 * TermRemarkSimpleTitleVO and its short title is shown. Rows are recycled through a ViewHolder
 * kept in each row's tag.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.TermRemarkSimpleTitleVO;
import com.almevel.android.hscomm3.pojo.TermVO;

import java.util.List;

/**
 * 成绩单弹出窗选择适配器
 *
 * @param <T> 泛型（学期/该学期下所有考试）
 */
public class TermRemarkPopAdapter<T> extends BaseAdapter {
	private List<T> datas;
	private LayoutInflater mInflater;
	private int type;

	public TermRemarkPopAdapter(Context mContext, List<T> datas, int type) {
		this.datas = datas;
		this.type = type;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids are only stable while the list order stays
		// the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.class_pop_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_class_pop_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The elements must match the type given, or the cast throws ClassCastException; any other
		// type sets no text, so a recycled row keeps its earlier text.
		if (type == 1) {
			TermVO termVO = (TermVO) datas.get(position);
			viewHolder.tv.setText(termVO.getTermName());
		} else if (type == 2) {
			TermRemarkSimpleTitleVO titleVO = (TermRemarkSimpleTitleVO) datas.get(position);
			viewHolder.tv.setText(titleVO.getSimpleTitle());
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}
