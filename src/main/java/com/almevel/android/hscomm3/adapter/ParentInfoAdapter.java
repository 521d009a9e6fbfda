/*
 * Binds a list of BindStuVO entries to item_parent_info_list rows, each showing an icon, name,
 * school and class. Selected entries get a bordered row, and each row shows either an unbind
 * button or bind and cancel buttons, depending on isActive. Clicks are not handled here: each one
 * is passed through OnOptListener as the row position plus one of the TYPE_ codes, and the host
 * screen decides what happens. The list given to the constructor is kept by reference and read on
 * every getView, so the host edits that list and then refreshes the adapter.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.pojo.BindStuVO;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.List;

public class ParentInfoAdapter extends BaseAdapter {

	/**
	 * These codes are the type argument of onOptClick. TYPE_UNBIND comes from the button shown on
	 * inactive entries, and TYPE_BIND and TYPE_CANCEL come from the buttons shown on active
	 * entries.
	 */
	public final static int TYPE_UNBIND = 1;
	public final static int TYPE_BIND = 2;
	public final static int TYPE_CANCEL = 3;
	
	private LayoutInflater mInflater;
	private List<BindStuVO> mList;
	/**
	 * Background for unselected rows, resolved once from R.color.common_title; selected rows use a
	 * bordered drawable instead.
	 */
	private int mNormalColor;
	
	public ParentInfoAdapter(Context ctx, List<BindStuVO> list, 
			OnOptListener listener) {
		mInflater = LayoutInflater.from(ctx);
		mList = list;
		mNormalColor = ctx.getResources().getColor(R.color.common_title);
		mOptListener = listener;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so getItem is never reached with no data.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public BindStuVO getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_parent_info_list, null);
			holder.icon = (CircularImage) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.shcool = (TextView) convertView.findViewById(R.id.school);
			holder.clazz = (TextView) convertView.findViewById(R.id.clazz);
			holder.selectedLayout = convertView.findViewById(R.id.selected_layout);
			holder.btnUnbind = (TextView) convertView.findViewById(R.id.btn_unbind);
			holder.btnBind = (TextView) convertView.findViewById(R.id.btn_bind);
			holder.btnCancel = (TextView) convertView.findViewById(R.id.btn_cancel);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each listener keeps the position and type it was built with. It is set on every bind,
		// because a reused row view shows another position.
		holder.btnUnbind.setOnClickListener(new MyOnClickListener(position, TYPE_UNBIND));
		holder.btnBind.setOnClickListener(new MyOnClickListener(position, TYPE_BIND));
		holder.btnCancel.setOnClickListener(new MyOnClickListener(position, TYPE_CANCEL));

		BindStuVO vo = getItem(position);
		// An empty icon URL starts no load and leaves the image view as it was.
		if (!TextUtils.isEmpty(vo.getIcon())) {
			MyVolley.getImage(vo.getIcon(), holder.icon);
		}
		holder.name.setText(vo.getName());
		holder.shcool.setText(vo.getSchoolName());
		holder.clazz.setText(vo.getClassName());
		
		// Only the exact string "1" counts as selected; null or any other value shows the row
		// unselected. INVISIBLE keeps the selected layout's space in both states.
		boolean isSelected = "1".equals(vo.getSelect());
		holder.selectedLayout.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
		if (isSelected) {
			// Both branches set a background, so a reused row never keeps the border of a
			// previously selected item.
			convertView.setBackgroundResource(R.drawable.background_with_red_bord);
		} else {
			convertView.setBackgroundColor(mNormalColor);
		}
		
		// isActive picks exactly one button set: unbind alone for inactive entries, bind and
		// cancel together for active ones.
		holder.btnUnbind.setVisibility(vo.isActive() ? View.GONE : View.VISIBLE);
		holder.btnBind.setVisibility(vo.isActive() ? View.VISIBLE : View.GONE);
		holder.btnCancel.setVisibility(vo.isActive() ? View.VISIBLE : View.GONE);
		
		return convertView;
	}

	class ViewHolder {
		CircularImage icon;
		TextView name;
		TextView shcool;
		TextView clazz;
		
		View selectedLayout;
		TextView btnUnbind;
		TextView btnBind;
		TextView btnCancel;
	}
	
	/**
	 * May be null; clicks are then dropped in MyOnClickListener.onClick.
	 */
	private OnOptListener mOptListener;
	
	public interface OnOptListener {
		void onOptClick(int position, int type);
	}
	
	/**
	 * Forwards the values captured at bind time unchanged. For example, tapping cancel on row 2
	 * calls onOptClick(2, TYPE_CANCEL), that is (2, 3).
	 */
	private class MyOnClickListener implements View.OnClickListener {
		
		private int position;
		private int type;
		
		public MyOnClickListener(int position, int type) {
			this.position = position;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			if (mOptListener != null) {
				mOptListener.onOptClick(position, type);
			}
		}
	}

}
