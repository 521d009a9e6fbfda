package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.SimpleExtAppVO;

import java.util.ArrayList;

/**
 * 扩展应用宫格
 */
public class ExtAppAdapter extends BaseAdapter {

    private ArrayList<SimpleExtAppVO> datas = new ArrayList<SimpleExtAppVO>();

    private LayoutInflater mInflater;

    public ExtAppAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void updateData(ArrayList<SimpleExtAppVO> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public SimpleExtAppVO getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ext_app, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.iv_xetapp_img);
            holder.name = (TextView) convertView.findViewById(R.id.tv_extapp_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SimpleExtAppVO vo = datas.get(position);
        holder.img.setImageResource(vo.getResIcon());
        holder.name.setText(vo.getName());
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
    }
}
