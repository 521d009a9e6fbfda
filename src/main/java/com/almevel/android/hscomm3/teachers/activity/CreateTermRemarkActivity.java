/*
 * Screen where a teacher picks a student, writes a text remark or records one voice clip, and
 * sends it as a term remark. The send button checks the input, then uploadFiles queues one
 * UploadTask per voice entry, and mHandler runs them one at a time. Each successful upload adds
 * its server url to uploadedFiles and posts the next MSG_UPLOAD_TASK. When the queue is empty,
 * submitTermremark posts the form, and a success posts MSG_SUBMIT_DONE, which notifies parents,
 * deletes the local recordings and closes the screen. Typing hides the voice fragment, and adding
 * a voice hides the text box.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.MyPushIntentService;
import com.almevel.android.hscomm3.comm.fragment.AddVocsFragment;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.TeachClassesVO;
import com.almevel.android.hscomm3.pojo.TeacherClassSubjectVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.TermRemarkStudentVO;
import com.almevel.android.hscomm3.pojo.TermVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.UploadTask;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布学期评语
 *
 */
public class CreateTermRemarkActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, AddVocsFragment.AddVoiceCallback {

    private String TAG = CreateTermRemarkActivity.class.getSimpleName();

    /**
     * Message codes for mHandler: MSG_UPLOAD_TASK advances the upload queue or submits once it is
     * empty, and MSG_SUBMIT_DONE runs after the server has accepted the remark.
     */
    private static final int MSG_UPLOAD_TASK = 1, MSG_SUBMIT_DONE = 2;

    TermVO currentTerm;
    /**
     * Set only in onActivityResult from the student picker; while it is null the send button
     * refuses to submit.
     */
    TermRemarkStudentVO studentVO;

    private TextView tv_term, tv_student;
    private Button btn_student, btn_simple;
    EditText et_content;
    AddVocsFragment frg_add_vocs;

