/*
 * Turns a list of student records into rows with an avatar, name, class, student number and clock
 * time. Rows are recycled through a ViewHolder tag. Avatars load through MyVolley only when the
 * record has a non-empty icon value.
 */
package com.almevel.android.hscomm3.dorm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.dorm.pojo.DormStudentVO;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.List;

/**
 * 寝室学生列表：头像、姓名、班级、学号、打卡时间
 */
public class DormStudentsAdapter extends BaseAdapter {

    /**
     * Held by reference and may be null, which getCount reports as zero rows.
     */
    private List<DormStudentVO> datas;

    private LayoutInflater mInflater;

    public DormStudentsAdapter(Context context, List<DormStudentVO> datas) {
        this.datas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public DormStudentVO getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The five views are looked up once per new row. Recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dorm_students, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.tv_dorm_stu_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_dorm_stu_name);
            holder.className = (TextView) convertView.findViewById(R.id.tv_dorm_class_name);
            holder.number = (TextView) convertView.findViewById(R.id.tv_dorm_stu_number);
            holder.time = (TextView) convertView.findViewById(R.id.tv_dorm_stu_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DormStudentVO vo = datas.get(position);
        // Setting the default face explicitly for an empty icon value means a recycled row never
        // keeps the previous student's avatar. Otherwise the value goes to MyVolley.getImage
        // together with the default face drawable, passed twice.
        if (TextUtils.isEmpty(vo.getStuIcon())) {
            holder.icon.setImageResource(R.drawable.default_user_face_image);
        } else {
            MyVolley.getImage(vo.getStuIcon(), holder.icon, R.drawable.default_user_face_image,
                    R.drawable.default_user_face_image);
        }
        holder.name.setText(vo.getStuName());
        holder.className.setText(vo.getClassName());
        // An empty outId shows a placeholder word after the label instead of a blank number.
        holder.number.setText("学号:" + (TextUtils.isEmpty(vo.getOutId()) ? "暂无" : vo.getOutId()));
        holder.time.setText(vo.getIoTime());
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView className;
        TextView number;
        TextView time;
    }
}
