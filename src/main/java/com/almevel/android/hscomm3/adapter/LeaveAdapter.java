/*
 * Binds leave records to rows showing a today marker, name, role label, relative time, content and
 * a state icon. Items come from the datas list, not from ArrayAdapter's own storage: the
 * superclass is given no items, and getCount and getView read datas directly.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.LeaveVO;
import com.almevel.android.hscomm3.util.DateUtil;

import java.util.List;

/**
 * 请假记录适配器
 * 
 */
public class LeaveAdapter extends ArrayAdapter<LeaveVO> {

    private List<LeaveVO> datas;

    private LayoutInflater mInflater;

    public LeaveAdapter(Context context, List<LeaveVO> datas) {
        // Resource 0 is never used because getView inflates item_leave itself.
        super(context, 0);
        this.datas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeaveVO item = datas.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_leave, null);
            holder = new ViewHolder();
            holder.isToday = (ImageView) convertView.findViewById(R.id.iv_is_today);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.role = (TextView) convertView.findViewById(R.id.role);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.state = (ImageView) convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // DateUtil.isSameDay is applied to the raw time string; visibility is set both ways
        // because rows are recycled.
        if (DateUtil.isSameDay(item.getTime())) {
            holder.isToday.setVisibility(View.VISIBLE);
        } else {
            holder.isToday.setVisibility(View.GONE);
        }
        // A null name is shown as an empty string rather than "null".
        holder.name.setText(item.getName() == null ? "" : item.getName());
        String studentName = item.getStudentName() == null ? "" : item.getStudentName();
        // Type "2" gets one fixed label; any other type, including null, wraps the student name,
        // or an empty string if it is null, in the other label.
        holder.role
                .setText("2".equals(item.getType())
                        ? "(班主任)"
                        : "(" + studentName + "的家长)");
        // The time string is parsed into a Date, then shown as a distance from now by DateUtil.
        holder.time.setText(DateUtil.getDateDistance(DateUtil.stringToDate(item.getTime())));
        holder.content.setText(item.getContent());
        // State "0" shows leave_need_agree, "1" depends on performState, and "2" shows
        // leave_disagree; any other state sets no image, so a recycled row keeps its previous
        // icon.
        if ("0".equals(item.getState())) {
            holder.state.setImageResource(R.drawable.leave_need_agree);
        } else if ("1".equals(item.getState())) {
            // Within state "1", performState "1" shows leave_school, "2" shows leave_back, and
            // anything else shows leave_agree.
            if ("1".equals(item.getPerformState())) {
                holder.state.setImageResource(R.drawable.leave_school);
            } else if ("2".equals(item.getPerformState())) {
                holder.state.setImageResource(R.drawable.leave_back);
            } else {
                holder.state.setImageResource(R.drawable.leave_agree);
            }
        } else if ("2".equals(item.getState())) {
            holder.state.setImageResource(R.drawable.leave_disagree);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView isToday;
        TextView name;
        TextView role;
        TextView time;
        TextView content;
        ImageView state;
    }

}
