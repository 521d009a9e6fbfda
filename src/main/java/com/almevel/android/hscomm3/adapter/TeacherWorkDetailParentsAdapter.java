/*
 * Binds each teacher-work remark record to a list row that shows the parent's avatar, the parent's
 * name, a "parent of" student label and an evaluated or not-evaluated badge. getView inflates a
 * new row or reuses a recycled one, keeps the row's child views in a ViewHolder stored as the
 * row's tag, and then fills them from the record at that position. showImage either loads the
 * avatar through the shared Volley queue or shows a default face. The list passed to the
 * constructor is kept by reference and read directly, so getCount follows its current size.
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
import com.almevel.android.hscomm3.pojo.TeacherWorkRemarkListVO;
import com.almevel.android.hscomm3.util.BitmapCache;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.List;

/**
 * 家校互联-->作业/通知  老师事详情家长适配器
 */
public class TeacherWorkDetailParentsAdapter extends ArrayAdapter<TeacherWorkRemarkListVO> {

	private Context context;
	private List<TeacherWorkRemarkListVO> datas;

	private LayoutInflater mInflater;

	/**
	 * Reassigned on every getView call, so it only ever refers to the holder of the row currently
	 * being bound.
	 */
	private ViewHolder viewHolder;

	public TeacherWorkDetailParentsAdapter(Context context, List<TeacherWorkRemarkListVO> datas) {
		// Resource 0 and no list are passed up, so ArrayAdapter's own item store stays empty;
		// getCount and getView are overridden to read datas instead.
		super(context, 0);
		this.context = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeacherWorkRemarkListVO itemVO = datas.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_teacher_work_parents, null);
			viewHolder = new ViewHolder();

			viewHolder.iv_face = (CircularImage) convertView.findViewById(R.id.iv_parent_face);
			viewHolder.tv_parent_name = (TextView) convertView.findViewById(R.id.tv_parent_name);
			viewHolder.tv_student_name = (TextView) convertView.findViewById(R.id.tv_student_name);
			viewHolder.tv_flag = (TextView) convertView.findViewById(R.id.tv_parent_work_flag);

			// Storing the holder as the tag lets a recycled row skip the four findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		showImage(viewHolder.iv_face, itemVO.getParentIcon());
		viewHolder.tv_parent_name.setText(itemVO.getParentName());
		viewHolder.tv_student_name.setText(itemVO.getStudentName() + "的家长");
		// Only the string "1" counts as evaluated (green badge); any other value, including null,
		// gets the light-red not-evaluated badge, because "1".equals never throws.
		if ("1".equals(itemVO.getFlag())) {
			viewHolder.tv_flag.setText("已评价");
			viewHolder.tv_flag.setBackgroundResource(R.drawable.work_state_green);
		} else {
			viewHolder.tv_flag.setText("未评价");
			viewHolder.tv_flag.setBackgroundResource(R.drawable.work_state_light_red);
		}

		return convertView;
	}

	/**
	 * 显示网络图片
	 *
	 * @param imgUrl 图片url
	 */
	private void showImage(ImageView imageView, String imgUrl) {
		// A null or empty URL shows the default face without making any network request.
		if (TextUtils.isEmpty(imgUrl)) {
			imageView.setImageResource(R.drawable.default_user_face_image);
		} else {
			RequestQueue queue = MyVolley.getRequestQueue();
			// A new ImageLoader is built on each call over the shared request queue, with a
			// BitmapCache rooted at the image cache path.
			ImageLoader mImageLoader = new ImageLoader(queue, new BitmapCache(FileUtil.getImageCachePath()));
			// The listener shows the loading drawable while the request is pending and the default
			// face if it fails.
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, R.drawable.class_msg_loading,
					R.drawable.default_user_face_image);
			// Caps the decoded size at 50dp on each side converted to pixels, for example 100px by
			// 100px at a density of 2.0.
			mImageLoader.get(imgUrl, imageListener, DensityUtil.dip2px(context, 50.0F),
					DensityUtil.dip2px(context, 50.0F));
		}
	}

	class ViewHolder {
		CircularImage iv_face;
		TextView tv_parent_name;
		TextView tv_student_name;
		TextView tv_flag;
	}

}
