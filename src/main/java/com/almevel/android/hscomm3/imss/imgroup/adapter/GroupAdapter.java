/*
 * Binds GroupItemVO rows to item_group views, showing each group's name and an avatar built from
 * its members' icon URLs. getView collects the URLs from the item's IconList entries and falls
 * back to a default face image when there are none. Otherwise it hands them to
 * PhotoUtil.composeFourIcons over a background drawable. setList swaps the backing list without
 * refreshing, and rows reuse views through a ViewHolder stored in the tag.
 */
package com.almevel.android.hscomm3.imss.imgroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.imss.imgroup.pojo.GroupItemVO;
import com.almevel.android.hscomm3.imss.imgroup.pojo.IconList;
import com.almevel.android.hscomm3.util.PhotoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群列表：群名称和由成员头像拼成的群头像
 */
public class GroupAdapter extends BaseAdapter {

    /**
     * Used only by PhotoUtil.composeFourIcons, which needs a Context to build the group avatar.
     */
    private Context mContext;

    private List<GroupItemVO> list;

    private LayoutInflater mInflater;

    public GroupAdapter(Context context, List<GroupItemVO> list) {
        this.mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 只替换列表，调用方负责 notifyDataSetChanged
     */
    public void setList(List<GroupItemVO> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public GroupItemVO getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.item_group, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroupItemVO vo = list.get(position);
        // A fresh list on each call, so URLs bound to a recycled row never carry into this one.
        List<String> urls = new ArrayList<String>();
        // A null iconUrls is treated like an empty one, so the row falls back to the default
        // image.
        if (vo.getIconUrls() != null) {
            for (IconList icon : vo.getIconUrls()) {
                urls.add(icon.getUrls());
            }
        }
        if (urls.size() == 0) {
            holder.icon.setImageResource(R.drawable.default_user_face_image);
        } else {
            // The composite bitmap is built again each time a row is bound. For example, a group
            // with three IconList entries passes three URLs.
            holder.icon.setImageBitmap(PhotoUtil.composeFourIcons(mContext, urls, R.drawable.imss_group_head_bg));
        }
        holder.name.setText(vo.getGroupName());
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
