/*
 * Lets a parent send feedback on a student's homework: a remark, a done/not-done flag and attached
 * files. The send button checks the text, then uploadFiles queues one UploadTask per attached
 * file, and mHandler runs them one at a time. Each successful upload's listener records the server
 * result in uploadedFiles and posts the next step. When the queue is empty, submitAnswer posts
 * everything to jxhl2.saveFeedback. A zero error code leads to deleting the local files and
 * finishing with RESULT_CODE; mTasks, uploadedFiles, parentRemark and finishCode are the state
 * shared along this chain.
 */
package com.almevel.android.hscomm3.parents.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.fragment.AddVocsFragment;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.UploadTask;
import com.almevel.android.hscomm3.util.Util;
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

/**
 * 家长作业反馈
 *
 */
public class ParentWorkRemarkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to setResult after a successful save, so the calling screen can tell that the
     * feedback was stored.
     */
    public static final int RESULT_CODE = 2;
    /**
     * Handler message codes: each step of the upload, submit and cleanup chain posts the next one
     * through mHandler instead of calling it directly.
     */
    private static final int MSG_UPLOAD_TASK = 1;
    private static final int MSG_SUBMIT_DONE = 2;
    private static final int MSG_CLEANUP_DONE = 3;
    /**
     * 学生作业ID
     */
    private String studentWorkId;
    /**
     * 添加图片
     */
    private AddVocsFragment frg_add_vocs;
    private ImageView cb;
    private EditText et_parent_remark;
    private String TAG = ParentWorkRemarkActivity.class.getSimpleName();
    private String parentRemark = "";
    /**
     * Sent as the flag field: 1 while the checkbox is selected, which is its initial state, and 0
     * otherwise.
     */
    private int finishCode = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a login is needed, no layout is set and no views exist, so none of the other
        // methods here may run.
        if(needToLogin()) {
            gotoLogin();
        } else {
            setContentView(R.layout.activity_parent_work_remark);
            setTitle("完成作业反馈");
            setRightBtn1(com.almevel.android.hscomm3.R.drawable.create_send_button, new sendClick());
            // studentWorkId is read from the intent here but is only used later, when submitAnswer
            // builds the form.
            initIntent();
            initVies();
        }
    }

    private void initVies() {
        cb = (ImageView) findViewById(R.id.cb_parent_work_remark);
        et_parent_remark = (EditText) findViewById(R.id.et_parent_remark);
        // Starts selected to match finishCode's initial value of 1.
        cb.setSelected(true);
        cb.setOnClickListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        frg_add_vocs = new AddVocsFragment();
        fragmentTransaction.replace(R.id.fly_add_vocs, frg_add_vocs);
        // The fragment's getFileData is read twice: to build the upload tasks and, after a
        // confirmed save, to delete the local copies.
        fragmentTransaction.commit();
    }

    private void initIntent() {
        studentWorkId = getIntent().getStringExtra("studentWorkId");
    }

    /**
     * 提交作业
     */
    private void submitAnswer() {
        Log.w(TAG, "appendix:" + uploadedFiles.toString());
        UserVO user = MainHolder.Instance().getUser();
        if (user != null) {
            RefreshDialog.startProgressDialog(this, getString(com.almevel.android.hscomm3.R.string.loading));
            Map<String, String> form = new LinkedHashMap<>();
            form.put("sessionId", user.getSessionId());
            form.put("studentWorkId", studentWorkId);
            form.put("flag", String.valueOf(finishCode));
            form.put("content", parentRemark);
            // Each entry in uploadedFiles is the file's original JSON entry with url replaced by
            // the upload result, and the whole array is sent as JSON text.
            form.put("urls", uploadedFiles.toString());
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.saveFeedback", form, new TypeToken<BaseVO>() {
            }.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO result) {
                    RefreshDialog.stopProgressDialog();
                    // Only error code "0" counts as success. Any other code shows the server
                    // message and keeps the local files, so the user can send again.
                    if ("0".equals(result.getErrorCode())) {
                        mHandler.sendEmptyMessage(MSG_SUBMIT_DONE);
                    } else {
                        UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(), result.getErrorMessage());
                    }
                    return true;
                }
            }, new MyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    RefreshDialog.stopProgressDialog();
                }
            });
            // With no network the request is answered from the cache.
            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }

    private ArrayList<UploadTask> mTasks;
    private JSONArray uploadedFiles;
    /**
     * 文件上传
     */
    private void uploadFiles() {
        RefreshDialog.startProgressDialog(this, getString(com.almevel.android.hscomm3.R.string.loading));
        // Both lists are recreated on every send, so a retry after a failed upload starts again
        // from the first file.
        mTasks = new ArrayList<UploadTask>();
        uploadedFiles = new JSONArray();
        // An empty file array adds no tasks and still returns true, so the handler goes straight
        // to submitAnswer.
        if(addUploadTaskArray(frg_add_vocs.getFileData())) {
            mHandler.sendEmptyMessage(MSG_UPLOAD_TASK);
        } else {
            RefreshDialog.stopProgressDialog();
            UICommonUtil.showToast(this, "文件有错误，请重新提交～");
        }
    }

    /**
     * Adds one UploadTask per entry, passing the entry's local url and the whole entry as JSON
     * text. That text comes back as busNO in the listener, so the entry can be rebuilt there. Any
     * malformed entry, such as one without a url, makes the method return false.
     */
    private boolean addUploadTaskArray(JSONArray jArray) {
        try {
            int arraySize = jArray.length();
            if(arraySize > 0) {
                for (int i = 0; i < arraySize; i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    mTasks.add(new UploadTask(jObject.getString("url"), jObject.toString()));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Deletes the local file at each entry's url. An error stops the loop at the failing entry and
     * is only logged.
     */
    private void deleteDataFiles(JSONArray jArray) {
        try {
            int arraySize = jArray.length();
            if(arraySize > 0) {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_parent_work_remark:
                // Toggles the selection and copies it into finishCode.
                cb.setSelected(!cb.isSelected());
                if (cb.isSelected()) {
                    finishCode = 1;
                } else {
                    finishCode = 0 ;
                }
                System.out.println("finishCode ===;"+finishCode);
                break;
        }
    }

    /**
     * "发送"按钮点击事件
     *
     */
    private class sendClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The remark is trimmed and filtered, then checked before any upload starts. An empty
            // remark is rejected, and so is one over 300 characters; for example, 301 characters
            // shows the length toast.
            parentRemark = Util.stringFilter(et_parent_remark.getText().toString().trim());
            if (TextUtils.isEmpty(parentRemark)) {
                UICommonUtil.showToast(ParentWorkRemarkActivity.this, "作业反馈不能为空!");
            } else if (parentRemark.length() > 300) {
                UICommonUtil.showToast(ParentWorkRemarkActivity.this, "作业反馈内容不能超过300字!");
            } else {
                uploadFiles();
            }
        }
    }

    private UploadTask.UploadSuccListener listener = new UploadTask.UploadSuccListener() {
        @Override
        public void uploadSucc(String res, String busNO) {
            Log.w(TAG, "uploadSucc res:"+res);
            Log.w(TAG, "uploadSucc bus:"+busNO);
            try {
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
            // No message is posted here, so the chain stops with the remaining tasks unsent, and
            // the local files are kept.
            RefreshDialog.stopProgressDialog();
            UICommonUtil.showToast(ParentWorkRemarkActivity.this, "文件上传失败，请重新提交～");
        }

    };

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_TASK:
                    // Tasks are taken from the front, so files upload one at a time in the
                    // fragment's order. The feedback is submitted only once the list is empty.
                    if(mTasks.size() > 0) {
                        mTasks.remove(0).start(null, listener);
                    } else {
                        submitAnswer();
                    }
                    break;
                case MSG_SUBMIT_DONE:
                    RefreshDialog.stopProgressDialog();
                    deleteLocalFiles();
                    break;
                case MSG_CLEANUP_DONE:
                    UICommonUtil.showToast(ParentWorkRemarkActivity.this, "反馈成功！");
                    setResult(RESULT_CODE);
                    finish();
                    break;
            }
        }
    };

    /**
     * Runs only after a confirmed save, then posts the final step that closes the activity.
     */
    private void deleteLocalFiles() {
        deleteDataFiles(frg_add_vocs.getFileData());
        mHandler.sendEmptyMessage(MSG_CLEANUP_DONE);
    }
}
