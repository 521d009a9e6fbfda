/*
 * Shows StudyConditionListItemVO entries as rows of a kname and a kcount. The list comes only from
 * setLists, which does not notify. setLists must be called before the adapter is attached, since
 * getCount reads the list directly.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.StudyConditionListItemVO;

import java.util.List;

public class StudyConditionListViewAdapter extends BaseAdapter{

	private List<StudyConditionListItemVO> lists;
	private LayoutInflater mInflater;

	public StudyConditionListViewAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Precondition: setLists has supplied a non-null list.
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudyConditionListItemVO vo = lists.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_studycondition_coursedetail, null);
			holder = new ViewHolder();
			holder.kname = (TextView) convertView.findViewById(R.id.studycondition_kname);
			holder.kcount = (TextView) convertView.findViewById(R.id.studycondition_kcount);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.kname.setText(vo.getKName());
		// The count is turned into a string so that setText takes text. setText(int) would instead
		// treat the number as a resource id.
		holder.kcount.setText(Integer.toString(vo.getKCount()));
		return convertView;
	}
	
	private class ViewHolder{
		TextView kname;
		TextView kcount;
	}
	
	public void setLists(List<StudyConditionListItemVO> lists){
		this.lists = lists;
	}

}
