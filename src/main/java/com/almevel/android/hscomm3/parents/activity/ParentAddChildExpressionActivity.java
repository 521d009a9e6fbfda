/*
 * Lets a parent send a performance note about their child, made of typed text (at most 200
 * characters after trimming) or one voice clip, up to five pictures and a star rating. The send
 * button validates the input and then queues one UploadTask per picture and voice file. mHandler
 * starts the tasks one at a time, and each success callback stores the file's entry with its
 * returned URL in uploadedFiles and posts the next step. When the queue is empty, addData posts
 * the form to the server. On success the handler deletes the local voice files, pushes a notice to
 * the head teacher and closes the screen.
 */
package com.almevel.android.hscomm3.parents.activity;

import android.annotation.SuppressLint;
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
import android.widget.RatingBar;
import android.widget.TextView;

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
import com.almevel.android.hscomm3.thirdparty.easemob.SDHXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.controller.HXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家长添加孩子表现
 */
public class ParentAddChildExpressionActivity extends BaseActivity implements AddVocsFragment.AddVoiceCallback, TextWatcher {

    private static final String TAG = ParentAddChildExpressionActivity.class.getSimpleName();
    
    private EditText add_child_expression_content;
    private RatingBar add_child_expression_count;
    private TextView add_child_expression_name;
    private TextView add_child_expression_name_class;
    
    private AddPicsFragment add_pics;    
    private AddVocsFragment add_vocs;
    
    
    /**
     * Set in onCreate from MainHolder, and cast to ParentVO wherever the student is needed.
     */
    private UserVO user = null;
    /**
     * Codes for mHandler: MSG_UPLOAD_TASK starts the next queued upload or submits, and
     * MSG_SUBMIT_DONE runs the steps after a successful submit.
     */
    private static final int MSG_UPLOAD_TASK = 1;
    private static final int MSG_SUBMIT_DONE = 2;
    private static final int MSG_CLEANUP_DONE = 3;    

    /**
     * Pending uploads, rebuilt on every send. Tasks are taken from the front, so pictures go
     * before the voice clip.
     */
    private ArrayList<UploadTask> mTasks;
    /**
     * One entry per successful upload: the file's original JSON with "url" replaced by the value
     * the upload returned. It is sent as "urls" when not empty.
     */
    private JSONArray uploadedFiles;
    
    
    
    
    
    /**
     * -----------------------------------------上传--------------------------------------------------
     */
    
    private UploadTask.UploadSuccListener listener = new UploadTask.UploadSuccListener(){

        @Override
        public void uploadSucc(String res, String busNO) {
            Log.w(TAG, "uploadSucc res:" + res);
            Log.w(TAG, "uploadSucc bus:" + busNO);               
            try{
                JSONObject jObject = new JSONObject(busNO);
                jObject.put("url", res);
                uploadedFiles.put(jObject);
            }catch(Exception e){
                Log.e(TAG, e.getMessage());
            }                
            // The next step runs through mHandler rather than from inside this callback.
            mHandler.sendEmptyMessage(MSG_UPLOAD_TASK);
        }

        @Override
        public void uploadFault(String res, String busNO) {
            RefreshDialog.stopProgressDialog();
            UICommonUtil.showToast(ParentAddChildExpressionActivity.this, "文件上传失败，请重新提交～");
        }
        
    };
    
