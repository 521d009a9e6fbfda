/*
 * Shows the class attendance screen, which has two layout-declared fragments, today and history,
 * and swaps between them with the rg_attend radio group. A user who must log in is sent to login,
 * and the layout is never loaded.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioGroup;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.teachers.fragment.TeacherAttendHistoryFragment;
import com.almevel.android.hscomm3.teachers.fragment.TeacherAttendTodayFragment;

public class TeacherAttendActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup rg_attend,rg_show;
    private FragmentManager frgManager;

    private TeacherAttendTodayFragment fragment_today;
    private TeacherAttendHistoryFragment fragment_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needToLogin()) {
            gotoLogin();
        } else {
            setContentView(R.layout.activity_teacher_attend);
            setTitle("课堂考勤");
            initView();
        }
    }

    private void initView() {
        frgManager = getSupportFragmentManager();
        fragment_today = (TeacherAttendTodayFragment) frgManager.findFragmentById(R.id.fragment_today);
        fragment_history = (TeacherAttendHistoryFragment) frgManager.findFragmentById(R.id.fragment_history);
        // History starts hidden. The check on rb_attend_0 below fires onCheckedChanged, which
        // shows today and hides rg_show.
        frgManager.beginTransaction().hide(fragment_history).commit();

        rg_attend = (RadioGroup) findViewById(R.id.rg_attend);
        rg_attend.setOnCheckedChangeListener(this);
        rg_show = (RadioGroup) findViewById(R.id.rg_show);
        rg_show.setOnCheckedChangeListener(this);

        rg_attend.check(R.id.rb_attend_0);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // rg_show also reports here, but its changes are ignored. Both branches hide rg_show, and
        // each show or hide is committed as its own transaction.
        if (group.equals(rg_attend)){
            if (checkedId == R.id.rb_attend_0){
                frgManager.beginTransaction().show(fragment_today).commit();
                frgManager.beginTransaction().hide(fragment_history).commit();
                rg_show.setVisibility(View.GONE);
            }else {
                frgManager.beginTransaction().hide(fragment_today).commit();
                frgManager.beginTransaction().show(fragment_history).commit();
                rg_show.setVisibility(View.GONE);
            }
        }
    }
}
