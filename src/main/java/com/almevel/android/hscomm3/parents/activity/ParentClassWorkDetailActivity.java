/*
 * Shows one homework item to a parent and lets them record whether it was completed. onCreate
 * reads the list item from the intent, binds the views and calls getWorkDetail, which posts a
 * request with the session and studentWorkId. The response goes through parseDatas, which sorts
 * attachments into the image and voice lists, and then showDetails, which fills the header,
 * content, voices, image grid and, once feedback exists, the parent/teacher chat. Both the bottom
 * finish bar and the title-bar edit button open ParentWorkRemarkActivity for a result. A
 * successful result reloads the whole detail through the same path.
 */
package com.almevel.android.hscomm3.parents.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.easemob.util.DensityUtil;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ClassWorkImageAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.comm.view.VoiceButtonView;
import com.almevel.android.hscomm3.pojo.AnnexInfoVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ParentClassWorkDetailVO;
import com.almevel.android.hscomm3.pojo.ParentClassWorkListItemVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.BitmapCache;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.util.VoicePlayer;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 家长作业详情
 */
public class ParentClassWorkDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request code used for both ways of opening the remark screen; onActivityResult matches on it
	 * before reloading.
	 */
	public static final int REQUEST_CODE = 1;
	MainHolder mainHolder;

	private TextView tv_work_finish;
	private TextView tv_tip;
	private TextView tv_content;
	private GridView gv_work;
	
	/**作业标题**/
	private ImageView iv_subject;
	private TextView tv_subject;
	private TextView tv_title_subject;
	private TextView tv_teacher_name;
	private TextView tv_title_flag;
	
	/**语音区**/
	private LinearLayout lyt_voices;
	
	/**底部**/
	private RelativeLayout rly_bottom;
	private RelativeLayout rly_chat;
	
	private CircularImage iv_leftHead;
	private TextView tv_leftContent;
	private LinearLayout lyt_left_voices;
	private CircularImage iv_rightHead;
	private TextView tv_rightContent;
	private LinearLayout lyt_right_voices;
	
	private LoadFailView failView;
	private ScrollView scrollView;
	
	ParentClassWorkListItemVO listItemVo;
	ParentClassWorkDetailVO detailVO;
	/**
	 * These four lists are refilled by parseDatas on every load and then read by showDetails and
	 * showChatView.
	 */
	private List<AnnexInfoVO> imgs = new ArrayList<AnnexInfoVO>();
	private List<AnnexInfoVO> voices = new ArrayList<AnnexInfoVO>();
	private List<AnnexInfoVO> parentVoice = new ArrayList<AnnexInfoVO>();
	private List<AnnexInfoVO> teacherVoice = new ArrayList<AnnexInfoVO>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login the layout is never set and no view is bound. The order in the else
		// branch matters: initIntent must set listItemVo and mainHolder must be assigned before
		// getWorkDetail reads both.
		if (needToLogin()) {
			gotoLogin();
		}else {
			setContentView(R.layout.activity_parent_classwork_detail);
			initIntent();
			mainHolder = MainHolder.Instance();
			initViews();
			getWorkDetail();
		}
	}
	
	private void initViews()
	{
		scrollView = (ScrollView) findViewById(R.id.class_work_detail_scroll);
		failView = (LoadFailView) findViewById(R.id.load_fail);
		
		
		iv_subject = (ImageView) findViewById(R.id.iv_work_subject_pic);
		tv_subject = (TextView) findViewById(R.id.tv_work_detail_subject_name);
		tv_title_subject = (TextView) findViewById(R.id.tv_title_subject);
		tv_teacher_name = (TextView) findViewById(R.id.tv_title_teacher_name);
		tv_title_flag = (TextView) findViewById(R.id.tv_work_flag);
		
		lyt_voices = (LinearLayout) findViewById(R.id.lyt_parent_work_voices);
		tv_content = (TextView) findViewById(R.id.tv_work_detail_content);
		gv_work = (GridView) findViewById(R.id.gv_work_detail);
		
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		rly_bottom = (RelativeLayout) findViewById(R.id.rly_work_detail_unfinished);
		tv_work_finish = (TextView) findViewById(R.id.tv_work_finish);
		
		rly_chat = (RelativeLayout) findViewById(R.id.rly_work_detail_chat);
		iv_leftHead = (CircularImage) rly_chat.findViewById(R.id.iv_left_head);
		tv_leftContent = (TextView) rly_chat.findViewById(R.id.tv_left_content);
		lyt_left_voices = (LinearLayout) rly_chat.findViewById(R.id.lyt_left_voices);
		
		iv_rightHead = (CircularImage) rly_chat.findViewById(R.id.iv_right_head);
		tv_rightContent =(TextView) rly_chat.findViewById(R.id.tv_right_content);
		// The teacher's side of the chat starts hidden; only showChatView makes these views
		// visible.
		iv_rightHead.setVisibility(View.GONE);
		tv_rightContent.setVisibility(View.GONE);
		lyt_right_voices = (LinearLayout) rly_chat.findViewById(R.id.lyt_right_voices);
		lyt_right_voices.setVisibility(View.GONE);
		
		tv_work_finish.setOnClickListener(this);
		
		tv_tip.setVisibility(View.GONE);
		rly_bottom.setVisibility(View.GONE);
		rly_chat.setVisibility(View.GONE);
	}
	
	private void initIntent()
	{
		listItemVo = (ParentClassWorkListItemVO) getIntent().getSerializableExtra("listItemVo");
		setTitle("作业详情");
		// The title-bar button does the same as the bottom finish bar: it opens the remark screen
		// for the same studentWorkId. showDetails decides when it is visible.
		setRightBtn1(R.drawable.work_parent_top_edit, new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(ParentClassWorkDetailActivity.this, ParentWorkRemarkActivity.class);
				intent.putExtra("studentWorkId", listItemVo.getStudentWorkId());
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		
		//默认隐藏
		hideRightBtn1();
	}
	
	
	
	private void getWorkDetail()
	{
		// With no logged-in user nothing is requested and the screen stays in its initial hidden
		// state.
		UserVO user = mainHolder.getUser();
		if (user != null)
		{
			RefreshDialog.startProgressDialog(this, getString(R.string.loading));
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("sessionId", user.getSessionId());
			form.put("studentWorkId", listItemVo.getStudentWorkId());
			
			Log.i("studentWorkId", listItemVo.getStudentWorkId());
			
			JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryHomeWorkOfParent", form, new TypeToken<ParentClassWorkDetailVO>() {}.getType(), new MyReponseListener() {

				@Override
				public boolean onMyResponse(BaseVO response)
				{
					// Both a response the base listener rejects and a null body switch to the fail
					// view. setFailView(false) runs before showDetails, so the bottom bar it makes
					// visible is then shown or hidden again according to the work state.
					if (super.onMyResponse(response))
					{
						detailVO = (ParentClassWorkDetailVO)response;
						if (detailVO != null)
						{
							setFailView(false);
							parseDatas();
							showDetails();
						} 
						else
						{
							setFailView(true);
						}
					} 
					else 
					{
						setFailView(true);
					}
					return true;
				}
			}, new MyErrorListener() {
				// Network or parse errors close the progress dialog and show the fail view in
				// place of the content.
				public void onErrorResponse(com.android.volley.VolleyError error) {
					super.onErrorResponse(error);
					RefreshDialog.stopProgressDialog();
					setFailView(true);
				}
			});
			// When the device has no connection, the request is served from the cache instead of
			// the network.
			jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
	}
	
	private void parseDatas()
	{
		// Clearing first keeps a reload after a remark from appending to the previous load's
		// attachments.
		imgs.clear();
		voices.clear();
		parentVoice.clear();
		teacherVoice.clear();
		
		List<AnnexInfoVO> annexs = detailVO.getDatas();
		for (int i = 0; i < annexs.size(); i++) {
			// Type "1" goes to the image list and "2" to the voice list; any other type is
			// dropped.
			if ("1".equals(annexs.get(i).getType())) {
				imgs.add(annexs.get(i));
			}else if("2".equals(annexs.get(i).getType())){
				voices.add(annexs.get(i));
			}
		}
		
		// A null or empty parent or teacher list leaves the matching list empty, so showChatView
		// draws no voices for that side.
		if (detailVO.getParent() != null && detailVO.getParent().size() != 0) {
			parentVoice.addAll(detailVO.getParent());
		}
		
		if (detailVO.getTeacher() != null && detailVO.getTeacher().size() != 0) {
			teacherVoice.addAll(detailVO.getTeacher());
		}
	}
	
	private void showDetails()
	{
		String subjectName = detailVO.getSubjectName();
		// Subjects missing from the picture map fall back to a fixed drawable, so the header image
		// is always set.
		if (Util.getSubjectPics().containsKey(subjectName))
		{
			// 设置学科图片
			iv_subject.setImageResource((Integer) Util.getSubjectPics().get(subjectName));
		}
		else
		{
			iv_subject.setImageResource(R.drawable.subject_science_activity);
		}
		tv_subject.setText(subjectName);
		tv_title_subject.setText(subjectName + "作业");
		tv_teacher_name.setText(detailVO.getTeacherName() + "  老师");
		
		// State "0" means no feedback yet: the tip and the finish bar are shown and the chat is
		// hidden. Any other state shows the chat, and flag "0" then marks it unfinished and shows
		// the edit button, so the feedback can be given again.
		if ("0".equals(detailVO.getState()))
		{
			//未反馈
			tv_title_flag.setText("未反馈");
			tv_title_flag.setBackgroundResource(R.drawable.work_state_red);
			tv_tip.setVisibility(View.VISIBLE);
			rly_bottom.setVisibility(View.VISIBLE);
			rly_chat.setVisibility(View.GONE);
			
			hideRightBtn1();
		}
		else 
		{
			//已反馈
			if ("0".equals(detailVO.getFlag()))
			{
				tv_title_flag.setText("未完成");
				tv_title_flag.setBackgroundResource(R.drawable.work_state_light_red);
				showRightBtn1();
			}
			else
			{
				tv_title_flag.setText("已完成");
				tv_title_flag.setBackgroundResource(R.drawable.work_state_green);
				hideRightBtn1();
			}
			
			tv_tip.setVisibility(View.GONE);
			rly_bottom.setVisibility(View.GONE);
			rly_chat.setVisibility(View.VISIBLE);
			showChatView();
		}
		
		tv_content.setText(detailVO.getContent());
		
		// With no voices or images the containers are left untouched rather than cleared.
		if (voices.size() > 0)
		{
			showVoices(lyt_voices, voices, 0);
		}
		
		if (imgs.size() > 0)
		{
			ClassWorkImageAdapter imageAdpter = new ClassWorkImageAdapter(this, imgs);
			gv_work.setAdapter(imageAdpter);
		}
	}
	
	/**显示聊天页面**/
	private void showChatView()
	{
		// The parent's avatar and text are always set, while the teacher's side depends on what
		// the teacher sent.
		showImage(iv_leftHead, detailVO.getParentIcon());
		tv_leftContent.setText(detailVO.getParentContent());
		// The teacher's reply is only made visible when the teacher has written text, and the
		// avatar also when the teacher has sent voices.
		if (!TextUtils.isEmpty(detailVO.getTeacherContent()))
		{
			tv_rightContent.setVisibility(View.VISIBLE);
			iv_rightHead.setVisibility(View.VISIBLE);
			showImage(iv_rightHead, detailVO.getTeacherIcon());
			tv_rightContent.setText(detailVO.getTeacherContent());
		}
		
		// Called even when the parent list is empty, which simply empties the container.
		showVoices(lyt_left_voices, parentVoice, 0);
		
		if (teacherVoice.size() > 0)
		{
			iv_rightHead.setVisibility(View.VISIBLE);
			showImage(iv_rightHead, detailVO.getTeacherIcon());
			lyt_right_voices.setVisibility(View.VISIBLE);
			showVoices(lyt_right_voices, teacherVoice, VoiceButtonView.TYPE_RIGIT);
		}
	}
	
	private void showVoices(LinearLayout linear, List<AnnexInfoVO> voices, int type)
	{
		// Removing the old children first stops reloads from stacking duplicate voice buttons.
		linear.removeAllViews();
		for (int i = 0; i < voices.size(); i++) 
		{
			AnnexInfoVO annexVO = voices.get(i);
			VoiceButtonView voice = new VoiceButtonView(ParentClassWorkDetailActivity.this,type);
			// Each button gets the remote URL, the attachment's attr and a local file path from
			// getDirPath. Buttons are stacked with a 10dp top margin.
			voice.setData(annexVO.getUrl(), annexVO.getAttr(), getDirPath(annexVO), false);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0,DensityUtil.dip2px(this, 10), 0, 0);
			voice.setLayoutParams(lp);
			linear.addView(voice);
		}
		linear.invalidate();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.tv_work_finish:
			
			Intent intent = new Intent(this, ParentWorkRemarkActivity.class);
			intent.putExtra("studentWorkId", listItemVo.getStudentWorkId());
			startActivityForResult(intent, REQUEST_CODE);
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a result with the remark screen's RESULT_CODE triggers a reload; cancelling leaves
		// the page as it was.
		if(requestCode == REQUEST_CODE && resultCode == ParentWorkRemarkActivity.RESULT_CODE) 
		{
			getWorkDetail();
		}
	}
	
	/**显示头像**/
	private void showImage(ImageView iv, String imgUrl)
	{
		RequestQueue queue = MyVolley.getRequestQueue();
		// The image is requested at 50dp by 50dp. The default face is shown both while loading and
		// on failure.
		ImageLoader mImageLoader = new ImageLoader(queue,new BitmapCache(FileUtil.getImageCachePath()));
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iv, R.drawable.default_user_face_image, R.drawable.default_user_face_image);
		mImageLoader.get(imgUrl, imageListener,DensityUtil.dip2px(this, 50), DensityUtil.dip2px(this, 50));
	}
	
	private void setFailView(boolean isShowFail)
	{
		// The fail view and the content scroll view are always shown one at a time. The bottom bar
		// follows the content view.
		if (isShowFail)
		{
			scrollView.setVisibility(View.GONE);
			rly_bottom.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		}
		else
		{
			scrollView.setVisibility(View.VISIBLE);
			rly_bottom.setVisibility(View.VISIBLE);
			failView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取文件路径
	 */
	private String getDirPath(AnnexInfoVO vo)
	{
		// Builds root + "/ClassWork/voice/" + uid + "/" + sid + suffix and creates the folder on
		// demand. For example, sid "42" with a URL ending ".amr" gives
		// ".../ClassWork/voice/<uid>/42.amr".
		String rootPath = FileUtil.getSDCardRootPath();
		String dirPath = rootPath + "/ClassWork/voice/" + MainHolder.Instance().getUser().getUid() + "/";
		File voiceDir = new File(dirPath);
		if (!voiceDir.exists())
			voiceDir.mkdirs();
		
		File targetFile = new File(voiceDir,vo.getSid() + getSuffix(vo.getUrl()));
		return targetFile.toString();
	}
	
	/**
	 * 获取语音后缀名
	 */
	private String getSuffix(String url) {
		// Takes everything from the last dot onward, so "a.b.mp3" yields ".mp3". The URL is
		// expected to contain a dot.
		return url.substring(url.lastIndexOf("."));
	}
	
	@Override
	protected void onStop() {
		// Playback is halted whenever the screen leaves view, so audio does not keep running
		// behind another activity.
		super.onStop();
		// 停止语音播放
		VoicePlayer.getInstance().stopPlay();
	}
}
