/*
 * Deprecated grid of feature tiles whose set depends on the signed-in user's role. onCreate fills
 * ITEMLIST with SimpleExtAppVO entries (id, icon, label) for a parent or a teacher. onCreateView
 * hands that list to an ExtAppAdapter behind a GridView. onItemClick reads the tapped entry back
 * from the adapter and maps its id to an activity to start, choosing by role for some ids. The
 * list has to be complete before onCreateView, because the adapter is filled only once there.
 */
package com.almevel.android.hscomm3.comm.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ExtAppAdapter;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.activity.CardActivity;
import com.almevel.android.hscomm3.comm.activity.ChildrenExpressionActivity;
import com.almevel.android.hscomm3.comm.activity.LeaveActivity;
import com.almevel.android.hscomm3.comm.activity.ScheduleActivity;
import com.almevel.android.hscomm3.parents.activity.EbagParentActivity;
import com.almevel.android.hscomm3.parents.activity.ParentAttendActivity;
import com.almevel.android.hscomm3.parents.activity.ParentExamResultListActivity;
import com.almevel.android.hscomm3.parents.activity.ParentTermRemarkActivity;
import com.almevel.android.hscomm3.pojo.SimpleExtAppVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.teachers.activity.ExamResultAnalysisActivity;
import com.almevel.android.hscomm3.teachers.activity.TeacherAttendActivity;
import com.almevel.android.hscomm3.teachers.activity.TeacherTermRemarkActivity;
import com.almevel.android.hscomm3.tempext.ExtParentClassActivity;
import com.almevel.android.hscomm3.tempext.ExtRongyuListActivity;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;

import java.util.ArrayList;

