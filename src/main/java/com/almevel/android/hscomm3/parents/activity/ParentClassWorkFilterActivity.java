/*
 * Lets a parent choose filters for a homework list and hands them back to the caller. The caller's
 * flag and subjectId preset the selection, and startTime always starts empty. Radio groups for
 * status and time set flag and startTime through one shared listener. The subject grid starts with
 * a single "全部" entry with an empty id, and the network call appends the available subjects and
 * then reselects the current subjectId. The save button returns all three values with RESULT_CODE
 * and closes the screen.
 */
package com.almevel.android.hscomm3.parents.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ClassFilterGridAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.SubjectByGrade;
import com.almevel.android.hscomm3.pojo.SubjectVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级管理 - 过滤 activity
 */
public class ParentClassWorkFilterActivity extends BaseActivity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener{
	
	/**
	 * Result code attached to the save result so the caller can tell a saved filter from a plain
	 * back press.
	 */
	public static final int RESULT_CODE = 2;
	
	private ClassFilterGridAdapter adapter;
	private GridView subjectGrid;
	private RadioGroup typeGroup;
	private RadioGroup timeGroup;
	private List<SubjectVO> subjcetlist = new ArrayList<SubjectVO>();
	private List<SubjectByGrade> subjcetByGradelist = new ArrayList<SubjectByGrade>();
	
	
	/**
	 * Current filter values. The empty string means no restriction for each of them, and these
	 * strings are what the save button returns.
	 */
	private String flag = "";
	private String startTime = "";
	private String subjectId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_work_filter);
		
		initIntent();
		setTitle();
		initViews();
		initGridView();
		initRadioGroup();
		getCurrentSubject();
	}
	
	private void initViews()
	{
		subjectGrid = (GridView)findViewById(R.id.gv_subjects);
		typeGroup = (RadioGroup) findViewById(R.id.type_radiogroup);
		timeGroup = (RadioGroup) findViewById(R.id.type_time);
		
		// Listeners are attached here, before initRadioGroup, so the preset setChecked calls there
		// can also pass through onCheckedChanged.
		typeGroup.setOnCheckedChangeListener(this);
		timeGroup.setOnCheckedChangeListener(this);
	}
	
	private void setTitle()
	{
		setTitle("筛选");
		setRightBtn1(R.drawable.class_filter_save, new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// 点击保存按钮设置筛选条件
				Intent intent = new Intent();
				intent.putExtra("flag", flag);
				intent.putExtra("startTime", startTime);
				intent.putExtra("subjectId", subjectId);
				setResult(RESULT_CODE, intent);
				finish();
			}
		});
	}
	
	private void initIntent()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent is expected to carry both extras. subjectId in particular is later
		// compared with equals.
		flag = bundle.getString("flag");
		startTime = "";
		subjectId = bundle.getString("subjectId");
	}

	private void initGridView()
	{
		SubjectVO sub = new SubjectVO();
		// The "全部" entry uses an empty id, so choosing it returns subjectId "" and means no
		// subject filter.
		sub.setSubjectId("");
		sub.setSubjectName("全部");
		if ("".equals(subjectId)) {
			sub.setSelected(true);
		}
		subjcetlist.add(sub);
		
		adapter = new ClassFilterGridAdapter(this, subjcetlist);
		subjectGrid.setAdapter(adapter);
		subjectGrid.setOnItemClickListener(this);
	}
	
	private void initRadioGroup()
	{
		// Maps flag "" to the first status button, and "0", "1" and "2" to the second, third and
		// fourth. Any other value leaves none checked.
		if ("".equals(flag)) 
		{
			((RadioButton)typeGroup.getChildAt(0)).setChecked(true);
		}
		else if("0".equals(flag)) 
		{
			((RadioButton)typeGroup.getChildAt(1)).setChecked(true);
		}
		else if("1".equals(flag)) 
		{
			((RadioButton)typeGroup.getChildAt(2)).setChecked(true);
		}
		else if("2".equals(flag)) 
		{
			((RadioButton)typeGroup.getChildAt(3)).setChecked(true);
		}
		
		((RadioButton)timeGroup.getChildAt(0)).setChecked(true);
	}
	
	/**得到当前可用学科**/
	private void getCurrentSubject() 
	{
		UserVO user = MainHolder.Instance().getUser();
		// Only parent users load subjects; for anyone else the grid keeps just the "全部" entry.
		if (user != null && user.isParent()) 
		{
			ParentVO parent = (ParentVO) user;
			RefreshDialog.startProgressDialog(this, getString(R.string.loading));
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("sessionId", user.getSessionId());
			form.put("uid", parent.getStuId());
			form.put("gradeId", parent.getStu().getGradeId());
			form.put("hisFlag", String.valueOf(0));
			form.put("type", String.valueOf(1));
			JsonReqeust jsonReqeust = new JsonReqeust("dzsb2.QueryStudentSubjectNews", form, new TypeToken<MResourcesVO<SubjectByGrade>>() {}.getType(), new MyReponseListener() {

				@Override
				public boolean onMyResponse(BaseVO response)
				{
					if (super.onMyResponse(response)) 
					{
						subjcetByGradelist = ((MResourcesVO<SubjectByGrade>) response).getDatas();
						if (subjcetByGradelist != null && subjcetByGradelist.size() > 0) 
						{
							// Only the first grade entry's subjects are appended after "全部".
							subjcetlist.addAll(subjcetByGradelist.get(0).getSubjectNewsList());
							
							//初始化设置当前选择
							for(SubjectVO sVO:subjcetlist)
							{
								// The reselect loop also covers "全部": with subjectId "" only that
								// entry ends up selected.
								if (subjectId.equals(sVO.getSubjectId())) 
								{
									sVO.setSelected(true);
								}
								else 
								{
									sVO.setSelected(false);
								}
							}
						}
						
						//刷新Adpter
						adapter.notifyDataSetChanged();
					}
					// The dialog is closed whether or not the base listener accepted the response.
					RefreshDialog.stopProgressDialog();
					return true;
				}
			}, new MyErrorListener() {
				public void onErrorResponse(com.android.volley.VolleyError error) 
				{
					super.onErrorResponse(error);
					RefreshDialog.stopProgressDialog();
				};
			});
			// This request always allows cached data, unlike the detail screen which uses the
			// cache only when offline.
			jsonReqeust.setIsGetDataFromCache(true);
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// 设置选择学科
		for (int i = 0; i < subjcetlist.size(); i++) 
		{
			// Single selection: the clicked row is selected and every other row is cleared. For
			// example, clicking position 0 sets subjectId back to "".
			if (i == position) 
			{
				subjcetlist.get(i).setSelected(true);
				subjectId = subjcetlist.get(i).getSubjectId();
			} 
			else 
			{
				subjcetlist.get(i).setSelected(false);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) 
	{
		// One switch serves both groups because their button ids differ. Status buttons set flag,
		// and time buttons set startTime to the start of the day N days back.
		switch(checkId) 
		{
		//状态
		case R.id.type_all:
			flag = "";
			break;
		case R.id.type_unfinished:
			flag = "0";
			break;
		case R.id.type_finished:
			flag = "1";
			break;
			
			//得到结果
		case R.id.type_judged:
			flag = "2";
			 break;
		//时间
		case R.id.time_all:
			startTime = "";
			break;
		case R.id.time_week:
			startTime = beforeNumDay(7);
			break;
		case R.id.time_month:
			startTime = beforeNumDay(30);
			break;
		case R.id.time_half_year:
			startTime = beforeNumDay(180);
			break;
			
		}
		System.out.println(" startTime == " + startTime);
	}
	
	public String beforeNumDay(int day)
	{
		// Subtracts the days from the current time; Calendar.add carries over month and year
		// boundaries. Only the date part is formatted, and a fixed " 00:00:00" is appended, so day
		// 7 gives midnight at the start of the day seven days ago.
		Date date = new Date(System.currentTimeMillis());
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_YEAR, -day);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 00:00:00";
	}

}
