/*
 * Records exam scores one student at a time for the test whose id, title, time and subject come in
 * the intent. onCreate shows the exam header and calls addStudentScore(false) to fetch the first
 * student. Each Next or Done tap validates the entered score with checkNumber and calls
 * addStudentScore(true), which posts the score and receives the next student in the same response;
 * handleResult then shows that student. mStudentId and isLast are the state shared between these
 * steps: the first says which student a commit belongs to, the second makes the following
 * successful response close the screen.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.AddStudentScoreVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.DateUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 考试记录，成绩录入
 */
public class ExamResultRecordActivity extends BaseActivity implements View.OnClickListener, TextWatcher{

    private TextView mTime;
    private TextView mSubject;
    private TextView mCount;
    
    private CircularImage mIconView;
    private TextView mNameView;
    private EditText mScoreView;
    private TextView mNextButton;
    private TextView mDoneButton;
    
    private String mTitle;
    private String mExamTime;
    private String mSubjectName;
    private String mTestId;
    
    /**
     * Id of the student on screen, taken from the last successful response. It is cleared on any
     * failure, and a commit is refused while it is empty.
     */
    private String mStudentId;
    /**
     * Set only by the Done button, so the response to that final commit finishes the activity
     * instead of showing another student.
     */
    private boolean isLast;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam_result_record);
        
        mTitle = getIntent().getStringExtra("title");
        mExamTime = getIntent().getStringExtra("examTime");
        mSubjectName = getIntent().getStringExtra("subjectName");
        mTestId = getIntent().getStringExtra("testId");
        
        this.setTitle(mTitle+getString(R.string.exam_record_title));
        initView();
        // Fetch mode sends no studentId or score, so the first response only delivers the first
        // student to fill in.
        addStudentScore(false);
    }

    private void initView() {
        mTime = (TextView) findViewById(R.id.time);
        mSubject = (TextView) findViewById(R.id.subject);
        mCount = (TextView) findViewById(R.id.count);
        
        mTime.setText(DateUtil.formatDate(mExamTime));
        mSubject.setText(mSubjectName + "考试");
        
        mIconView = (CircularImage) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mScoreView = (EditText) findViewById(R.id.score);
        mScoreView.addTextChangedListener(this);
        mNextButton = (TextView) findViewById(R.id.btn_next);
        mDoneButton = (TextView) findViewById(R.id.btn_done);
        
        mNextButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);
    }
    
    @Override
    protected void onDestroy() {
        // Detaches the watcher registered in initView before the view is torn down.
        mScoreView.removeTextChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //单独的"."前补0，删除.后面超过1个字符
        if (s.toString().contains(".")) {
            // A lone "." becomes "0." and the cursor goes after both characters. setText calls
            // this watcher again with the new text, which then passes the checks unchanged.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                mScoreView.setText(s);
                mScoreView.setSelection(2);
            }
            // Counts digits after the point and keeps only one. For "85.25": length 5, point at 2,
            // 5-1-2 = 2 > 1, so the text becomes subSequence(0, 4) = "85.2".
            if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
                mScoreView.setText(s);
                mScoreView.setSelection(s.length());
            }
        }
        //以0开头且第二位不是小数点（如"00","021"）时，只保留0
        if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
            // A leading zero may only be followed by a point. "021" and "00" collapse to "0",
            // while "0.5" is kept because its second character is ".".
            if (!s.toString().substring(1, 2).equals(".")) {
                mScoreView.setText(s.subSequence(0, 1));
                mScoreView.setSelection(1);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_next:
            if (checkNumber()) {
                // Next commits the current score. The response then supplies the following
                // student.
                addStudentScore(true);
            }
            break;
        case R.id.btn_done:
            if (checkNumber()) {
                isLast = true;
                addStudentScore(true);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Returns false and shows a toast for an empty field or a value above 999.9. For example,
     * "1000" is rejected and "999.9" is accepted.
     */
    private boolean checkNumber() {
        boolean flag = true;
        String number = mScoreView.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            flag = false;
            UICommonUtil.showToast(this, "请输入成绩！");
        } else if(Float.valueOf(number) > 999.9f) {
            flag = false;
            UICommonUtil.showToast(this, "请输入正确成绩！");
        }
        return flag;
    }
    
    /**
     * isCommit = true --- 提交
     * isCommit = false --- 获取下一个学生信息
     */
    @SuppressWarnings("serial")
    private void addStudentScore(boolean isCommit) {
        UserVO userVO = MainHolder.Instance().getUser();
        if (userVO == null) {
            // Without a logged-in user nothing is sent and no dialog is shown.
            return;
        }
        if(isCommit) {
            // A commit needs a student from an earlier response. After a failed request mStudentId
            // is null, so the commit stops here with a toast.
            if (TextUtils.isEmpty(mStudentId)) {
                UICommonUtil.showToast(this, "获取信息失败，请稍后重试！");
                return;
            }
        }
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        
        // LinkedHashMap keeps the parameters in insertion order: sessionId, testId, then studentId
        // and score when committing.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("sessionId", userVO.getSessionId());
        params.put("testId", mTestId);
        if(isCommit) {
            params.put("studentId", mStudentId);
            params.put("score", mScoreView.getText().toString().trim());
        }
        
        JsonReqeust request = new JsonReqeust("jxhl2.CjfxAddStudentScore", params,
                new TypeToken<AddStudentScoreVO>() {
                }.getType(), new MyReponseListener() {
                    @Override
                    public boolean onMyResponse(BaseVO response) {
                        // When the base listener accepts the response, the returned student
                        // becomes the current one. Otherwise mStudentId is cleared so the
                        // unconfirmed student cannot be committed again.
                        if (super.onMyResponse(response)) {
                            AddStudentScoreVO addStudentScoreVO = (AddStudentScoreVO) response;
                            handleResult(addStudentScoreVO);
                            RefreshDialog.stopProgressDialog();
                        } else {
                            mStudentId = null;
                            UICommonUtil.showToast(ExamResultRecordActivity.this, "成绩录入失败，请稍后重试！");
                        }
                        return true;
                    }
                }, new MyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        mStudentId = null;
                        RefreshDialog.stopProgressDialog();
                    }
                });
                // When there is no network connection, the request is flagged to read from the
                // cache.
                request.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
        MyVolley.getRequestQueue().add(request);
    }

    private void handleResult(AddStudentScoreVO addStudentScoreVO) {
        // After Done, the response only confirms the last score, so no further student is read
        // from it.
        if(isLast) {//是否最后一个提交信息
            UICommonUtil.showToast(this, "成绩录入完成！");
            finish();
        } else {
            mStudentId = addStudentScoreVO.getStudentId();
            // Shows progress as "currentNo/allCount", for example "3/30" for the third of thirty
            // students.
            mCount.setText(addStudentScoreVO.getCurrentNo() + "/" + addStudentScoreVO.getAllCount());
            MyVolley.getImage(addStudentScoreVO.getStudentPic(), mIconView);
            mNameView.setText(addStudentScoreVO.getStudentName());
            // Empties the score field for the new student. This runs through onTextChanged with
            // empty text, which changes nothing.
            mScoreView.setText("");
            // On the last student (for example "30/30"), Next is hidden and Done is shown, so the
            // final commit sets isLast. Otherwise Next is shown and Done is hidden.
            if(addStudentScoreVO.getCurrentNo().equals(addStudentScoreVO.getAllCount())) {
                mNextButton.setVisibility(View.GONE);
                mDoneButton.setVisibility(View.VISIBLE);
            } else {
                mNextButton.setVisibility(View.VISIBLE);
                mDoneButton.setVisibility(View.GONE);
            }
        }
    }

}
