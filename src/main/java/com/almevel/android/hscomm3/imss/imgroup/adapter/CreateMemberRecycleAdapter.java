/*
 * Binds a flat list of selectable members into a RecyclerView, using the same row layout and
 * teacher/parent display rules as the expandable member adapter. Data comes in through setData,
 * which does not notify, so the caller must trigger a refresh itself. Clicks and long clicks on a
 * row are forwarded, with the position that row was last bound to, to an optional listener.
 */
package com.almevel.android.hscomm3.imss.imgroup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.imss.imgroup.pojo.MemberVO;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.PhotoUtil;

import java.util.List;

public class CreateMemberRecycleAdapter extends RecyclerView.Adapter {

    private static final String TAG = CreateMemberRecycleAdapter.class.getSimpleName();

    private Context context;
    private OnRecyclerViewListener onRecyclerViewListener;
    /**
     * Must be set before the RecyclerView first asks for the item count, since getItemCount reads
     * its size directly.
     */
    private List<MemberVO> datas;

    public CreateMemberRecycleAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MemberVO> datas) {
        this.datas = datas;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_imss_member, null);
        // Because the row is inflated without a parent, it gets no layout params from its XML
        // root. Full width and content height are therefore set here, before the holder is built.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Stored so the click handlers can report which item was tapped. It is the position from
        // the last bind and is not re-read when the click happens.
        holder.position = position;
        MemberVO vo = datas.get(position);
        holder.select.setChecked(vo.isSelected());
        // Stays empty unless the role is 3 or 5. Teachers get their own name, a subject label and
        // their icon; parents get the parent name, the child's name label and the parent icon. Any
        // other role sets no text.
        String iconUrl = "";
        // user role 3: teacher, 5: parent
        if (3 == vo.getUserRole()) {
            holder.name.setText(vo.getName());
            holder.role.setText(vo.getSubjectName() + "老师");
            iconUrl = vo.getIconUrl();
        } else if (5 == vo.getUserRole()) {
            holder.name.setText(vo.getParentName());
            holder.role.setText(vo.getStudentName() + "的家长");
            iconUrl = vo.getParentIcon();
        }
        PhotoUtil.showIconImage(holder.icon, iconUrl, FileUtil.getImageCachePath(), DensityUtil.dip2px(context, 60), DensityUtil.dip2px(context, 60));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public int position;
        public CheckBox select;
        public CircularImage icon;
        public TextView name;
        public TextView role;

        public ViewHolder(View itemView) {
            super(itemView);
            select = (CheckBox) itemView.findViewById(R.id.imss_select);
            icon = (CircularImage) itemView.findViewById(R.id.imss_icon);
            name = (TextView) itemView.findViewById(R.id.imss_name);
            role = (TextView) itemView.findViewById(R.id.imss_role);

            // The whole row is the click target, not just the checkbox, and the holder itself
            // handles both kinds of event.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onRecyclerViewListener != null) {
                // The listener's return value decides whether the long click is consumed. With no
                // listener set, the event is reported as not consumed.
                return onRecyclerViewListener.onItemLongClick(position);
            }
            return false;
        }
    }

    /**
     * Positions passed here are the ones stored in the holder at bind time.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
