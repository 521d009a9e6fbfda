/*
 * Shows a grid of subject names, and each cell's colours reflect that subject's selected flag.
 * getView reads the SubjectVO at the position, reuses the TextView cached on the row tag when a
 * cell is recycled, and repaints the text and both colours on every call.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.SubjectVO;

import java.util.List;

public class ClassFilterGridAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext;
	private List<SubjectVO> subjects;
	
	class ViewHolder {
		TextView tv;
	}
	
	public ClassFilterGridAdapter(Context context, List<SubjectVO> subjects) {
        this.mContext = context;
        this.subjects = subjects;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	public int getCount() {
		return subjects.size();
	}

	public Object getItem(int position) {
		return subjects.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than any subject field.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectVO vo = subjects.get(position);
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.item_class_work_filter, null);
			viewHolder = new ViewHolder();
			viewHolder.tv = (TextView)convertView.findViewById(R.id.tv_class_filter_item);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.tv.setText(vo.getSubjectName());
		
		// Selected and unselected use swapped colour pairs: light grey is the text on orange when
		// selected and the background behind black text otherwise. Both branches set both colours
		// so a recycled cell never keeps the previous subject's look.
		if (vo.isSelected()) {
			viewHolder.tv.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
			viewHolder.tv.setTextColor(mContext.getResources().getColor(R.color.work_filter_light_grey));
		}else {
			viewHolder.tv.setBackgroundColor(mContext.getResources().getColor(R.color.work_filter_light_grey));
			viewHolder.tv.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		return convertView;
	}

}