    /**
     * 依次执行上传任务(用于循环发送完所有的条目)，全部上传后提交数据
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPLOAD_TASK:
                // Each message starts a single task. With two pictures and one clip, three uploads
                // run and the fourth message submits; with text only, the first message submits at
                // once.
                if(mTasks.size()>0){
                    mTasks.remove(0).start(null,listener);
                }else{
                    addData();
                }
                break;
                
            case MSG_SUBMIT_DONE:
                RefreshDialog.stopProgressDialog();
                deleteLocalFiles();
                
                String sendMessage;
                // A voice clip makes the push text "[语音]". Otherwise the
                // trimmed typed text is sent.
                if(checkVoiceIsSuccess()){
                    sendMessage = "[语音]";
                }else{
                    sendMessage = add_child_expression_content.getText().toString().trim();
                }
                
                // If no contact has role "1", no push is sent, but the success toast still shows.
                User teacher = getHeadTeacher();
                if(teacher != null){
                    MyPushIntentService.send2Teacher(teacher.getUid(), sendMessage, "4");
                }
                
                UICommonUtil.showToast(ParentAddChildExpressionActivity.this, "表现发送成功！");
                finish();
                break;
                
            default:
                break;
            }
        }
    };
    
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_add_child_expression);
        
        setTitle(R.string.add_child_expression_title);
        user = MainHolder.Instance().getUser();                
        setRightBtn1(R.drawable.create_send_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure validate has already shown its own toast.
                if (!validate()) {
                    RefreshDialog.stopProgressDialog();                    
                } else {
                    uploadFiles();
                }                
            }
        });
        
        initFragment();
        initView();
    }
    
    private void initView() {
        add_child_expression_content = (EditText) findViewById(R.id.add_child_expression_content);
        add_child_expression_count = (RatingBar) findViewById(R.id.add_child_expression_count);
        add_child_expression_name = (TextView) findViewById(R.id.add_child_expression_name);
        add_child_expression_name_class = (TextView) findViewById(R.id.add_child_expression_name_class);
        add_child_expression_content.addTextChangedListener(this);
        ParentVO parent = (ParentVO) user;
        add_child_expression_name.setText(parent.getStu().getName());
        add_child_expression_name_class.setText(parent.getStu().getClassName());
    }
    
    
    private void initFragment() {
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        
        // A picture fragment restored with the screen is kept, with the pictures it saved.
        add_pics = (AddPicsFragment) fragmentManager.findFragmentById(R.id.add_child_expression_pic);
        if (add_pics == null) {
            add_pics = new AddPicsFragment();
            fragmentTransaction.replace(R.id.add_child_expression_pic, add_pics);
        }
        // Applied whether the fragment was restored or newly made.
        add_pics.setMaxCount(5);
        
    
        // Unlike the picture fragment, the voice fragment is always new, and the replace drops
        // whatever fragment the container held.
        add_vocs = new AddVocsFragment();
        add_vocs.setMaxCount(1);
        add_vocs.setCallback(this);
        fragmentTransaction.replace(R.id.add_child_expression_voc, add_vocs);
        
        
        fragmentTransaction.commit();
    }
    
    
    /**
     * Passes when the trimmed text is not empty or a voice clip exists. Pictures alone do not
     * pass. The 200 limit applies to the trimmed text even when a clip is present, so 201
     * characters are rejected.
     */
    private boolean validate() {
        String editContent = add_child_expression_content.getText().toString().trim();  
        
        if(TextUtils.isEmpty(String.valueOf(editContent)) && !checkVoiceIsSuccess()) {
            UICommonUtil.showToast(this, "请输入文字信息或选择图片,语言");
            return false;
        }else if(editContent.length() > 200) {
            UICommonUtil.showToast(this, "评价文字限定在200字以内！");
            RefreshDialog.stopProgressDialog();
            return false;
        }
        return true;
    }
    
