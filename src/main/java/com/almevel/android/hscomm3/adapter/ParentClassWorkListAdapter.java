/*
 * Lists class work items for a parent, each row showing a subject icon, the subject name, the
 * content, the teacher's name with the send date, and a feedback badge. The icon comes from
 * subjectMap, which the constructor fills with fixed subject names; names not in the map fall back
 * to subject_science_activity. Items come from the datas list, not from ArrayAdapter's own
 * storage.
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
import com.almevel.android.hscomm3.pojo.ParentClassWorkListItemVO;

import java.util.HashMap;
import java.util.List;

public class ParentClassWorkListAdapter extends ArrayAdapter<ParentClassWorkListItemVO> {

    private List<ParentClassWorkListItemVO> datas;
    /**
     * Shared across getView calls and only meaningful for the row bound in the current call.
     */
    ViewHolder viewHolder = null;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Keys are exact subject names; the field is public, so other code can add or replace
     * mappings.
     */
    public HashMap<String, Integer> subjectMap = new HashMap<String, Integer>();

    public ParentClassWorkListAdapter(Context context, List<ParentClassWorkListItemVO> datas) {
        super(context, 0);
        this.context = context;
        this.datas = datas;
        mInflater = LayoutInflater.from(context);
        // Must run in the constructor so the map is filled before the first row is bound.
        initsubjecMap();
    }

    @Override
    public int getCount() {

        // datas must not be null; unlike some other adapters, this count has no null guard.
        return datas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParentClassWorkListItemVO itemVO = datas.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_parent_class_work_list, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_work_subject_pic = (ImageView) convertView
                    .findViewById(R.id.iv_work_subject_pic);
            viewHolder.tv_work_subject_name = (TextView) convertView
                    .findViewById(R.id.tv_work_subject_name);
            viewHolder.tv_work_content = (TextView) convertView.findViewById(R.id.tv_work_content);
            viewHolder.tv_work_time = (TextView) convertView.findViewById(R.id.tv_work_time);
            viewHolder.tv_work_flag = (TextView) convertView.findViewById(R.id.tv_work_flag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String subjectName = itemVO.getSubjectName();

        viewHolder.tv_work_subject_name.setText(subjectName);

        // Lookup is by exact string, so a name with extra spaces or a different spelling gets the
        // fallback icon.
        if (subjectMap.containsKey(subjectName)) {
            viewHolder.iv_work_subject_pic.setImageResource(subjectMap.get(subjectName)
                    .intValue());
        } else {
            viewHolder.iv_work_subject_pic.setImageResource(R.drawable.subject_science_activity);
        }
        viewHolder.tv_work_content.setText(itemVO.getContent());

        // Teacher name, a fixed title and the date part of the send time, separated by two spaces;
        // a null teacher name shows as "null".
        String s = new StringBuilder(String.valueOf(itemVO.getTeacherName())).append("  ").append("老师")
                .append("  ").append(getDate(itemVO.getSendTime())).toString();
        viewHolder.tv_work_time.setText(s);

        // Flag "1" gets the bg_unfinished badge and "2" gets bg_finished; any other value,
        // including null, gets work_state_red. Both text and background are set on every bind so
        // recycled rows never keep an old badge.
        if ("1".equals(itemVO.getFlag())) {
            viewHolder.tv_work_flag.setText("未评价");
            viewHolder.tv_work_flag.setBackgroundResource(R.drawable.bg_unfinished);
        } else if ("2".equals(itemVO.getFlag())) {
            viewHolder.tv_work_flag.setText("已评价");
            viewHolder.tv_work_flag.setBackgroundResource(R.drawable.bg_finished);
        } else {
            viewHolder.tv_work_flag.setText("未反馈");
            viewHolder.tv_work_flag.setBackgroundResource(R.drawable.work_state_red);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView iv_work_subject_pic;
        TextView tv_work_content;
        TextView tv_work_flag;
        TextView tv_work_subject_name;
        TextView tv_work_time;
    }

    /**
     * 科目名与图片映射
     */
    private void initsubjecMap() {
        subjectMap.put("语文", R.drawable.subject_yuw);
        subjectMap.put("数学", R.drawable.subject_sx);
        // Several names can share a drawable; this second name also maps to subject_sx.
        subjectMap.put("中学常用数学用表", R.drawable.subject_sx);
        subjectMap.put("英语", R.drawable.subject_yy);
        subjectMap.put("物理", R.drawable.subject_wul);
        subjectMap.put("地理", R.drawable.subject_dil);
        // This second name also maps to subject_dil.
        subjectMap.put("地理图册", R.drawable.subject_dil);
        subjectMap.put("化学", R.drawable.subject_hx);
        subjectMap.put("历史", R.drawable.subject_lis);
        subjectMap.put("生物", R.drawable.subject_sw);
        subjectMap.put("艺术", R.drawable.subject_art);
        subjectMap.put("音乐", R.drawable.subject_muisc);
        subjectMap.put("美术", R.drawable.subject_painting);
        subjectMap.put("体育与健康", R.drawable.subject_sport);
        subjectMap.put("劳动与技术", R.drawable.subject_science);
        subjectMap.put("科学", R.drawable.subject_science);
        subjectMap.put("科技活动", R.drawable.subject_technology);
        subjectMap.put("思想品德", R.drawable.subject_integrity);
    }

    /**
     * Splits on runs of whitespace and keeps the first token, so "D T" yields "D" and a value
     * without whitespace is returned whole. A value that starts with whitespace yields an empty
     * string, and null throws.
     */
    private String getDate(String dateTime) {
        String[] s = dateTime.split("\\s+");
        return s[0];
    }
}
