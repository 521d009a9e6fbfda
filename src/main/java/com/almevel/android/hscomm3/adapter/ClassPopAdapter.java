/*
 * Shows TeacherClassSubjectVO entries as one-line rows in a popup, using the class name alone or
 * followed by the subject name in parentheses. isShowSubject makes that choice once at
 * construction, and each row keeps its TextView in a holder stored in the view tag.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.TeacherClassSubjectVO;

import java.util.List;

public class ClassPopAdapter extends BaseAdapter {

    private List<TeacherClassSubjectVO> classVO;

    private LayoutInflater mInflater;

    /**
     * Fixed for the adapter's lifetime; no setter changes it.
     */
    private boolean isShowSubject;

    public ClassPopAdapter(Context mContext, List<TeacherClassSubjectVO> classVO,
            boolean isShowSubject) {
        this.classVO = classVO;
        this.isShowSubject = isShowSubject;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list given to the constructor must not be null; it is read directly and never copied
        // here.
        return classVO.size();
    }

    @Override
    public Object getItem(int position) {
        return classVO.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        TeacherClassSubjectVO vo = classVO.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.class_pop_item, null);

            viewHolder = new ViewHolder();

            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_class_pop_item);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (isShowSubject) {
            // Example: class "C3" with subject "Math" shows "C3(Math)"; String.valueOf makes a
            // null class name show as "null".
            viewHolder.tv.setText(new StringBuilder(String.valueOf(vo.getClassName())).append("(")
                    .append(vo.getSubjectName()).append(")").toString());
        } else {
            viewHolder.tv.setText(vo.getClassName());
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv;
    }

}