    /**
     * These values double as the expected result codes in onActivityResult, so each launched
     * screen must call setResult with the same number.
     */
    private final static int REQUEST_CODE = 1, REQUEST_CODE_SIMPLE = 2;
    /**
     * Rebuilt on every send; the handler consumes tasks from the front, one at a time.
     */
    private ArrayList<UploadTask> mTasks;
    /**
     * Collects each uploaded entry with its server url, in queue order, because uploads run
     * strictly one after another.
     */
    private JSONArray uploadedFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_term_remark);

        initIntent();
        setTitle();
        initViews();
    }

    private void initIntent() {
        currentTerm = (TermVO) getIntent().getSerializableExtra("currentTerm");
    }

    private void setTitle() {
        setTitle(getString(R.string.term_remark_title));
        setRightBtn1(R.drawable.create_send_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a student first, then some content (voice or text), then
                // the text length.
                if (studentVO == null) {
                    UICommonUtil.showToast(CreateTermRemarkActivity.this, "请先选择学生！");
                    RefreshDialog.stopProgressDialog();
                } else {
                    String s = et_content.getText().toString().trim();
                    // Text counts only after trimming, so a remark of just spaces with no voice
                    // clip is rejected.
                    if ((!checkVoiceIsSuccess()) && TextUtils.isEmpty(s)) {
                        UICommonUtil.showToast(CreateTermRemarkActivity.this, "请添加语音或者文字！");
                        RefreshDialog.stopProgressDialog();
                        return;
                    } else if (s.length() > 200) {
                        UICommonUtil.showToast(CreateTermRemarkActivity.this, "评语文字限定在200字以内！");
                        RefreshDialog.stopProgressDialog();
                    } else {
                        uploadFiles();
                    }
                }
            }
        });
    }

    private void initViews() {
        tv_term = (TextView) findViewById(R.id.tv_create_tr_tream);
        tv_student = (TextView) findViewById(R.id.tv_create_tr_student);
        btn_student = (Button) findViewById(R.id.btn_create_tr_student);
        btn_simple = (Button) findViewById(R.id.btn_create_tr_simple);
        et_content = (EditText) findViewById(R.id.edt_create_tr_content);

        // Expects the launching intent to carry a currentTerm extra; initIntent runs before this
        // so the field is set.
        tv_term.setText("学期: "+currentTerm.getTermName());
        btn_student.setOnClickListener(this);
        btn_simple.setOnClickListener(this);
        et_content.addTextChangedListener(this);

        // 添加语音部分
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        frg_add_vocs = new AddVocsFragment();
        // Only one voice clip is allowed, so the upload queue holds at most the fragment's entries
        // for that clip.
        frg_add_vocs.setMaxCount(1);
        frg_add_vocs.setCallback(this); // 添加回调
        fragmentTransaction.replace(R.id.id_content, frg_add_vocs);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_create_tr_student:
                Intent intent = new Intent(CreateTermRemarkActivity.this, TermRemarkSelectStudenrActivity.class);
                intent.putExtra("currentTerm", currentTerm);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.btn_create_tr_simple:
                Intent i = new Intent(CreateTermRemarkActivity.this, TermRemarkSimpleActivity.class);
                startActivityForResult(i, REQUEST_CODE_SIMPLE);
                break;
        }
    }

    private void uploadFiles() {
        RefreshDialog.startProgressDialog(CreateTermRemarkActivity.this, getString(R.string.loading));
        mTasks = new ArrayList<UploadTask>();
        uploadedFiles = new JSONArray();

        // If the fragment's file data has no entries, no task is queued and the first message goes
        // straight to submitTermremark.
        if (addUploadTaskArray(frg_add_vocs.getFileData())) {
            mHandler.sendEmptyMessage(MSG_UPLOAD_TASK);
        }else {
            RefreshDialog.stopProgressDialog();
            UICommonUtil.showToast(CreateTermRemarkActivity.this, "文件有错误，请重新提交～");
        }
    }

    private boolean addUploadTaskArray(JSONArray jArray){
        try {
            int arraySize = jArray.length();
            if(arraySize > 0){
                for(int i = 0 ; i < arraySize ; i++){
                    JSONObject jObject = jArray.getJSONObject(i);
                    // Each task uploads the local file path in "url" and carries the whole entry
                    // as its tag, so the success callback can rebuild the entry.
                    mTasks.add(new UploadTask(jObject.getString("url"), jObject.toString()));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    private boolean checkVoiceIsSuccess(){
        if (frg_add_vocs.getFileData() != null && frg_add_vocs.getFileData().length() > 0) {
            return true;
        }
        return false;
    }

    private UploadTask.UploadSuccListener listener = new UploadTask.UploadSuccListener() {
        @Override
        public void uploadSucc(String url, String tag) {
            Log.w(TAG, "uploadSucc res:"+url);
            Log.w(TAG, "uploadSucc bus:"+tag);

            try {
                JSONObject jObject = new JSONObject(tag);
                jObject.put("url", url);
                uploadedFiles.put(jObject);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            mHandler.sendEmptyMessage(MSG_UPLOAD_TASK);
        }

        @Override
        public void uploadFault(String url, String tag) {
            RefreshDialog.stopProgressDialog();
            UICommonUtil.showToast(CreateTermRemarkActivity.this, "文件上传失败，请重新提交～");
        }
    };

    private void deleteLocalFiles() {
        deleteDataFiles(frg_add_vocs.getFileData());
    }

    /**
     * Deletes the local recordings named by each entry's "url"; any bad entry stops the loop and
     * is only logged.
     */
    private void deleteDataFiles(JSONArray jArray){
        try {
            int arraySize = jArray.length();
            if(arraySize > 0){
                for(int i = 0 ; i < arraySize ; i++){
                    JSONObject jObject = jArray.getJSONObject(i);
                    FileUtil.deleteFile(new File(jObject.getString("url")));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Posting through this Handler runs each upload step and the final submission one after
     * another instead of in parallel.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_TASK:
                    if(mTasks.size()>0){
                        // The task is removed before it starts; its listener posts MSG_UPLOAD_TASK
                        // again to start the next one.
                        mTasks.remove(0).start(null, listener);
                    }else{
                        submitTermremark();
                    }
                    break;
                case MSG_SUBMIT_DONE:
                    RefreshDialog.stopProgressDialog();

                    String msgShow = "";
                    // The push preview is "[语音]" when a clip was uploaded, otherwise the trimmed
                    // text, e.g. "Good term" for "  Good term ".
                    if (uploadedFiles.length() > 0) {
                        msgShow = "[语音]";
                    } else {
                        msgShow = et_content.getText().toString().trim();
                    }
                    MyPushIntentService.send2Parents(studentVO.getStudentId(), msgShow, "5");

                    // Recordings are deleted only after the server accepts the remark, so a failed
                    // send keeps them for a retry.
                    deleteLocalFiles();
                    UICommonUtil.showToast(CreateTermRemarkActivity.this, "学期评语发送成功！");
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void submitTermremark() {

        UserVO user = MainHolder.Instance().getUser();
        // The cast requires the logged-in user to be a TeacherVO.
        TeacherVO teacherVO = (TeacherVO)user;
        String sContent = et_content.getText().toString().trim();
        // The content is trimmed and then passed through Util.stringFilter before it goes into the
        // form.
        sContent = Util.stringFilter(sContent);

        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", user.getSessionId());
        form.put("teacherId", teacherVO.getUid());
        form.put("classId", studentVO.getClassId());
        // Looked up from the teacher's class-subject pairs for the student's class; empty if none
        // matches.
        form.put("subjectId", getSubjectId(teacherVO, studentVO.getClassId()));
        form.put("studentId", studentVO.getStudentId());
        form.put("termId", currentTerm.getTermId());
        form.put("content", sContent);

        // "urls" is sent only when at least one upload succeeded, as a JSON array string of the
        // entries with server urls.
        if (uploadedFiles.length() > 0) {
            form.put("urls", uploadedFiles.toString());
        }

        JsonReqeust userloginReqeust = new JsonReqeust("jxhl2.sendTermRemark", form, new TypeToken<BaseVO>() {}.getType(),
                new Response.Listener<BaseVO>() {

                    @Override
                    public void onResponse(BaseVO reseponse) {

                        RefreshDialog.stopProgressDialog();

                        // Error code "0" means success; finishing goes through mHandler, and any
                        // other code shows the server's message and leaves the screen open.
                        if ("0".equals(reseponse.getErrorCode())) {
                            mHandler.sendEmptyMessage(MSG_SUBMIT_DONE);
                        } else {
                            UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(), reseponse.getErrorMessage());
                            RefreshDialog.stopProgressDialog();
                        }

                    }
                }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                RefreshDialog.stopProgressDialog();
            }
        });

        MyVolley.getRequestQueue().add(userloginReqeust);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must match; otherwise the result is ignored.
        if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
            studentVO = (TermRemarkStudentVO) data.getSerializableExtra("studentVO");
            // The label joins the student's name with the class name looked up from the teacher's
            // class list.
            tv_student.setText("学生: "+studentVO.getName() + "  " + getClassName(studentVO.getClassId()));
            return;
        } else if (requestCode == REQUEST_CODE_SIMPLE && resultCode == REQUEST_CODE_SIMPLE) {
            // Fills the text box with the chosen template text, which also triggers
            // afterTextChanged.
            String simple = data.getStringExtra("simple");
            et_content.setText(simple);
            return;
        }
    }

    private String getSubjectId(TeacherVO teacherVO, String classId) {
        List<TeacherClassSubjectVO> list = teacherVO.getClassSubjectList();
        for (TeacherClassSubjectVO tcsVO : list) {
            // classId is parsed as an integer, so a non-numeric id throws NumberFormatException;
            // the first matching pair wins.
            if (Integer.valueOf(classId) == tcsVO.getClassId()) {
                return String.valueOf(tcsVO.getSubjectId());
            }
        }
        // Returned when the teacher teaches no subject in that class.
        return "";
    }

    /**
     * 根据班级id获取班级名称
     */
    private String getClassName(String classId) {

        UserVO user = MainHolder.Instance().getUser();
        TeacherVO teacherVO = (TeacherVO) user;

        List<TeachClassesVO> classesVOs = teacherVO.getClassList();

        for (TeachClassesVO classVO : classesVOs) {
            if (Integer.valueOf(classId) == classVO.getId()) {
                return classVO.getClassName();
            }
        }

        // Returned when the class is not in the teacher's class list.
        return null;

    }

    // textview change
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the untrimmed field, so even a single space hides the voice fragment, while
        // clearing the text shows it again.
        String str = et_content.getText().toString();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (TextUtils.isEmpty(str)) {
            fragmentTransaction.show(frg_add_vocs);
            fragmentTransaction.commit();
        } else {
            fragmentTransaction.hide(frg_add_vocs);
            fragmentTransaction.commit();
        }
    }

    // 语音监听
    @Override
    public void addVoiceSuccess(int voiceCount) {
        // Once a clip exists, text entry and the template button are hidden, so a remark is either
        // voice or text.
        if (voiceCount > 0) {
            et_content.setVisibility(View.GONE);
            btn_simple.setVisibility(View.GONE);
        }
    }

    @Override
    public void deleteVoiceSuccess(int voiceCount) {
        // Text entry comes back only when the last clip is removed.
        if (voiceCount == 0) {
            et_content.setVisibility(View.VISIBLE);
            btn_simple.setVisibility(View.VISIBLE);
        }
    }

}