    private boolean checkVoiceIsSuccess() {
        // A clip counts once the fragment reports at least one file entry.
        if(add_vocs.getFileData() != null && add_vocs.getFileData().length() > 0) {
            return true;
        }else {
            return false;
        }
    }
    
    
    /**
     * Sends the note with the URLs collected from the uploads. A server error code other than "0"
     * shows the server's message and leaves the screen open.
     */
    private void addData() {
        ParentVO parent = (ParentVO) user;
        String studentId = parent.getStu().getUid();
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        Map<String, String> param = new LinkedHashMap<String, String>();
        param.put("sessionId", user.getSessionId());
        param.put("studentId", studentId);
        // Sent as typed, untrimmed, although validate measured the trimmed text.
        param.put("content", add_child_expression_content.getText()+"");
        // The rating is truncated, so 3.5 stars is sent as "3".
        param.put("count", ((int)add_child_expression_count.getRating())+"");
        param.put("type", "2");
        param.put("uid", user.getUid());
        param.put("subjectId", "0");
        if(uploadedFiles.length() > 0) {
            param.put("urls",uploadedFiles.toString());
        }
        
        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.sendStudentPerform", param,
                new TypeToken<BaseVO>() {
                }.getType(), new MyReponseListener() {
                    @Override
                    public boolean onMyResponse(BaseVO bv) {
                        // Only error code "0" moves on to the success steps in mHandler.
                        if ("0".equals(bv.getErrorCode())) {
                            //发送一条表现信息给孩子的班主任老师
                            mHandler.sendEmptyMessage(MSG_SUBMIT_DONE);
                            
                        }else{
                            UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(), bv.getErrorMessage());
                            RefreshDialog.stopProgressDialog();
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
        jsonReqeust.setIsGetDataFromCache(true);
        MyVolley.getRequestQueue().add(jsonReqeust);
    }
    
    /**
     * Resets both the queue and the results, so a retry after a failure starts clean. Because of
     * the short-circuit, if the picture entries fail the voice entries are never read, and nothing
     * uploads.
     */
    private void uploadFiles(){
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        
        mTasks = new ArrayList<UploadTask>();
        uploadedFiles = new JSONArray();
            
        if(addUploadTaskArray(add_pics.getFileData())
                && addUploadTaskArray(add_vocs.getFileData())){          
            mHandler.sendEmptyMessage(MSG_UPLOAD_TASK);
        }else{
            RefreshDialog.stopProgressDialog();
            UICommonUtil.showToast(this, "文件有错误，请重新提交～");
        }
    }
    
    
    
    /**
     * Every entry needs a "url" holding the local path, and the entry's full JSON rides along as
     * business data returned by uploadSucc. A null array or a missing key returns false. Tasks
     * already added stay in mTasks but never run, because uploadFiles then stops.
     */
    private boolean addUploadTaskArray(JSONArray jArray){
        try{
            int arraySize = jArray.length();
            if(arraySize > 0){
                for(int i=0; i< arraySize; i++){
                    JSONObject jObject = jArray.getJSONObject(i);
                    mTasks.add(new UploadTask(jObject.getString("url"),jObject.toString()));
                }
            }
            return true;
        }catch(Exception e){
            Log.e(TAG, e.getMessage());
        }
        return false;
    }
    
    /**
     * Returns the first contact with role "1" in the contact map's iteration order, or null if
     * there is none.
     */
    private User getHeadTeacher(){
        User root = null;
        List<User> users = new ArrayList<User>();
        SDHXSDKHelper sdkHelper = (SDHXSDKHelper)HXSDKHelper.getInstance();
        users.addAll(sdkHelper.getContactList().values());     
        for(User user : users){
            String role = user.getRole();
            if("1".equals(role)){
                root = user;
                break;
            }
        }
        return root;
    }
    
    /**
     * Only the voice files are deleted; picture files are left in place.
     */
    private void deleteLocalFiles(){
        deleteDataFiles(add_vocs.getFileData());
        mHandler.sendEmptyMessage(MSG_CLEANUP_DONE);
    }
    
    /**
     * Uses the same "url" local path as the uploads. The first failure is logged and the remaining
     * files are skipped.
     */
    private void deleteDataFiles(JSONArray jArray){
        try{
            int arraySize = jArray.length();
            if(arraySize > 0){
                for(int i=0; i< arraySize; i++){
                    JSONObject jObject = jArray.getJSONObject(i);
                    FileUtil.deleteFile(new File(jObject.getString("url")));
                }
            }
        }catch(Exception e){
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = add_child_expression_content.getText().toString();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(TextUtils.isEmpty(content)) {
            fragmentTransaction.show(add_vocs);
            fragmentTransaction.commitAllowingStateLoss();
        }else {
            fragmentTransaction.hide(add_vocs);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void addVoiceSuccess(int fileSize) {
        if(fileSize > 0) {
            add_child_expression_content.setVisibility(View.GONE);
        }
    }

    @Override
    public void deleteVoiceSuccess(int newSize) {
        if(newSize == 0) {
            add_child_expression_content.setVisibility(View.VISIBLE);
        }
    }
}
