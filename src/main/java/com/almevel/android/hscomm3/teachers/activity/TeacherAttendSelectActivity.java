/*
 * Lets a teacher edit one attendance record: it loads the students of the record's class,
 * optionally filtered by the search text, into a grid, taking each student's state from the
 * record. Tapping a student opens a five-choice dialog; the chosen state is posted to the server
 * and, on success, written into the grid item and pushed to the front of the record's state list.
 * recordVO comes from the launching intent and is read by initView, queryDatas, checkStuState and
 * sendDatas, so it must be set first in onCreate. The search button simply reruns the same query.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.AttendDetailItemVO;
import com.almevel.android.hscomm3.pojo.AttendRecordVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.StudentVO;
import com.almevel.android.hscomm3.teachers.view.StuGridAdapter;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeacherAttendSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView gv_stu_grid;

    private EditText et_search;

    private StuGridAdapter stuAdapter;
    private TextView tv_info, tv_time;
    /**
     * Replaced by each successful query and used only by updateView to rebuild the grid.
     */
    private List<StudentVO> stuList;
    /**
     * Its getStates() list is read by checkStuState and grown by updateStuState, so edits survive
     * later searches within this screen.
     */
    private AttendRecordVO recordVO;
    private StateAdapter stateAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView and queryDatas because both dereference recordVO; the launching
        // intent must supply this extra.
        recordVO = (AttendRecordVO) getIntent().getSerializableExtra("recordVO");
        setContentView(R.layout.activity_select_student_grid);
        setTitle("编辑考勤");
        initView();
        queryDatas();
    }

    private void initView() {
        stuAdapter = new StuGridAdapter(this);
        stateAdapter = new StateAdapter(this);
        et_search = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.btn_search).setOnClickListener(this);
        gv_stu_grid = (GridView) findViewById(R.id.gv_stu_grid);
        gv_stu_grid.setOnItemClickListener(this);
        gv_stu_grid.setAdapter(stuAdapter);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_info.setText(recordVO.getClassName() + "、" + recordVO.getSubjectName());
        tv_time.setText("第" + recordVO.getCourseOrder() + "节课");
    }

    @Override
    public void onClick(View v) {
        // Only the search button is wired to this listener, so every click repeats the query with
        // the current search text.
        queryDatas();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are the AttendDetailItemVO objects built in updateView, which is why
        // this cast holds.
        AttendDetailItemVO vo = (AttendDetailItemVO) stuAdapter.getItem(position);
        statePop(vo.getStudentId());
    }

    /**
     * Supplies the dialog list in statePop; the array index of each label is the state code that
     * is sent.
     */
    class StateAdapter extends BaseAdapter {
        private Context context;
        private ViewHolder viewHolder;
        /**
         * The order here defines the codes: index 0 to 4 is sent as "0" to "4", and "0" is also
         * the default used by checkStuState.
         */
        private String[] stateItem = new String[]{"正常", "旷课", "迟到", "病假", "事假"};

        public StateAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getItem(int position) {
            return stateItem[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return stateItem.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row through the ViewHolder stored in its tag, so the layout is
            // inflated only for new rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_attend_state_select, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_class_filter_item = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_class_filter_item.setText(stateItem[position]);
            return convertView;
        }

        class ViewHolder {
            TextView tv_class_filter_item;
        }
    }

    /**
     * studentId is final so the dialog's click callback can capture it after this method returns.
     */
    private void statePop(final int studentId) {
        Log.w("item to show pop", "studentId=" + studentId);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setAdapter(stateAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.w("pop to send data", "studentId=" + studentId + " | which=" + which);
                // The tapped row's position becomes the state string, e.g. tapping the third label
                // sends "2".
                sendDatas(studentId, which + "");
            }
        });
        builder.show();
    }

    private void queryDatas() {
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));

        // Trimmed so a search of only spaces counts as empty and the name field is left out,
        // returning the whole class.
        String filter = et_search.getText().toString().trim();
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", MainHolder.Instance().getUser().getSessionId());
        form.put("classIds", recordVO.getClassId() + "");
        if (!TextUtils.isEmpty(filter))
            form.put("name", filter);

        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.LeaveQueryStudentByClass", form, new TypeToken<MResourcesVO<StudentVO>>() {
        }.getType(), new MyReponseListener() {

            @Override
            public boolean onMyResponse(BaseVO response) {
                if (super.onMyResponse(response)) {
                    @SuppressWarnings("unchecked")
                    MResourcesVO<StudentVO> vo = (MResourcesVO<StudentVO>) response;
                    // On error only the progress dialog is stopped, so the grid keeps whatever it
                    // showed before.
                    stuList = vo.getDatas();
                    updateView();
                }

                return true;
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RefreshDialog.stopProgressDialog();

            }
        });
        jsonReqeust.setIsGetDataFromCache(true);
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    /**
     * 遍历比较recordVO列表和stuList列表的id
     */
    private void updateView() {
        List<AttendDetailItemVO> dataList = new ArrayList<>();
        for (StudentVO stuVO : stuList) {
            // The uid string must parse as an integer, e.g. "1032" becomes 1032, since ids are
            // compared as ints against the record's states.
            int stuId = Integer.valueOf(stuVO.getUid());
            AttendDetailItemVO itemVO = new AttendDetailItemVO();
            itemVO.setStudentId(stuId);
            itemVO.setStudentName(stuVO.getName());
            itemVO.setStudentIcon(stuVO.getIcon());
            itemVO.setExcepState(checkStuState(stuId));
            dataList.add(itemVO);
        }
        stuAdapter.setDatas(dataList);
    }

    /**
     * 显示考勤的状态，根据学生的studentId赋值状态
     */
    private String checkStuState(int stuId) {
        String excepState;
        // Linear scan in list order, so when a student appears more than once the earliest entry
        // wins.
        for (AttendDetailItemVO item : recordVO.getStates()) {
            if (stuId == item.getStudentId()) {
                excepState = item.getExcepState();
                return excepState;
            }
        }
        // Reached when the record has no entry for this student, e.g. stuId 7 with states only for
        // 3 and 5 yields "0".
        excepState = "0";//默认为正常
        return excepState;
    }

    /**
     * Both parameters are final so the response callback can apply exactly the state that was sent
     * once the server accepts it.
     */
    private void sendDatas(final int studentId, final String state) {
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        Map<String, String> form = new LinkedHashMap<>();
        form.put("sessionId", MainHolder.Instance().getUser().getSessionId());
        form.put("attendClassId", recordVO.getAttendClassId() + "");
        form.put("studentId", studentId + "");
        form.put("state", state);
        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.KbkqAddExceptAttendance", form, new TypeToken<BaseVO>() {
        }.getType(), new MyReponseListener() {
            @Override
            public boolean onMyResponse(BaseVO response) {
                if (super.onMyResponse(response)) {
                    // Only a response accepted by the base listener changes the grid; a failed
                    // send leaves the student's old state showing.
                    updateStuState(studentId, state);
                }
                return true;
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RefreshDialog.stopProgressDialog();
            }
        });
        jsonReqeust.setIsGetDataFromCache(true);
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    private void updateStuState(int studentId, String state) {
        Log.w("pop to send data", "studentId=" + studentId + " | state=" + state);
        // Only students in the current grid can be updated; if none matches, neither the grid nor
        // recordVO changes.
        for (AttendDetailItemVO item : stuAdapter.getDatas()) {
            if (studentId == item.getStudentId()) {
                item.setExcepState(state);
                stuAdapter.notifyDataSetChanged();
                // A name search rebuilds the grid from recordVO's states, where a student's first
                // entry wins: this one goes first.
                recordVO.getStates().add(0, item);
                // Stops at the first match so the item is inserted into the record only once.
                break;
            }
        }
    }


}
