/*
 * Adapts a list of AttendRecordVO to rows of ParentAttendDailyView, passing each record to the
 * row's setData. The list starts null, so the adapter shows nothing until setDatas is called and
 * the caller refreshes.
 */
package com.almevel.android.hscomm3.parents.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.almevel.android.hscomm3.pojo.AttendRecordVO;

import java.util.List;

/**
 * 当日考勤列表，每行为一个 ParentAttendDailyView
 */
public class ParentAttendDailyAdapter extends BaseAdapter {

    private Context context;
    private List<AttendRecordVO> datas;

    public ParentAttendDailyAdapter(Context context) {
        this.context = context;
    }

    /**
     * 只保存列表，调用方负责 notifyDataSetChanged
     */
    public void setDatas(List<AttendRecordVO> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when no list has been set.
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast back to ParentAttendDailyView holds for recycled views because this adapter
        // creates no other row type.
        ParentAttendDailyView view = convertView == null ? new ParentAttendDailyView(context)
                : (ParentAttendDailyView) convertView;
        view.setData(datas.get(position));
        return view;
    }
}
