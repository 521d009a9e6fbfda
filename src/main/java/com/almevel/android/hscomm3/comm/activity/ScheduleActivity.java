/*
 * Shows a timetable for the logged-in parent's class or teacher in two modes: a day list fed by
 * ScheduleDailyAdapter and a week table drawn by ScheduleTableView. onCreate builds six empty day
 * slots, then queryData requests the schedule and update copies the server courses into those
 * slots, hands the raw list to the table and selects today's weekday. Both radio groups report to
 * onCheckedChanged: the mode group swaps the visible view and locks or unlocks the weekday
 * buttons, and the weekday group stores the chosen day and reloads the list from its slot.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ScheduleDailyAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.comm.view.ScheduleTableView;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.ScheduleCourseVO;
import com.almevel.android.hscomm3.pojo.ScheduleWeekdayVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ScheduleActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Number of day slots prepareData builds, matching the six weekday buttons; button n and
     * server weekday n both map to dataList index n-1.
     */
    public static final int MAX_DAY = 6;
    public static final int MAX_TIME = 8;

    private Context context;
    private RadioGroup rg_weekday, rg_schedule;
    private ScheduleTableView tbl_schedule;
    private ListView lv_schedule;
    private ScheduleDailyAdapter dailyAdapter;
    /**
     * Selected day, 1 to 6, written only by the weekday branch of onCheckedChanged; day mode
     * re-checks it after week mode has cleared the group.
     */
    private int weekday = 1;
    private MResourcesVO<ScheduleWeekdayVO> datas;
    /**
     * Six fixed day slots that updateList fills in place; the daily adapter is given the course
     * list of slot weekday-1.
     */
    private List<ScheduleWeekdayVO> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_schedule);
        initView();
        prepareData();
        queryData();
    }

    private void initView() {
        rg_weekday = (RadioGroup) findViewById(R.id.rg_weekday);
        // Both groups share this activity as listener, so onCheckedChanged tells them apart by
        // comparing the group.
        rg_weekday.setOnCheckedChangeListener(this);
        rg_schedule = (RadioGroup) findViewById(R.id.rg_schedule);
        rg_schedule.setOnCheckedChangeListener(this);

        dailyAdapter = new ScheduleDailyAdapter(this);

        tbl_schedule = (ScheduleTableView) findViewById(R.id.tbl_schedule);
        lv_schedule = (ListView) findViewById(R.id.lv_schedule);
        lv_schedule.setAdapter(dailyAdapter);

        // The calendar button jumps the day view to today's weekday; it is hidden in week mode,
        // where the weekday buttons are locked.
        setRightBtn1(R.drawable.calendar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkByWeekDay(getWeekdayToday());
            }
        });
    }

    private void prepareData() {
        dataList = new ArrayList<ScheduleWeekdayVO>();
        ScheduleWeekdayVO dayVO;
        for (int iDay = 0; iDay < MAX_DAY; iDay++) {
            dayVO = new ScheduleWeekdayVO();
            dayVO.setWeekday(iDay);
            dataList.add(dayVO);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Selecting day mode re-enables the weekday buttons and checks the stored day again; since
        // week mode cleared the check, this check fires the listener and reloads the list.
        if (radioGroup.equals(rg_schedule)) {
            if (i == R.id.rb_schedule_day) {
                // 日模式
                lv_schedule.setVisibility(View.VISIBLE);
                tbl_schedule.setVisibility(View.GONE);
                enableRadioGroup(rg_weekday, true);

                checkByWeekDay(weekday);
                showRightBtn1();
            } else {
                // 周模式
                lv_schedule.setVisibility(View.GONE);
                tbl_schedule.setVisibility(View.VISIBLE);
                // Disabling also clears the check, which calls back here for rg_weekday with id
                // -1; no id branch matches, so weekday keeps its value and the same slot is
                // reloaded.
                enableRadioGroup(rg_weekday, false);

                hideRightBtn1();
            }
        }
        if (radioGroup.equals(rg_weekday)) {
            if (i == R.id.rb_weekday_1) {
                weekday = 1;
            }
            if (i == R.id.rb_weekday_2) {
                weekday = 2;
            }
            if (i == R.id.rb_weekday_3) {
                weekday = 3;
            }
            if (i == R.id.rb_weekday_4) {
                weekday = 4;
            }
            if (i == R.id.rb_weekday_5) {
                weekday = 5;
            }
            if (i == R.id.rb_weekday_6) {
                weekday = 6;
            }
            // Index is weekday-1, so day 3 reads dataList.get(2).
            dailyAdapter.setDatas(dataList.get(weekday - 1).getCourses());
            dailyAdapter.notifyDataSetChanged();
        }
    }

    private void queryData() {
        String sessionId = null, teacherId = null, classId = null;
        // Parents query by their child's class and teachers by their own uid; for any other user
        // type both ids and sessionId stay null.
        if (Util.isParent()) {
            ParentVO parent = (ParentVO) MainHolder.Instance().getUser();
            classId = parent.getStu().getClassId();
            sessionId = parent.getSessionId();
            setTitle(R.string.schedule_student);
        } else if (Util.isTeacher()) {
            UserVO user = (UserVO) MainHolder.Instance().getUser();
            teacherId = user.getUid();
            sessionId = user.getSessionId();
            setTitle(R.string.schedule_teacher);
        }

        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", sessionId);
        // Only non-empty ids are sent, so the form holds sessionId plus at most one of teacherId
        // or classId.
        if (!TextUtils.isEmpty(teacherId)) {
            form.put("teacherId", teacherId);
        }
        if (!TextUtils.isEmpty(classId)) {
            form.put("classId", classId);
        }

        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.KbkqQuerySchedule", form, new TypeToken<MResourcesVO<ScheduleWeekdayVO>>() {
        }.getType(), new MyReponseListener() {

            @Override
            public boolean onMyResponse(BaseVO response) {
                // super.onMyResponse decides whether the response is usable; the progress dialog
                // is closed whether or not it is, and the error listener closes it as well.
                if (super.onMyResponse(response)) {
                    datas = (MResourcesVO<ScheduleWeekdayVO>) response;
                    update(datas.getDatas());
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
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    private void update(List<ScheduleWeekdayVO> datas) {
        updateList(datas);
        tbl_schedule.setData(datas);
        // Selecting today after the slots are filled makes the day list show the new data when the
        // check changes the selection.
        checkByWeekDay(getWeekdayToday());
    }

    public void updateList(List<ScheduleWeekdayVO> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        for (ScheduleWeekdayVO weekdayVO : data) {
            List<ScheduleCourseVO> courses = weekdayVO.getCourses();
            if (courses == null || courses.isEmpty()) {
                continue;
            }
            // Server weekdays are 1-based: weekday 3 with courseOrder 2 lands in dataList.get(2)
            // at index 1. A weekday outside 1 to MAX_DAY makes get throw.
            int iDay = weekdayVO.getWeekday() - 1;
            for (ScheduleCourseVO item : courses) {
                // set replaces an existing entry and throws for an index beyond the list, so each
                // day's course list must already hold a slot for every courseOrder the server
                // sends.
                dataList.get(iDay).getCourses().set(item.getCourseOrder() - 1, item);
            }
        }
    }

    private int getWeekdayToday() {
        // DAY_OF_WEEK in UTC+8 runs from Sunday 1 to Saturday 7, so the result is Monday 1 to
        // Saturday 6 and Sunday 0; for example Wednesday 4 gives 3 and checks rb_weekday_3.
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");
        Calendar cal = Calendar.getInstance(timeZone);
        int iDay = cal.get(Calendar.DAY_OF_WEEK);
        return iDay - 1;
    }

    /**
     * Only 1 to 6 check a button; any other value, such as Sunday's 0, leaves the selection
     * unchanged. The parameter shadows the field, which changes only through the listener that
     * check fires.
     */
    private void checkByWeekDay(int weekday) {
        if (weekday == 1) {
            rg_weekday.check(R.id.rb_weekday_1);
        }
        if (weekday == 2) {
            rg_weekday.check(R.id.rb_weekday_2);
        }
        if (weekday == 3) {
            rg_weekday.check(R.id.rb_weekday_3);
        }
        if (weekday == 4) {
            rg_weekday.check(R.id.rb_weekday_4);
        }
        if (weekday == 5) {
            rg_weekday.check(R.id.rb_weekday_5);
        }
        if (weekday == 6) {
            rg_weekday.check(R.id.rb_weekday_6);
        }
    }

    /**
     * @param enable 设置RadioGroup中的RadioButton是否可以点击
     */
    private void enableRadioGroup(RadioGroup rg, boolean enable) {
        // Every child is cast to RadioButton, so the group must contain nothing else.
        int childCount = rg.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            RadioButton rb = (RadioButton) rg.getChildAt(i);
            rb.setClickable(enable);
        }
        if (!enable) {
            rg.clearCheck();
        }
    }
}
