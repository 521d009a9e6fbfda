/*
 * Feeds a list of PopWindowTextVO entries to a list widget and shows each item's name in one
 * TextView inflated from item_popwindow_text. A row is inflated only when the widget passes no
 * convertView. Its ViewHolder rides in the view tag, so later bindings skip findViewById.
 */
package com.almevel.android.hscomm3.dorm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.dorm.pojo.PopWindowTextVO;

import java.util.List;

/**
 * 弹出框文字列表
 */
public class PopWindowTextAdapter extends BaseAdapter {

    private List<PopWindowTextVO> list;

    private LayoutInflater mInflater;

    public PopWindowTextAdapter(Context context, List<PopWindowTextVO> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public PopWindowTextVO getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_popwindow_text, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            // Recycled rows were created by the branch above, so the tag holds the ViewHolder set
            // there.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(list.get(position).getItemName());
        return convertView;
    }

    class ViewHolder {
        TextView name;
    }
}
