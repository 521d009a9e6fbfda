/*
 * Lists one day's courses, one row per ScheduleCourseVO, showing the course order, class and
 * subject, teacher name and teacher icon. It extends ArrayAdapter<String> but does not use that
 * storage: data comes only from setDatas, and getCount and getView read only that list. setDatas
 * does not notify the view, so callers refresh the adapter themselves after it.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.pojo.ScheduleCourseVO;
import com.almevel.android.hscomm3.util.BitmapCache;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.List;

public class ScheduleDailyAdapter extends ArrayAdapter<String> {

	private Context context;
	private List<ScheduleCourseVO> list;
	private LayoutInflater mInflater;

	public ScheduleDailyAdapter(Context context) {
		// Layout resource 0 is passed to the superclass because getView is overridden, so the
		// superclass never inflates rows itself.
		super(context, 0);
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setDatas(List<ScheduleCourseVO> datas) {
		this.list = datas;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be attached before setDatas is called.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_schedule_day, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_icon = (CircularImage) convertView.findViewById(R.id.iv_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null item skips all binding for that row.
		if (getCount() > 0) {
			ScheduleCourseVO itemVO = list.get(position);
			if (itemVO != null) {
				// The course order is wrapped in fixed text; order 3 yields a label that contains
				// 3.
				holder.tv_time.setText("第" + itemVO.getCourseOrder() + "节课");
				// A null class name clears the subject line even when a subject name exists.
				// Otherwise class and subject are joined with "、", so "C1" and "Math" give
				// "C1、Math".
				if (itemVO.getClassName() == null) {
					holder.tv_subject.setText("");
				} else {
					holder.tv_subject.setText(itemVO.getClassName() + "、" + itemVO.getSubjectName());
				}

				holder.tv_name.setText(itemVO.getTeacherName());

				showImage(holder.iv_icon, list.get(position).getTeacherIcon());
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_subject;
		TextView tv_name;
		CircularImage iv_icon;
	}

	/**
	 * 加载网络图片
	 * 
	 * @param iv
	 *            控件
	 * @param imgUrl
	 *            图片路径
	 */
	private void showImage(ImageView iv, String imgUrl) {
		// An empty URL hides the icon with INVISIBLE, which keeps its space. A non-empty one makes
		// it visible again, which a reused row needs. The Volley listener shows the default face
		// while loading and on error, and the request asks for at most 36 dp square, converted to
		// pixels.
		if (TextUtils.isEmpty(imgUrl)) {
			iv.setVisibility(View.INVISIBLE);
		} else {
			iv.setVisibility(View.VISIBLE);
			RequestQueue mQueue = MyVolley.getRequestQueue();
			ImageLoader mImageLoader = new ImageLoader(mQueue, new BitmapCache(FileUtil.getImageCachePath()));
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, R.drawable.default_user_face_image, R.drawable.default_user_face_image);
			mImageLoader.get(imgUrl, listener, DensityUtil.dip2px(context, 36), DensityUtil.dip2px(context, 36));
		}
	}
}
