/*
 * Lets a teacher pick one class, write a title and content, attach pictures and voice recordings,
 * and send the message to every parent in that class. Pressing send validates the input, then
 * `uploadFiles` queues one `UploadTask` per attached file. The handler starts these uploads one at
 * a time, and each success callback adds the file's returned URL to `uploadedFiles` and posts the
 * next step. When the queue is empty, `submitAnswer` posts the form to the server. A success reply
 * moves the handler through the push, voice-file deletion and cleanup steps, after which the
 * activity finishes with `CREATE_MSG_RESULT_CODE`.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.almevel.android.hscomm3.pojo.TeacherClassSubjectVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师单发全班的页面
 */
public class CreateClassMsgActivity extends BaseActivity {

    /**
     * Handler message codes for the send pipeline, which runs in this order: an upload step
     * (repeated once per file plus one final pass), submit done, then cleanup done.
     */
    private static final int MSG_UPLOAD_TASK = 1;
    private static final int MSG_SUBMIT_DONE = 2;
    private static final int MSG_CLEANUP_DONE = 3;
    private static final String TAG = CreateClassMsgActivity.class.getSimpleName();
    /**
     * Matched against the request code in `onActivityResult` so that only the class picker's reply
     * sets the receiver.
     */
    private final int REQUEST_CODE = 1;
    /**
     * Returned to the calling activity only after the message is sent and the local voice files
     * are deleted.
     */
    public static final int CREATE_MSG_RESULT_CODE = 10;

    private Context context;
    private TeacherVO teacherVO;
    private TextView txv_receiver;
    private Button btn_receiver;
    private EditText edt_title;
    private EditText edt_content;
    private AddPicsFragment frg_add_pics;
    private AddVocsFragment frg_add_vocs;
    /**
     * Stays empty until a class is picked, and the send handler refuses to proceed while it is
     * empty.
     */
    private String receiverClassId = "";
    /**
     * Captured when send is clicked and later reused as the push title in `MSG_SUBMIT_DONE`;
     * `submitAnswer` builds its own filtered copy instead.
     */
    private String sTitle = "";

