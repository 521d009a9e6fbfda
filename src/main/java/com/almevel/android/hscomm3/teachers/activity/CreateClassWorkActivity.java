/*
 * Lets a teacher pick a class and subject, type homework text, attach pictures and voice
 * recordings, and send it all. Sending first checks the input, then turns every attachment into an
 * upload task. A Handler runs these tasks one at a time: each successful upload posts a message
 * that starts the next one, and an empty queue triggers the form submission. When the server
 * accepts the homework, the class gets a push notice, the local voice files are deleted and the
 * screen closes. The picture cache directory is emptied on a background thread when the activity
 * is destroyed.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.annotation.SuppressLint;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateClassWorkActivity extends BaseActivity {

    private final static String TAG = CreateClassWorkActivity.class.getSimpleName();

    /**
     * Matches the selection screen's result in onActivityResult. It has the same value as
     * MSG_SUBMIT_DONE, but the two travel through separate channels and never meet.
     */
    private final int REQUEST_CODE = 2;
    /**
     * Handler message codes: MSG_UPLOAD_TASK moves the upload queue forward, and MSG_SUBMIT_DONE
     * ends the flow after the server accepts the homework.
     */
    private static final int MSG_UPLOAD_TASK = 1;
    private static final int MSG_SUBMIT_DONE = 2;
    private static final int MSG_CLEANUP_DONE = 3;

    private TextView txv_receiver;
    private Button btn_receiver;
    private EditText edt_content;
    private AddPicsFragment frg_add_pics;
    private AddVocsFragment frg_add_vocs;

    /**
     * Stays empty until a class is chosen, and onSendClicked refuses to send while it is empty.
     */
    private String receiverClassId = "";

    private TeacherVO teacherVO;
	private String subjectId = "";
	private String subjectName = "";
    /**
     * Both fields are rebuilt on every send. mTasks holds the pending uploads, taken from the
     * front, and uploadedFiles collects each finished file's metadata with its server address.
     */
    private ArrayList<UploadTask> mTasks;
    private JSONArray uploadedFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the logged-in user is a teacher.
		teacherVO = (TeacherVO) MainHolder.Instance().getUser();
		setContentView(R.layout.activity_create_class_work);
		setTitle("发送作业");
		setRightBtn1(R.drawable.create_send_button, onSendClicked);
		initViews();
		initFragment();

	}

	private void initViews() {
		txv_receiver = (TextView) findViewById(R.id.txv_work_receiver);
		btn_receiver = (Button) findViewById(R.id.btn_work_receiver);
		edt_content = (EditText) findViewById(R.id.edt_work_content);

        //点击收件人按钮事件
        btn_receiver.setOnClickListener(onReceiverClicked);
	}

	private void initFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Reuses a picture fragment already present in the container instead of adding another,
		// while the voice fragment is always replaced by a new one.
		frg_add_pics = (AddPicsFragment) fragmentManager.findFragmentById(R.id.fly_work_add_pics);
		if (frg_add_pics == null) {
			frg_add_pics = new AddPicsFragment();
			fragmentTransaction.replace(R.id.fly_work_add_pics, frg_add_pics);
		}

		frg_add_vocs = new AddVocsFragment();
		fragmentTransaction.replace(R.id.fly_work_add_vocs, frg_add_vocs);

		fragmentTransaction.commit();
	}


    /**
     * 点击收件人事件
     */
    private View.OnClickListener onReceiverClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks the selection screen to offer a subject as well; its result comes back through
			// onActivityResult under REQUEST_CODE.
			Intent intent = new Intent(CreateClassWorkActivity.this, SelectClassActivity.class);
            intent.putExtra("isShowSubject", true);
			startActivityForResult(intent, REQUEST_CODE);
		}
	};

	private View.OnClickListener onSendClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            String sContent = edt_content.getText().toString().trim();
			// Checks run in order: receiver, then empty content, then length. Length counts
			// characters, so 2001 characters is rejected. Every failure also dismisses any
			// progress dialog.
			if (TextUtils.isEmpty(receiverClassId)) {
				UICommonUtil.showToast(CreateClassWorkActivity.this, "请先选择收件人！");
                RefreshDialog.stopProgressDialog();
			} else if(TextUtils.isEmpty(sContent)){
                UICommonUtil.showToast(CreateClassWorkActivity.this, "内容不能为空！");
                RefreshDialog.stopProgressDialog();
            }else if(sContent.length() > 2000){
                UICommonUtil.showToast(CreateClassWorkActivity.this, "内容不能超出2000个汉字！");
                RefreshDialog.stopProgressDialog();
            } else {
                uploadFiles();
			}
		}
	};

    /**
     * 上传附件
     */
    private void uploadFiles(){
        // This dialog stays up through all uploads and the submission; each exit path in the chain
        // stops it.
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        mTasks = new ArrayList<UploadTask>();
        uploadedFiles = new JSONArray();
        // The && short-circuits, so if the picture data fails to parse, no voice tasks are queued.
        // For example, two pictures and one voice give three tasks and four MSG_UPLOAD_TASK
        // messages: three start uploads and the fourth submits.
        if(addUploadTaskArray(frg_add_pics.getFileData()) && addUploadTaskArray(frg_add_vocs.getFileData())){
            mHandler.sendEmptyMessage(MSG_UPLOAD_TASK);
        }else{
            RefreshDialog.stopProgressDialog();
            UICommonUtil.showToast(this, "文件有错误，请重新提交～");
        }
    }

    private boolean addUploadTaskArray(JSONArray jArray){
        try {
            // An empty array adds nothing but still returns true, so a send without attachments
            // goes straight to submission. A null array throws inside the try and is reported as
            // failure.
            int arraySize = jArray.length();
            if(arraySize > 0){
                for (int i = 0; i < arraySize; i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    // The first argument is the item's "url" field; the whole item's JSON text
                    // rides along and comes back to the listener as busNO.
                    mTasks.add(new UploadTask(jObject.getString("url"), jObject.toString()));
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    private UploadTask.UploadSuccListener listener = new UploadTask.UploadSuccListener() {
        @Override
        public void uploadSucc(String res, String busNO) {
            Log.w(TAG, "uploadSucc res:" + res);
            Log.w(TAG, "uploadSucc bus:" + busNO);
            try{
                JSONObject jObject = new JSONObject(busNO);
                jObject.put("url", res);
                uploadedFiles.put(jObject);
            }catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            mHandler.sendEmptyMessage(MSG_UPLOAD_TASK);
        }

        @Override
        public void uploadFault(String res, String busNO) {
            RefreshDialog.stopProgressDialog();
            UICommonUtil.showToast(CreateClassWorkActivity.this, "文件上传失败，请重新提交～");
        }
    };


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_UPLOAD_TASK:
                    if(mTasks.size() > 0){
                        // Tasks are taken in insertion order, so all pictures upload before the
                        // voice files.
                        mTasks.remove(0).start(null, listener);
                    }else{
                        // Reached only once the queue is empty, so uploadedFiles is complete at
                        // submission.
                        submitAnswer();
                    }
                    break;
                case MSG_SUBMIT_DONE:
                    RefreshDialog.stopProgressDialog();
                    // The push text includes the subject name chosen in onActivityResult.
                    MyPushIntentService.send2ClassPushmsg(receiverClassId, "有新的" + subjectName + "作业", "0");
                    deleteLocalFiles();
                    UICommonUtil.showToast(CreateClassWorkActivity.this, "作业发送成功！");
                    finish();
                    break;
            }
        }
    };


    /**
     * 提交作业
     */
    private void submitAnswer(){
        UserVO user = MainHolder.Instance().getUser();
        String sContent = edt_content.getText().toString().trim();
        // The content is checked again after filtering, so an empty filtered text is never sent.
        sContent = Util.stringFilter(sContent);
        if (TextUtils.isEmpty(sContent)) {
            UICommonUtil.showToast(CreateClassWorkActivity.this, "内容不能为空！");
            RefreshDialog.stopProgressDialog();
            return;
        }

        // A LinkedHashMap keeps the fields in insertion order. "urls" is added only when at least
        // one file was uploaded.
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", user.getSessionId());
        form.put("uid", user.getUid());
        form.put("classIds", receiverClassId);
        form.put("content", sContent);
        form.put("subjectId", subjectId);
        if(uploadedFiles.length() > 0){
            form.put("urls", uploadedFiles.toString());
        }

        JsonReqeust userloginReqeust = new JsonReqeust("jxhl2.sendHomeWorkToClass",
                form, new TypeToken<BaseVO>(){}.getType(),
                new Response.Listener<BaseVO>() {
                    @Override
                    public void onResponse(BaseVO response) {
                        RefreshDialog.stopProgressDialog();
                        // An error code of "0" means success. Any other code shows the server's
                        // message on the current base activity and leaves this screen open.
                        if("0".equals(response.getErrorCode())){
                            mHandler.sendEmptyMessage(MSG_SUBMIT_DONE);
                        } else{
                            UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(),response.getErrorMessage());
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
        // Queued asynchronously; the listeners above handle the outcome.
        MyVolley.getRequestQueue().add(userloginReqeust);
    }

    private void deleteLocalFiles(){
        // Only voice files are removed here; cached pictures are cleared in onDestroy through
        // deleteCachePics.
        deleteDataFiles(frg_add_vocs.getFileData());
    }

    private void deleteDataFiles(JSONArray jArray){
        try {
            int arraySize = jArray.length();
            if(arraySize > 0){
                for (int i = 0; i < arraySize; i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    // Each item's url is treated as a local file path.
                    FileUtil.deleteFile(new File(jObject.getString("url")));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void deleteCachePics(){
        // Runs off the main thread so destroy isn't blocked. Only direct children are deleted;
        // File.delete fails on a subdirectory that still holds files.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dirFile = new File(AddPicsFragment.ADD_PICTURES_CACHE_FILE);
                if(!dirFile.exists() || !dirFile.isDirectory()){
                    return;
                }
                File[] childFiles = dirFile.listFiles();
                if (childFiles == null || childFiles.length == 0) {
                    return;
                }
                for (File childFile : childFiles) {
                    childFile.delete();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extra is read only when the selection screen returns its own RESULT_CODE for this
        // request.
        if (requestCode == REQUEST_CODE && resultCode == SelectClassActivity.RESULT_CODE) {
            TeacherClassSubjectVO teacherClassVo = (TeacherClassSubjectVO)data.getSerializableExtra("teacherClassSubjectVO");
            if(teacherClassVo != null){
                // The ids are stored as strings because they go straight into the request form.
                txv_receiver.setText(teacherClassVo.getClassName() + " 全体家长");
                receiverClassId = String.valueOf(teacherClassVo.getClassId());
				subjectId = String.valueOf(teacherClassVo.getSubjectId());
				subjectName = teacherClassVo.getSubjectName();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether or not the homework was sent.
        deleteCachePics();
    }
}
