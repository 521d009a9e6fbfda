/*
 * Shows parent manager entries as rows with a round avatar and a user name. Items come from the
 * datas list, not from ArrayAdapter's own storage; the superclass is given no items, and getCount
 * and getView read datas directly.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.pojo.ParentManagerVO;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.PhotoUtil;

import java.util.List;

public class ManagerParentsListAdapter extends ArrayAdapter<ParentManagerVO> {
    private List<ParentManagerVO> datas;
    /**
     * Shared across getView calls and only meaningful for the row bound in the current call.
     */
    ViewHolder viewHolder = null;
    private LayoutInflater mInflater;
    private Context context;

    public ManagerParentsListAdapter(Context context, List<ParentManagerVO> datas) {
        // Resource 0 is never used because getView inflates item_manager_parents itself.
        super(context, 0);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0; otherwise this is the list's size.
        return (datas != null && datas.size() != 0) ? datas.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParentManagerVO vo = datas.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_manager_parents, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (CircularImage) convertView
                    .findViewById(R.id.item_manager_parents_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_manager_parents_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The avatar is requested at 60dp square only when a small picture URL is present.
        // Otherwise no image is requested and the default face is shown.
        if (!TextUtils.isEmpty(vo.getSmallPic())) {
            PhotoUtil.showIconImage(viewHolder.icon, vo.getSmallPic(), FileUtil.getImageCachePath(),
                    DensityUtil.dip2px(context, 60), DensityUtil.dip2px(context, 60));
        } else {
            // Setting the default face also clears any avatar a recycled row was still showing.
            viewHolder.icon.setImageResource(R.drawable.default_user_face_image);
        }
        // The name is set on every bind because rows are recycled.
        viewHolder.name.setText(vo.getUname());
        return convertView;
    }

    class ViewHolder {
        CircularImage icon;
        TextView name;

    }

}
