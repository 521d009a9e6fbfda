/*
 * Renders ParentTermRemarkVO entries as item_parent_termremark rows: an optional term title, the
 * teacher's face, name and role label, the remark as either text or a voice clip, and the send
 * time. Faces are fetched through a Volley ImageLoader built on each call over MyVolley's request
 * queue. Voice clips get a local path built from the SD card root, the current user's uid, the
 * clip's sid and the URL's suffix. The list is kept by reference and must be non-null, since
 * getCount reads its size directly.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.comm.view.VoiceButtonView;
import com.almevel.android.hscomm3.pojo.AnnexInfoVO;
import com.almevel.android.hscomm3.pojo.ParentTermRemarkVO;
import com.almevel.android.hscomm3.util.BitmapCache;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.File;
import java.util.List;

public class ParentTermRemarkListAdapter extends BaseAdapter{

	List<ParentTermRemarkVO> datas;
	Context context;
	LayoutInflater inflater;
	
	public ParentTermRemarkListAdapter(Context context,List<ParentTermRemarkVO> datas) {
		this.datas = datas;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ParentTermRemarkVO vo = datas.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_parent_termremark, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_parent_tr_title);
			viewHolder.iv_face = (CircularImage) convertView.findViewById(R.id.iv_parent_tr_head);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_parent_tr_name);
			viewHolder.tv_role = (TextView) convertView.findViewById(R.id.tv_parent_tr_role);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_parent_tr_content);
			viewHolder.voiceView = (VoiceButtonView) convertView.findViewById(R.id.tv_parent_tr_voice);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_parent_tr_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches, so a reused row never keeps a header that belongs to
		// another item.
		if(vo.isShowTitle()){
			viewHolder.tv_title.setVisibility(View.VISIBLE);
			viewHolder.tv_title.setText(vo.getTermName());
		}else{
			viewHolder.tv_title.setVisibility(View.GONE);
		}
		// With no face URL, the default drawable is set directly and no request is made. Either
		// branch replaces the image left by a reused row.
		if(TextUtils.isEmpty(vo.getTeacherFace())){
			viewHolder.iv_face.setImageResource(R.drawable.default_user_face_image);
		}else{
			showImage(viewHolder.iv_face, vo.getTeacherFace());
		}
		viewHolder.tv_name.setText(vo.getTeacherName());
		// The role is a string code. "1" and "0" each append a different fixed label to the
		// subject name, and any other value, null included, clears the role text.
		if("1".equals(vo.getTeacherRole())){
			viewHolder.tv_role.setText(vo.getSubjectName()+"老师(班主任)");
		}else if("0".equals(vo.getTeacherRole())){
			viewHolder.tv_role.setText(vo.getSubjectName()+"老师");
		}else{
			viewHolder.tv_role.setText("");
		}
			List<AnnexInfoVO> voices = vo.getVoiceUrls();
			// Only the first voice attachment is used. When one exists the text is hidden and the
			// voice view shown; otherwise the reverse. Each row therefore shows exactly one of the
			// two.
			if (voices != null && voices.size() > 0) {
				// 显示音频文件
				final AnnexInfoVO voice = (AnnexInfoVO) vo.getVoiceUrls().get(0);
				viewHolder.tv_content.setVisibility(View.GONE);
				viewHolder.voiceView.setVisibility(View.VISIBLE);
				viewHolder.voiceView.setData(voice.getUrl(),voice.getAttr(), getDirPath(voice),false);
			} else {
				viewHolder.voiceView.setVisibility(View.GONE);
				viewHolder.tv_content.setVisibility(View.VISIBLE);
				viewHolder.tv_content.setText(vo.getContent());
			}
		viewHolder.tv_time.setText(vo.getSendTime());
		return convertView;
	}

	class ViewHolder{
		TextView tv_title;
		CircularImage iv_face;
		TextView tv_name;
		TextView tv_role;
		TextView tv_content;
		TextView tv_time;
		VoiceButtonView voiceView;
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
		// A new ImageLoader and BitmapCache are created on each call, over the cache directory
		// from FileUtil.getImageCachePath(). The Volley listener shows the default face while
		// loading and again on error, and the request asks for at most 50 dp square, converted to
		// pixels.
		RequestQueue mQueue = MyVolley.getRequestQueue();
		ImageLoader mImageLoader = new ImageLoader(mQueue, new BitmapCache(FileUtil.getImageCachePath()));
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, R.drawable.default_user_face_image, R.drawable.default_user_face_image);
		mImageLoader.get(imgUrl, listener, DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50));
	}
	
	/**
	 * 根据文件url实例化本地文件,如果没有指定目录则会自动创建目录
	 */
	private String getDirPath(AnnexInfoVO fileUrl) {
		// Builds <root>/Leave/voice/<uid>/<sid><suffix>. For example, sid 42 with a URL ending in
		// "a.amr" gives <root>/Leave/voice/<uid>/42.amr. The directory is created if missing, but
		// only the path string is returned and no file is written. A logged-in user must be
		// available from MainHolder.
		String rootPath = FileUtil.getSDCardRootPath();
		String dirPath = rootPath + "/Leave/voice/" + MainHolder.Instance().getUser().getUid()+"/";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String name = fileUrl.getSid() + getSuffix(fileUrl.getUrl());
		File file = new File(dir, name);

		return file.toString();
	}
	
	private String getSuffix(String url) {
		// The suffix runs from the last dot to the end, dot included: "x/y.mp3" gives ".mp3". The
		// URL must contain a dot, since lastIndexOf returns -1 otherwise and substring(-1) throws.
		return url.substring(url.lastIndexOf("."));
	}
}
