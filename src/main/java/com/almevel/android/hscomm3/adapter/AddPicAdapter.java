/*
 * Shows a list of image paths as rows, where the special entry "add_flag" is drawn as an add
 * button instead of a thumbnail. getView inflates each row once and caches its three views in a
 * ViewHolder on the row's tag, so recycled rows skip the lookups.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.util.PhotoUtil;

import java.util.List;

public class AddPicAdapter extends BaseAdapter {

	private List<String> imgs;
	private LayoutInflater mInflater;
	private Context context;

	public AddPicAdapter(Context context,List<String> imgs) {
		this.context=context;
		this.imgs = imgs;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return (imgs == null) ? 0 : imgs.size();
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return imgs.get(arg0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		String imgsPath = imgs.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_fragment_add_pics,
					null);
			holder.iv_add = (ImageView) convertView
					.findViewById(R.id.iv_add_pics);
			holder.ryt_add = (RelativeLayout) convertView
					.findViewById(R.id.ryt_add_pics);
			holder.btn_add = (ImageView) convertView
					.findViewById(R.id.btn_add_pics);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set both visibilities because a recycled row may have shown the other kind
		// of entry; setting only one could leave a thumbnail and the add button visible together.
		if ("add_flag".equals(imgsPath)) {
			holder.ryt_add.setVisibility(View.GONE);;
			holder.btn_add.setVisibility(View.VISIBLE);
		} else {
			holder.ryt_add.setVisibility(View.VISIBLE);
			holder.btn_add.setVisibility(View.GONE);
			// The thumbnail is decoded from the path at 60 dp converted to pixels for this screen,
			// used as both the target width and height.
			int imgSize = DensityUtil.dip2px(context, 60);
			holder.iv_add.setImageBitmap(PhotoUtil
					.decodeSampledBitmapFromResource(context.getResources(),
							imgsPath, imgSize, imgSize));
		}
	
		return convertView;
	}
	
	 class ViewHolder{
		ImageView iv_add;
		RelativeLayout ryt_add;
		ImageView btn_add;
	}
}
