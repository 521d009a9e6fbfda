/*
 * Lists the end-of-term remarks a teacher has written, one row per remark, each showing the
 * student's photo, name, class and send time plus either the text or a voice player. The photo is
 * fetched through Volley, and the image view's tag holds the URL last requested, so a response
 * arriving after the row was recycled for another student is dropped. For a voice remark, the
 * voice button gets the remote URL and a local file path built from the current user's uid and the
 * remark's annex id.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.comm.view.VoiceButtonView;
import com.almevel.android.hscomm3.pojo.AnnexInfoVO;
import com.almevel.android.hscomm3.pojo.TeacherTermRemarkVO;
import com.almevel.android.hscomm3.util.BitmapCache;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.File;
import java.util.List;

public class TeacherTermRemarkListAdapter extends BaseAdapter {
	List<TeacherTermRemarkVO> datas;
	LayoutInflater inflater;
	Context context;

	public TeacherTermRemarkListAdapter(Context context,
			List<TeacherTermRemarkVO> datas) {
		this.datas = datas;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TeacherTermRemarkVO vo = datas.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_teacher_termremark,
					null);
			viewHolder = new ViewHolder();
			viewHolder.iv_face = (CircularImage) convertView
					.findViewById(R.id.iv_teacher_tr_head);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_teacher_tr_name);
			viewHolder.tv_class = (TextView) convertView
					.findViewById(R.id.tv_teacher_tr_class);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_teacher_tr_content);
			viewHolder.voiceView = (VoiceButtonView) convertView
					.findViewById(R.id.tv_teacher_tr_voice);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_teacher_tr_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An empty face URL clears the tag, so any request still pending for this recycled view is
		// ignored when it returns.
		if (TextUtils.isEmpty(vo.getStudentFace())) {
			viewHolder.iv_face.setTag(null);
			viewHolder.iv_face.setImageResource(R.drawable.default_user_face_image);
		} else {
			showImage(viewHolder.iv_face, vo.getStudentFace());			
		}		
		viewHolder.tv_name.setText(vo.getStudentName());		
		viewHolder.tv_class.setText(vo.getClassName());
		AnnexInfoVO voiceInfo = null;
		// Only the first annex flagged as voice is used; later annexes are skipped.
		if (vo.getVoiceUrls() != null && vo.getVoiceUrls().size() > 0) {
			for (AnnexInfoVO voice : vo.getVoiceUrls()) {
				if (voice.isVoice()) {
					voiceInfo = voice;
					break;
				}
			}
		}
		// Both views are toggled in each branch because a recycled row may still show the other
		// one.
		if (voiceInfo == null) {
			viewHolder.voiceView.setVisibility(View.GONE);
			viewHolder.tv_content.setVisibility(View.VISIBLE);
			viewHolder.tv_content.setText(vo.getContent());
		} else {
			viewHolder.tv_content.setVisibility(View.GONE);
			viewHolder.voiceView.setVisibility(View.VISIBLE);
			// getDirPath also creates the voice directory if it does not exist yet.
			viewHolder.voiceView.setData(voiceInfo.getUrl(), voiceInfo.getAttr(), getDirPath(voiceInfo), false);
		}
		viewHolder.tv_time.setText(vo.getSendTime());
		return convertView;
	}

	/**
	 * 显示图片
	 * 
	 * @param iv
	 *            ImageView
	 * @param imgUrl
	 *            图片url
	 */
	private void showImage(final ImageView iv, final String imgUrl) {
		iv.setTag(imgUrl);
		RequestQueue queue = MyVolley.getRequestQueue();
		// Builds a new ImageLoader on each call, using the app's Volley queue and a BitmapCache
		// rooted at the image cache path.
		ImageLoader mImageLoader = new ImageLoader(queue, new BitmapCache(
				FileUtil.getImageCachePath()));

		final ImageLoader.ImageListener defaultListener = ImageLoader.getImageListener(iv,
				R.drawable.default_user_face_image, R.drawable.default_user_face_image);
		ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Comparing with the current tag discards responses for a URL this view no longer
				// shows, so fast scrolling cannot put one student's photo on another student's
				// row.
				if (imgUrl.equals(iv.getTag())) {
					defaultListener.onResponse(response, isImmediate);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (imgUrl.equals(iv.getTag())) {
					defaultListener.onErrorResponse(error);
				}
			}
		};
		// Requests a bitmap bounded to 50dp in each dimension, converted to pixels for the current
		// screen density.
		mImageLoader.get(imgUrl, imageListener, DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50));
	}

	class ViewHolder {
		CircularImage iv_face;
		TextView tv_name;
		TextView tv_class;
		TextView tv_content;
		VoiceButtonView voiceView;
		TextView tv_time;
	}

    private String getDirPath(AnnexInfoVO vo) {
        String rootPath = FileUtil.getSDCardRootPath();
        // The path is the SD card root plus /Leave/voice/<uid>/, one directory per current user.
        // MainHolder must hold a user, or getUid is called on null and throws.
        String dirPath = rootPath + "/Leave/voice/"
                + MainHolder.Instance().getUser().getUid() + "/";
        File voiceDir = new File(dirPath);
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }
        // The file name is the annex sid plus the URL's extension; for example, sid 12 and a URL
        // ending in "rec.amr" give "12.amr" in that directory.
        File targetFile = new File(voiceDir, vo.getSid() + getSuffix(vo.getUrl()));
        return targetFile.toString();
    }

    // 根据url确定文件的后缀名
    private String getSuffix(String url) {
        // Keeps everything from the last dot onward, dot included, so ".../rec.amr" gives ".amr".
        // A URL with no dot makes lastIndexOf return -1, and substring then throws.
        return url.substring(url.lastIndexOf("."));
    }
}
