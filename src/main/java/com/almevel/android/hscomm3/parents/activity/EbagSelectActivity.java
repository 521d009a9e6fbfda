/*
 * Lets the user pick a homework filter (subject, completion state and date range) and returns it
 * to the calling activity as intent extras. onCreate reads the current filter from the incoming
 * extras and builds the views. It then seeds the subject grid with an id "0" entry, checks the
 * radio buttons that match the filter, and asks the server for the student's subjects to append to
 * the grid. The radio, grid and date-dialog callbacks all write into the shared fields state,
 * startTime, endTime, subjectId and subjectName. The title-bar button copies those fields into the
 * result intent and finishes. beforeNumDay also overwrites endTime with today's date, so every
 * preset range and the initial custom range end today.
 */
package com.almevel.android.hscomm3.parents.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ClassFilterGridAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.parents.widget.DateDialog;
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
 * 作业筛选
 */
public class EbagSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Extra keys used both to read the incoming filter in initIntent and to return the chosen
     * filter from the save button.
     */
    public static final String STATE = "state";
    public static final String START_DATE = "start_time";
    public static final String END_DATE = "end_time";
    public static final String SUBJECT_ID = "subject_id";
    public static final String SUBJECT_NAME = "subject_name";

    public static final int RESULT_CODE = 0;

    // 科目集合，不能去掉第一次加载(全部)科目。
    private List<SubjectVO> subjcetlist = new ArrayList<>();
    private ClassFilterGridAdapter adapter;
    private GridView subjectGrid;

    private RadioGroup typeGroup, timeGroup;

    private LinearLayout stime_layout, etime_layout;
    private EditText stime_edit, etime_edit;

    /**
     * Holds the server response from getCurrentSubject; only the subject list of its first element
     * is added to the grid.
     */
    private List<SubjectByGrade> subjcetByGradelist = new ArrayList<>();

    /**
     * The values "", "0" and "1" mean all, unfinished and finished, as set by onCheckedChanged and
     * matched by initRadioGroup.
     */
    private String state = ""; // 完成状态
    /**
     * Dates set by beforeNumDay use the zero-padded yyyy-MM-dd pattern and are compared as plain
     * text in the date listeners.
     */
    private String startTime = ""; // 起始时间
    private String endTime = ""; // 终止时间

    private String subjectId = "0", subjectName = "全部";

    /**
     * Time of the last warning toast in milliseconds, shared by both date listeners, so their
     * toasts are throttled together.
     */
    private long lastShowTime = 0L;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebag_select);

        // initIntent must run first because initGridView and initRadioGroup read the fields it
        // fills. initViews must run before initRadioGroup so the change listeners are attached
        // when buttons get checked.
        initIntent();
        setTitle();
        initViews();
        initGridView();
        initRadioGroup();

        // The request is asynchronous, so the grid starts with only the id "0" entry and grows
        // when the response arrives.
        getCurrentSubject();
    }

    private void initViews() {
        subjectGrid = (GridView) findViewById(R.id.ebag_select_gv_subjects);
        typeGroup = (RadioGroup) findViewById(R.id.ebag_select_type_radiogroup);
        timeGroup = (RadioGroup) findViewById(R.id.ebag_select_type_time);

        typeGroup.setOnCheckedChangeListener(this);
        timeGroup.setOnCheckedChangeListener(this);

        stime_layout = (LinearLayout) findViewById(R.id.ebag_select_sdate_layout);
        etime_layout = (LinearLayout) findViewById(R.id.ebag_select_edate_layout);
        stime_edit = (EditText) findViewById(R.id.ebag_select_sdate);
        etime_edit = (EditText) findViewById(R.id.ebag_select_edate);

        // 禁用输入法
        stime_edit.setInputType(InputType.TYPE_NULL);
        etime_edit.setInputType(InputType.TYPE_NULL);
        // Each field gets its own DateDialog, built once here and reused on every click.
        final Dialog sdialog = new DateDialog(this, sdateDialogListener);
        stime_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sdialog.show();
            }
        });
        final Dialog edialog = new DateDialog(this, edateDialogListener);
        etime_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edialog.show();
            }
        });
    }

    /**
     * Called when the custom range button is checked. beforeNumDay runs first, resetting startTime
     * to seven days ago and endTime to today, so both fields show these fresh values rather than
     * earlier picks.
     */
    private void showDateEdit() {
        startTime = beforeNumDay(7);
        stime_edit.setText(startTime);
        etime_edit.setText(endTime);
        stime_layout.setVisibility(View.VISIBLE);
        etime_layout.setVisibility(View.VISIBLE);
    }
    /**
     * Hides the custom date fields; the preset branch in onCheckedChanged has already set
     * startTime and endTime.
     */
    private void closeDateEdit() {
        stime_layout.setVisibility(View.GONE);
        etime_layout.setVisibility(View.GONE);
    }

    private void setTitle() {
        setTitle("筛选");
        // Saving puts the current filter fields into the result intent with RESULT_OK and closes
        // the screen.
        setRightBtn1(R.drawable.class_filter_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(SUBJECT_ID, subjectId);
                intent.putExtra(SUBJECT_NAME, subjectName);

                // A null startTime is replaced by a seven-day start, which also sets endTime to
                // today; this runs before endTime is put in the intent.
                startTime = startTime==null?beforeNumDay(7):startTime;
                intent.putExtra(START_DATE, startTime);
                intent.putExtra(END_DATE, endTime);
                intent.putExtra(STATE, state);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // All five values come from the extras. A missing key leaves its field null, since
        // Bundle.getString returns null for absent keys.
        state = bundle.getString(STATE);
        startTime = bundle.getString(START_DATE);
        endTime = bundle.getString(END_DATE);
        subjectId = bundle.getString(SUBJECT_ID);
        subjectName = bundle.getString(SUBJECT_NAME);
    }

    private void initGridView() {
        SubjectVO sub = new SubjectVO();
        sub.setSubjectId("0");
        sub.setSubjectName("全部");
        // This entry uses id "0" and is preselected when subjectId is "" or "0". Once the subjects
        // load, the selection is recomputed by equality with subjectId, so "0" then selects this
        // entry instead.
        if ("".equals(subjectId) || "0".equals(subjectId))
            sub.setSelected(true);
        subjcetlist.add(sub);

        adapter = new ClassFilterGridAdapter(EbagSelectActivity.this, subjcetlist);
        subjectGrid.setAdapter(adapter);
        subjectGrid.setOnItemClickListener(this);
    }

    private void initRadioGroup() {
        // The checked state button follows the incoming state; any other value leaves the group as
        // the layout defines it. Checking a button that is not yet checked fires onCheckedChanged,
        // which writes the matching state back.
        if("".equals(state)){
            ((RadioButton)typeGroup.getChildAt(0)).setChecked(true);
        }else if("0".equals(state)){
            ((RadioButton)typeGroup.getChildAt(1)).setChecked(true);
        }else if("1".equals(state)){
            ((RadioButton)typeGroup.getChildAt(2)).setChecked(true);
        }
        // 默认选中第一个时间选项
        ((RadioButton)timeGroup.getChildAt(0)).setChecked(true);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Single selection: the tapped entry becomes selected and supplies subjectId and
        // subjectName, every other entry is cleared, then the adapter redraws.
        for (int i = 0; i < subjcetlist.size(); i++) {
            if (i == position) {
                subjcetlist.get(i).setSelected(true);
                subjectId = subjcetlist.get(i).getSubjectId();
                subjectName = subjcetlist.get(i).getSubjectName();
            } else {
                subjcetlist.get(i).setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One handler serves both groups because their button ids differ. Each time preset sets
        // startTime through beforeNumDay, which also sets endTime to today. For example, the month
        // button gives a range from 30 days ago to today.
        switch (checkedId) {
            case R.id.ebag_select_type_all:
                state = "";
                break;
            case R.id.ebag_select_type_unfinished:
                state = "0";
                break;
            case R.id.ebag_select_type_finished:
                state = "1";
                break;
            case R.id.ebag_select_time_week:
                startTime = beforeNumDay(7);
                closeDateEdit();
                break;
            case R.id.ebag_select_time_month:
                startTime = beforeNumDay(30);
                closeDateEdit();
                break;
            case R.id.ebag_select_time_half_year:
                startTime = beforeNumDay(180);
                closeDateEdit();
                break;
            case R.id.ebag_select_time_set:
                showDateEdit();
                break;
        }
    }

    /**
     * 返回当前日期的前多少天的日期，同时把终止时间设为当前日期
     * @param day 向前推的天数
     */
    @SuppressLint("SimpleDateFormat")
    public String beforeNumDay(int day){
        // Calendar.add with a negative day count steps back across month and year boundaries, so
        // 180 days lands correctly in an earlier month. Both results use the zero-padded
        // yyyy-MM-dd pattern, which makes plain string comparison match date order.
        Date dt = new Date(System.currentTimeMillis());
        Calendar ca = Calendar.getInstance();
        ca.setTime(dt);
        endTime = new SimpleDateFormat("yyyy-MM-dd").format(ca.getTime());
        ca.add(Calendar.DAY_OF_YEAR, -day);// 日期向前推day天
        return new SimpleDateFormat("yyyy-MM-dd").format(ca.getTime());
    }



    private void getCurrentSubject() {

        UserVO user = MainHolder.Instance().getUser();
        // Only parent users trigger the request; otherwise the grid keeps just the id "0" entry
        // and no progress dialog appears.
        if (user != null && user.isParent()) {
            ParentVO parent = (ParentVO) user;

            RefreshDialog.startProgressDialog(this, getString(R.string.loading));
            // The form carries the session, the student id and the student's grade; LinkedHashMap
            // keeps the parameters in insertion order.
            Map<String, String> form = new LinkedHashMap<>();
            form.put("sessionId", user.getSessionId());
            form.put("uid", parent.getStuId());
            form.put("gradeId", parent.getStu().getGradeId());
            form.put("hisFlag", String.valueOf(0));
            form.put("type", String.valueOf(1));

            JsonReqeust jsonReqeust =
                    new JsonReqeust("dzsb2.QueryStudentSubjectNews",
                            form, new TypeToken<MResourcesVO<SubjectByGrade>>() {
                    }.getType(),
                            new MyReponseListener() {

                                @Override
                                public boolean onMyResponse(BaseVO response) {
                                    // Subjects are appended after the id "0" entry. Every entry's
                                    // selection is then recomputed against subjectId so the
                                    // incoming subject is highlighted.
                                    if (super.onMyResponse(response)) {
                                        subjcetByGradelist = ((MResourcesVO<SubjectByGrade>) response).getDatas();
                                        if (subjcetByGradelist != null && subjcetByGradelist.size() > 0) {
                                            subjcetlist.addAll(subjcetByGradelist.get(0).getSubjectNewsList());
                                            for (SubjectVO sVO : subjcetlist) {
                                                if (subjectId.equals(sVO.getSubjectId())) {
                                                    sVO.setSelected(true);
                                                } else {
                                                    sVO.setSelected(false);
                                                }
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                    // The progress dialog is stopped whether or not super accepted
                                    // the response, and again in the error listener, so it closes
                                    // on both paths.
                                    RefreshDialog.stopProgressDialog();
                                    return true;
                                }
                            },
                            new MyErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);
                                    RefreshDialog.stopProgressDialog();
                                }
                            }
                    );
            jsonReqeust.setIsGetDataFromCache(true);
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }


    private DateDialog.DateDialogListener sdateDialogListener = new DateDialog.DateDialogListener() {
        @Override
        public void setDate(String startTime) {
            // The parameter shadows the startTime field, hence the qualified assignment below. A
            // start later than endTime is rejected. Text comparison orders these dates correctly
            // when both are in yyyy-MM-dd form.
            long currentTime = System.currentTimeMillis();
            if (endTime.compareTo(startTime) < 0) {
                // Integer division means a toast shows only once 3000 ms have passed since the
                // last one. For example, 2999 ms gives 2, which is not above 2, so the toast is
                // skipped.
                if ((currentTime-lastShowTime)/1000>2){
                    lastShowTime = currentTime;
                    Toast.makeText(EbagSelectActivity.this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            EbagSelectActivity.this.stime_edit.setText(startTime);
            EbagSelectActivity.this.startTime = startTime;
        }
    };

    private DateDialog.DateDialogListener edateDialogListener = new DateDialog.DateDialogListener() {
        @Override
        public void setDate(String endTime) {
            // An end date is accepted only if it is not before startTime and not after today; the
            // parameter shadows the endTime field.
            long currentTime = System.currentTimeMillis();
            if (startTime.compareTo(endTime) > 0) {
                if ((currentTime-lastShowTime)/1000>2){
                    lastShowTime = currentTime;
                    Toast.makeText(EbagSelectActivity.this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Today's date is formatted here directly, so the endTime field keeps its value when
            // the pick is rejected.
            if (endTime.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) > 0) {
                if ((currentTime-lastShowTime)/1000>2){
                    lastShowTime = currentTime;
                    Toast.makeText(EbagSelectActivity.this, "结束时间不能大于当前时间", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            EbagSelectActivity.this.etime_edit.setText(endTime);
            EbagSelectActivity.this.endTime = endTime;
        }
    };

}
