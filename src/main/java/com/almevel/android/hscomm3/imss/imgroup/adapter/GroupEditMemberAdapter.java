/*
 * Lists group members in a ListView with a checkbox on each row. Which rows are ticked is kept in
 * a map from list position to Boolean, separate from the member objects. The two-argument
 * constructor and setList both mark every position unticked, and getView then reads that map to
 * set each checkbox. The map therefore needs an entry for every position shown. setList does not
 * notify, so callers refresh the view themselves.
 */
package com.almevel.android.hscomm3.imss.imgroup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.imss.imgroup.pojo.GroupMemberVO;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupEditMemberAdapter extends BaseAdapter {


	private Context context;

	private List<GroupMemberVO> list = new ArrayList<GroupMemberVO>();
	/**
	 * Keyed by position, not by member, so ticks stay with rows rather than with people if the
	 * list order changes.
	 */
	private HashMap<Integer, Boolean> isSelected= new HashMap<Integer, Boolean>();

	public GroupEditMemberAdapter(Context context) {
		super();
		this.context = context;
	}

	public GroupEditMemberAdapter(Context context, List<GroupMemberVO> list) {
		super();
		this.context = context;
		this.list = list;
		initDate();
	}

	/**
	 * Writes false for each index from 0 to size-1; a 3-member list gives {0=false, 1=false,
	 * 2=false}. Keys at or above a shorter new list's size stay in the map but are never read.
	 */
	private void initDate(){
		for(int i=0; i<list.size(); i++) {
			getIsSelected().put(i,false);
		}
	}

	/**
	 * Returns the live map, so a caller that changes an entry alters what getView shows on that
	 * row's next bind.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * A replacement map must contain every current position, because getView unboxes its value
	 * directly.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}


	public void setList(List<GroupMemberVO> list) {
		this.list = list;
		initDate();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public class ViewHolder {
		/**
		 * The only public field, so code holding a row's tag can reach its checkbox.
		 */
		public CheckBox group_member_checkbox;
		ImageView group_member_image;
		TextView group_member_name;
		TextView group_member_name2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_edit_member, parent, false);

			holder.group_member_checkbox = (CheckBox) convertView.findViewById(R.id.group_member_checkbox);
			holder.group_member_image = (ImageView) convertView.findViewById(R.id.group_member_image);
			holder.group_member_name = (TextView) convertView.findViewById(R.id.group_member_name);
			holder.group_member_name2 = (TextView) convertView.findViewById(R.id.group_member_name2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/**
		 * 这里赋值进行回显
		 */
		GroupMemberVO vo = list.get(position);
		// A load starts only when there is a URL. Otherwise the image view keeps whatever drawable
		// it already had.
		if (!TextUtils.isEmpty(vo.getIconUrl())) {
			MyVolley.getImage(vo.getIconUrl(),holder.group_member_image);
		}
		// Role is a string here. Any value other than "3", null included, falls through to the
		// parent display.
		if ("3".equals(vo.getRole())) {
			holder.group_member_name.setText(vo.getTeacherName());
			holder.group_member_name2.setText(vo.getSubjectName());
		} else {
			holder.group_member_name.setText(vo.getParentName());
			holder.group_member_name2.setText(vo.getStudentName() + "的家长");
		}
		holder.group_member_checkbox.setChecked(getIsSelected().get(position));

		return convertView;
		
	}

}
