/*
 * Shows a teacher one class homework: the subject, teacher name, text, image and voice
 * attachments, and the list of parent feedback entries. onCreate redirects to login when needed;
 * otherwise it reads the homework id and send time from the intent, binds views, and requests the
 * detail from the server. A successful response is split by parseDatas into three lists that
 * showDetails renders, and a failure swaps the scroll content for a fail view. Tapping a feedback
 * entry opens the remark screen, and when that screen returns its result code the detail is
 * fetched again and rebuilt. Voice playback is stopped when the screen stops.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.util.DensityUtil;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ClassWorkImageAdapter;
import com.almevel.android.hscomm3.adapter.TeacherWorkDetailParentsAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.comm.view.VoiceButtonView;
import com.almevel.android.hscomm3.pojo.AnnexInfoVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.TeacherClassWorkDetailVO;
import com.almevel.android.hscomm3.pojo.TeacherWorkRemarkListVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.util.VoicePlayer;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 老师的班级作业详情
 */
public class TeacherClassWorkDetailActivity extends BaseActivity implements
        android.view.View.OnClickListener, AdapterView.OnItemClickListener {
    private ScrollView scrollView;
    private LoadFailView failView;

    private ImageView iv_subject;
    private TextView tv_subject, tv_title_subject, tv_teacher_name, tv_title_flag;
    private LinearLayout lyt_voices;
    private TextView tv_content;
    private GridView gv_img;
    private ListView lv_parents;
    private RelativeLayout rly_bottom;

    /**
     * Read from the "id" extra in initIntetnt and sent as homeWorkId on every detail request,
     * including refreshes after a remark.
     */
    private String homeWorkId; // 班级作业id
    MainHolder mainHolder;//MainHolder实例
    private TeacherClassWorkDetailVO detailVO;

    /**
     * The three lists below are cleared and refilled by parseDatas on each response, and the
     * adapters built in showDetails hold these same lists.
     */
    private List<TeacherWorkRemarkListVO> datas = new ArrayList<TeacherWorkRemarkListVO>();
    private List<AnnexInfoVO> imgs = new ArrayList<AnnexInfoVO>();
    private List<AnnexInfoVO> voices = new ArrayList<AnnexInfoVO>();
    /**
     * Request code for the remark screen; onActivityResult checks it to refresh only for results
     * from that launch.
     */
    public final static int REQUEST_CODE = 0x0a;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When login is needed the layout is never set and no request is made, so no other method
        // here may run.
        if (needToLogin()) {// 未登录，去登陆
            gotoLogin();
        } else {// 已经登陆，初始界面和监听事件
            mainHolder = MainHolder.Instance();
            setContentView(R.layout.activity_teacher_classwork_detail);

            // Runs before getWorkDetail so homeWorkId is set, and after setContentView so
            // findViewById in initViews finds the views.
            initIntetnt();
            initViews();
            getWorkDetail();
        }
    }

    private void initIntetnt() {
        Intent intent = getIntent();
        homeWorkId = intent.getStringExtra("id");
        String sendTime = intent.getStringExtra("dateTime");
        String title = "班级作业详情";
        // Without a send time the default title stays; otherwise indexes 1 and 2 of the split date
        // fill the month and day parts of the title.
        if (TextUtils.isEmpty(sendTime)) {
        } else {
            String[] dateTimes = Util.getSparateDateTime(sendTime);
            title = dateTimes[1] + "月" + dateTimes[2] + "日生成的班级作业";
        }
        setTitle(title);
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.teach_work_detail_scroll);
        failView = (LoadFailView) findViewById(R.id.load_fail);

        iv_subject = (ImageView) findViewById(R.id.iv_teach_work_subject_pic);
        tv_subject = (TextView) findViewById(R.id.tv_teach_work_detail_subject_name);

        tv_title_subject = (TextView) findViewById(R.id.tv_teach_work_title_subject);
        tv_teacher_name = (TextView) findViewById(R.id.tv_teach_work_teacher_name);
        tv_title_flag = (TextView) findViewById(R.id.tv_teach_work_flag);
        lyt_voices = (LinearLayout) findViewById(R.id.lyt_teacher_work_voices);
        tv_content = (TextView) findViewById(R.id.tv_teach_work_detail_content);
        gv_img = (GridView) findViewById(R.id.gv_teach_work_img);
        lv_parents = (ListView) findViewById(R.id.lv_teach_work_parent_list);

        rly_bottom = (RelativeLayout) findViewById(R.id.ryt_teach_work_detail_tip);
        lv_parents.setOnItemClickListener(this);
    }

    /**
     * 获取老师班级作业详情的数据
     */
    private void getWorkDetail() {
        UserVO user = mainHolder.getUser();
        // With no user the request is skipped entirely and no progress dialog is shown.
        if (user != null) {
            RefreshDialog.startProgressDialog(this, getString(R.string.loading));
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", user.getSessionId());
            form.put("homeWorkId", homeWorkId);
            Log.i("studentWorkId", homeWorkId);
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryHomeWorkOfTeacher", form,
                    new TypeToken<TeacherClassWorkDetailVO>() {
                    }.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO response) {
                    // The base listener decides success; a rejected or null response shows the
                    // fail view instead of the details.
                    if (super.onMyResponse(response)) {
                        detailVO = (TeacherClassWorkDetailVO) response;
                        if (detailVO != null) {
                            setFailView(false);
                            parseDatas();
                            showDetails();
                        } else
                            setFailView(true);
                    } else {
                        setFailView(true);
                    }
                    return true;
                }
            }, new MyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    RefreshDialog.stopProgressDialog();
                    setFailView(true);
                }
            });
            // The cache flag is the inverse of the connectivity check, so cached data is requested
            // only when that check reports no network.
            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder
                    .Instance().getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }

    private void parseDatas() {
        // Clearing first means a refresh after a remark replaces the lists rather than appending
        // to them.
        datas.clear();
        imgs.clear();
        voices.clear();
        List<AnnexInfoVO> annexs = detailVO.getUrls();
        if (annexs != null && annexs.size() > 0) {
            for (int i = 0; i < detailVO.getUrls().size(); i++) {
                // Annexes of type "1" become images and "2" voices; any other type is dropped.
                if ("1".equals(annexs.get(i).getType())) {
                    imgs.add(annexs.get(i));
                } else if ("2".equals(annexs.get(i).getType())) {
                    voices.add(annexs.get(i));
                }
            }
        }
        datas.addAll(detailVO.getDatas());
    }

    private void showDetails() {
        String subjectName = detailVO.getSubjectName();
        // Falls back to a fixed drawable when the subject name has no entry in the picture map.
        if (Util.getSubjectPics().containsKey(subjectName))
            iv_subject.setImageResource(Util.getSubjectPics().get(subjectName));
        else
            iv_subject.setImageResource(R.drawable.subject_science_activity);
        tv_subject.setText(subjectName);
        tv_title_subject.setText(subjectName + "作业");
        tv_teacher_name.setText(detailVO.getTeacherName() + "  老师");
        // The feedback count is the size of the parent list, e.g. three entries show 已反馈3人.
        tv_title_flag.setText("已反馈" + datas.size() + "人");

        if (voices.size() > 0) {
            showVoices(voices);
        }
        if (imgs.size() > 0) {
            ClassWorkImageAdapter imageAdpter = new ClassWorkImageAdapter(this, imgs);
            gv_img.setAdapter(imageAdpter);
        }
        tv_content.setText(detailVO.getContent());
        // With no feedback the bottom tip replaces the list; otherwise the list replaces the tip.
        if (datas.size() > 0) {
            rly_bottom.setVisibility(View.GONE);
            lv_parents.setVisibility(View.VISIBLE);
            TeacherWorkDetailParentsAdapter adapter = new TeacherWorkDetailParentsAdapter(this, datas);
            lv_parents.setAdapter(adapter);
        } else {
            rly_bottom.setVisibility(View.VISIBLE);
            lv_parents.setVisibility(View.GONE);
        }
    }

    private void showVoices(List<AnnexInfoVO> voices) {
        // Removing old views first keeps repeated calls from stacking duplicate voice buttons.
        lyt_voices.removeAllViews();
        for (int i = 0; i < voices.size(); i++) {
            AnnexInfoVO annexVO = voices.get(i);
            VoiceButtonView voice = new VoiceButtonView(this, 0);
            voice.setData(annexVO.getUrl(), annexVO.getAttr(), getDirPath(annexVO), false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each voice button gets a 10dp top margin, converted to pixels for this screen's
            // density.
            lp.setMargins(0, DensityUtil.dip2px(this, 10), 0, 0);
            voice.setLayoutParams(lp);
            lyt_voices.addView(voice);
        }
        lyt_voices.invalidate();
    }

    /**
     * 通过AnnexVO来获取存储路径
     */
    private String getDirPath(AnnexInfoVO vo) {
        String rootPath = FileUtil.getSDCardRootPath();
        // Files are grouped per logged-in user, and the directory is created on first use so the
        // voice view has a place to write.
        String dirPath = rootPath + "/ClassWork/voice/" + MainHolder.Instance().getUser().getUid() + "/";
        File voiceDir = new File(dirPath);
        if (!voiceDir.exists())
            voiceDir.mkdirs();

        // The file name is the annex sid plus the URL's extension, e.g. sid 42 with a URL ending
        // in ".amr" gives ".../42.amr".
        File targetFile = new File(voiceDir, vo.getSid() + getSuffix(vo.getUrl()));
        return targetFile.toString();
    }

    /**
     * 获取文件名后缀
     *
     * @param path 文件路径
     * @return 后缀
     */
    private String getSuffix(String path) {
        // Returns the text from the last dot onward, dot included, e.g. "a/b.mp3" gives ".mp3".
        return path.substring(path.lastIndexOf("."));
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Exactly one of the scroll content and the fail view is visible at a time.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes datas directly because the list adapter was built on that same
        // list.
        TeacherWorkRemarkListVO remarkListVO = datas.get(position);
        Intent intent = new Intent(this, TeacherClassWorkRemarkActivity.class);
        intent.putExtra("remarkListVO", remarkListVO);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refresh happens only when the remark screen reports success; cancelling or any other
        // result leaves the screen as it was.
        if (requestCode == REQUEST_CODE && resultCode == TeacherClassWorkRemarkActivity.RESULT_CODE) {//如果回复成功则刷新班级作业详情
            getWorkDetail();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any voice still playing once the screen is no longer visible.
        VoicePlayer.getInstance().stopPlay();
    }
}
