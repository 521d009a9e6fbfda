/*
 * Two-level list with classes (TeachClassesVO) as groups and students (StudentVO) as children.
 * Groups and children arrive separately through setGroupList and setChildList, and each call
 * refreshes the view. Children are keyed by group position, so the key for a class's students must
 * equal that class's index in the group list. In search mode every group header becomes a hidden
 * line view, leaving only the student rows visible while the group and child structure stays the
 * same.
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
import com.almevel.android.hscomm3.pojo.StudentVO;
import com.almevel.android.hscomm3.pojo.TeachClassesVO;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.List;

public class SelectStudentExpandableListAdapter extends BaseExpandableListAdapter {
    private List<TeachClassesVO> classlists;
    /**
     * Keyed by group position, not by class id; positions with no entry count as having no
     * children.
     */
    private SparseArray<List<StudentVO>> childs;
    private static final String TAG = "SelectStudentExpandableListAdapter";
    private LayoutInflater inflater;
    /**
     * Read only by getGroupView. setSearchMode does not notify, so the caller refreshes after
     * changing it.
     */
    private boolean isSearch = false;

    public SelectStudentExpandableListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }


    public void setSearchMode(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public void setGroupList(List<TeachClassesVO> list) {
        this.classlists = list;
        this.notifyDataSetChanged();
    }

    public void setChildList(SparseArray<List<StudentVO>> list) {
        this.childs = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return classlists != null ? classlists.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null map or a missing key gives 0. For example, group 2 with no entry in childs has no
        // children. getChild does not repeat these checks and is only called for positions within
        // this count.
        return childs != null && childs.get(groupPosition) != null ? childs.get(groupPosition).size() : 0;
    }

    @Override
    public TeachClassesVO getGroup(int groupPosition) {
        return classlists.get(groupPosition);
    }

    @Override
    public StudentVO getChild(int groupPosition, int childPosition) {
        return childs.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; hasStableIds returns false, so the list does not rely on
        // them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    class GroupViewHolder {
        TextView className;
        TextView role;
        ImageView icon;
    }

    /**
     * Stores the holder as the view's tag so getGroupView can recover it from a reused view.
     */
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
            // Search mode inflates a new view_line on every call and ignores convertView. That
            // view carries no GroupViewHolder tag and can later come back as convertView outside
            // search mode.
            convertView = inflater.inflate(R.layout.view_line, null);
            convertView.setVisibility(View.GONE);
        } else {
        	GroupViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_contact_class_group, null);
                holder = createGroupViewHolder(convertView);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
                // A reused view without a tag, such as a search-mode line view, is replaced by a
                // freshly inflated group layout instead of being reused.
                if (holder == null) {
                    convertView = inflater.inflate(R.layout.item_contact_class_group, null);
                    holder = createGroupViewHolder(convertView);
                }
            }
            TeachClassesVO vo = getGroup(groupPosition);
            holder.className.setText(vo.getClassName());
            // The role text is always the same fixed label for every class group.
            holder.role.setText("学生");
            // The arrow follows the expanded state: dir_up when open, dir_down when closed.
            if (isExpanded) {
            	holder.icon.setImageResource(R.drawable.dir_up);
            } else {
            	holder.icon.setImageResource(R.drawable.dir_down);
            }
        }
        return convertView;
    }

    class ChildViewHolder {
        CircularImage icon;
        TextView name;
        View subjectLayout;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) { 	
    	 ChildViewHolder holder;	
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
        StudentVO vo = getChild(groupPosition, childPosition);
        // Every bind passes the student's icon URL and the reused image view to MyVolley.getImage.
        MyVolley.getImage(vo.getIcon(), holder.icon);
        holder.name.setText(vo.getName());
        // item_teacher_contact is shared with teacher rows, so its subject area is hidden for
        // students.
        holder.subjectLayout.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on student rows reach the list's child-click handling.
        return true;
    }

}