@Deprecated public class ExtAppFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Built only in onCreate; the adapter receives it in onCreateView.
     */
    private ArrayList<SimpleExtAppVO> ITEMLIST = new ArrayList<SimpleExtAppVO>();
    /**
     * Tile ids stored in each SimpleExtAppVO; onItemClick switches on exactly these values to
     * decide which screen to open.
     */
    private final int ID_SCHEDULE = 1;
    private final int ID_ATTENDANCE = 2;
    private final int ID_REMARK = 3;
    private final int ID_STUDENT_PERFORMANCE = 4;
    private final int ID_LEAVE = 5;
    private final int ID_PARENT_CLASS = 6;
    private final int ID_TEST_ANALYSIS = 7;
    private final int ID_EBAG = 8;
    private final int ID_WATCH = 9;
    private final int ID_CARD = 10;
    private final int ID_GROWTH_RECORD = 11;

    private Context context;
    private GridView gvExtApp;
    private ExtAppAdapter adapter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the context for the adapter, Intents and toasts.
        context = getActivity();
        //老师、家长界面显示不同的模块
        UserVO user = MainHolder.Instance().getUser();
        // A parent gets seven tiles and a teacher five, plus leave management only when
        // getClassOfHeadmaster() is non-empty. A null user, or one that is neither parent nor
        // teacher, gets an empty grid.
        if(user != null && user.isParent()){
            ITEMLIST.add(new SimpleExtAppVO(ID_SCHEDULE, R.drawable.extapp_school_table, "孩子课表"));
            ITEMLIST.add(new SimpleExtAppVO(ID_ATTENDANCE, R.drawable.extapp_attendance, "课堂考勤"));
            ITEMLIST.add(new SimpleExtAppVO(ID_TEST_ANALYSIS, R.drawable.extapp_analysis, "成绩查询"));
            ITEMLIST.add(new SimpleExtAppVO(ID_REMARK, R.drawable.extapp_remark, "学期评语"));
            ITEMLIST.add(new SimpleExtAppVO(ID_STUDENT_PERFORMANCE, R.drawable.extapp_perforance, "孩子表现"));
            ITEMLIST.add(new SimpleExtAppVO(ID_LEAVE, R.drawable.extapp_leave, "请假管理"));
            ITEMLIST.add(new SimpleExtAppVO(ID_EBAG, R.drawable.extapp_ebag, "云书包"));
        }else if(user != null && user.isTeacher()){
            ITEMLIST.add(new SimpleExtAppVO(ID_SCHEDULE, R.drawable.extapp_school_table, "我的课表"));
            ITEMLIST.add(new SimpleExtAppVO(ID_ATTENDANCE, R.drawable.extapp_attendance, "课堂考勤"));
            ITEMLIST.add(new SimpleExtAppVO(ID_TEST_ANALYSIS, R.drawable.extapp_analysis, "成绩查询"));
            ITEMLIST.add(new SimpleExtAppVO(ID_REMARK, R.drawable.extapp_remark, "学期评语"));
            ITEMLIST.add(new SimpleExtAppVO(ID_STUDENT_PERFORMANCE, R.drawable.extapp_perforance, "学生表现"));
            // The cast requires every user whose isTeacher() is true to be a TeacherVO.
            TeacherVO teacher = (TeacherVO) user;
            if(teacher.getClassOfHeadmaster().size() > 0) {
                ITEMLIST.add(new SimpleExtAppVO(ID_LEAVE, R.drawable.extapp_leave, "请假管理"));
            }
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_extapp, null);
        gvExtApp = (GridView) v.findViewById(R.id.gv_extapp);
        // A new adapter is created on each view creation and filled with the same ITEMLIST, so a
        // recreated view shows the same tiles.
        adapter = new ExtAppAdapter(context);
        adapter.updateData(ITEMLIST);
        gvExtApp.setAdapter(adapter);
        gvExtApp.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is looked up in the adapter, so it has to agree with the data given in
        // onCreateView.
        SimpleExtAppVO vo = adapter.getItem(position);
        UserVO user = MainHolder.Instance().getUser();
        switch (vo.getId()){
            // Remark and attendance choose the parent or teacher screen from the user object; a
            // user who is neither starts nothing.
            case ID_REMARK:
                if(user.isParent()){
                    startActivity(new Intent(context, ParentTermRemarkActivity.class));
                }else if(user.isTeacher()){
                    startActivity(new Intent(context, TeacherTermRemarkActivity.class));
                }
                break;
            case ID_TEST_ANALYSIS:
                // This role test uses Util.isParent() rather than the user object; everyone who is
                // not a parent gets the exam result analysis screen.
                if(Util.isParent()){
                    startActivity(new Intent(context, ParentExamResultListActivity.class));
                }else{
                    startActivity(new Intent(context, ExamResultAnalysisActivity.class));
                }
                break;
            case ID_PARENT_CLASS:
                startActivity(new Intent(context, ExtParentClassActivity.class));
                break;
            case ID_ATTENDANCE:
                if(user.isParent()){
                    startActivity(new Intent(context, ParentAttendActivity.class));
                }else if(user.isTeacher()){
                    startActivity(new Intent(context, TeacherAttendActivity.class));
                }
                break;
            case ID_LEAVE:
                startActivity(new Intent(context, LeaveActivity.class));
                break;
            case ID_SCHEDULE:
                startActivity(new Intent(context, ScheduleActivity.class));
                break;
            case ID_STUDENT_PERFORMANCE:
                startActivity(new Intent(context, ChildrenExpressionActivity.class));
                break;
            case ID_EBAG:
                startActivity(new Intent(context, EbagParentActivity.class));
                break;
            // No screen is opened here; a toast says the current version does not support the
            // feature and asks for an upgrade.
            case ID_WATCH:
                UICommonUtil.showToast(context, "当前版本不支持该功能，请升级！");
                break;
            case ID_CARD:
                startActivity(new Intent(context, CardActivity.class));
                break;
            case ID_GROWTH_RECORD:
                startActivity(new Intent(context, ExtRongyuListActivity.class));
                break;
        }
    }
}
