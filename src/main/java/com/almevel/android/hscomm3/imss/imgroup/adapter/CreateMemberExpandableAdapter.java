/*
 * Feeds an ExpandableListView with members grouped by class and role. Each group header is a
 * MemberListType, and its rows are the MemberVO list that the child map stores under that same
 * object. The group list and the child map are set separately, and each setter triggers a redraw.
 * Group and child counts read as zero until the matching data has been set. Headers show the class
 * name, a role label and a member count; rows show a checkbox that mirrors the member's selected
 * flag, a name, a role line and a round icon.
 */
package com.almevel.android.hscomm3.imss.imgroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.imss.imgroup.pojo.MemberListType;
import com.almevel.android.hscomm3.imss.imgroup.pojo.MemberVO;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.PhotoUtil;

import java.util.List;
import java.util.Map;

public class CreateMemberExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<MemberListType> groups;
    /**
     * Lookups use the group objects themselves as keys, so each entry must be found through
     * MemberListType's equals and hashCode by the instance held in groups.
     */
    private Map<MemberListType, List<MemberVO>> childs;
    private LayoutInflater inflater;

    public CreateMemberExpandableAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setGroupData(List<MemberListType> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setChildData(Map<MemberListType, List<MemberVO>> childs) {
        this.childs = childs;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero when no map is set or the group has no entry. For example, groups [A, B] with
        // childs {A: [x, y, z]} gives 3 for position 0 and 0 for position 1.
        return childs != null ? (childs.get(groups.get(groupPosition)) != null ? childs.get(groups.get(groupPosition)).size() : 0) : 0;
    }

    @Override
    public MemberListType getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public MemberVO getChild(int groupPosition, int childPosition) {
        // Relies on the list view asking only for children that getChildrenCount reported, which
        // is above zero only when the group's list exists in the map.
        return childs.get(groups.get(groupPosition)).get(childPosition);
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
        // Ids are plain positions, so they cannot identify the same item once the data is
        // replaced; that is why stable ids are reported as absent.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // The holder is cached in the view tag so that recycled header views skip the
            // findViewById lookups.
            convertView = inflater.inflate(R.layout.item_imss_member_group, null);
            holder = new GroupViewHolder();
            holder.group = (TextView) convertView.findViewById(R.id.imss_group);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        MemberListType typeVO = getGroup(groupPosition);
        // Header text starts with the class name. Teacher and parent groups then append a role
        // label and their row count in parentheses, such as "(4人)" for four members. Any other
        // role shows the class name alone.
        String s = typeVO.getClassName();
        // user role 3: teacher, 5: parent
        if (3 == typeVO.getUserRole()) {
            s += "任课老师" + "(" + getChildrenCount(groupPosition) + "人)";
        } else if (5 == typeVO.getUserRole()) {
            s += "学生家长" + "(" + getChildrenCount(groupPosition) + "人)";
        }
        holder.group.setText(s);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.item_imss_member, null);
            holder.select = (CheckBox) convertView.findViewById(R.id.imss_select);
            holder.icon = (CircularImage) convertView.findViewById(R.id.imss_icon);
            holder.name = (TextView) convertView.findViewById(R.id.imss_name);
            holder.role = (TextView) convertView.findViewById(R.id.imss_role);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        MemberVO vo = getChild(groupPosition, childPosition);
        // The checkbox is rewritten on every bind, so a recycled row never carries another
        // member's tick. The state is read from the model flag and nothing here writes it back.
        holder.select.setChecked(vo.isSelected());
        String iconUrl = "";
        // Teachers show their own name, a subject-plus-teacher label and their icon. Parents show
        // the parent name, the child's name with a parent-of label, and the parent icon. Other
        // roles set no text, so a recycled row keeps its earlier text and the URL stays empty.
        if (3 == vo.getUserRole()) {
            holder.name.setText(vo.getName());
            holder.role.setText(vo.getSubjectName() + "老师");
            iconUrl = vo.getIconUrl();
        } else if (5 == vo.getUserRole()) {
            holder.name.setText(vo.getParentName());
            holder.role.setText(vo.getStudentName() + "的家长");
            iconUrl = vo.getParentIcon();
        }
        // The icon is requested 60dp square, converted to pixels for the current screen, and the
        // app's image cache directory is passed along.
        PhotoUtil.showIconImage(holder.icon, iconUrl, FileUtil.getImageCachePath(), DensityUtil.dip2px(context, 60), DensityUtil.dip2px(context, 60));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        TextView group;
    }

    /**
     * Public, with a public checkbox field, so code outside the adapter can reach a row's checkbox
     * through its tag. GroupViewHolder stays package-private.
     */
    public class ChildViewHolder {
        public CheckBox select;
        CircularImage icon;
        TextView name;
        TextView role;
    }
}
