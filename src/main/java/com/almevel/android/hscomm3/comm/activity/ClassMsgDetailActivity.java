/*
 * Shows one class message in full and lets the user step to the previous or next message of a list
 * passed in by the caller. If a login is needed, the user is sent to log in and nothing else is
 * set up. Otherwise the Intent supplies the list and a starting index, and getMsgDetail fetches
 * the details for the message at that index. The response hides the media sections and empties the
 * image, voice and attachment buckets, then showMsgs sorts the attachments by type and fills in
 * the title, sender, date, time and HTML body. The previous and next buttons move the index, fetch
 * again and update which buttons are enabled.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.util.DensityUtil;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ClassWorkImageAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.AnnexView;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.comm.view.VoiceButtonView;
import com.almevel.android.hscomm3.pojo.AnnexInfoVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ClassMsgInfoVO;
import com.almevel.android.hscomm3.pojo.ClassMsgItemVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.UserVO;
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

public class ClassMsgDetailActivity extends BaseActivity implements View.OnClickListener {

	MainHolder mainHolder;

	private String Tag = "ClassMsgDetailActivity";
	private LinearLayout lyt_title;
	private RelativeLayout ryt_bottpm;
	private List<ClassMsgItemVO> datas;
	private int position;
	private TextView tv_title;
	private TextView tv_person;
	private TextView tv_date;
	private TextView tv_time;
	private TextView tv_annex_save_check;
	private TextView tv_annex_name;
	private TextView tv_annex_attr;
	private WebView wv_content;
	private ScrollView scrollView;
	private LinearLayout lyt_voices;
	private LinearLayout lyt_annexs;

	private RelativeLayout rty_bottom_last;
	private RelativeLayout rty_bottom_next;

	private GridView gv_msg;
	private LoadFailView failView;

	/**
	 * Holds the raw attachment list of the most recently shown message.
	 */
	private List<AnnexInfoVO> itemInfos;
	/**
	 * showMsgs fills these buckets by attachment type: "1" images, "2" voices, "3" files. They are
	 * cleared before each new message so that entries don't carry over.
	 */
	private List<AnnexInfoVO> imgs = new ArrayList<AnnexInfoVO>();
	private List<AnnexInfoVO> voices = new ArrayList<AnnexInfoVO>();
	private List<AnnexInfoVO> annexs = new ArrayList<AnnexInfoVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (needToLogin()) {
			gotoLogin();
		} else {
			setContentView(R.layout.activity_class_msg_detail);
			initIntent();
			mainHolder = MainHolder.Instance();
			initViews();
			getMsgDetail();
		}

	}

	private void initViews() {

		lyt_title = (LinearLayout) findViewById(R.id.lyt_class_msg_detail_title);
		ryt_bottpm = (RelativeLayout) findViewById(R.id.ryt_msg_bottom);

		lyt_voices = (LinearLayout) findViewById(R.id.lyt_msg_detail_voices);
		lyt_annexs = (LinearLayout) findViewById(R.id.lyt_msg_detail_annexs);

		tv_title = (TextView) findViewById(R.id.tv_class_msg_title);
		tv_person = (TextView) findViewById(R.id.tv_send_person);
		tv_date = (TextView) findViewById(R.id.tv_class_msg_date);
		tv_time = (TextView) findViewById(R.id.tv_class_msg_time);

		gv_msg = (GridView) findViewById(R.id.gv_msg_detail);
		tv_annex_name = (TextView) findViewById(R.id.annex_name);
		tv_annex_attr = (TextView) findViewById(R.id.annex_attr);
		wv_content = (WebView) findViewById(R.id.wv_class_msg_content);
		// A color of 0 is fully transparent, so the layout behind the WebView shows through.
		wv_content.setBackgroundColor(0); // 设置背景色

		rty_bottom_last = (RelativeLayout) findViewById(R.id.ryt_class_msg_last);
		rty_bottom_next = (RelativeLayout) findViewById(R.id.ryt_class_msg_next);

		failView = (LoadFailView) findViewById(R.id.load_fail);
		scrollView = (ScrollView) findViewById(R.id.class_msg_scroll);

		rty_bottom_last.setOnClickListener(this);
		rty_bottom_next.setOnClickListener(this);

		// Button state depends on datas and position, so initIntent has to run before initViews.
		checkPosition();

		hideViews();
	}

	private void initIntent() {
		Intent intent = getIntent();
		datas = (List<ClassMsgItemVO>) intent.getSerializableExtra("datas");
		position = intent.getIntExtra("position", 0);

		// The title comes from the list item's message type before any details load. Position must
		// be a valid index into datas.
		setTitle(datas.get(position).getMsgType());
	}

	private void getMsgDetail() {
		UserVO user = mainHolder.getUser();
		if (user != null) {

			RefreshDialog.startProgressDialog(this, getString(R.string.loading));

			Map<String, String> mapForm = new LinkedHashMap<String, String>();
			mapForm.put("sessionId", user.getSessionId());
			mapForm.put("mid", datas.get(position).getMid());
			// The uid is the teacher's own, or for a parent the uid of the associated student.
			// Other kinds of user send no uid.
			if (user.isTeacher()) {
				mapForm.put("uid", user.getUid());
			} else if (user.isParent()) {
				mapForm.put("uid", ((ParentVO) user).getStu().getUid());
			}

			JsonReqeust myReq = new JsonReqeust("jxhl2.queryMessageInfo", mapForm,
					new TypeToken<ClassMsgInfoVO>() {
					}.getType(), new MyReponseListener() {

						@Override
						public boolean onMyResponse(BaseVO response) {

							// The same activity is reused while stepping through messages, so old
							// attachment views are hidden and the buckets emptied before the new
							// message is drawn.
							if (super.onMyResponse(response)) {

								setFailView(false);

								setTitle(datas.get(position).getMsgType());
								ClassMsgInfoVO classMsgInfoVO = (ClassMsgInfoVO) response;

								hideViews();
								clearMsgDatas();

								showMsgs(classMsgInfoVO);// 显示详情

								RefreshDialog.stopProgressDialog();
							}
							return true;
						}
					}, new MyErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							setFailView(true);
							RefreshDialog.stopProgressDialog();

						}
					});
			myReq.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
			MyVolley.getRequestQueue().add(myReq);
		}
	}

	private void showMsgs(ClassMsgInfoVO classMsgInfoVO) {
		// A section becomes visible only when its bucket has entries. With no attachments at all,
		// only the text fields and body are filled.
		if (classMsgInfoVO.getDatas() != null && classMsgInfoVO.getDatas().size() != 0) {
			itemInfos = classMsgInfoVO.getDatas();

			for (int i = 0; i < itemInfos.size(); i++) {
				AnnexInfoVO itemInfo = itemInfos.get(i);
				if ("1".equals(itemInfo.getType())) {
					imgs.add(itemInfo);
				} else if ("2".equals(itemInfo.getType())) {
					voices.add(itemInfo);
				} else if ("3".equals(itemInfo.getType())) {
					annexs.add(itemInfo);
				}
			}

			if (imgs.size() > 0) {
				gv_msg.setVisibility(View.VISIBLE);
				ClassWorkImageAdapter imageAdpter = new ClassWorkImageAdapter(this, imgs);
				gv_msg.setAdapter(imageAdpter);
			}

			if (voices.size() > 0) {
				lyt_voices.setVisibility(View.VISIBLE);
				showVoices(voices);
			}

			if (annexs.size() > 0) {
				lyt_annexs.setVisibility(View.VISIBLE);
				showAnnex(annexs);
			}

		}

		tv_title.setText(classMsgInfoVO.getTitle());
		tv_person.setText("发件人:" + classMsgInfoVO.getSendPerson());

		String[] dt = null;
		// The split result is read as year, month and day in the first three slots and time in the
		// fourth. An empty send time leaves both labels as they were.
		if (!TextUtils.isEmpty(classMsgInfoVO.getSendTime())) {
			dt = Util.getSparateDateTime(classMsgInfoVO.getSendTime());
		}
		if (dt != null) {
			tv_date.setText(dt[0] + "年" + dt[1] + "月" + dt[2] + "日");
			tv_time.setText(dt[3]);
		}

		// The content is HTML text rather than a URL, and it is loaded as data with no base URL.
		String url = classMsgInfoVO.getContent();
		showWebView(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ryt_class_msg_last:
				// The index moves first, then the detail is fetched and the buttons updated. The
				// bounds checks keep it within 0..size-1: with 5 messages, next works up to index
				// 4.
				if (position > 0) {
					position--;
					getMsgDetail();
					checkPosition();
				}
				break;
			case R.id.ryt_class_msg_next:
				if (position < datas.size() - 1) {
					position++;
					getMsgDetail();
					checkPosition();
				}
				break;
		}
	}

	private void setFailView(boolean isShowFail) {

		if (isShowFail) {
			scrollView.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.VISIBLE);
			failView.setVisibility(View.GONE);
		}
	}

	private void hideViews() {
		gv_msg.setVisibility(View.GONE);
		lyt_annexs.setVisibility(View.GONE);
		lyt_voices.setVisibility(View.GONE);
	}

	/**
	 * 清除数据
	 */
	private void clearMsgDatas() {
		imgs.clear();
		annexs.clear();
		voices.clear();
	}

	/**
	 * 检查当前位置
	 */
	private void checkPosition() {
		if (position > 0) {
			rty_bottom_last.setEnabled(true);
		} else {
			rty_bottom_last.setEnabled(false);
		}
		if (position < datas.size() - 1) {
			rty_bottom_next.setEnabled(true);
		} else {
			rty_bottom_next.setEnabled(false);
		}
	}

	private void showVoices(List<AnnexInfoVO> voices) {
		// Old voice views are removed first so that repeated calls don't stack them. Each new view
		// gets a 10dp top margin.
		lyt_voices.removeAllViews();
		for (int i = 0; i < voices.size(); i++) {
			AnnexInfoVO annexVO = voices.get(i);
			final VoiceButtonView voice = new VoiceButtonView(this, 0);
			voice.setData(annexVO.getUrl(), annexVO.getAttr(), getVoiceDirpath(annexVO), false);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, DensityUtil.dip2px(this, 10), 0, 0);
			voice.setLayoutParams(lp);
			lyt_voices.addView(voice);
		}
		lyt_voices.invalidate();
	}

	private void showAnnex(List<AnnexInfoVO> annexs) {
		lyt_annexs.removeAllViews();
		for (int i = 0; i < annexs.size(); i++) {
			AnnexInfoVO annexVO = annexs.get(i);
			AnnexView av = new AnnexView(this);
			av.setAnnexInfo(annexVO);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, DensityUtil.dip2px(this, 10), 0, 0);
			av.setLayoutParams(lp);
			lyt_annexs.addView(av);
		}
		lyt_annexs.invalidate();
	}

	@SuppressLint("NewApi")
	private void showWebView(String url) {
		/** 设置字符编码 */
		wv_content.getSettings().setDefaultTextEncodingName("UTF-8");
		wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv_content.getSettings().setSupportZoom(true);
		wv_content.getSettings().setBuiltInZoomControls(true);

		// While a finger is down on the WebView, the enclosing ScrollView is told not to
		// intercept, so the WebView can pan and zoom. ACTION_UP allows interception again, and
		// returning false still lets the WebView handle each event.
		wv_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		wv_content.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
	}

	/**
	 * Builds the local path for a voice file as <sdcard root>/ClassWork/voice/<user
	 * uid>/<sid><extension> and creates the directory if it is missing. For example, sid 42 with a
	 * url ending ".amr" gives ".../42.amr".
	 */
	private String getVoiceDirpath(AnnexInfoVO vo) {
		String rootPath = FileUtil.getSDCardRootPath();

		String dirPath = rootPath + "/ClassWork/voice/"
				+ MainHolder.Instance().getUser().getUid() + "/";
		File voiceDir = new File(dirPath);
		if (!voiceDir.exists()) {
			voiceDir.mkdirs();
		}

		File targetFile = new File(voiceDir, String.valueOf(vo.getSid()) + getSuffix(vo.getUrl()));
		return targetFile.toString();
	}

	/**
	 * Returns everything from the last dot onward, dot included, so "a/b.mp3" gives ".mp3". For a
	 * string with no dot, lastIndexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getSuffix(String s) {
		return s.substring(s.lastIndexOf("."));
	}

	/**
	 * Stops the shared voice player when the screen leaves the foreground, so playback started
	 * from its voice buttons does not continue.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		VoicePlayer.getInstance().stopPlay();
	}

}
