/*
 * Feeds an expandable list for picking a student, where the groups are the teacher's classes and
 * the children are the students of each class. Children are looked up in a SparseArray keyed by
 * group position, so the child map must use the same indexes as the class list. In search mode
 * every group header becomes a hidden divider view, which leaves only the student rows visible.
 * Only the two list setters trigger a refresh; the mode flag waits for the next one.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.pojo.TeachClassesVO;
import com.almevel.android.hscomm3.pojo.TermRemarkStudentVO;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.List;

/**
 * 选择学生界面的适配器
 */
public class TRSelectStudentExpListAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "SelectStudentExpandableListAdapter";

	private List<TeachClassesVO> classlists;

	/**
	 * The key is the group position, not a class id, and a position with no entry counts as zero
	 * children.
	 */
	private SparseArray<List<TermRemarkStudentVO>> childs;

	private LayoutInflater inflater;

	private boolean isSearch = false;

	public TRSelectStudentExpListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Does not call notifyDataSetChanged, so the new mode shows on the next refresh, for example
	 * one caused by setGroupList or setChildList.
	 */
	public void setSearchMode(boolean flag) {
		isSearch = flag;
	}

	public void setGroupList(List<TeachClassesVO> list) {
		classlists = list;
		notifyDataSetChanged();
	}

	public void setChildList(SparseArray<List<TermRemarkStudentVO>> list) {
		childs = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return classlists != null ? classlists.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return (childs != null && childs.get(groupPosition) != null) ? childs.get(groupPosition).size() : 0;
	}

	@Override
	public TeachClassesVO getGroup(int groupPosition) {
		return classlists.get(groupPosition);
	}

	@Override
	public TermRemarkStudentVO getChild(int groupPosition, int childPosition) {
		// Has no null check, unlike getChildrenCount, so it relies on positions that
		// getChildrenCount reported; a group with no entry would throw here.
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	private GroupViewHolder createGroupViewHolder(View convertView) {
		GroupViewHolder holder = new GroupViewHolder();
		holder.className = (TextView) convertView.findViewById(R.id.class_name);
		holder.role = (TextView) convertView.findViewById(R.id.role);
		holder.icon = (ImageView) convertView.findViewById(R.id.expand_icon);
		convertView.setTag(holder);
		return holder;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (isSearch) {
			// Inflates a fresh divider on every call instead of recycling convertView, and gives
			// it no tag.
			convertView = inflater.inflate(R.layout.view_line, null);
			convertView.setVisibility(View.GONE);
		} else {
			GroupViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_contact_class_group, null);
				holder = createGroupViewHolder(convertView);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
				// A recycled view with no holder tag is the untagged search-mode divider, so a
				// proper group row is inflated rather than reused.
				if (holder == null) {
					convertView = inflater.inflate(R.layout.item_contact_class_group, null);
					holder = createGroupViewHolder(convertView);
				}
			}

			TeachClassesVO vo = getGroup(groupPosition);
			holder.className.setText(vo.getClassName());
			// The role label is always the fixed text for students, not a value taken from the
			// class.
			holder.role.setText("学生");

			if (isExpanded) {
				holder.icon.setImageResource(R.drawable.dir_up);
			} else {
				holder.icon.setImageResource(R.drawable.dir_down);
			}
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.item_teacher_contact, null);
			holder.icon = (CircularImage) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.subjectLayout = convertView.findViewById(R.id.ll_subject);

			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		TermRemarkStudentVO vo = getChild(groupPosition, childPosition);
		MyVolley.getImage(vo.getIcon(), holder.icon);
		holder.name.setText(vo.getName());
		// The shared contact row layout has a subject area, which this picker always hides.
		holder.subjectLayout.setVisibility(View.GONE);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupViewHolder {
		TextView className;
		TextView role;
		ImageView icon;
	}

	class ChildViewHolder {
		CircularImage icon;
		TextView name;
		View subjectLayout;
	}
}
