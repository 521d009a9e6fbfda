/*
 * Shows a paged list of student performance records, fetched from the JSON service
 * "jxhl2.queryStudentPerformList" and grouped by day in an expandable list. Each query (triggered
 * by onResume, the radio toggle, pull-down or pull-up) goes through queryData, whose response
 * handler feeds upateList. upateList appends records into the parents list of day keys and the
 * childs map, and the adapter reads those same two objects directly. Two radio buttons pick
 * messageType "1" or "2", and the isFirst flag keeps programmatic checks from firing a second
 * query. For parent users, checkAdd runs after each query and clears isAdd when the newest
 * type-"2" record is from today, which blocks the add button.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.MyApplication;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.comm.view.VoiceButtonView;
import com.almevel.android.hscomm3.parents.activity.ParentAddChildExpressionActivity;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ChildrenExpressionItemPicVO;
import com.almevel.android.hscomm3.pojo.ChildrenExpressionItemVO;
import com.almevel.android.hscomm3.pojo.ChildrenExpressionListVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.teachers.activity.TeacherAddChildExpressionActivity;
import com.almevel.android.hscomm3.util.DateUtil;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.PhotoUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.util.VoicePlayer;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChildrenExpressionActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {


	private ExpandableListView child_expression_expan_lv;
	private MyExpanListViewAdapter myAdapter;

	private List<String> parents = new ArrayList<String>();
	private Map<String, List<ChildrenExpressionItemVO>> childs = new HashMap<String, List<ChildrenExpressionItemVO>>();

	private UserVO user = null;
	private PullToRefreshView pullView;
	private String messageType = "1";
	private int page = 1;
	private final int pageSize = 12;
	private LoadFailView failView;
	private RadioGroup radioGroup;
	private RadioButton radio_school;
	private RadioButton radio_home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = MainHolder.Instance().getUser();

		setContentView(R.layout.activity_children_expression);

		// The title differs by role; the add button below also opens a role-specific screen.
		if (user.isParent()) {
			setTitle(R.string.children_expression_title);
		} else {
			setTitle(R.string.student_expression_title);
		}

		setRightBtn1(R.drawable.class_msg_add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (user.isParent()) {
					// isAdd starts true and is only set false by checkAdd, so parents can open the
					// add screen until a record dated today has been seen.
					if (isAdd) {
						startActivity(new Intent(ChildrenExpressionActivity.this,
								ParentAddChildExpressionActivity.class));
					} else {
						UICommonUtil.showToast(ChildrenExpressionActivity.this, "今天已添加孩子表现!");
					}
				} else {
					startActivity(new Intent(ChildrenExpressionActivity.this, TeacherAddChildExpressionActivity.class));
				}

			}
		});


		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// isRefresh is false only after a picture was opened, so returning from PicShowActivity
		// keeps the current list and scroll state instead of reloading.
		if (isRefresh) {
			// isFirst is raised before clearCheck and setChecked so the onCheckedChanged callbacks
			// they trigger are ignored; this avoids a second query on top of the explicit one
			// below.
			isFirst = true;

			final String index = getIntent().getStringExtra("index");
			radioGroup.clearCheck();
			// An "index" extra of "2" opens on the second tab; a missing or other value falls back
			// to the first.
			if("2".equals(index)){
				messageType = "2";
				radio_home.setChecked(true);

			}else {
				messageType = "1";
				radio_school.setChecked(true);

			}

			page = 1;
			parents.clear();
			childs.clear();
			myAdapter.notifyDataSetChanged();
			queryData();


		}
		// Cleared after the programmatic checks so later user taps on the radio group do reload.
		isFirst = false;
		isRefresh = true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Resets paging and empties the shared list and map before querying, so the new tab's
		// results don't merge with the old tab's groups.
		if (!isFirst) {
			if(checkedId==R.id.child_expression_child_radio_school){
				messageType = "1";
			}else{
				messageType = "2";
			}

			page = 1;
			parents.clear();
			childs.clear();
			myAdapter.notifyDataSetChanged();
			queryData();
		}
	}


	private void initView() {

		failView = (LoadFailView) findViewById(R.id.load_fail);
		child_expression_expan_lv = (ExpandableListView) findViewById(R.id.child_expression_expan_lv);

		// The adapter holds references to parents and childs themselves, so every mutation of
		// these fields is seen after notifyDataSetChanged.
		myAdapter = new MyExpanListViewAdapter(this, parents, childs);

		child_expression_expan_lv.setAdapter(myAdapter);

		pullView = (PullToRefreshView) findViewById(R.id.pull_view);
		pullView.setOnHeaderRefreshListener(onHeaderRefreshListener);
		pullView.setOnFooterRefreshListener(onFooterRefreshListener);

		radioGroup = (RadioGroup) findViewById(R.id.child_expression_child_radiogroup);

		radio_school = (RadioButton)findViewById(R.id.child_expression_child_radio_school);
		radio_home = (RadioButton)findViewById(R.id.child_expression_child_radio_home);


		radioGroup.setOnCheckedChangeListener(this);


	}

	/**
	 * The fail view and the pull-to-refresh list are mutually exclusive; exactly one is visible.
	 */
	private void setFailView(boolean isShowFail) {

		if (isShowFail) {
			failView.setVisibility(View.VISIBLE);
			pullView.setVisibility(View.GONE);
		} else {
			failView.setVisibility(View.GONE);
			pullView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Groups records by the day string from DateUtil.split2Date, keeping first-seen day order in
	 * parents. Example: page 1 ends with two records of day D and page 2 starts with one more of
	 * day D; the third record joins the existing D group instead of adding a duplicate header.
	 * Each key in parents always has a list in childs, which getChildrenCount relies on.
	 */
	private void upateList(List<ChildrenExpressionItemVO> datas) {

		for (ChildrenExpressionItemVO item : datas) {
			String sDate = DateUtil.split2Date(item.getTime());

			if (childs.containsKey(sDate)) {
				List<ChildrenExpressionItemVO> tList = childs.get(sDate);
				tList.add(item);
			} else {
				parents.add(sDate);
				List<ChildrenExpressionItemVO> tList = new ArrayList<ChildrenExpressionItemVO>();
				tList.add(item);
				childs.put(sDate, tList);
			}
		}

		// These setters hand back the same objects the adapter already holds, so only the notify
		// call matters here.
		myAdapter.setParents(parents);
		myAdapter.setChilds(childs);
		myAdapter.notifyDataSetChanged();

		// Only the first group is auto-expanded; an empty result after a reset shows the fail
		// view.
		if (parents.size() > 0) {
			child_expression_expan_lv.expandGroup(0);
			setFailView(false);
		} else {
			setFailView(true);
		}

	}

	/**
	 * Produces today's date as yyyy-MM-dd; checkAdd compares it by string equality with the day
	 * from split2Date.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getNowDate() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}


	private void queryData() {



		Map<String, String> form = new LinkedHashMap<>();
		// Teachers query by their class ids with type "1"; any other user is cast to ParentVO and
		// queries by the child's uid with type "2". The casts assume the role checks match the
		// runtime class.
		if(user.isTeacher()){
			TeacherVO teacher = (TeacherVO)user;
			String classIds = teacher.getClassIds();
			form.put("classIds", classIds);
			form.put("type", "1");
		}else{
			ParentVO parent = (ParentVO)user;
			String studentId = parent.getStu().getUid();
			form.put("studentId", studentId);
			form.put("type", "2");
		}

		form.put("sessionId", user.getSessionId());
		form.put("messageType", messageType);
		form.put("page", String.valueOf(page));
		// Sent as a literal that matches the pageSize field.
		form.put("pageSize", "12");


		RefreshDialog.startProgressDialog(this, getString(R.string.loading));

		JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryStudentPerformList", form,
				new TypeToken<ChildrenExpressionListVO>() {
				}.getType(), new MyReponseListener() {

			@Override
			public boolean onMyResponse(BaseVO arg0) {
				// The pull indicators are stopped before anything else so they end even when the
				// response reports failure.
				stopPullRefreshIndicator();
				if (super.onMyResponse(arg0)) {
					ChildrenExpressionListVO rs = (ChildrenExpressionListVO) arg0;
					upateList(rs.getDatas());

					totalPage = rs.getTotalPage();

					// Pull-up paging stays enabled only while more pages remain. Example:
					// totalPage 3 with page 3 disables it; page 2 keeps it.
					if (page >= totalPage) {
						pullView.setUp(false);
					} else {
						pullView.setUp(true);
					}
				} else {
					// Undoes the increment made by the footer listener so the next pull-up asks
					// for the same page again; page never drops below 1.
					if (page > 1) {
						page = page - 1;
					}
					setFailView(true);
				}

				// The add-permission check runs after every parent query, successful or not.
				if(user.isParent()){
					checkAdd();
				}

				RefreshDialog.stopProgressDialog();
				return true;
			}

		}, new MyErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				super.onErrorResponse(arg0);
				// Same rollback as a failed response, so a network error on page 3 leaves page at
				// 2.
				if (page > 1) {
					page = page - 1;
				}
				stopPullRefreshIndicator();
				RefreshDialog.stopProgressDialog();
			}
		});

		jsonReqeust.setIsGetDataFromCache(false);
		MyVolley.getRequestQueue().add(jsonReqeust);
	}

	/**
	 * Asks for a single newest type-"2" record (page 1, pageSize 1) for the parent's child. If its
	 * day equals today, isAdd becomes false; an empty list or an error leaves isAdd unchanged.
	 */
	private void checkAdd() {
		Map<String, String> form = new LinkedHashMap<String, String>();
		ParentVO parent = (ParentVO) user;
		String studentId = parent.getStu().getUid();
		form.put("studentId", studentId);
		form.put("type", "2");
		form.put("sessionId", user.getSessionId());
		form.put("messageType", "2");
		form.put("page", "1");
		form.put("pageSize", "1");

		JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryStudentPerformList", form,
				new TypeToken<ChildrenExpressionListVO>() {
				}.getType(), new MyReponseListener() {

			@Override
			public boolean onMyResponse(BaseVO arg0) {

				if (super.onMyResponse(arg0)) {
					ChildrenExpressionListVO rs = (ChildrenExpressionListVO) arg0;
					List<ChildrenExpressionItemVO> datas = rs.getDatas();

					if (null != datas && datas.size() > 0) {
						String sDate = DateUtil.split2Date(datas.get(0).getTime());

						String nowDate = getNowDate();

						if (nowDate.equals(sDate)) {
							isAdd = false;
						}
					}

				}
				return true;
			}

		}, new MyErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				super.onErrorResponse(arg0);
			}
		});
		jsonReqeust.setIsGetDataFromCache(false);
		MyVolley.getRequestQueue().add(jsonReqeust);
	}

	private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Pull-down always restarts from page 1 with empty groups.
			parents.clear();
			childs.clear();
			myAdapter.notifyDataSetChanged();
			page = 1;
			queryData();
		}
	};

	private int totalPage = 1;

	private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// Incremented before querying; both response handlers roll it back on failure.
			page = page + 1;
			queryData();
		}
	};

	/**
	 * isAdd gates the parent add button, isRefresh allows onResume to reload, and isFirst
	 * suppresses radio callbacks during programmatic checks.
	 */
	private boolean isAdd = true;
	private boolean isRefresh = true;
	private boolean isFirst = true;

	/**
	 * Both indicators are ended because either pull direction may have started the request.
	 */
	private void stopPullRefreshIndicator() {
		pullView.onHeaderRefreshComplete();
		pullView.onFooterRefreshComplete();
	}



	/**
	 * Expandable adapter where group i is the day string parents[i] and its children are
	 * childs.get(parents[i]).
	 */
	private class MyExpanListViewAdapter extends BaseExpandableListAdapter {
		private List<String> parents;

		public void setParents(List<String> parents) {
			this.parents = parents;
		}

		public void setChilds(Map<String, List<ChildrenExpressionItemVO>> childs) {
			this.childs = childs;
		}

		private Map<String, List<ChildrenExpressionItemVO>> childs;
		private LayoutInflater inflater;
		private Context context;

		public MyExpanListViewAdapter(Context context, List<String> parents, Map<String, List<ChildrenExpressionItemVO>> childs) {

			this.context = context;
			this.parents = parents;
			this.childs = childs;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		class ChildViewHolder {
			//头像
			CircularImage child_icon;
			//姓名
			TextView child_name;
			TextView child_class_name;
			LinearLayout medal_linearlayout;

			//纯文本内容
			TextView content;

			VoiceButtonView voice_linearlayout;

			RelativeLayout pic_relativelayout;
			TextView time;
		}

		@Override
		public int getGroupCount() {
			return parents.size();

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Would fail if a day key had no list in childs; upateList always adds both together.
			return childs.get(parents.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return parents.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(parents.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, and hasStableIds returns false because positions shift when the
			// data is reset.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Group rows reuse convertView; the arrow drawable is reset on every bind so recycled
			// rows show the right state.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_children_expression_expan_parent_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.expan_parent_item_tv);
			ImageView iv = (ImageView) convertView.findViewById(R.id.expan_parent_item_iv);

			if (isExpanded) {
				iv.setBackgroundResource(R.drawable.dir_down);
			} else {
				iv.setBackgroundResource(R.drawable.dir_up);
			}

			if (groupPosition < parents.size())
				tv.setText(parents.get(groupPosition));

			return convertView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
								 ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no stale
			// visibility from a previous item can leak into this one.
			ChildViewHolder cViewHolder = new ChildViewHolder();

			View view = inflater.inflate(R.layout.activity_children_expression_expan_child_item, null);

			cViewHolder.child_icon = (CircularImage) view.findViewById(R.id.child_icon);
			cViewHolder.child_name = (TextView) view.findViewById(R.id.child_name);
			cViewHolder.child_class_name = (TextView) view.findViewById(R.id.child_class_name);
			cViewHolder.medal_linearlayout = (LinearLayout) view.findViewById(R.id.medal_linearlayout);
			cViewHolder.content = (TextView) view.findViewById(R.id.content);

			cViewHolder.voice_linearlayout = (VoiceButtonView) view.findViewById(R.id.voice_linearlayout);

			cViewHolder.pic_relativelayout = (RelativeLayout) view.findViewById(R.id.pic_relativelayout);

			cViewHolder.time = (TextView) view.findViewById(R.id.time);


			// Guards against a position that the cleared parents list no longer covers; the row is
			// then returned unfilled.
			if (groupPosition < parents.size()) {
				ChildrenExpressionItemVO item = childs.get(
						parents.get(groupPosition)).get(childPosition);

				String subjectName = item.getSubjectName();
				String studentName = item.getStudentName();
				String className = item.getClassName();
				String studentFace = item.getStudentFace();
				String count = item.getCount();

				String content = item.getContent();
				String url = item.getUrl();
				String attr = item.getAttr();

				String time = item.getTime();

				List<ChildrenExpressionItemPicVO> pics = item.getPics();

				// A URL avatar is loaded through MyVolley; anything else is passed to
				// PhotoUtil.getBitmap with the app's default icon as fallback.
				if (Util.isURL(studentFace)) {
					MyVolley.getImage(studentFace, cViewHolder.child_icon);

				} else {
					cViewHolder.child_icon.setImageBitmap(
							PhotoUtil.getBitmap(studentFace, MyApplication.getInstance().getDefaultIconBitmap()));
				}

				cViewHolder.child_name.setText(studentName);

				cViewHolder.time.setText(time);


				if (TextUtils.isEmpty(content)) {
					cViewHolder.content.setVisibility(View.GONE);
				} else {
					cViewHolder.content.setText(content);
				}

				if (TextUtils.isEmpty(url)) {
					cViewHolder.voice_linearlayout.setVisibility(View.GONE);
				} else {
					cViewHolder.voice_linearlayout.setData(url, attr, getDirPath(url), false);
					cViewHolder.voice_linearlayout.setVisibility(View.VISIBLE);
				}


				// count must be a decimal string no larger than the number of children in
				// medal_linearlayout; the first count medal views are made visible. Example: "3"
				// shows children 0, 1 and 2.
				int medlaCount = Integer.parseInt(count);
				for (int i = 0; i < medlaCount; i ++) {
					cViewHolder.medal_linearlayout.getChildAt(i).setVisibility(View.VISIBLE);
				}

				// Picture j goes into child j of pic_relativelayout, so the item's pic list must
				// not be longer than that layout's child count. Non-URL entries leave their slot
				// as the layout defines it.
				for (int j = 0; j < pics.size(); j++) {
					ImageView iv = (ImageView) cViewHolder.pic_relativelayout.getChildAt(j);
					String picUrl = pics.get(j).getPic();
					if (Util.isURL(picUrl)) {
						MyVolley.getImage(picUrl, iv);
						iv.setVisibility(View.VISIBLE);
						iv.setOnClickListener(new ImgOnClickListener(picUrl));
					}

				}
				// Parents see the subject name with the teacher suffix, teachers see the class
				// name; in both roles the label is hidden when subjectName is empty.
				if(user.isParent()){
					cViewHolder.child_class_name.setText(subjectName+"教师");
				}else{
					cViewHolder.child_class_name.setText(className);
				}
				if(TextUtils.isEmpty(subjectName)){
					cViewHolder.child_class_name.setVisibility(View.GONE);

				}


			}
			return view;
		}


		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows aren't selectable; taps are handled only by the picture and voice views.
			return false;
		}

		private class ImgOnClickListener implements View.OnClickListener {
			private String url;

			public ImgOnClickListener(String url) {
				this.url = url;
			}

			@Override
			public void onClick(View v) {
				// Stops the next onResume from reloading when the user comes back from the picture
				// screen.
				isRefresh = false;
				Intent i = new Intent(ChildrenExpressionActivity.this, PicShowActivity.class);
				i.putExtra("picUrl", url);
				startActivity(i);
			}

		}

	}

	/**
	 *
	 * 获取语音文件的本地保存路径
	 *
	 * @param url 语音地址
	 * */
	private String getDirPath(String url) {
		// Voice files are kept per user under the storage root, in expression/voice/<uid>/, and
		// the directory is created on demand.
		String rootPath = FileUtil.getSDCardRootPath();

		String dirPath = rootPath + "/expression/voice/" + MainHolder.Instance().getUser().getUid() + "/";

		File voiceDir = new File(dirPath);
		if (!voiceDir.exists()) {
			voiceDir.mkdirs();
		}
		// The substring keeps the last slash, so for a url ending in "/a/b.amr" fileName is
		// "/b.amr" and the result is the voice directory joined with b.amr. The url must contain a
		// "/".
		String fileName = url.substring(url.lastIndexOf("/"), url.length());
		File targetFile = new File(voiceDir, fileName);
		return targetFile.toString();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any voice clip started from a list row once the screen is no longer visible.
		VoicePlayer.getInstance().stopPlay();
	}


}
