/*
 * Lists the homework notices a teacher sent to classes, one row per item in the list given to the
 * constructor. Each row shows a subject icon chosen by exact subject name from a table filled at
 * construction. Names not in the table fall back to a generic activity icon. The list is held by
 * reference, so changes to it show after notifyDataSetChanged.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.TeacherClassWorkListItemVO;

import java.util.HashMap;
import java.util.List;

public class TeacherClassWorkListAdapter extends ArrayAdapter<String> {

	private List<TeacherClassWorkListItemVO> datas;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Keys must match subject names exactly, and several names share one drawable; for example,
	 * both "数学" and "中学常用数学用表" map to the maths icon. The map is public, so callers can add
	 * entries before rows are drawn.
	 */
	public HashMap<String, Integer> subjectMap = new HashMap<String, Integer>();

	public TeacherClassWorkListAdapter(Context context,
			List<TeacherClassWorkListItemVO> datas) {
		// Passes resource id 0 because getView inflates its own layout, and getCount reads datas
		// rather than the array adapter's own list.
		super(context, 0);
		this.context = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
		this.initsubjecMap();
	}

	@Override
	public int getCount() {
		// The data list must not be null, since its size is read directly.
		return datas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeacherClassWorkListItemVO itemVO = datas.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_teacher_class_work_list, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_work_subject_pic = (ImageView) convertView
					.findViewById(R.id.iv_work_subject_pic);
			viewHolder.tv_work_subject_name = (TextView) convertView
					.findViewById(R.id.tv_work_subject_name);
			viewHolder.tv_work_title = (TextView) convertView
					.findViewById(R.id.tv_work_title);
			viewHolder.tv_work_content = (TextView) convertView
					.findViewById(R.id.tv_work_content);
			viewHolder.tv_work_time = (TextView) convertView
					.findViewById(R.id.tv_work_time);
			viewHolder.tv_work_count = (TextView) convertView
					.findViewById(R.id.tv_work_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String subjectName = itemVO.getSubjectName();
		viewHolder.tv_work_subject_name.setText(subjectName);
		if (subjectMap.containsKey(subjectName)) {
			viewHolder.iv_work_subject_pic.setImageResource(subjectMap
					.get(subjectName));
		} else {
			viewHolder.iv_work_subject_pic
					.setImageResource(R.drawable.subject_science_activity);
		}
        // The title is the class name followed by a fixed label meaning all parents of that class.
        viewHolder.tv_work_title.setText(itemVO.getClassName() + "  全体家长");
		viewHolder.tv_work_content.setText(itemVO.getContent());

		viewHolder.tv_work_time.setText(itemVO.getSendTime());
		// With feedback "3" and complete "10", the line reads "已反馈/已完成 : 3/10". An empty complete
		// value blanks the line, so a recycled row does not keep an older count.
		if (!TextUtils.isEmpty(itemVO.getComplete())) {
			viewHolder.tv_work_count.setText("已反馈/已完成 : "
					+ itemVO.getFeedback() + "/" + itemVO.getComplete());
		} else {
			viewHolder.tv_work_count.setText("");
		}
		return convertView;
	}

	private void initsubjecMap() {
		subjectMap.put("语文", R.drawable.subject_yuw);
		subjectMap.put("数学", R.drawable.subject_sx);
		subjectMap.put("中学常用数学用表", R.drawable.subject_sx);
		subjectMap.put("英语", R.drawable.subject_yy);
		subjectMap.put("物理", R.drawable.subject_wul);
		subjectMap.put("地理", R.drawable.subject_dil);
		subjectMap.put("地理图册", R.drawable.subject_dil);
		subjectMap.put("化学", R.drawable.subject_hx);
		subjectMap.put("历史", R.drawable.subject_lis);
		subjectMap.put("生物", R.drawable.subject_sw);
		subjectMap.put("艺术", R.drawable.subject_art);
		subjectMap.put("音乐", R.drawable.subject_muisc);
		subjectMap.put("美术", R.drawable.subject_painting);
		subjectMap.put("体育与健康", R.drawable.subject_sport);
		subjectMap.put("劳动与技术", R.drawable.subject_science);
		subjectMap.put("科学", R.drawable.subject_science);
		subjectMap.put("科技活动", R.drawable.subject_technology);
		subjectMap.put("思想品德", R.drawable.subject_integrity);
	}

	/**
	 * Shared by all getView calls and reassigned on each one, so it only holds the holder of the
	 * row currently being bound.
	 */
	ViewHolder viewHolder = null;

	class ViewHolder {
		ImageView iv_work_subject_pic;
		TextView tv_work_subject_name;
		TextView tv_work_title;
		TextView tv_work_content;
		TextView tv_work_time;
		TextView tv_work_count;
	}

}
