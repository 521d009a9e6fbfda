/*
 * Turns a list of building or dorm records into rows of a name and a count, choosing the fields
 * from each item's runtime type. Rows are recycled through a ViewHolder stored as the row's tag.
 */
package com.almevel.android.hscomm3.dorm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.dorm.pojo.DormBuildingVO;
import com.almevel.android.hscomm3.dorm.pojo.DormListVO;

import java.util.List;

/**
 * 楼栋列表（DormBuildingVO）或宿舍列表（DormListVO）：名称和数量
 */
public class DormBuildingAdapter<T> extends BaseAdapter {

    /**
     * Held by reference and may be null, which getCount reports as zero rows.
     */
    private List<T> datas;

    private LayoutInflater mInflater;

    public DormBuildingAdapter(Context context, List<T> datas) {
        this.datas = datas;
        mInflater = LayoutInflater.from(context);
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
        // A row is inflated only when there is no view to reuse. Reused rows already carry their
        // holder as the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dorm_building, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_dorm_building_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_dorm_building_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        T item = datas.get(position);
        // Buildings show a room count and dorms a student count. An item of any other type leaves
        // a recycled row's previous text in place.
        if (item instanceof DormBuildingVO) {
            DormBuildingVO vo = (DormBuildingVO) item;
            holder.tv_name.setText(vo.getBuildingName());
            holder.tv_count.setText(vo.getDormCount() + "间宿舍");
        } else if (item instanceof DormListVO) {
            DormListVO vo = (DormListVO) item;
            holder.tv_name.setText(vo.getDormName());
            holder.tv_count.setText(vo.getStuCount() + "名学生");
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_count;
    }
}
