package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.thirdparty.easemob.SDHXSDKHelper;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 修改名字
 *
 */
public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {

    private UserVO user;

    private EditText name_et;

    private Button sure_btn;
    private boolean isLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needToLogin()) {
            gotoLogin();
        } else {
            isLogin = getIntent().getBooleanExtra("isLogin",true);
            setContentView(R.layout.activity_modify_name);
            setTitle(R.string.modify_name_title);
            user = MainHolder.Instance().getUser();
            name_et = (EditText) findViewById(R.id.modify_name_et);
            if (user.isParent() && "0".equals(user.getIsHasName())) {
                name_et.setHint("请填写姓名");
            } else {
                name_et.setText(user.getRealname());
                name_et.setSelection(user.getRealname().length());
            }
            sure_btn = (Button) findViewById(R.id.modify_sure_btn);
            sure_btn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_sure_btn:
                String name = name_et.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    UICommonUtil.showToast(this, "名字不能为空");
                } else {
                    modifyName(name);
                }
                break;
        }
    }

    private void modifyName(String name) {
        RefreshDialog.startProgressDialog(this,"修改中...");
        Map<String, String> form = new LinkedHashMap<>();
        form.put("sessionId", user.getSessionId());
        form.put("uid", user.getUid());
        form.put("realname", name);
        JsonReqeust jsonReqeust = new JsonReqeust("user.UpdateInfo", form,
                new TypeToken<BaseVO>() {
                }.getType(),
                new MyReponseListener() {
                    @Override
                    public boolean onMyResponse(BaseVO response) {
                        if (super.onMyResponse(response)) {
                            MainHolder.Instance().getUser().setRealname(name);
                            if (isLogin) {
                                SDHXSDKHelper helper = (SDHXSDKHelper) SDHXSDKHelper.getInstance();
                                helper.getUserProfileManager().setCurrentUserNick(name);// 保存服务器昵称
                            }

                            UICommonUtil.showToast(ModifyNameActivity.this, "修改成功！");
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("new_name",name);
                            setResult(RESULT_OK,resultIntent);
                            finish();
                        }
                        return true;
                    }
                }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                UICommonUtil.showToast(ModifyNameActivity.this,"服务器暂不支持修改姓名！");
                finish();
            }
        });
        MyVolley.getRequestQueue().add(jsonReqeust);
    }
}
