/*
 * Shows one student's dorm check-in records, fetched page by page from the
 * "jxhl2.DormQueryStudentInfo" request, with the student's profile in a header above an expandable
 * list grouped by date. The student id comes from the parent's own record or, for a teacher, from
 * the launching intent, and must be set before the first request. Each response updates the
 * header, merges its records into the shared groups/childs collections and advances the
 * notNullDate cursor. Pulling down clears those collections and restarts from "0"; pulling up
 * sends the stored cursor to fetch the next page.
 */
package com.almevel.android.hscomm3.dorm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.dorm.adapter.DormDetailExpandableAdapter;
import com.almevel.android.hscomm3.dorm.pojo.DormDetailItemVO;
import com.almevel.android.hscomm3.dorm.pojo.DormDetailVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.BitmapCache;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 宿舍管理详情页   打卡记录
 * 
 */

public class DormManagerDetailActivity extends BaseActivity implements
		ExpandableListView.OnGroupClickListener {

	private PullToRefreshView pullview;
	private ExpandableListView listView;
	private DormDetailExpandableAdapter adapter;
	private LoadFailView failView;

	private CircularImage face;
	private TextView tv_name, tv_building, tv_dorm, tv_class, tv_id;
	private String studentId;
	
	/**
	 * Paging cursor sent with each request: "0" asks for the first page, and after each response
	 * it holds the value the server returned for the next page.
	 */
	private String notNullDate = "0";// 上拉刷新所用参数
	/**
	 * Distinct ioDate values in first-seen order; each one is a list group, and its records are in
	 * childs under the same key.
	 */
	private List<String> groups= new ArrayList<String>();
	private Map<String, List<DormDetailItemVO>> childs= new HashMap<String,List<DormDetailItemVO>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dorm_detail);
		setTitle("宿舍管理-"+"打卡记录");
		// initIntent must run before getDormDetails, because the request reads studentId;
		// initViews must too, because the callbacks touch the list, header views and pull view.
		initIntent();
		initViews();
		getDormDetails();
	}

	/**
	 * 获取学生id
	 */
	private void initIntent() {
		UserVO user = MainHolder.Instance().getUser();
		if (user == null) return;

		// For a user that is neither parent nor teacher, studentId stays null and is sent as such.
		if (user.isParent()) {// 家长登录的  直接取家长信息里的学生id
			ParentVO parentVO = (ParentVO) user;
			studentId = parentVO.getStuId();
		} else if (user.isTeacher()) {//老师登录的   取intent里的数据
			studentId = this.getIntent().getStringExtra("studentId");
		}
	}

	private void initViews() {
		face = (CircularImage) this.findViewById(R.id.dorm_detail_icon);
		tv_name = (TextView) this.findViewById(R.id.dorm_detail_name);
		tv_building = (TextView) this.findViewById(R.id.dorm_detail_buildig);
		tv_dorm = (TextView) this.findViewById(R.id.dorm_detail_dorm);
		tv_class = (TextView) this.findViewById(R.id.dorm_detail_class);
		tv_id = (TextView) this.findViewById(R.id.dorm_detail_id);
		pullview = (PullToRefreshView) findViewById(R.id.pull_view);
		pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
		pullview.setOnFooterRefreshListener(onFooterRefreshListener);
		listView = (ExpandableListView) this.findViewById(R.id.dorm_detail_listview);
		
		failView = (LoadFailView) this.findViewById(R.id.load_fail);
		
		adapter = new DormDetailExpandableAdapter(DormManagerDetailActivity.this);
		listView.setAdapter(adapter);
		listView.setOnGroupClickListener(this);
	}

	/**
	 * 协议号:jxhl2.DormQueryStudentInfo
	 * 
	 * sessionId、studentId、notNullDate
	 * notNullDate 传入0为首次加载 返回-1或空表示已经获取所有数据
	 */
	private void getDormDetails() {
		UserVO user = MainHolder.Instance().getUser();

		// With no logged-in user, no request is sent and no progress dialog is shown.
		if(user!=null){
			RefreshDialog.startProgressDialog(this, getString(R.string.loading));
			
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("sessionId", user.getSessionId());
			form.put("studentId", studentId);
			form.put("notNullDate", notNullDate);
			
			JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.DormQueryStudentInfo", form,
					new TypeToken<DormDetailVO>() {
					}.getType(), new MyReponseListener() {
						@Override
						public boolean onMyResponse(BaseVO response) {
							// Both pull indicators are stopped before the result is checked, so a
							// header or footer refresh ends on success and on a rejected response
							// alike.
							stopPullRefreshIndicator();
							if (super.onMyResponse(response)) {
								setFailView(false);
								DormDetailVO detailVO = (DormDetailVO) response;
								// Records are merged only when the page has some; the header is
								// still filled in below.
								if(detailVO.getDatas()!=null&&detailVO.getDatas().size()>0){
									parseData(detailVO);
								}
								showViews(detailVO);//老师家长都展示
								// An empty or "-1" cursor means every page has been loaded, so
								// pull-up loading is turned off. Any other value is kept for the
								// next footer request, and pull-up is re-enabled.
								if (TextUtils.isEmpty(detailVO.getNotNullDate()) || "-1".equals(detailVO.getNotNullDate())) {
									pullview.setUp(false);
								} else {
									notNullDate = detailVO.getNotNullDate();
									pullview.setUp(true);
								}
								RefreshDialog.stopProgressDialog();
							} else {
								setFailView(true);
							}
							return true;
						}
					}, new MyErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							RefreshDialog.stopProgressDialog();
							stopPullRefreshIndicator();
							setFailView(true);
						}
					});
			boolean hasConnect = Util.isConnectNet(MainHolder.Instance().getBaseActivity());
			
			// With no network, the request is marked to be answered from Volley's cache rather
			// than sent.
			jsonReqeust.setIsGetDataFromCache(!hasConnect);//如果没网  从缓存拿数据
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
	}

	
	/**
	 * Appends a page to the groups kept from earlier pages. Records dated A, A, B give groups [A,
	 * B] and childs {A: [r1, r2], B: [r3]}. If the next page starts with another A record, it
	 * joins A's existing list and no group is added.
	 */
	private void parseData(DormDetailVO detailVO) {
		List<DormDetailItemVO> datas = detailVO.getDatas();
		for (DormDetailItemVO itemVO : datas) {
			if(!groups.contains(itemVO.getIoDate())){
				groups.add(itemVO.getIoDate());
			}
			
			if(childs.containsKey(itemVO.getIoDate())){
				childs.get(itemVO.getIoDate()).add(itemVO);
			}else{
				List<DormDetailItemVO> child = new ArrayList<DormDetailItemVO>();
				child.add(itemVO);
				childs.put(itemVO.getIoDate(), child);
			}
			
		}
		
		// The adapter is handed the same list and map objects that later pages mutate, so every
		// call passes the full accumulated data.
		adapter.setGroupData(groups);
		adapter.setChildData(childs);
		
		//子View全部展开
		for(int i = 0; i < groups.size(); i++){
			listView.expandGroup(i);
		}
	}

	private void showViews(DormDetailVO detailVO) {
		// Each field is set only when non-empty, so a blank value leaves the text from an earlier
		// response. The student number is the one field with a fallback text.
		if(!TextUtils.isEmpty(detailVO.getStuIcon())) showImage(face, detailVO.getStuIcon().trim());
		if(!TextUtils.isEmpty(detailVO.getStuName())) tv_name.setText(detailVO.getStuName().trim());
		if(!TextUtils.isEmpty(detailVO.getBuildingName())) tv_building.setText(detailVO.getBuildingName().trim());
		if(!TextUtils.isEmpty(detailVO.getDormName())) tv_dorm.setText(detailVO.getDormName().trim()+"宿舍");
		if(!TextUtils.isEmpty(detailVO.getClassName())) tv_class.setText(detailVO.getClassName());
		if(!TextUtils.isEmpty(detailVO.getOutId())){
			tv_id.setText("学号:"+detailVO.getOutId());
		}else{
			tv_id.setText("学号:暂无");
		}
	}

	/**
	 * 加载头像.
	 */
	private void showImage(ImageView iv, String imgUrl) {
		RequestQueue queue = MyVolley.getRequestQueue();
		// A new ImageLoader is built on each call over the shared queue, with a disk-backed
		// BitmapCache. The image is requested at up to 60dp square, with loading and failure
		// drawables.
		ImageLoader mImageLoader = new ImageLoader(queue, new BitmapCache(FileUtil.getImageCachePath()));
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iv, R.drawable.class_msg_loading, R.drawable.class_msg_load_fail);
		mImageLoader.get(imgUrl, imageListener, DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 60));
	}
	
	/**
	 * 暂停刷新
	 */
	private void stopPullRefreshIndicator() {
		pullview.onHeaderRefreshComplete();
		pullview.onFooterRefreshComplete();
	}

	/**
	 * 请求失败或无连接时展示失败view
	 * 
	 */
	private void setFailView(boolean isShowFail) {
		if (isShowFail) {
			pullview.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		} else {
			pullview.setVisibility(View.VISIBLE);
			failView.setVisibility(View.GONE);
		}
	}
	
	private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// A full reload: the cursor goes back to "0" and the accumulated groups are cleared
			// before the request, so the first page is not appended to old data.
			notNullDate = "0";
			groups.clear();
			childs.clear();
			adapter.notifyDataSetChanged();
			getDormDetails();
		}
	};
	
	private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// Loads the next page with the cursor kept from the last response; nothing is cleared.
			getDormDetails();
		}
	};

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Consuming the click stops a group from collapsing, so the list stays fully expanded.
		return true;//true关闭伸缩
	}

	

}
