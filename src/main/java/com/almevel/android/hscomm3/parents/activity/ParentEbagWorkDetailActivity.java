/*
 * Shows one homework item's details for the logged-in parent's student. onCreate takes the
 * HomeworkVO passed under "work", initUI binds views, sets the title from the homework type and
 * wires the click handlers, and getDatas sends the detail query. When the reply arrives,
 * fillUIData writes the header fields and attaches WorkDetailListAdapter, which renders
 * workDetailList row by row. That list field is shared: fillUIData replaces it, and both the
 * adapter and the item click handler read it at call time. Tapping a finished exercise row opens
 * EbagQdetailsActivity with the work type, object id and student card id.
 */
package com.almevel.android.hscomm3.parents.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.EbagWorkDetailListVO;
import com.almevel.android.hscomm3.pojo.EbagWorkDetailVO;
import com.almevel.android.hscomm3.pojo.HomeworkVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentEbagWorkDetailActivity extends BaseActivity {
	public static final String QBAG_TYPE = "qbag_type";
	public static final String QBAG_ID = "qbag_id";
	public static final String QBAG_STUDENT_PRACTICE_ID = "qbag_student_practice_id";
    
	/**
	 * The four type codes are compared as strings against HomeworkVO.getHomeWorkType(). work_type
	 * starts at the prepare code, but onCreate overwrites it with whatever type the received
	 * homework holds.
	 */
	public static final String PREPARE_WORK_TYPE = "1";//课前预习作业
	public static final String CLASSROOM_WORK_TYPE = "2";//课堂练习作业
	public static final String HOME_WORK_TYPE = "3";//课后作业
	public static final String  ELECTRONIC_WORK_TYPE= "4";//电子书包作业
	private String work_type = PREPARE_WORK_TYPE;

	private CircularImage ebag_work_detail_img;

	private TextView ebag_work_detail_name_tv;

	private TextView ebag_work_detail_grade_tv;

	private TextView ebag_work_detail_data_tv;

	private TextView ebag_work_detail_subject_tv;

	private ListView ebag_work_detail_list;
	
	/**
	 * Never null after onCreate, because a missing extra is replaced by an empty HomeworkVO so the
	 * rest of setup can still call its getters.
	 */
	private HomeworkVO homework;

	private EbagWorkDetailVO workDetail;
	
	/**
	 * Starts empty and is replaced wholesale by the server's list in fillUIData. The adapter and
	 * the click handler read this field directly, so they see the new list without being rebuilt.
	 */
	private List<EbagWorkDetailListVO> workDetailList =  new ArrayList<EbagWorkDetailListVO>();

	private WorkDetailListAdapter adapter;
	
	private JsonReqeust reqeust;
	
	private Button btn_back;

	private TextView homework_detail_title_tv;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_ebag_work_detail);
		homework = (HomeworkVO) getIntent().getSerializableExtra("work");
		if(homework==null){
			homework = new HomeworkVO();
		}
		work_type = homework.getHomeWorkType();
		initUI();
		// initUI must run before getDatas, because the response handler writes into the views and
		// attaches the adapter that initUI creates.
		getDatas();
	}


	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		homework_detail_title_tv = (TextView) findViewById(R.id.homework_detail_title_tv);
		ebag_work_detail_img = (CircularImage) findViewById(R.id.ebag_work_detail_img);
		ebag_work_detail_name_tv = (TextView) findViewById(R.id.ebag_work_detail_name_tv);
		ebag_work_detail_grade_tv = (TextView) findViewById(R.id.ebag_work_detail_grade_tv);
		ebag_work_detail_data_tv = (TextView) findViewById(R.id.ebag_work_detail_data_tv);
		ebag_work_detail_subject_tv = (TextView) findViewById(R.id.ebag_work_detail_subject_tv);
		ebag_work_detail_list = (ListView) findViewById(R.id.ebag_work_detail_list);
		// The adapter is created here but only attached in fillUIData, so the list stays blank
		// until a non-empty list arrives.
		adapter = new WorkDetailListAdapter();
		ebag_work_detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	 EbagWorkDetailListVO work =  workDetailList.get(position);
 				// Only rows of type "1" react to taps. An unfinished one shows a toast and a
 				// finished one opens the exercise details, passing the activity's work_type rather
 				// than the row's own type.
 				if ("1".equals(work.getType())) {// 有打开习题
					if("0".equals(work.getObjState())){//未完成
						UICommonUtil.showToast(ParentEbagWorkDetailActivity.this, "还未完成哦");
					}else{
						Intent intent = new Intent();
						intent.putExtra(QBAG_TYPE, work_type);
						intent.putExtra(QBAG_ID, work.getObjId());
						intent.putExtra(QBAG_STUDENT_PRACTICE_ID, work.getStudentCardId());
						intent.setClass(ParentEbagWorkDetailActivity.this, EbagQdetailsActivity.class);
						startActivity(intent);
					}
				}
             }
        });
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Codes 1 to 3 each pick a title text, while code 4 and any other value leave the layout's
		// title unchanged.
		String homeworkType = homework.getHomeWorkType();//'1，课前预习作业','2，课堂练习作业','3，课后作业','4，电子书包作业
		if(PREPARE_WORK_TYPE.equals(homeworkType)){
			homework_detail_title_tv.setText("课前预习详情");
		}else if(CLASSROOM_WORK_TYPE.equals(homeworkType)){
			homework_detail_title_tv.setText("课堂练习详情");
		}else if (HOME_WORK_TYPE.equals(homeworkType)) {
			homework_detail_title_tv.setText("课后作业详情");
		}else if(ELECTRONIC_WORK_TYPE.equals(homeworkType)){
			
		}
	}
	
	
	private void fillUIData() {
		ebag_work_detail_name_tv.setText(workDetail.getName());
		ebag_work_detail_grade_tv.setText(workDetail.getClassName());
		ebag_work_detail_data_tv.setText(workDetail.getSendTime());
		ebag_work_detail_subject_tv.setText(workDetail.getSubjectName());
		// A null face URL is passed as an empty string, and the default face drawable is used for
		// both the placeholder and the error image.
		MyVolley.getImage(workDetail.getUserFace()==null?"":workDetail.getUserFace(), ebag_work_detail_img, R.drawable.default_user_face_image, R.drawable.default_user_face_image);
		workDetailList = workDetail.getDatas();
      // The adapter is attached only when the server list has entries, so a null or empty list
      // leaves the list view without an adapter.
      if(workDetailList!=null&&workDetailList.size()>0)
		ebag_work_detail_list.setAdapter(adapter);
	}


	/**
	 * Posts the detail query with the session id, the student uid, the homework id (empty if
	 * absent) and work_type. It casts the current user to ParentVO and reads its student without
	 * checks, so it needs a logged-in parent with a student attached.
	 */
	private void getDatas() {
		UserVO user=MainHolder.Instance().getUser();
		ParentVO pvo = (ParentVO) user;
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", pvo.getSessionId());
		params.put("uid", pvo.getStu().getUid());
		params.put("homeWorkId", homework.getHomeWorkId() == null ? "" : homework.getHomeWorkId());
		params.put("homeWorkType", work_type );
		
		reqeust = new JsonReqeust("jxhl2.queryDzsbHomeWork", params, new TypeToken<EbagWorkDetailVO>() {}.getType(),
				new MyReponseListener() {

					@Override
					public boolean onMyResponse(BaseVO response) {

						// fillUIData runs only when the base listener accepts the response and the
						// parsed EbagWorkDetailVO is not null.
						if (super.onMyResponse(response)) {
							
							workDetail = (EbagWorkDetailVO) response;
							if(workDetail!=null){
								fillUIData();
							}
						}

						return super.onMyResponse(response);
					}
				}, new MyErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
					}
				});
		 MyVolley.getRequestQueue().add(reqeust);
	}
	
	
	
	/**
	 * Row adapter over the activity's workDetailList field. It reads the field on every call, so
	 * reassigning the list takes effect on the next layout pass.
	 */
	class WorkDetailListAdapter extends BaseAdapter{
 
		@Override
		public int getCount() {
			return workDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			return workDetailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call and convertView is ignored, so each row starts
			// from the layout defaults before the type-specific branches below adjust it.
			View view  = LayoutInflater.from(ParentEbagWorkDetailActivity.this).inflate(R.layout.item_parent_ebag_work_detail, null);
           ImageView state_img = (ImageView) view.findViewById(R.id.work_state_img);
           ImageView arrow_img = (ImageView) view.findViewById(R.id.work_arrow_img);
           TextView work_title_name_tv = (TextView) view.findViewById(R.id.work_title_name_tv);
           TextView work_source_tv = (TextView) view.findViewById(R.id.work_source_tv);
           TextView work_count_tv = (TextView) view.findViewById(R.id.work_count_tv);
           
			EbagWorkDetailListVO work = workDetailList.get(position);
			work_title_name_tv.setText(work.getObjName());
			// Type "1" rows show the question count, so a qCount of 5 becomes "5题", plus a source
			// label from qType. objState then chooses between the done and undone icons and
			// decides whether the arrow shows.
			if ("1".equals(work.getType())) {// 有打开习题
				work_count_tv.setVisibility(View.VISIBLE);
				work_source_tv.setVisibility(View.VISIBLE);
				work_count_tv.setText(work.getqCount()+"题");
//				work.getqType()  类型（1试题为自动，2试题为手工）
				if("1".equals(work.getqType())){
					work_source_tv.setText("人工选题");
				}else if("2".equals(work.getqType())){
					work_source_tv.setText("手工录入");
				}
				
				if("0".equals(work.getObjState())){//未完成
					state_img.setBackgroundResource(R.drawable.work_stat_undone);
					arrow_img.setVisibility(View.GONE);
				}else{
					state_img.setBackgroundResource(R.drawable.work_stat_done);
					arrow_img.setVisibility(View.VISIBLE);
				}
				
			} else if ("0".equals(work.getType())) {// 有视频和试卷下载直接显示小红点
				work_count_tv.setVisibility(View.GONE);
				work_source_tv.setVisibility(View.GONE);
				//		work.getDonwFlag() 下载状态（0 未下载 1 已下载）
				
				if("1".equals(work.getDonwFlag())){
					state_img.setBackgroundResource(R.drawable.work_stat_done);
				}else{
					state_img.setBackgroundResource(R.drawable.work_stat_undone);
				}
				
				arrow_img.setVisibility(View.GONE);
			}
			return view;
		}
		
	}
	

}
