/*
 * Builds and sends a leave request: the student and class come from the parent's profile, or a
 * teacher picks them in SelectStudentActivity, and start and end times come from
 * LeaveSelectTimeActivity, along with text, one required picture and one optional voice file. On
 * send, the fields are checked, then each attached file is uploaded one at a time through
 * mHandler, and each success queues the next task. When the queue is empty, the upload results go
 * out in the "jxhl2.LeaveSend" request. An error code of "0" notifies the class's teachers,
 * deletes the local voice files and closes the screen, and the picture cache directory is emptied
 * on a background thread in onDestroy.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.MyPushIntentService;
import com.almevel.android.hscomm3.comm.fragment.AddPicsFragment;
import com.almevel.android.hscomm3.comm.fragment.AddVocsFragment;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.teachers.activity.SelectStudentActivity;
import com.almevel.android.hscomm3.thirdparty.easemob.SDHXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.controller.HXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;
import com.almevel.android.hscomm3.util.DateUtil;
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
 * 添加请假
 */
public class CreateLeaveActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CreateLeaveActivity.class.getSimpleName();

    /** 选择收件人需要的成功返回编号 */
    private static final int REQUEST_CODE = 1;
    /**
     * Request code for LeaveSelectTimeActivity; onActivityResult also expects it back as the
     * result code, so a plain RESULT_OK result is ignored.
     */
    private static final int REQUEST_TIME_CODE = 11;

    /** 执行下一个上传任务，全部完成后提交 */
    private static final int MSG_UPLOAD_TASK        = 1;
    /** 请假单提交成功 */
    private static final int MSG_SUBMIT_DONE        = 2;
    private static final int MSG_CLEANUP_DONE       = 3;

    /** 收件人名字 */
    private TextView tv_receiver;
    private TextView tv_start;
    private TextView tv_end;
    /** 请假时间选择 */
    private  LinearLayout lyt_start;
    private  LinearLayout lyt_end;
    /** 收件人按钮 */
    private Button btn_receiver;
    /**
     * Free text of the request; sending is refused when it is longer than 120 characters after
     * trimming.
     */
    private EditText edt_content;
    /** 图片 */
    private AddPicsFragment frg_add_pics;

    /** 语音 */
    private AddVocsFragment frg_add_vocs;
    /** 当前用户 */
    private UserVO userVO;

    /** 学生ID */
    private String studentId = "";
    /** 班级 */
    private String classId = "";
    /** 开始时间 */
    private String startTime = "";
    /** 结束时间 */
    private String endTime = "";
    /**
     * Leave type sent to the server: 1 for a parent, 2 for a teacher, and left at 0 for any other
     * kind of user.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userVO must be set before initViews, which calls isParent on it and casts it to
        // ParentVO.
        userVO = MainHolder.Instance().getUser();
        setContentView(R.layout.activity_create_leave);
        setTitle("添加请假");
        setRightBtn1(R.drawable.create_send_button, onSendClicked);
        initViews();
        initFragments();
    }

    private void initViews(){
        tv_receiver = (TextView)findViewById(R.id.tv_create_leave_receiver);
        btn_receiver = (Button)findViewById(R.id.btn_create_leave_receiver);
        edt_content = (EditText)findViewById(R.id.edt_create_leave_content);
        btn_receiver.setOnClickListener(this);

        // A parent's request is for their own child, so the receiver picker is hidden and student,
        // class and the head teacher's name come from the profile; a teacher keeps the picker, and
        // studentId stays empty until a student is chosen.
        if(userVO.isParent()){
            btn_receiver.setVisibility(View.GONE);
            ParentVO parentVO = (ParentVO)userVO;
            studentId = parentVO.getStuId();
            classId = parentVO.getStu().getClassId();
            type = 1;
            // Null when no contact has role "1"; the label then shows none, but sending still
            // works because only studentId is checked.
            User user = getHeadTeacher();
            if(user != null){
                tv_receiver.setText("收件方:"+user.getName()+"(班主任)");
            }
            else{
                tv_receiver.setText("收件方:(暂无)");
            }

        }else if(userVO.isTeacher()){
            type = 2;
        }

        lyt_start = (LinearLayout)findViewById(R.id.lyt_start_time);
        lyt_end = (LinearLayout)findViewById(R.id.lyt_end_time);
        lyt_start.setOnClickListener(this);
        lyt_end.setOnClickListener(this);
        tv_start = (TextView)findViewById(R.id.tv_start_time);
        tv_end = (TextView)findViewById(R.id.tv_end_time);
    }

    private void initFragments(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // An existing picture fragment in the container is reused, for example after the activity
        // is recreated, so its selected files are kept; the voice fragment is always created anew.
        frg_add_pics = (AddPicsFragment) fragmentManager.findFragmentById(R.id.fly_create_leave_add_pics);
        if (frg_add_pics == null) {
            frg_add_pics = new AddPicsFragment();
            fragmentTransaction.replace(R.id.fly_create_leave_add_pics, frg_add_pics);
        }
        // Each fragment accepts at most one file, so one submission uploads at most two files.
        frg_add_pics.setMaxCount(1);

        frg_add_vocs = new AddVocsFragment();
        frg_add_vocs.setMaxCount(1);
        fragmentTransaction.replace(R.id.fly_create_leave_add_vocs, frg_add_vocs);
        fragmentTransaction.commit();
    }

    private View.OnClickListener onSendClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order and stop at the first failure: receiver, start time, end time, a
            // picture, then text length. A voice recording is optional, and empty text passes.
            if(TextUtils.isEmpty(studentId)){
                UICommonUtil.showToast(CreateLeaveActivity.this, "请先选择收件人！");
                RefreshDialog.stopProgressDialog();
            }
            else if(TextUtils.isEmpty(startTime)){
                UICommonUtil.showToast(CreateLeaveActivity.this, "请输入请假开始时间！");
                RefreshDialog.stopProgressDialog();
            }
            else if(TextUtils.isEmpty(endTime)){
                UICommonUtil.showToast(CreateLeaveActivity.this, "请输入请假结束时间！");
                RefreshDialog.stopProgressDialog();
            }
            else if(frg_add_pics.getFileData() == null || frg_add_pics.getFileData().length() == 0){
                UICommonUtil.showToast(CreateLeaveActivity.this, "请上传图片凭证！");
                RefreshDialog.stopProgressDialog();
            }
            else if(edt_content.getText().toString().trim().length() > 120){
                UICommonUtil.showToast(CreateLeaveActivity.this, "文字内容限定在120字以内！");
                RefreshDialog.stopProgressDialog();
            }
            else {
                uploadFiles();
            }
        }
    };

    /**
     * Pending uploads, taken from the front by mHandler; rebuilt on every send, so tasks left over
     * from a failed attempt are dropped.
     */
    private ArrayList<UploadTask> mTasks;
    /**
     * Descriptors of files already uploaded, each being the fragment's JSON with "url" replaced by
     * the upload result; sent as resDatas.
     */
    private JSONArray uploadedFiles;

    private void uploadFiles() {
        RefreshDialog.startProgressDialog(CreateLeaveActivity.this, getString(R.string.loading));

        mTasks = new ArrayList<UploadTask>();
        uploadedFiles = new JSONArray();
        // Pictures are queued before voices, so resDatas lists them in that order; with the
        // short-circuit &&, the voice array is not read if the picture array fails.
        if (addUploadTaskArray(frg_add_pics.getFileData()) && addUploadTaskArray(frg_add_vocs.getFileData())) {
            // Example: one picture and one voice give two tasks; the first message starts the
            // picture upload, its success starts the voice upload, and the third message finds the
            // list empty and calls submitAnswer.
            mHandler.sendEmptyMessage(MSG_UPLOAD_TASK);
        } else {
            RefreshDialog.stopProgressDialog();
            UICommonUtil.showToast(CreateLeaveActivity.this, "文件有错误，请重新提交～");
        }
    }

    /**
     * Returns true for an empty array, and false after logging when the array is null (length
     * throws) or an element has no "url" string. Tasks added before such a failure stay in mTasks,
     * but uploadFiles then shows an error and never starts them.
     */
    private boolean addUploadTaskArray(final JSONArray jArray){
        try {
            final int arraySize = jArray.length();
            if (arraySize > 0) {
                for (int i = 0; i < arraySize; i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    // The task gets the local path plus the whole element as its business string,
                    // which the listener receives back so the descriptor can be rebuilt.
                    mTasks.add(new UploadTask(jObject.getString("url"), jObject.toString()));
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    private UploadTask.UploadSuccListener listener = new UploadTask.UploadSuccListener() {
        @Override
        public void uploadSucc(String res, String busNO) {
            Log.w(TAG, "uploadSucc res:" + res);
            Log.w(TAG, "uploadSucc bus:" + busNO);
            // 更新 文件信息
            try {
                // If busNO cannot be parsed, this file is left out of uploadedFiles, but the chain
                // still moves on to the next task.
                JSONObject jObject = new JSONObject(busNO);
                jObject.put("url", res);
                uploadedFiles.put(jObject);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            mHandler.sendEmptyMessage(MSG_UPLOAD_TASK);
        }

        @Override
        public void uploadFault(String res, String busNO) {
            // No further message is sent, so the remaining tasks and the submission do not run
            // until the user presses send again.
            RefreshDialog.stopProgressDialog();
            UICommonUtil.showToast(CreateLeaveActivity.this, "文件上传失败，请重新提交～");
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_TASK:
                    if (mTasks.size() > 0) {
                        // remove(0) takes tasks in the order they were added; start gets null as
                        // its first argument and reports back through listener.
                        mTasks.remove(0).start(null, listener);
                    } else {
                        submitAnswer();
                    }
                    break;

                case MSG_SUBMIT_DONE:
                    RefreshDialog.stopProgressDialog();
                    // Only voice files are deleted here; picture cache files are cleared by
                    // deleteCachePics when the activity is destroyed.
                    deleteLocalFiles();
                    UICommonUtil.showToast(CreateLeaveActivity.this, "请假单发送成功！");
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    private void submitAnswer() {
        // Session id and applier id are read from the current user in MainHolder at submit time,
        // not from userVO.
        UserVO user = MainHolder.Instance().getUser();
        String sContent = edt_content.getText().toString().trim();
        sContent = Util.stringFilter(sContent);

        // LinkedHashMap keeps the form fields in the order they are put.
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", user.getSessionId());
        form.put("applierId", user.getUid());
        form.put("classId", classId);
        form.put("studentId", studentId);
        form.put("content", sContent);
        form.put("type", String.valueOf(type));
        form.put("startTime", startTime);
        form.put("endTime", endTime);
        form.put("resDatas", uploadedFiles.toString());

        JsonReqeust request = new JsonReqeust("jxhl2.LeaveSend", form,
                new TypeToken<BaseVO>(){}.getType(), new Response.Listener<BaseVO>() {
            @Override
            public void onResponse(BaseVO response) {
                RefreshDialog.stopProgressDialog();
                // Only an error code of exactly "0" counts as success; the push to the class's
                // teachers is sent before the handler closes the screen.
                if("0".equals(response.getErrorCode())){
					MyPushIntentService.send2Teachers(classId, "有新的请假单", "8");
                    mHandler.sendEmptyMessage(MSG_SUBMIT_DONE);
                }else{
                    // The error toast is shown on the activity that MainHolder reports, which may
                    // not be this one.
                    UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(), response.getErrorMessage());
                    RefreshDialog.stopProgressDialog();
                }
            }
        },
        new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Dismissing the dialog here lets the user press send again after a network error;
                // the uploads are then repeated because uploadFiles rebuilds the task list.
                RefreshDialog.stopProgressDialog();
            }
        });

        MyVolley.getRequestQueue().add(request);
    }

    private void deleteLocalFiles() {
        deleteDataFiles(frg_add_vocs.getFileData());
        mHandler.sendEmptyMessage(MSG_CLEANUP_DONE);
    }

    /**
     * Deletes the file at each element's "url" path; a null array or a bad element stops the loop,
     * and the exception is only logged.
     */
    private void deleteDataFiles(JSONArray jArray) {
        try {
            final int arraySize = jArray.length();
            if (arraySize > 0) {
                for (int i = 0; i < arraySize; i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    FileUtil.deleteFile(new File(jObject.getString("url")));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteCachePics();
    }

    /**
     * 删除添加照片缓存
     */
    public void deleteCachePics(){
        // Runs off the main thread and deletes only the direct children of the cache directory;
        // File.delete leaves a non-empty subdirectory in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dirFile = new File(AddPicsFragment.ADD_PICTURES_CACHE_FILE);
                if (!dirFile.exists() || !dirFile.isDirectory()) {
                    // 判断文件如果不存在或不是文件夹时
                    return;
                }
                File[] childFiles = dirFile.listFiles();
                if (childFiles == null || childFiles.length == 0) {
                    // 文件夹为空时
                    return;
                }
                for (File file : childFiles) {
                    file.delete();
                }
            }
        }).start();
    }


    /**
     * Returns the first contact from the messaging SDK helper whose role is "1", or null if there
     * is none; with several such contacts, the pick depends on the order of the map's values.
     */
    private User getHeadTeacher() {
        List<User> list = new ArrayList<User>();
        User temp = null;
        list.addAll(((SDHXSDKHelper) HXSDKHelper.getInstance()).getContactList().values());
        for(User _user : list){
            if("1".equals(_user.getRole())){
                temp = _user;
                break;
            }
        }
        return temp;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches compare resultCode with the same number as the request code, so each
        // picker must finish with that number as its result.
        if(requestCode == REQUEST_CODE && resultCode == REQUEST_CODE){
            // For a teacher, the student id, display name and class id all come from the picker's
            // extras, replacing any earlier choice.
            studentId = data.getStringExtra("uid");
            String name = data.getStringExtra("name");
            this.classId = data.getStringExtra("classId");
            tv_receiver.setText(name);
        }
        if(requestCode == REQUEST_TIME_CODE && resultCode == REQUEST_TIME_CODE){
            if("start".equals(data.getStringExtra("type"))){
                // A new start time is refused when an end time exists and
                // DateUtil.getTimeDifferent(newStart, end) is zero or more, and the stored value
                // then stays the same. The end branch applies the same test with start and end as
                // arguments, so whichever time is picked first is accepted without comparison.
                if(!TextUtils.isEmpty(endTime) && DateUtil.getTimeDifferent(data.getStringExtra("time"), endTime) >= 0){
                    UICommonUtil.showToast(this, "结束时间应该比开始时间晚！");
                }else{
                    startTime = data.getStringExtra("time");
                    tv_start.setText("开始时间:"+startTime);
                }

            }else if("end".equals(data.getStringExtra("type"))){
                if(!TextUtils.isEmpty(startTime) && DateUtil.getTimeDifferent(startTime, data.getStringExtra("time")) >= 0){
                    UICommonUtil.showToast(this, "结束时间应该比开始时间晚！");
                }else{
                    endTime = data.getStringExtra("time");
                    tv_end.setText("结束时间:"+endTime);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_create_leave_receiver:
                Intent intent = new Intent();
                intent.setClass(this, SelectStudentActivity.class);
                intent.putExtra("type", 10);
                startActivityForResult(intent,REQUEST_CODE);
                break;
            case R.id.lyt_start_time:
                Intent intent1 = new Intent(this, LeaveSelectTimeActivity.class);
                // The "start" or "end" extra is expected back in the result's "type" extra and
                // decides which of the two times is updated.
                intent1.putExtra("type", "start");
                startActivityForResult(intent1,REQUEST_TIME_CODE);
                break;
            case R.id.lyt_end_time:
                Intent intent2 = new Intent(this, LeaveSelectTimeActivity.class);
                intent2.putExtra("type", "end");
                startActivityForResult(intent2,REQUEST_TIME_CODE);
                break;
        }
    }
}
