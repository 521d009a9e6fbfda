/*
 * List adapter that renders SimpleIconVO items as a text row with optional left and right icons.
 * updateData swaps in the list and triggers a redraw, and getView binds each row through a cached
 * ViewHolder. setIcon decides for each side whether the icon is shown, treating resource id 0 as
 * no icon.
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
import com.almevel.android.hscomm3.pojo.SimpleIconVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 图标文字列表，左右图标为0时不显示
 */
public class SimpleIconAdapter extends BaseAdapter {

    private List<SimpleIconVO> datas = new ArrayList<SimpleIconVO>();

    private LayoutInflater mInflater;

    public SimpleIconAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the given list by reference. Null is accepted and shows as an empty list because
     * getCount then returns 0.
     */
    public void updateData(List<SimpleIconVO> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public SimpleIconVO getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.item_simple, null);
            holder = new ViewHolder();
            holder.imgLeft = (ImageView) convertView.findViewById(R.id.imgLeft);
            holder.imgRight = (ImageView) convertView.findViewById(R.id.imgRight);
            holder.txtItem = (TextView) convertView.findViewById(R.id.txtItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SimpleIconVO vo = datas.get(position);
        holder.txtItem.setText(vo.getTxtItem());
        setIcon(holder.imgLeft, vo.getResLeft());
        setIcon(holder.imgRight, vo.getResRight());
        return convertView;
    }

    /**
     * Hides the view entirely when resId is 0 (GONE, so it takes no space) and shows it otherwise.
     * The explicit VISIBLE branch matters because rows are recycled: a view hidden for one item
     * must be shown again when it is reused for an item that has an icon.
     */
    private void setIcon(ImageView imageView, int resId) {
        if (resId == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resId);
        }
    }

    class ViewHolder {
        ImageView imgLeft;
        ImageView imgRight;
        TextView txtItem;
    }
}
