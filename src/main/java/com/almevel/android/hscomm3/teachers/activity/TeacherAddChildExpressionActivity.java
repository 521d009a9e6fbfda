/*
 * Lets a user pick a student, write a remark (typed or filled from a template screen) or record a
 * voice clip, give a star rating, and send it to the server. Sending is a chain run through
 * mHandler. The send button validates the input, uploadFiles queues one UploadTask per recorded
 * file, and each upload success posts MSG_UPLOAD_TASK again until the queue is empty, at which
 * point addData posts the form. An error code of "0" leads to MSG_SUBMIT_DONE, which deletes the
 * local recordings, notifies the student's parents and closes the screen. Typing hides the voice
 * fragment, and recording hides the text box and template link.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.MyPushIntentService;
import com.almevel.android.hscomm3.comm.fragment.AddVocsFragment;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.UploadTask;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherAddChildExpressionActivity extends BaseActivity implements View.OnClickListener, AddVocsFragment.AddVoiceCallback, TextWatcher {

    private ImageView add_child_expresssion_select_btn;

    private EditText add_child_expression_content;
    private RatingBar add_child_expression_count;

    private TextView add_child_expression_name_label;

    private AddVocsFragment add_vocs;

    private TextView add_child_expression_name;
    private TextView add_child_expression_name_class;

    private TextView add_child_expression_mb; //表现模板

    private static final String TAG = TeacherAddChildExpressionActivity.class.getSimpleName();

    private static final int STUDENT_REQUEST_CODE = 1;

    /**
     * Set only from the student picker's result. validate refuses to send while it is empty.
     */
    private String studentId;
    private String subjectId;

    //表现模板传入的参数化
    public static final String CONTENT_TEMPLET = "content_templet";
    /**
     * The two request codes tell apart the template and student picker results in
     * onActivityResult.
     */
    private static final int TEMPLET_REQUEST_CODE = 0;

    private UserVO user = null;

    /**
     * What values mHandler handles. MSG_CLEANUP_DONE is received but does nothing.
     */
    private static final int MSG_UPLOAD_TASK = 1;
    private static final int MSG_SUBMIT_DONE = 2;
    private static final int MSG_CLEANUP_DONE = 3;

    /**
     * mTasks holds the uploads still to run and is consumed from the front. uploadedFiles collects
     * each upload's reply. Both are rebuilt on every send press, so a retry after a failure starts
     * clean.
     */
    private ArrayList<UploadTask> mTasks;
    private JSONArray uploadedFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_add_child_expression);
        setTitle(R.string.add_child_expression_title);
        user = MainHolder.Instance().getUser();
        setRightBtn1(R.drawable.create_send_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input stops here with a toast. Otherwise the uploads run first, and the
                // form is posted only after the last one succeeds.
                if (!validate()) {
                    RefreshDialog.stopProgressDialog();
                    return;
                }
                uploadFiles();
            }
        });

        initView();
        initFragment();
    }

    private void initView() {
        add_child_expresssion_select_btn = (ImageView) findViewById(R.id.add_child_expresssion_select_btn);
        add_child_expression_content = (EditText) findViewById(R.id.add_child_expression_content);
        add_child_expression_count = (RatingBar) findViewById(R.id.add_child_expression_count);
        add_child_expression_mb = (TextView) findViewById(R.id.add_child_expression_mb);

        add_child_expression_name_label = (TextView) findViewById(R.id.add_child_expression_name_label);
        add_child_expression_name = (TextView) findViewById(R.id.add_child_expression_name);
        add_child_expression_name_class = (TextView) findViewById(R.id.add_child_expression_name_class);

        add_child_expression_content.addTextChangedListener(this);

        add_child_expression_mb.setOnClickListener(this);
        add_child_expresssion_select_btn.setOnClickListener(this);
        // For a parent user, the name and class come from the linked student instead of the
        // picker.
        if (user.isParent()) {
            ParentVO parent = (ParentVO) user;
            add_child_expression_name.setText(parent.getStu().getName());
            add_child_expression_name_class.setText(parent.getStu().getClassName());
        }

    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        add_vocs = new AddVocsFragment();
        // Caps the fragment at one recording. Registering the callback is what makes
        // addVoiceSuccess and deleteVoiceSuccess fire.
        add_vocs.setMaxCount(1);
        add_vocs.setCallback(this);
        fragmentTransaction.replace(R.id.add_child_expression_voc, add_vocs);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_child_expresssion_select_btn:
                Intent intent = new Intent(this, TeacherAddChildExpreSelectStudentActivity.class);
                startActivityForResult(intent, STUDENT_REQUEST_CODE);
                break;
            case R.id.add_child_expression_mb:
                intent = new Intent(this, ChildrenExpressionTempletActivity.class);
                startActivityForResult(intent, TEMPLET_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. Template text replaces the whole content, and that
        // setText also triggers afterTextChanged, which hides the voice fragment.
        if (resultCode == RESULT_OK) {
            if (requestCode == TEMPLET_REQUEST_CODE) {
                String string = data.getStringExtra(CONTENT_TEMPLET);
                if (string != null) {
                    add_child_expression_content.setText(string);
                }
            } else if (requestCode == STUDENT_REQUEST_CODE) {
                String student_name = data.getStringExtra("student_name");
                String student_class_name = data.getStringExtra("student_class_name");
                studentId = data.getStringExtra("student_uid");
                subjectId = data.getStringExtra("teacher_subject_id");
                add_child_expression_name_label.setText("学生");
                add_child_expression_name.setText(student_name);
                add_child_expression_name_class.setText(student_class_name);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Three rules, checked in order. A student must be chosen. Either non-blank text or a
     * recording must exist. The trimmed text must be at most 200 characters, so 201 characters are
     * rejected even if a voice clip is present.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(studentId)) {
            UICommonUtil.showToast(this, "请选择学生");
            return false;
        }
        String str = add_child_expression_content.getText().toString().trim();
        if (TextUtils.isEmpty(String.valueOf(str)) && !checkVoiceIsSuccess()) {
            UICommonUtil.showToast(this, "请输入文字信息或录入语言");
            return false;
        }
        if (str.length() > 200) {
            UICommonUtil.showToast(this, "评价文字限定在200字以内！");
            RefreshDialog.stopProgressDialog();
            return false;
        }
        return true;
    }

    /**
     * True when the fragment's file array exists and has at least one entry.
     */
    private boolean checkVoiceIsSuccess() {
        if (add_vocs.getFileData() == null || add_vocs.getFileData().length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Builds the form in insertion order and posts it. "count" is the rating truncated to an int,
     * so 3.5 stars sends "3".
     */
    private void addData() {
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));

        Map<String, String> form = new LinkedHashMap<String, String>();

        form.put("sessionId", user.getSessionId());
        form.put("studentId", studentId);//学生id
        form.put("subjectId", subjectId);
        form.put("content", String.valueOf(add_child_expression_content.getText()));
        form.put("count", String.valueOf((int)(add_child_expression_count.getRating())));
        form.put("type", "1");
        form.put("uid", user.getUid());
        // "urls" is sent only when at least one upload succeeded. It holds the JSON array of
        // upload replies, each with "url" rewritten to the uploaded address.
        if (uploadedFiles.length() > 0) {
            form.put("urls", uploadedFiles.toString());
        }

        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.sendStudentPerform", form,
                new TypeToken<BaseVO>() {
                }.getType(), new MyReponseListener() {

            @Override
            public boolean onMyResponse(BaseVO arg0) {
                // A reply code other than "0" shows the server's message and ends the chain
                // without deleting files, so the user can press send again.
                if ("0".equals(arg0.getErrorCode())) {
                    mHandler.sendEmptyMessage(MSG_SUBMIT_DONE);
                } else {
                    UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(), arg0.getErrorMessage());
                    RefreshDialog.stopProgressDialog();
                }
                return true;
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                super.onErrorResponse(arg0);
                RefreshDialog.stopProgressDialog();
            }
        });

        jsonReqeust.setIsGetDataFromCache(true);
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    private void uploadFiles() {
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        mTasks = new ArrayList<UploadTask>();
        uploadedFiles = new JSONArray();
        // Each entry's local "url" becomes one task. Any exception while reading the entries makes
        // this return false, and nothing is uploaded.
        if (addUploadTaskArray(add_vocs.getFileData())) {
            mHandler.sendEmptyMessage(MSG_UPLOAD_TASK);
        } else {
            RefreshDialog.stopProgressDialog();
            UICommonUtil.showToast(this, "文件有错误，请重新提交～");
        }
    }

    private boolean addUploadTaskArray(JSONArray jArray) {
        try {
            int len = jArray.length();
            if (len > 0) {
                for (int i = 0; i < len; ++i) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    // The whole entry goes along as JSON text, and it comes back as the info
                    // argument of uploadSucc.
                    UploadTask task = new UploadTask(jObj.getString("url"), jObj.toString());
                    mTasks.add(task);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Keeps the chain on the main thread. The next upload starts only after the previous one
     * succeeds, so uploads run one at a time in array order.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_TASK:
                    if (mTasks.size() > 0) {
                        UploadTask t = mTasks.remove(0);
                        t.start(null, listener);
                    } else {
                        // An empty queue means every upload is done, or there was none, so the
                        // form can be posted.
                        addData();
                    }
                    break;
                case MSG_SUBMIT_DONE:
                    RefreshDialog.stopProgressDialog();
                    deleteLocalFiles();
                    // The parents' notice is "[语音]" when anything was uploaded, otherwise the
                    // trimmed text.
                    String pushMsg = uploadedFiles.length() > 0 ? "[语音]" : add_child_expression_content.getText().toString().trim();
                    MyPushIntentService.send2Parents(studentId, pushMsg, "4");
                    UICommonUtil.showToast(TeacherAddChildExpressionActivity.this, "表现发送成功！");
                    finish();
                    break;
                case MSG_CLEANUP_DONE:
                default:
                    break;
            }

        }
    };

    /**
     * Runs only after a successful submit. It deletes each recording by its local path and ignores
     * any error after logging it.
     */
    private void deleteLocalFiles() {
        deleteDataFiles(add_vocs.getFileData());
        mHandler.sendEmptyMessage(MSG_CLEANUP_DONE);
    }

    private void deleteDataFiles(JSONArray jArray) {
        try {
            int len = jArray.length();
            if (len > 0) {
                for (int i = 0; i < len; ++i) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    FileUtil.deleteFile(new File(jObj.getString("url")));
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    private UploadTask.UploadSuccListener listener = new UploadTask.UploadSuccListener() {

        @Override
        public void uploadSucc(String url, String info) {
            Log.w(TAG, "uploadSucc res:" + url);
            Log.w(TAG, "uploadSucc bus:" + info);
            // Turns the original entry back into JSON and overwrites "url" with the server
            // address. If parsing fails, that file is left out of "urls", but the chain still
            // continues.
            try {
                JSONObject jObj = new JSONObject(info);
                jObj.put("url", url);
                uploadedFiles.put(jObj);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
            mHandler.sendEmptyMessage(MSG_UPLOAD_TASK);
        }

        @Override
        public void uploadFault(String error, String info) {
            RefreshDialog.stopProgressDialog();
            UICommonUtil.showToast(TeacherAddChildExpressionActivity.this, "文件上传失败，请重新提交～");
        }
    };

    @Override
    public void addVoiceSuccess(int len) {
        // The text box and template link are hidden as soon as any recording exists.
        if (len > 0) {
            add_child_expression_content.setVisibility(View.GONE);
            add_child_expression_mb.setVisibility(View.GONE);
        }
    }

    @Override
    public void deleteVoiceSuccess(int len) {
        // They come back only when no recordings are left.
        if (len == 0) {
            add_child_expression_content.setVisibility(View.VISIBLE);
            add_child_expression_mb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Uses the raw, untrimmed text, so whitespace alone hides the voice fragment.
     * commitAllowingStateLoss lets the change go through even after the activity's state has been
     * saved, as can happen when text is set from onActivityResult.
     */
    @Override
    public void afterTextChanged(Editable arg0) {
        String str = add_child_expression_content.getText().toString();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (TextUtils.isEmpty(str)) {
            fragmentTransaction.show(add_vocs);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            fragmentTransaction.hide(add_vocs);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

}
