/*
 * Lets the teacher pick exactly one entry from the logged-in teacher's class-subject list and
 * returns it to the caller. showClass fills the list and selects its first entry. Row taps move
 * the single selection, and the right title button returns the selected entry under
 * "teacherClassSubjectVO" with RESULT_CODE, then finishes.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.SelectClassListAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.pojo.TeacherClassSubjectVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级Activity
 */
public class SelectClassActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Sent with setResult in place of RESULT_OK, so the caller must compare against 101.
     */
    public static final int RESULT_CODE = 101;
    private ListView lv;
    private List<TeacherClassSubjectVO> classes = new ArrayList<TeacherClassSubjectVO>();
    private SelectClassListAdapter adapter;
    //是否显示科目选项
    private boolean isShowSubject;
    private boolean isMasterFilter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_class);

        lv = (ListView) findViewById(R.id.lv_select_class);


        setTitle("选择班级");
        initIntent();
        setRightBtn1(R.drawable.class_filter_save, selectedClick);
        showClass();

    }

    private void initIntent() {
        isShowSubject = getIntent().getBooleanExtra("isShowSubject", false);
        isMasterFilter = getIntent().getBooleanExtra("isMasterFilter", false);

    }

    private void showClass() {
        // The user is cast to TeacherVO, so a user of another type throws ClassCastException here.
        TeacherVO teacherVO = (TeacherVO) MainHolder.Instance().getUser();

        classes.clear();
        classes.addAll(teacherVO.getClassSubjectList());

        //初始化时默认选择第一个班级
        for (int i = 0; i < classes.size(); i++) {
            // With isShowSubject and a list [A without subject, B, C]: A is selected then removed,
            // i falls back to 0, B is selected and kept, and C is cleared. The first surviving
            // entry always ends selected.
            if (i == 0) {
                classes.get(i).setSelected(true);
            } else {
                classes.get(i).setSelected(false);
            }
            //如果该老师没有科目，则移除
            if (isShowSubject) {
                if (TextUtils.isEmpty(classes.get(i).getSubjectName())) {
                    classes.remove(i);
                    // Steps back so that the entry shifted into slot i is checked on the next
                    // pass.
                    i--;
                }
            }
        }


        adapter = new SelectClassListAdapter(this, classes, isShowSubject);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //只允许选择一个班级
        for (int j = 0; j < classes.size(); j++) {
            TeacherClassSubjectVO classSubjectVO = classes.get(j);
            if (j == i) {
                classSubjectVO.setSelected(true);
            } else {
                classSubjectVO.setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private View.OnClickListener selectedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //只会有一个班级被选中
            TeacherClassSubjectVO teacherClassSubjectVO=null;
            // Takes the last selected entry. On an empty list it stays null, and null is put in
            // the result intent.
            for (TeacherClassSubjectVO classSubjectVO :  classes) {
                if (classSubjectVO.isSelected()) {
                    teacherClassSubjectVO = classSubjectVO;
                }
            }
            Intent intent = new  Intent();
            intent.putExtra("teacherClassSubjectVO",teacherClassSubjectVO);
            setResult(RESULT_CODE,intent);
            finish();
        }
    };
}
