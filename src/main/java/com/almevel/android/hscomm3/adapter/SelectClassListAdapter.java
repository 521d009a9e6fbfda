/*
 * Shows TeacherClassSubjectVO entries as item_select_class rows, each a label plus a selected or
 * unselected icon. isShowSubject is fixed at construction and chooses between a "class(subject)"
 * label and the class name followed by fixed text. The icon follows each item's isSelected, so the
 * caller changes that flag on the items and then refreshes the adapter.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.TeacherClassSubjectVO;

import java.util.List;

public class SelectClassListAdapter extends BaseAdapter{

	private List<TeacherClassSubjectVO> datas;
	private LayoutInflater mInflater;
	private boolean isShowSubject;
	
	public SelectClassListAdapter(Context mContext,List<TeacherClassSubjectVO> datas,boolean isShowSubject){
		this.datas = datas;
		this.isShowSubject = isShowSubject;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// The list must be non-null; it is read directly.
		return datas.size();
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
		TeacherClassSubjectVO vo = datas.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select_class, null);
			viewHolder = new ViewHolder();
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_select_class_item);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_select_class_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(isShowSubject){
			// For example, class "C2" with subject "Math" gives "C2(Math)".
			viewHolder.tv.setText(vo.getClassName()+"("+vo.getSubjectName()+")");
		}else{
			viewHolder.tv.setText(vo.getClassName()+"全体家长");
		}
		
		
		// Both branches set the icon, so a reused row never shows the previous item's state.
		if(vo.isSelected()){
			viewHolder.iv.setImageResource(R.drawable.select_class_selected);
		}else{
			viewHolder.iv.setImageResource(R.drawable.select_class_unselected);
		}
		return convertView;
	}

	class ViewHolder{
		TextView tv;
		ImageView iv;
	}
}
