/*
 * Read-only counterpart of the edit adapter: it shows each group member's icon, name and a second
 * line in a ListView, with no checkbox or selection state. The list is replaced with setList,
 * which does not notify, so the caller refreshes the view afterwards.
 */
package com.almevel.android.hscomm3.imss.imgroup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.imss.imgroup.pojo.GroupMemberVO;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list, so getCount returns 0 before any list is set.
	 */
	private List<GroupMemberVO> list = new ArrayList<GroupMemberVO>();


	private Context context;

	public GroupMemberAdapter(Context context) {
		super();
		this.context = context;
	}

	public GroupMemberAdapter(Context context, List<GroupMemberVO> list) {
		super();
		this.context = context;
		this.list = list;

	}

	public void setList(List<GroupMemberVO> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GroupMemberVO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public class ViewHolder {
		ImageView group_member_image;
		TextView group_member_name;
		TextView group_member_name2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated against the parent without attaching, so the row keeps the layout params
			// from its XML.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_member, parent, false);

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

		// An image request is made only when a URL is present.
		if (!TextUtils.isEmpty(vo.getIconUrl())) {
			MyVolley.getImage(vo.getIconUrl(),holder.group_member_image);
		}
		// Teachers get their name and subject. Every other role, null included, is shown as a
		// parent with the student-name label.
		if ("3".equals(vo.getRole())) {
			holder.group_member_name.setText(vo.getTeacherName());
			holder.group_member_name2.setText(vo.getSubjectName());
		} else {
			holder.group_member_name.setText(vo.getParentName());
			holder.group_member_name2.setText(vo.getStudentName() + "的家长");
		}
		

		return convertView;
		
	}

}
