/*
 * Loads one student's homework detail from the server and lets the teacher write or change a
 * remark on it. onCreate reads the list item from the intent and binds views with the content
 * hidden, and each onResume requests the detail again by studentWorkId. A successful response
 * fills the screen through showDetails, which opens edit mode when the teacher has no remark yet
 * and read-only mode otherwise. The isEditadle flag, set only by setEditable, decides whether the
 * button submits the text or switches to editing. A successful save returns RESULT_CODE to the
 * caller and closes the screen.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.easemob.util.DensityUtil;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.comm.view.VoiceButtonView;
import com.almevel.android.hscomm3.pojo.AnnexInfoVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ParentClassWorkDetailVO;
import com.almevel.android.hscomm3.pojo.TeacherWorkRemarkListVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.BitmapCache;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.util.VoicePlayer;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.File;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 老师评语
 */
public class TeacherClassWorkRemarkActivity extends BaseActivity implements View.OnClickListener {

	MainHolder mainHolder;
	/**
	 * Set from the intent extra; its studentWorkId keys both server calls, and it supplies the
	 * parent and student names shown.
	 */
	private TeacherWorkRemarkListVO remarkListVO;
	private CircularImage iv_face;
	private TextView tv_parent_name;
	private TextView tv_student_name;
	private TextView tv_remark_flag;
	private TextView tv_remark_content;
	private LinearLayout lyt_voices;
	private EditText et_remark;
	private TextView tv_remark;
	private Button btn_commit;
	private ScrollView scrollview;
	/**
	 * True while the EditText is shown; onClick reads it to choose between submitting and entering
	 * edit mode.
	 */
	private boolean isEditadle = false;
	/**
	 * Holds the last successful detail response and stays null until one arrives.
	 */
	ParentClassWorkDetailVO detailVO;
	/**
	 * Sent back through setResult only after the remark is saved.
	 */
	public static final int RESULT_CODE = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainHolder = MainHolder.Instance();
		// Must run before onResume's request, which reads remarkListVO.
		initIntetnt();
		setContentView(R.layout.activity_teacher_work_remark);
		setTitle("评语详情");
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requested on every resume rather than once, so returning to this screen reloads the
		// detail.
		getWorkDetail();
	}

	private void initIntetnt() {
		remarkListVO = (TeacherWorkRemarkListVO) getIntent().getSerializableExtra("remarkListVO");
	}

	private void initViews() {
		scrollview = (ScrollView) findViewById(R.id.scroll_teacher_remark);
		iv_face = (CircularImage) findViewById(R.id.iv_parent_face);
		tv_parent_name = (TextView) findViewById(R.id.tv_parent_remark_name);
		tv_student_name = (TextView) findViewById(R.id.tv_parent_remark_student);
		tv_remark_flag = (TextView) findViewById(R.id.tv_parent_remark_flag);
		tv_remark_content = (TextView) findViewById(R.id.tv_parent_remark_content);
		lyt_voices = (LinearLayout) findViewById(R.id.lyt_work_remark_voices);
		et_remark = (EditText) findViewById(R.id.et_work_remark);
		tv_remark = (TextView) findViewById(R.id.tv_work_remark);
		btn_commit = (Button) findViewById(R.id.btn_work_remark_commit);
		btn_commit.setOnClickListener(this);
		// Stays hidden until showDetails runs, so empty fields are not shown while loading.
		scrollview.setVisibility(View.INVISIBLE);
	}

	/**
	 * 获取详情
	 */
	private void getWorkDetail() {
		UserVO user = mainHolder.getUser();
		// Without a user no request or dialog starts, and the content stays hidden.
		if (user != null) {
			RefreshDialog.startProgressDialog(TeacherClassWorkRemarkActivity.this, getString(R.string.loading));
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("sessionId", user.getSessionId());
			form.put("studentWorkId", remarkListVO.getStudentWorkId());
			Log.i("studentWorkId", remarkListVO.getStudentWorkId());
			Type type = new TypeToken<ParentClassWorkDetailVO>() {
			}.getType();
			JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryHomeWorkOfParent", form, type, new MyReponseListener() {
				@Override
				public boolean onMyResponse(BaseVO response) {
					// The screen is filled only when the base listener accepts the response; the
					// dialog is stopped in both cases.
					if (super.onMyResponse(response)) {
						detailVO = (ParentClassWorkDetailVO) response;
						if (detailVO != null) {
							showDetails();
						}
					}
					RefreshDialog.stopProgressDialog();
					return true;
				}
			}, new MyErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);

					RefreshDialog.stopProgressDialog();
				}
			});
			// With no network the request is told to read cached data instead.
			jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
	}

	private void showDetails() {
		scrollview.setVisibility(View.VISIBLE);
		showImage(iv_face, detailVO.getParentIcon());
		tv_parent_name.setText(remarkListVO.getParentName());
		// A student name "Li" is shown as "Li的家长".
		tv_student_name.setText(remarkListVO.getStudentName() + "的家长");
		tv_remark_content.setText(detailVO.getParentContent());
		// Only flag "1" shows the green done label; any other value, null included, shows the red
		// not-done label.
		if ("1".equals(detailVO.getFlag())) {
			tv_remark_flag.setText("已完成");
			tv_remark_flag.setBackgroundResource(R.drawable.work_state_green);
		} else {
			tv_remark_flag.setText("未完成");
			tv_remark_flag.setBackgroundResource(R.drawable.work_state_light_red);
		}
		// Voices are rebuilt only for a non-empty list, so an empty list leaves any voices already
		// shown.
		if (detailVO.getParent() != null && detailVO.getParent().size() > 0) {
			showVoices(detailVO.getParent());
		}
		// No teacher remark yet opens the editor; an existing remark is shown read-only with the
		// edit button.
		if (TextUtils.isEmpty(detailVO.getTeacherContent())) {
			setEditable(true);
		} else {
			setEditable(false);
			tv_remark.setText(detailVO.getTeacherContent());
		}
	}

	private void showVoices(List<AnnexInfoVO> voices) {
		// Cleared first so that reloading in onResume does not add the same voices twice.
		lyt_voices.removeAllViews();
		for (int i = 0; i < voices.size(); i++) {
			AnnexInfoVO annexVO = voices.get(i);
			VoiceButtonView voice = new VoiceButtonView(this, 0);
			voice.setData(annexVO.getUrl(), annexVO.getAttr(), getDirPath(annexVO), false);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each voice button gets a 10dp top margin and keeps its wrapped size.
			lp.setMargins(0, DensityUtil.dip2px(this, 10), 0, 0);
			voice.setLayoutParams(lp);
			lyt_voices.addView(voice);
		}
		lyt_voices.invalidate();
	}

	private void showImage(ImageView iv, String url) {
		if (TextUtils.isEmpty(url)) {
			iv.setImageResource(R.drawable.default_user_face_image);
		} else {
			RequestQueue queue = MyVolley.getRequestQueue();
			// A new loader is built on each call over the shared request queue and the file-backed
			// bitmap cache; the image is requested at 50dp by 50dp.
			ImageLoader mImageLoader = new ImageLoader(queue, new BitmapCache(FileUtil.getImageCachePath()));
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iv, R.drawable.class_msg_loading, R.drawable.class_msg_load_fail);
			mImageLoader.get(url, imageListener, DensityUtil.dip2px(this, 50), DensityUtil.dip2px(this, 50));

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_work_remark_commit:
			if (isEditadle) {
				// The text is trimmed and filtered, then checked: empty is refused, and so is
				// anything over 300 characters, so 300 passes and 301 is rejected.
				String sContent = Util.stringFilter(et_remark.getText().toString().trim());
				if (TextUtils.isEmpty(sContent)) {
					UICommonUtil.showToast(TeacherClassWorkRemarkActivity.this, "评语不能为空!");
				} else {
					if (sContent.length() > 300) {
						UICommonUtil.showToast(TeacherClassWorkRemarkActivity.this, "评语不能超过300字!");
					} else {
						// No attachment URLs are sent from this screen, so urls is always empty
						// here.
						commitedRemark(sContent, "");
					}
				}
			} else {
				// In read-only mode the click opens the editor, fills it with the current remark
				// and puts the cursor at its end.
				setEditable(true);
				et_remark.setText(tv_remark.getText());
				et_remark.setSelection(et_remark.getText().toString().length());
			}
			break;
		}
	}

	private void commitedRemark(final String remark, String urls) {
		UserVO user = mainHolder.getUser();
		if (user != null) {
			RefreshDialog.startProgressDialog(TeacherClassWorkRemarkActivity.this, getString(R.string.loading));
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("sessionId", user.getSessionId());
			form.put("studentWorkId", remarkListVO.getStudentWorkId());
			form.put("content", remark);
			form.put("uid", user.getUid());
			form.put("urls", urls);
			Log.i("studentWorkId", remarkListVO.getStudentWorkId());
			Type type = new TypeToken<BaseVO>() {
			}.getType();
			JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.saveTeacherComment", form, type, new MyReponseListener() {
				@Override
				public boolean onMyResponse(BaseVO response) {
					if (super.onMyResponse(response)) {
						// On success the view is switched back and the result code set before the
						// activity finishes.
						setEditable(false);
						tv_remark.setText(remark);
						setResult(RESULT_CODE);
						TeacherClassWorkRemarkActivity.this.finish();
					}
					RefreshDialog.stopProgressDialog();
					return true;
				}
			}, new MyErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);

					RefreshDialog.stopProgressDialog();
				}
			});
			jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
	}

	private void setEditable(boolean isEditable) {
		isEditadle = isEditable;
		// Edit mode turns the button red with the finish label; read-only mode sets only
		// visibility and the text "修改", leaving the background as it was.
		if (isEditable) {
			tv_remark.setVisibility(View.GONE);
			et_remark.setVisibility(View.VISIBLE);
			btn_commit.setBackgroundColor(getResources().getColor(R.color.red));
			btn_commit.setText(getResources().getString(R.string.class_work_finish));
		} else {
			tv_remark.setVisibility(View.VISIBLE);
			et_remark.setVisibility(View.GONE);
			btn_commit.setVisibility(View.VISIBLE);
			btn_commit.setText("修改");
		}
	}

	private String getDirPath(AnnexInfoVO vo) {
		String rootPath = FileUtil.getSDCardRootPath();
		// Voice files go under the SD card root in a folder per user uid, created on first use,
		// named by the attachment sid plus the URL's suffix.
		String dirPath = rootPath + "/ClassWork/voice/" + MainHolder.Instance().getUser().getUid() + "/";
		File voiceDir = new File(dirPath);
		if (!voiceDir.exists()) {
			voiceDir.mkdirs();
		}
		File targetFile = new File(voiceDir, vo.getSid() + getSuffix(vo.getUrl()));
		return targetFile.toString();
	}

	private String getSuffix(String s) {
		// Keeps the dot, so "x/a.amr" gives ".amr"; the URL must contain a dot, or lastIndexOf
		// returns -1 and substring(-1) throws.
		return s.substring(s.lastIndexOf("."));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any voice still playing when the screen leaves view.
		VoicePlayer.getInstance().stopPlay();
	}
}
