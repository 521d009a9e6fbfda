/*
 * Loads one leave request by the leaveId passed in the Intent and shows who asked or who approved,
 * the times, the text, an optional voice clip and image, and a status area that depends on the
 * request state and the user's role. A head teacher viewing a new request gets agree and disagree
 * buttons. Agree posts an approval and closes the screen. Disagree opens LeaveRefuseActivity for a
 * result and reloads the details when it returns RESULT_OK. Voice playback stops in onStop.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.easemob.util.DensityUtil;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.comm.view.VoiceButtonView;
import com.almevel.android.hscomm3.pojo.AnnexInfoVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.LeaveDetailVO;
import com.almevel.android.hscomm3.pojo.TeachClassesVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.BitmapCache;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.util.VoicePlayer;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请假详情
 *
 */
public class LeaveDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult to recognise the return from the refuse screen.
     */
    private static final int REQUEST_CODE = 10;

    private LoadFailView failView;
    private ScrollView scrollView;

    private TextView tv_receiver, tv_start, tv_end, tv_content, tv_tip1_refusal, tv_tip2;
    private VoiceButtonView voiceView;
    private ImageView iv_pic;
    /**
     * Kept as a field because onClick reads its URL to open the full picture. While it is null,
     * taps on iv_pic do nothing.
     */
    private AnnexInfoVO imgInfo = null;
    private Button btn_tip3_agree, btn_tip3_disagree;
    private ImageView iv_agree;

    private LinearLayout lyt_tip1, lyt_tip3;
    private LeaveDetailVO detailVO;
    private String classId;
    private String leaveId;

    MainHolder mainHolder;

    /**
     * True only when the user is a teacher and classId is one of their head-teacher classes; only
     * then do the approve and refuse buttons appear for a new request.
     */
    private boolean isMaster = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHolder = MainHolder.Instance();
        setContentView(R.layout.activity_leave_detail);
        setTitle("请假详情");
        // Must run before initViews, which needs classId to set isMaster.
        initIntent();
        initViews();
        getLeaveDetail();
    }

    private void initIntent() {
        leaveId = getIntent().getStringExtra("leaveId");
        classId = getIntent().getStringExtra("classId");
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.leave_detail_scroll);
        failView = (LoadFailView) findViewById(R.id.load_fail);
        tv_receiver = (TextView) findViewById(R.id.tv_receiver);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        tv_content = (TextView) findViewById(R.id.tv_leave_detail_content);
        voiceView = (VoiceButtonView) findViewById(R.id.voice_leave_detail);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_agree = (ImageView) findViewById(R.id.iv_agree);

        lyt_tip1 = (LinearLayout) findViewById(R.id.lyt_leave_tip1);
        tv_tip1_refusal = (TextView) findViewById(R.id.tv_leave_detail_refusal);

        tv_tip2 = (TextView) findViewById(R.id.tv_leave_tip2);

        lyt_tip3 = (LinearLayout) findViewById(R.id.lyt_leave_tip3);
        btn_tip3_agree = (Button) findViewById(R.id.btn_leave_detail_agree);
        btn_tip3_disagree = (Button) findViewById(R.id.btn_leave_detail_disagree);

        iv_pic.setOnClickListener(this);
        btn_tip3_agree.setOnClickListener(this);
        btn_tip3_disagree.setOnClickListener(this);

        // All status widgets start hidden. showDetails reveals only those matching the loaded
        // state, so a state with no branch there, such as 3 or 4, shows none.
        iv_agree.setVisibility(View.GONE);
        lyt_tip1.setVisibility(View.GONE);
        tv_tip2.setVisibility(View.GONE);
        lyt_tip3.setVisibility(View.GONE);

        // 判断当前用户是否班主任
        UserVO user = MainHolder.Instance().getUser();
        if (user != null && user.isTeacher()) {
            TeacherVO teacherVO = (TeacherVO) user;
            for (TeachClassesVO vo : teacherVO.getClassOfHeadmaster()) {
                // Class ids are compared as strings: for example, id 15 becomes "15" and matches
                // only a classId extra of exactly "15".
                if (String.valueOf(vo.getId()).equals(classId)) {
                    isMaster = true;
                    break;
                }
            }
        }
    }

    /**
     * 获取详细信息
     */
    private void getLeaveDetail() {
        UserVO user = mainHolder.getUser();
        if (user == null) {
            return;
        }
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("sessionId", user.getSessionId());
        // Only the leaveId identifies the request; classId is not sent.
        params.put("leaveId", leaveId);

        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.LeaveGetDetails", params,
                new TypeToken<LeaveDetailVO>() {
                }.getType(), new MyReponseListener() {
            @Override
            public boolean onMyResponse(BaseVO baseVO) {

                // 根据返回值code判断是操作处理成功还是失败
                if (super.onMyResponse(baseVO)) {
                    detailVO = (LeaveDetailVO) baseVO;
                    // A success code with no body is treated like a failure and shows the fail
                    // view.
                    if (detailVO != null) {
                        setFailView(false);
                        showDetails();
                    } else {
                        setFailView(true);
                    }
                } else {
                    setFailView(true);
                }
                return true;
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                RefreshDialog.stopProgressDialog();
                setFailView(true);
            }
        });

        // Without a network connection the request is told to use cached data.
        jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    /**
     * 显示请假相关信息
     */
    private void showDetails() {
        List<AnnexInfoVO> annexs = detailVO.getDatas();
        AnnexInfoVO voiceInfo = null;

        // An attachment of type "1" is taken as the image and type "2" as the voice. If several
        // share a type the last one wins, and other types are ignored.
        if (annexs != null && annexs.size() > 0) {
            for (int i = 0; i < annexs.size(); i++) {
                if ("1".equals(annexs.get(i).getType())) {
                    imgInfo = annexs.get(i);
                } else if ("2".equals(annexs.get(i).getType())) {
                    voiceInfo = annexs.get(i);
                }
            }
        }

        // Teachers see the student who asked and parents see the approver or a placeholder; for
        // any other role the receiver text is left as laid out.
        if (mainHolder.getUser().isTeacher()) {
            tv_receiver.setText("请假人: " + detailVO.getStudentName() + "(学生)");
        } else if (mainHolder.getUser().isParent()) {
            if (TextUtils.isEmpty(detailVO.getAgreerName())) {
                tv_receiver.setText("批假人:(暂无)");
            } else {
                tv_receiver.setText("批假人: " + detailVO.getAgreerName() + " (班主任)");
            }

        }
        tv_start.setText("开始时间:" + detailVO.getStartTime());
        tv_end.setText("结束时间:" + detailVO.getEndTime());
        tv_content.setText(detailVO.getContent());
        if (voiceInfo == null) {
            voiceView.setVisibility(View.GONE);
        } else {
            voiceView.setVisibility(View.VISIBLE);
            // The voice view gets the remote URL, the attachment's attr value and a local file
            // path built by getDirPath.
            voiceView.setData(voiceInfo.getUrl(), voiceInfo.getAttr(), getDirPath(voiceInfo),
                    false);
        }

        if (imgInfo == null) {
            // Without an image the view stays visible and shows the load-fail picture.
            iv_pic.setImageResource(R.drawable.class_msg_load_fail);
        } else {
            showImage(iv_pic, imgInfo.getUrl());
        }

        // state = 0新建;1审核通过;2拒绝;3销假;4返校
        if ("0".equals(detailVO.getState())) {

            UserVO user = mainHolder.getUser();

            // A parent sees a waiting notice and a head teacher of this class sees the approve and
            // refuse buttons. Any other teacher sees no status here.
            if (user.isParent()) {// 家长
                tv_tip2.setVisibility(View.VISIBLE);
                tv_tip2.setText(getString(R.string.leave_wait));
            } else if (isMaster && user.isTeacher()) // 当前登录老师是此班级的班主任
            {
                lyt_tip3.setVisibility(View.VISIBLE);
            }

        } else if ("1".equals(detailVO.getState())) {

            // 销假状态,1已请假，2在校情况
            if ("1".equals(detailVO.getPerformState())) { // 请假
                // When performState is "1" or "2", a tip string is shown in place of the agree
                // stamp; any other value shows the stamp.
                tv_tip2.setVisibility(View.VISIBLE);
                tv_tip2.setText(getString(R.string.leave_school));
            } else if ("2".equals(detailVO.getPerformState())) { // 在校销假
                tv_tip2.setVisibility(View.VISIBLE);
                tv_tip2.setText(getString(R.string.leave_back));
            } else {
                // 显示同意的盖章
                iv_agree.setVisibility(View.VISIBLE);
                iv_agree.setImageResource(R.drawable.leave_agree);
            }
        } else if ("2".equals(detailVO.getState())) {

            // Refused requests show the refusal reason together with the disagree stamp.
            lyt_tip1.setVisibility(View.VISIBLE);
            tv_tip1_refusal.setText(detailVO.getRefusal());
            // 显示拒绝的盖章
            iv_agree.setVisibility(View.VISIBLE);
            iv_agree.setImageResource(R.drawable.leave_disagree);
        }

    }

    /**
     * Builds the SD card root plus /Leave/voice/<uid>/<sid><suffix>. For example, uid "u7", sid
     * "a1" and a URL ending "x.amr" give a path ending "/Leave/voice/u7/a1.amr".
     */
    private String getDirPath(AnnexInfoVO vo) {
        String rootPath = FileUtil.getSDCardRootPath();
        String dirPath = rootPath + "/Leave/voice/" + MainHolder.Instance().getUser().getUid() + "/";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // Creates the per-user folder on demand so the voice file has somewhere to be stored.
            dir.mkdirs();
        }
        String fileStr = vo.getSid() + getSuffix(vo.getUrl());
        File file = new File(dir, fileStr);
        String localPath = file.toString();
        return localPath;
    }

    private String getSuffix(String fileUrl) {
        return fileUrl.substring(fileUrl.lastIndexOf("."));
    }

    private void showImage(ImageView iv, String imgUrl) {
        RequestQueue mQueue = MyVolley.getRequestQueue();
        // A new ImageLoader with a BitmapCache rooted at the image cache path is built on each
        // call. The bitmap is requested at no more than 120 by 100 dp converted to pixels, with
        // loading and fail drawables as placeholders.
        ImageLoader mImageLoader = new ImageLoader(mQueue, new BitmapCache(FileUtil.getImageCachePath()));
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, R.drawable.class_msg_loading,
                R.drawable.class_msg_load_fail);
        mImageLoader.get(imgUrl, listener, DensityUtil.dip2px(this, 120.0F), DensityUtil.dip2px(this, 100.0F));
    }

    /**
     * 是否显示错误页面
     *
     * @param isShowFail
     */
    private void setFailView(boolean isShowFail) {
        if (isShowFail) {
            scrollView.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            failView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pic:
                if (imgInfo != null) {
                    Intent i = new Intent(this, PicShowActivity.class);
                    i.putExtra("picUrl", imgInfo.getUrl());
                    startActivity(i);
                }
                break;
            case R.id.btn_leave_detail_agree:
                // Approves at once, with no confirmation step.
                submitRemark();
                break;
            case R.id.btn_leave_detail_disagree: {
                Intent intent = new Intent(this, LeaveRefuseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("leaveId", leaveId);
                intent.putExtras(bundle);
                // Started for a result so onActivityResult can reload the details when the refuse
                // screen returns RESULT_OK.
                startActivityForResult(intent, REQUEST_CODE);
            }
            break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // Hides every status widget before reloading. showDetails only turns widgets on, so
            // without this the old state's widgets would stay visible.
            iv_agree.setVisibility(View.GONE);
            lyt_tip1.setVisibility(View.GONE);
            tv_tip2.setVisibility(View.GONE);
            lyt_tip3.setVisibility(View.GONE);
            // 更新界面
            getLeaveDetail();
        }
    }

    /**
     * 同意请假审批
     */
    private void submitRemark() {
        UserVO user = MainHolder.Instance().getUser();

        Map<String, String> params = new LinkedHashMap<>();
        // The current user is recorded as approver. State "1" is the approved code listed in
        // showDetails, and the remarks are sent empty.
        params.put("sessionId", user.getSessionId());
        params.put("agreerId", user.getUid());
        params.put("agreerName", user.getUname());
        params.put("leaveId", leaveId);
        params.put("state", "1");
        params.put("remarks", "");

        JsonReqeust userloginReqeust = new JsonReqeust("jxhl2.LeaveRemark", params, new TypeToken<BaseVO>() {
        }.getType(), new MyReponseListener() {
            @Override
            public boolean onMyResponse(BaseVO response) {
                RefreshDialog.stopProgressDialog();
                // 根据返回值code判断是操作处理成功还是失败
                if (super.onMyResponse(response)) {
                    // Closes the screen on success; when it was opened from LeaveActivity, that
                    // screen's onResume then reloads the list from page 1.
                    LeaveDetailActivity.this.finish();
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
        MyVolley.getRequestQueue().add(userloginReqeust);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any voice clip still playing once this screen is no longer visible.
        VoicePlayer.getInstance().stopPlay();
    }
}
