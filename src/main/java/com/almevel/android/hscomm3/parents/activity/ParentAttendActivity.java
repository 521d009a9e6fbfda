/*
 * Shows a child's attendance through two fragments declared in the layout, today and history, with
 * the rg_attend radio group choosing which one is visible. When login is required, it redirects
 * and sets up no views.
 */
package com.almevel.android.hscomm3.parents.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioGroup;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.parents.fragment.ParentAttendHistoryFragment;
import com.almevel.android.hscomm3.parents.fragment.ParentAttendTodayFragment;

public class ParentAttendActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private FragmentManager frgManager;
    private ParentAttendTodayFragment fragment_today;
    private ParentAttendHistoryFragment fragment_history;
    
    private RadioGroup rg_attend;
    private RadioGroup rg_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On this path no layout is set, and every field stays null.
        if (needToLogin()) {
            gotoLogin();
        } else {
            setContentView(R.layout.activity_parent_attend);
            setTitle("课堂考勤");
            initView();
        }
    }

    private void initView() {
        frgManager = getSupportFragmentManager();
        fragment_today  = (ParentAttendTodayFragment) frgManager.findFragmentById(R.id.fragment_today);
        fragment_history = (ParentAttendHistoryFragment) frgManager.findFragmentById(R.id.fragment_history);
        // History starts hidden, so only today is visible until a choice is made.
        frgManager.beginTransaction().hide(fragment_history).commit();
        
        rg_attend = (RadioGroup) findViewById(R.id.rg_attend);
        rg_attend.setOnCheckedChangeListener(this);
        rg_show = (RadioGroup) findViewById(R.id.rg_show);
        rg_show.setOnCheckedChangeListener(this);
        // When this changes the selection, onCheckedChanged runs and shows today.
        rg_attend.check(R.id.rb_attend_0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any rg_attend choice other than the first shows history. rg_show is hidden in both
        // branches, and choices in rg_show change nothing.
        if (group.equals(rg_attend)) {
            if (checkedId == R.id.rb_attend_0) {
                frgManager.beginTransaction().show(fragment_today).commit();
                frgManager.beginTransaction().hide(fragment_history).commit();
                rg_show.setVisibility(View.GONE);
            } else {
                frgManager.beginTransaction().hide(fragment_today).commit();
                frgManager.beginTransaction().show(fragment_history).commit();
                rg_show.setVisibility(View.GONE);
            }

        } else if (group.equals(rg_show)) {
        }

    }
    
    

}
