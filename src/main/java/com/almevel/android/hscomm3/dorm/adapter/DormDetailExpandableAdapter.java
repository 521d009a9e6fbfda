/*
 * Backs an expandable list whose groups are strings, shown as dates, and whose children are
 * records found in a map under each group string. Group order comes from the list. setGroupData
 * and setChildData replace the list and the map independently, and a group with no map entry has
 * zero children. Child rows show the machine name and the time with an in or out label and icon
 * chosen from the record's ioType.
 */
package com.almevel.android.hscomm3.dorm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.dorm.pojo.DormDetailItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打卡记录：按日期分组，每条记录显示设备、时间和进出
 */
public class DormDetailExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Kept for the in and out string lookups when child rows are built.
     */
    private Context context;

    private LayoutInflater mInflater;

    /**
     * Starts empty so the counts work before any data is set. The setters replace it by reference.
     */
    private List<String> groups = new ArrayList<String>();

    private Map<String, List<DormDetailItemVO>> childs = new HashMap<String, List<DormDetailItemVO>>();

    public DormDetailExpandableAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * No change notification is sent here or in setChildData.
     */
    public void setGroupData(List<String> groups) {
        this.groups = groups;
    }

    public void setChildData(Map<String, List<DormDetailItemVO>> childs) {
        this.childs = childs;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no entry in the map reports zero children.
        List<DormDetailItemVO> list = childs.get(groups.get(groupPosition));
        return list == null ? 0 : list.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public DormDetailItemVO getChild(int groupPosition, int childPosition) {
        return childs.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group. hasStableIds returns false, so the list does not
        // rely on them across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are recycled without a holder, so the date view is looked up on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dorm_detail_group, null);
        }
        ((TextView) convertView.findViewById(R.id.dorm_group_detail_date)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dorm_detail_child, null);
            holder = new ViewHolder();
            holder.machine = (TextView) convertView.findViewById(R.id.tv_dorm_machine);
            holder.time = (TextView) convertView.findViewById(R.id.tv_dorm_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DormDetailItemVO vo = getChild(groupPosition, childPosition);
        // ioType "1" 为进，其他为出
        boolean isIn = "1".equals(vo.getIoType());
        holder.machine.setText(vo.getMachineName());
        // The same isIn flag picks the label appended after the time and the icon drawn left of
        // the text, so the two always agree.
        holder.time.setText(vo.getIoTime() + " " + context.getString(isIn ? R.string.dorm_stu_in : R.string.dorm_stu_out));
        holder.time.setCompoundDrawablesWithIntrinsicBounds(isIn ? R.drawable.dorm_in : R.drawable.dorm_out, 0, 0, 0);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so tapping a record gives no child selection.
        return false;
    }

    class ViewHolder {
        TextView machine;
        TextView time;
    }
}