    /**
     * 选择收信人
     */
    private View.OnClickListener onReceiverClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CreateClassMsgActivity.this,SelectClassActivity.class);
            // The picker is asked to hide subjects, because a class message targets the whole
            // class.
            intent.putExtra("isShowSubject", false);
            startActivityForResult(intent, REQUEST_CODE);
        }
    };

    /**
     * 发送按钮点击
     */
    private View.OnClickListener onSendClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sTitle = edt_title.getText().toString().trim();
            String sContent = edt_content.getText().toString().trim();
            // Checks run in a fixed order and stop at the first failure, each one closing any open
            // progress dialog. For example, a 31-character title fails the "over 30" check even
            // when the content is valid.
            if (TextUtils.isEmpty(receiverClassId)) {
                UICommonUtil.showToast(context, "请先选择收件人！");
                RefreshDialog.stopProgressDialog();
            } else if (TextUtils.isEmpty(sTitle)) {
                UICommonUtil.showToast(context, "标题不能为空！");
                RefreshDialog.stopProgressDialog();
            } else if (sTitle.length() > 30) {
                UICommonUtil.showToast(context, "标题不能超过30字！");
                RefreshDialog.stopProgressDialog();
            } else if (TextUtils.isEmpty(sContent)) {
                UICommonUtil.showToast(context, "内容不能为空！");
                RefreshDialog.stopProgressDialog();
            } else if (sContent.length() > 2000) {
                UICommonUtil.showToast(context, "内容不能超出2000字！");
                RefreshDialog.stopProgressDialog();
            } else {
                // Reached only when all five checks pass, so the upload and submit pipeline never
                // starts with a missing receiver or out-of-range text.
                uploadFiles();
            }
        }
    };

    /**
     * Queue of pending uploads, rebuilt on every send and consumed from the front by the handler.
     */
    private ArrayList<UploadTask> mTasks;
    /** 成功上传后的文件数组 */
    private JSONArray uploadedFiles;
    /**
     * On success, `bus` is the JSON description the task was built from; the server URL `res` is
     * added as "url" before appending. The next step is posted even if parsing fails. On failure,
     * nothing is posted, so the remaining queued tasks are dropped until send is pressed again.
     */
    private UploadTask.UploadSuccListener listener = new UploadTask.UploadSuccListener() {

        @Override
        public void uploadSucc(String res, String bus) {
            Log.w(TAG, "uploadSucc res:" + res);
            Log.w(TAG, "uploadSucc bus:" + bus);
            try {
                JSONObject jObject = new JSONObject(bus);
                jObject.put("url", res);
                uploadedFiles.put(jObject);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            mHandler.sendEmptyMessage(MSG_UPLOAD_TASK);
        }

        @Override
        public void uploadFault(String res, String bus) {
            RefreshDialog.stopProgressDialog();
            UICommonUtil.showToast(context, "文件上传失败，请重新提交～");
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_TASK:// 继续上传下一个多媒体文件
                    // Example: with two pictures and one voice file, three passes each start an
                    // upload and a fourth pass finds the queue empty and submits.
                    if (mTasks.size() > 0) {
                        mTasks.remove(0).start(null, listener);
                    } else {
                        submitAnswer();
                    }

                    break;

                case MSG_SUBMIT_DONE:
                    RefreshDialog.stopProgressDialog();
                    MyPushIntentService.send2ClassPushmsg(receiverClassId, sTitle, "1");
                    deleteLocalFiles();
                    break;

                case MSG_CLEANUP_DONE:
                    UICommonUtil.showToast(context, "通知发送成功！");
                    setResult(CREATE_MSG_RESULT_CODE,new Intent());
                    finish();
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When login is needed, no views or fragments are set up, and the rest of the activity
        // relies on `initView` having run.
        if (needToLogin()) {
            gotoLogin();
        } else {
            context = this;
            teacherVO = (TeacherVO) MainHolder.Instance().getUser();
            setContentView(R.layout.activity_create_class_msg);
            setTitle(R.string.send_class_msg_title);
            setRightBtn1(R.drawable.create_send_button, onSendClicked);
            initView();
            initFragment();
        }
    }

    private void initView() {
        txv_receiver = (TextView) findViewById(R.id.txv_receiver);
        btn_receiver = (Button) findViewById(R.id.btn_receiver);
        btn_receiver.setOnClickListener(onReceiverClicked);
        edt_title = (EditText) findViewById(R.id.edt_title);
        edt_content = (EditText) findViewById(R.id.edt_content);
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // An existing picture fragment is reused if one is already attached, but the voice
        // fragment is always replaced with a fresh instance.
        frg_add_pics = (AddPicsFragment) fragmentManager.findFragmentById(R.id.fly_add_pics);
        if (frg_add_pics == null) {
            frg_add_pics = new AddPicsFragment();
            fragmentTransaction.replace(R.id.fly_add_pics, frg_add_pics);
        }
        frg_add_vocs = new AddVocsFragment();
        fragmentTransaction.replace(R.id.fly_add_vocs, frg_add_vocs);
        fragmentTransaction.commit();
    }

    /**
     * 上传文件
     */
    private void uploadFiles() {
        // One progress dialog covers every upload plus the final submit. It is closed on
        // validation failure, upload fault, server reply or network error.
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        mTasks = new ArrayList<UploadTask>();
        uploadedFiles = new JSONArray();
        // `&&` short-circuits, so if the picture array fails, the voice files are never queued and
        // no upload starts.
        if (addUploadTaskArray(frg_add_pics.getFileData()) && addUploadTaskArray(frg_add_vocs.getFileData())) {
            mHandler.sendEmptyMessage(MSG_UPLOAD_TASK);
        } else {
            RefreshDialog.stopProgressDialog();
            UICommonUtil.showToast(context, "文件有错误，请重新提交～");
        }
    }

    /**
     * Returns true for an empty array, so a message with no attachments goes straight to submit.
     * It returns false if any entry is not an object or lacks "url"; tasks added before the bad
     * entry stay in `mTasks` but are never started.
     */
    private boolean addUploadTaskArray(JSONArray jArray) {
        try {
            int arraySize = jArray.length();
            if (arraySize > 0) {// 加入任务队列
                for (int i = 0; i < arraySize; i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    mTasks.add(new UploadTask(jObject.getString("url"), jObject.toString()));
                }
            }
            return true;

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    private void submitAnswer() {
        // Re-reads the fields rather than trusting the click-time values, and aborts if
        // `Util.stringFilter` leaves the title or content empty.
        String sTitle = edt_title.getText().toString().trim();
        String sContent = edt_content.getText().toString().trim();
        sTitle = Util.stringFilter(sTitle);
        sContent = Util.stringFilter(sContent);
        if (TextUtils.isEmpty(sContent) || TextUtils.isEmpty(sTitle)) {
            UICommonUtil.showToast(this, "标题或内容不能为空！");
            RefreshDialog.stopProgressDialog();
            return;
        }

        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", MainHolder.Instance().getUser().getSessionId());
        form.put("classIds", receiverClassId);
        form.put("title", sTitle);
        form.put("content", sContent);
        // "datas" is sent only when at least one upload succeeded; otherwise the form carries just
        // session, class, title and content.
        if (uploadedFiles.length() > 0) {
            form.put("datas", uploadedFiles.toString());
        }

        // 请求网络接口
        JsonReqeust userloginReqeust = new JsonReqeust("jxhl2.sendClassMessage", form, new TypeToken<BaseVO>() {
        }.getType(), new Response.Listener<BaseVO>() {
            @Override
            public void onResponse(BaseVO arg0) {
                RefreshDialog.stopProgressDialog();
                // An error code of "0" means success. Any other code shows the server's message
                // and leaves the user on this screen.
                if ("0".equals(arg0.getErrorCode())) {
                    mHandler.sendEmptyMessage(MSG_SUBMIT_DONE);
                } else {
                    UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(),arg0.getErrorMessage());
                }
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                super.onErrorResponse(arg0);
                RefreshDialog.stopProgressDialog();
            }
        });
        MyVolley.getRequestQueue().add(userloginReqeust);
    }

    private void deleteLocalFiles() {
        // Only voice files are deleted here; cached pictures are cleared separately by
        // `deleteCachePics` when the activity is destroyed.
        deleteDataFiles(frg_add_vocs.getFileData());
        // Posted after the synchronous deletion, so the success toast and finish come only once
        // the files have been removed.
        mHandler.sendEmptyMessage(MSG_CLEANUP_DONE);
    }

    /**
     * Each entry's "url" is treated as a local file path. A malformed entry stops the loop,
     * leaving later files in place.
     */
    private void deleteDataFiles(JSONArray jArray) {
        try {
            int arraySize = jArray.length();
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

    public void deleteCachePics() {
        // Runs off the main thread and deletes only the direct children of the picture cache
        // directory, whether or not the message was sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dirFile = new File(AddPicsFragment.ADD_PICTURES_CACHE_FILE);
                if (dirFile.exists() && dirFile.isDirectory()) {
                    File[] childFiles = dirFile.listFiles();
                    if (childFiles != null && childFiles.length != 0) {
                        for (File childFile : childFiles) {
                            childFile.delete();
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores picker results that carry a different result code, such as a cancel, so the
        // previous receiver stays selected.
        if (requestCode == REQUEST_CODE && resultCode == SelectClassActivity.RESULT_CODE) {
            TeacherClassSubjectVO teacherClassVO = (TeacherClassSubjectVO) data.getSerializableExtra("teacherClassSubjectVO");
            if (teacherClassVO != null) {
                txv_receiver.setText(teacherClassVO.getClassName() + " 全体家长");
                // The class id is stored as a string because it is posted as the "classIds" form
                // field and used as the push target.
                receiverClassId = teacherClassVO.getClassId() + "";
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so picture cache files are cleared both after a successful send
        // and when the screen is abandoned.
        deleteCachePics();
    }
}
