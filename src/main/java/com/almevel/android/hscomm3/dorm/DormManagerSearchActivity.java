/*
 * Builds the dorm search form and launches a result screen with the collected criteria. The mode
 * in dormType picks the layout. Dorm-manager mode (0) searches dorms by name only. Student mode
 * (1) offers a dropdown of student id, name or class, plus required start and end times. The class
 * and time pickers are separate activities whose results come back through onActivityResult into
 * the form fields. searchSubmit then validates those fields per mode and search kind, and puts
 * them into the intent extras.
 */
package com.almevel.android.hscomm3.dorm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.activity.LeaveSelectTimeActivity;
import com.almevel.android.hscomm3.dorm.pojo.PopWindowTextVO;
import com.almevel.android.hscomm3.dorm.view.PopWindowText;
import com.almevel.android.hscomm3.pojo.TeacherClassSubjectVO;
import com.almevel.android.hscomm3.teachers.activity.SelectClassActivity;
import com.almevel.android.hscomm3.util.DateUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找宿舍管理  老师家长都走
 * 
 */
public class DormManagerSearchActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private LinearLayout lyt_select, lyt_student_select,lyt_class,
			lyt_search, lyt_start_time, lyt_end_time;// 家长下拉选择布局
	private TextView tv_select, tv_class, tv_start_time, tv_end_time;// 家长下拉选择数据
	private ImageView iv_search, iv_flag;
	private EditText et_search;// 查询输入框
	private Button btn_reset, btn_submit;// 重置，提交
	private PopWindowText pop;
	/**
	 * Entry order matters: index 0 is student id, 1 is name and 2 is class. The popup handler,
	 * searchSubmit and setSelectText all compare the selected text against these positions.
	 */
	private List<PopWindowTextVO> listPop = new ArrayList<PopWindowTextVO>();// 家长下拉pop数据显示

	/**
	 * All three pickers share this request code; onActivityResult tells them apart by result code
	 * and the "type" extra.
	 */
	private final int REQUESTCODE = 10;
	/**
	 * Id of the picked class; 0 means none is picked, and the class search refuses to submit while
	 * it is 0.
	 */
	private int classId;

	/**
	 * Starts in student mode, so the parent layout with the search-kind dropdown and time filters
	 * is shown. The 0 branches apply only when this holds DORM_SEARCH_TPYE_DORM.
	 */
	private int dormType = 1;// 是老师或家长登录 1学生 0宿管
	public static final int DORM_SEARCH_TPYE_DORM = 0;
	public static final int DORM_SEARCH_TPYE_STUDENT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dorm_manager_search);
		setTitle(getResources().getString(R.string.dorm_search));
		
		initViews();
		initPopView();
		setSelectText();
	}

	private void initViews() {
		lyt_search = (LinearLayout) this.findViewById(R.id.include_search);
		lyt_select = (LinearLayout) lyt_search.findViewById(R.id.lyt_spinner_class_msg);
		tv_select = (TextView) lyt_search.findViewById(R.id.tv_spinner_class_msg);
		iv_flag = (ImageView) lyt_search.findViewById(R.id.iv_spinner_flag);
		tv_select.setText(getString(R.string.dorm_search_student_id));
		et_search = (EditText) lyt_search.findViewById(R.id.et_class_msg_search);
		iv_search = (ImageView) lyt_search.findViewById(R.id.iv_class_msg_serach);
		lyt_student_select = (LinearLayout) this.findViewById(R.id.lyt_student_select);
		lyt_class = (LinearLayout) this.findViewById(R.id.lyt_select_class);
		lyt_start_time = (LinearLayout) this.findViewById(R.id.lyt_start_time);
		lyt_end_time = (LinearLayout) this.findViewById(R.id.lyt_end_time);
		tv_class = (TextView) this.findViewById(R.id.tv_class);
		tv_start_time = (TextView) this.findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) this.findViewById(R.id.tv_end_time);
		btn_reset = (Button) this.findViewById(R.id.dorm_search_reset);
		btn_submit = (Button) this.findViewById(R.id.dorm_search_submit);

		lyt_select.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		lyt_class.setOnClickListener(this);
		lyt_start_time.setOnClickListener(this);
		lyt_end_time.setOnClickListener(this);
	}

	private void initPopView() {
		listPop.add(new PopWindowTextVO(getResources().getString(R.string.dorm_search_student_id)));
		listPop.add(new PopWindowTextVO(getResources().getString(R.string.dorm_search_student_name)));
		listPop.add(new PopWindowTextVO(getResources().getString(R.string.dorm_search_student_class)));
		
		pop = new PopWindowText(this, listPop, mListPopItemClick);
	}

	private PopWindowText.PopWindowTextClick mListPopItemClick = new PopWindowText.PopWindowTextClick() {
		@Override
		public void onPopItemListClick(int position) {
			String stuType = listPop.get(position).getItemName();
			tv_select.setText(stuType);
			// The chosen kind sets the keyboard: digits only for student id, text otherwise. Only
			// the class search shows the class picker row.
			if (listPop.get(0).getItemName().equals(stuType)) {
				lyt_class.setVisibility(View.GONE);
				et_search.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
			} else if (listPop.get(1).getItemName().equals(stuType)) {
				lyt_class.setVisibility(View.GONE);
				et_search.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
			} else if (listPop.get(2).getItemName().equals(stuType)) {
				lyt_class.setVisibility(View.VISIBLE);
				et_search.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
			}
		};
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyt_spinner_class_msg:
			if (dormType == DORM_SEARCH_TPYE_STUDENT) {// 家长查询中，学生的类型查询
			// Shifting left by half the width difference centres the popup under the anchor. A
			// 300px popup under a 200px anchor gives xPos 50, so it is drawn from -50 to 250
			// relative to the anchor, 10px below it.
			int xPos = pop.getWidth() / 2 - lyt_select.getWidth() / 2;
				pop.showAsDropDown(lyt_select, -xPos, 10);
			}
			break;
		case R.id.iv_class_msg_serach:// 家长，老师都有该操作
			searchSubmit();
			break;
		case R.id.dorm_search_reset:
			if (dormType == DORM_SEARCH_TPYE_DORM) {// 宿管 重置
				et_search.setText("");
			} else if (dormType == DORM_SEARCH_TPYE_STUDENT) {// 家长 重置
				et_search.setText("");
				classId = 0;
				tv_class.setText("");
				tv_start_time.setText("");
				tv_end_time.setText("");
			}
			break;
		case R.id.dorm_search_submit:
			searchSubmit();
			break;
		case R.id.lyt_select_class:// 选择班级
			Intent classIntent = new Intent(DormManagerSearchActivity.this, SelectClassActivity.class);
			// Only a class is wanted here, so the picker is told not to show subjects.
			classIntent.putExtra("isShowSubject", false);
			startActivityForResult(classIntent, REQUESTCODE);
			break;
		case R.id.lyt_start_time:// 选择开始时间
			Intent startIntent = new Intent(DormManagerSearchActivity.this, LeaveSelectTimeActivity.class);
			// The "type" extra is sent back with the result, so onActivityResult knows which field
			// the picked time belongs to.
			startIntent.putExtra("type", "start");
			startActivityForResult(startIntent, REQUESTCODE);
			break;
		case R.id.lyt_end_time:// 选择结束时间
			Intent endIntent = new Intent(DormManagerSearchActivity.this, LeaveSelectTimeActivity.class);
			endIntent.putExtra("type", "end");
			startActivityForResult(endIntent, REQUESTCODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the form for the current mode, then opens the result list. Each failed check shows
	 * a toast and starts nothing.
	 */
	private void searchSubmit() {
		String searchName = et_search.getText().toString();
		if (dormType == DORM_SEARCH_TPYE_DORM) {// 宿管查询
			if (TextUtils.isEmpty(searchName)) {
				UICommonUtil.showToast(this, "请输入寝室名称！");
			} else {
				Intent intent = new Intent(DormManagerSearchActivity.this,TeacherDormListActivity.class);
				// Dorm-manager search opens the dorm list with type 1 and the typed dorm name.
				intent.putExtra("type", 1);
				intent.putExtra("searchName", searchName);
				startActivity(intent);
			}
		} else if (dormType == DORM_SEARCH_TPYE_STUDENT) {// 家长查询
			
			String stuType = tv_select.getText().toString();
			String startTime = tv_start_time.getText().toString().trim();
			String endTime = tv_end_time.getText().toString().trim();
			
			// Both times are required for every student search kind, and they are checked before
			// the kind-specific fields.
			if (TextUtils.isEmpty(startTime)) {
				UICommonUtil.showToast(this, "请选择开始时间！");
			} else if (TextUtils.isEmpty(endTime)) {
				UICommonUtil.showToast(this, "请选择结束时间！");
			} else {
				Intent intent = new Intent(DormManagerSearchActivity.this,TeacherDormStudentsActivity.class);
				
				if (listPop.get(0).getItemName().equals(stuType)) {//家长学号查询
					if (TextUtils.isEmpty(searchName)) {
						UICommonUtil.showToast(this, "请输入学号！");
						return;
					}
					// Student-id search sends searchType 1 and no class extras.
					intent.putExtra("searchType", 1);
				} else if (listPop.get(1).getItemName().equals(stuType)) {//家长名字查询
					if (TextUtils.isEmpty(searchName)) {
						UICommonUtil.showToast(this, "请输入姓名！");
						return;
					}
					// Name search also sends whatever class is stored: classId 0 and an empty name
					// if none was picked.
					intent.putExtra("searchType", 2);
					intent.putExtra("classId", classId);
					intent.putExtra("className", tv_class.getText().toString().trim());
				}else {//班级查询
					if (classId == 0) {
						UICommonUtil.showToast(this, "请选择班级！");
						return;
					}
					// Class search uses searchType 2, like name search, and needs a picked class;
					// searchName may be empty here.
					intent.putExtra("searchType", 2);
					intent.putExtra("classId", classId);
					intent.putExtra("className", tv_class.getText().toString().trim());
				}
				intent.putExtra("searchName", searchName);
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				
				startActivity(intent);
			}
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked class or time is applied only when the picker returns its own RESULT_CODE.
		// Any other result, such as backing out, leaves the form as it was.
		if (REQUESTCODE == requestCode) {
			if (resultCode == SelectClassActivity.RESULT_CODE) {// 101 通过此方式获取班级名称
				TeacherClassSubjectVO classVO = (TeacherClassSubjectVO) data.getSerializableExtra("teacherClassSubjectVO");
				classId = classVO.getClassId();
				tv_class.setText(classVO.getClassName());
			}
			if (resultCode == LeaveSelectTimeActivity.RESULT_CODE) {
				// A picked start time is rejected with a toast when an end time is set and
				// getTimeDifferent(newStart, end) is 0 or more. The previous start text then
				// stays.
				if ("start".equals(data.getStringExtra("type"))) {
					String endTime = tv_end_time.getText().toString().trim();
					if (!TextUtils.isEmpty(endTime) && DateUtil.getTimeDifferent(data.getStringExtra("time"), endTime) >= 0) {
						UICommonUtil.showToast(this, "结束时间应该比开始时间晚！");
					} else {
						String startTime = data.getStringExtra("time");
						tv_start_time.setText(startTime);
					}
				} else if ("end".equals(data.getStringExtra("type"))) {
					String startTime = tv_start_time.getText().toString().trim();
					// The end-time check mirrors the start-time one, with the stored start time
					// and the new end time as its two arguments.
					if (!TextUtils.isEmpty(startTime) && DateUtil.getTimeDifferent(startTime, data.getStringExtra("time")) >= 0) {
						UICommonUtil.showToast(this, "结束时间应该比开始时间晚！");
					} else {
						String endTime = data.getStringExtra("time");
						tv_end_time.setText(endTime);
					}
				}
			}
		}
	}

	/**
	 * 设置显示的信息
	 */
	private void setSelectText() {
		// Dorm-manager mode hides the dropdown arrow and the student filter rows, and takes free
		// text. Student mode matches the state after picking popup item 0: student-id label,
		// numeric keyboard and the class row hidden.
		if (dormType == DORM_SEARCH_TPYE_DORM) {// 宿管
			iv_flag.setVisibility(View.GONE);
			lyt_student_select.setVisibility(View.GONE);
			tv_select.setText(getString(R.string.dorm_search_dorm));
			et_search.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
		} else if (dormType == DORM_SEARCH_TPYE_STUDENT) {// 家长
			iv_flag.setVisibility(View.VISIBLE);
			lyt_student_select.setVisibility(View.VISIBLE);
			tv_select.setText(listPop.get(0).getItemName());
			lyt_class.setVisibility(View.GONE);
			et_search.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		}
	}

}
