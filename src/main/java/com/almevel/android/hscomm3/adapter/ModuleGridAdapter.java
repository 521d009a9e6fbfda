/*
 * Generic BaseAdapter that shows any ModuleConfigVO subtype as an icon-and-name grid cell. Callers
 * hand in a list through updateData, which triggers a redraw. The framework then asks getCount for
 * the size and getView for each cell, and getView binds the item's icon resource and name into a
 * recycled or newly inflated item_ext_app view.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.ModuleConfigVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用模块宫格
 */
public class ModuleGridAdapter<T extends ModuleConfigVO> extends BaseAdapter {

    private List<T> datas = new ArrayList<T>();

    private LayoutInflater mInflater;

    public ModuleGridAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The list is stored by reference rather than copied. Null is allowed and yields zero cells
     * through getCount.
     */
    public void updateData(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled cell is available, so a new one is inflated and its
        // view lookups are cached in a ViewHolder tag. Otherwise the cached holder is reused and
        // only the data is rebound.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ext_app, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.iv_xetapp_img);
            holder.name = (TextView) convertView.findViewById(R.id.tv_extapp_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ModuleConfigVO vo = datas.get(position);
        holder.img.setImageResource(vo.getResIcon());
        holder.name.setText(vo.getName());
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
    }
}
