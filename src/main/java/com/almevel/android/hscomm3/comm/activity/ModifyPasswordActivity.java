package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
        CompoundButton.OnCheckedChangeListener {

    private EditText mOldPwdTextView;

    private EditText mNewPwdTextView;

    private EditText mConfirmPwdTextView;

    private CheckBox mShowPwdCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needToLogin()) {
            gotoLogin();
        } else {
            setContentView(R.layout.activity_modify_pwd);
            setTitle(R.string.modify_pwd_title);

            initView();
        }
    }

    private void initView() {
        mOldPwdTextView = (EditText) findViewById(R.id.et_old_pwd);
        mOldPwdTextView.setOnFocusChangeListener(this);// 给旧密码输入框加焦点监听器
        mNewPwdTextView = (EditText) findViewById(R.id.et_new_pwd);
        mNewPwdTextView.setOnFocusChangeListener(this);// 给新密码输入框加焦点监听器
        mConfirmPwdTextView = (EditText) findViewById(R.id.et_confirm_pwd);
        mConfirmPwdTextView.setOnFocusChangeListener(this);// 给确认密码输入框加焦点监听器
        // 显示密码控件
        mShowPwdCheckBox = (CheckBox) findViewById(R.id.cb_show_pwd);
        mShowPwdCheckBox.setChecked(false);
        mShowPwdCheckBox.setOnCheckedChangeListener(this);
        findViewById(R.id.bt_save).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mOldPwdTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mNewPwdTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mConfirmPwdTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mOldPwdTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mNewPwdTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mConfirmPwdTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (mOldPwdTextView.hasFocus()) {
            Selection.setSelection(mOldPwdTextView.getText(), mOldPwdTextView.getText().length());
        }
        if (mNewPwdTextView.hasFocus()) {
            Selection.setSelection(mNewPwdTextView.getText(), mNewPwdTextView.getText().length());
        }

        if (mConfirmPwdTextView.hasFocus()) {
            Selection.setSelection(mConfirmPwdTextView.getText(), mConfirmPwdTextView.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save:// 保存修改的密码
                // 依次校验三个输入框、两次输入的新密码是否一致、新旧密码是否不同，遇到第一个失败即停止
                if (checkEdit(mOldPwdTextView) && checkEdit(mNewPwdTextView) && checkEdit(mConfirmPwdTextView)
                        && compareRepeatEdit() && compareOldNewEdit()) {
                    // 开始提交
                    modifyPwd();
                }
                break;
        }
    }

    /**
     * 检测密码是否为空，有效
     *
     * @param v
     * @return
     */
    private boolean checkEdit(EditText v) {
        boolean bool = false;// 输入框的值是否通过验证的bool
        String nullHint = "";
        String specialHint = "";
        switch (v.getId()) {
            case R.id.et_old_pwd:
                nullHint = "旧密码不能为空";
                specialHint = "旧密码不能使用特殊字符，请修改再试";
                break;
            case R.id.et_new_pwd:
                nullHint = "新密码不能为空";
                specialHint = "新密码不能使用特殊字符，请修改再试";
                break;
            case R.id.et_confirm_pwd:
                nullHint = "确认密码不能为空";
                specialHint = "确认密码不能使用特殊字符，请修改再试";
                break;
        }
        if (TextUtils.isEmpty(v.getText())) {// 检测是否为空
            Toast.makeText(this, nullHint, Toast.LENGTH_SHORT).show();
            bool = false;
        } else {// 检测包不包含特殊符号及长度
            String input = v.getText().toString();
            if (checkPwdHasSpecialChar(input)) {
                Toast.makeText(this, specialHint, Toast.LENGTH_SHORT).show();
                bool = false;
            } else if (input.length() >= 6 && input.length() <= 14) {
                bool = true;
            } else {
                Toast.makeText(this, "输入内容长度必须在6-14个字符之间", Toast.LENGTH_SHORT).show();
                bool = false;
            }
        }
        return bool;
    }

    /**
     * 判断是否包含特殊字符（整段输入均为中文字符时视为包含）
     *
     * @param input
     * @return
     */
    private boolean checkPwdHasSpecialChar(String input) {
        Pattern p = Pattern.compile("^[\\u4E00-\\u9FFF]+$");
        Matcher m = p.matcher(input);
        if (m.find()) {
            return true;
        } else
            return false;
    }

    /**
     * 判断两个EditText输入内容是否一致
     *
     * @return true,一致；false,不一致
     */
    private boolean isSame(EditText editText1, EditText editText2) {
        return editText1.getText().toString().equals(editText2.getText().toString());
    }

    private boolean compareOldNewEdit() {
        boolean bool = false;
        if (isSame(mOldPwdTextView, mNewPwdTextView)) {
            Toast.makeText(this, "新旧密码不能一致", Toast.LENGTH_SHORT).show();
        } else {
            bool = true;
        }
        return bool;
    }

    /**
     * 对比再次输入的新密码与上一次输入的新密码是否相同
     *
     * @return true，相同；false，不相同
     */
    private boolean compareRepeatEdit() {
        boolean bool = false;
        if (!isSame(mNewPwdTextView, mConfirmPwdTextView)) {
            Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
        } else {
            bool = true;
        }
        return bool;
    }

    /**
     * 焦点监听改变接口
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {// 失去焦点的方法
            switch (v.getId()) {
                case R.id.et_new_pwd:
                    // 对比本次输入新密码与旧密码
                    this.compareOldNewEdit();
                    break;
                case R.id.et_confirm_pwd:
                    // 校验两次输入的新密码
                    this.compareRepeatEdit();
                    break;
            }
        }
    }


    /**
     * 提交旧密码与新密码，请求修改密码
     */
    private void modifyPwd() {
        RefreshDialog.startProgressDialog(this,"正在提交中...");
        String oldPwd = mOldPwdTextView.getText().toString();
        String newPwd = mNewPwdTextView.getText().toString();
        LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", MainHolder.Instance().getUser().getSessionId());
        form.put("oldPwd", oldPwd);
        form.put("newPwd", newPwd);
        JsonReqeust jsonRequest = new JsonReqeust("user.UpdatePassWord", form,
                new TypeToken<BaseVO>() {
                }.getType(),
                new MyReponseListener() {
                    @Override
                    public boolean onMyResponse(BaseVO response) {
                        if (super.onMyResponse(response)) {

                            // 数据请求成功后
                            if (TextUtils.isEmpty(response.getMsg())) {// 返回值为空表示操作成功
                                UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(), "密码修改成功，请重新登录");
                                MainHolder.Instance().closedActivity();
                                finish();// 结束本页
                                MainHolder.Instance()
                                        .getBaseActivity()
                                        .startActivity(
                                                new Intent(MainHolder.Instance().getBaseActivity(), LoginActivity.class));
                            } else {// 返回值不为空则弹出返回的提示
                                UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(), response.getMsg());
                            }
                        }
                        return true;
                    }
                }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        jsonRequest.setIsGetDataFromCache(false);
        MyVolley.getRequestQueue().add(jsonRequest);
    }
}
