package com.almevel.android.hscomm3.comm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.Map;

public class LeaveRefuseActivity extends BaseActivity
{

    private String leaveId;

    private EditText edt_content;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_refuse);
        initIntent();
        setTitle("填写拒绝理由");
        setRightBtn1(R.drawable.create_send_button, onSendClicked);
        edt_content = (EditText) findViewById(R.id.edt_leave_refuse_content);

    }

    private void initIntent()
    {
        leaveId = getIntent().getExtras().getString("leaveId");
    }

    private View.OnClickListener onSendClicked = new View.OnClickListener()
    {
        /**
         * 拒绝审批
         */
        @Override
        public void onClick(View v)
        {
            String sContent = edt_content.getText().toString().trim();
            sContent = Util.stringFilter(sContent);
            if (TextUtils.isEmpty(sContent))
            {
                UICommonUtil.showToast(LeaveRefuseActivity.this, "内容不能为空，特殊字符将被过滤！");
                RefreshDialog.stopProgressDialog();
            } else if (sContent.length() > 2000)
            {
                UICommonUtil.showToast(LeaveRefuseActivity.this, "内容不能超出2000个汉字！");
                RefreshDialog.stopProgressDialog();
            } else
            {
                submitRemark(sContent);
            }
        }
    };

    private void submitRemark(String remarks)
    {
        UserVO user = MainHolder.Instance().getUser();
        TeacherVO vo = (TeacherVO) user;
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", user.getSessionId());
        form.put("agreerId", user.getUid());
        form.put("agreerName", user.getUname());
        form.put("leaveId", leaveId);
        form.put("state", "2");
        form.put("remarks", remarks);
        JsonReqeust userloginReqeust = new JsonReqeust("jxhl2.LeaveRemark", form, new TypeToken<BaseVO>()
        {
        }.getType(), new MyReponseListener()
        {
            @Override
            public boolean onMyResponse(BaseVO response)
            {
                if (super.onMyResponse(response))
                {
                    setResult(RESULT_OK);
                    finish();
                }
                return true;
            }
        }, new MyErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                super.onErrorResponse(error);
                RefreshDialog.stopProgressDialog();
            }
        });
        MyVolley.getRequestQueue().add(userloginReqeust);
    }

}
