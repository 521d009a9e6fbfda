package com.almevel.android.hscomm3.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.parents.activity.ParentInfoActivity;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.LoginUtil;
import com.almevel.android.hscomm3.util.SPUtils;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{

    private static final String TAG = LoginActivity.class.getSimpleName();

    private Context context;

    //输入用户名和密码的文本框
    private EditText login_user_et, login_user_pwd;

    //忘记密码
    private TextView forget_password_tv, login_error_tv;

    private Button login_sure_btn;

    private CheckBox user_cb, pwd_cb;

    private String userName, userPass;

    private LoginUtil loginUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        context = this;
        setTitle(R.string.login);

        //初始化控件
        login_user_et = (EditText) findViewById(R.id.login_username_et);
        login_user_pwd = (EditText) findViewById(R.id.login_psd_et);
        login_sure_btn = (Button) findViewById(R.id.login_sure_btn);
        forget_password_tv = (TextView) findViewById(R.id.forget_password_tv);
        login_error_tv = (TextView) findViewById(R.id.login_error_tv);

        user_cb = (CheckBox) findViewById(R.id.remember_user_cb);
        pwd_cb = (CheckBox) findViewById(R.id.remember_pwd_cb);

        login_sure_btn.setOnClickListener(clickListener);
        forget_password_tv.setOnClickListener(clickListener);
        login_error_tv.setAnimation(AnimationUtils.loadAnimation(context,R.anim.alpha_rep));

        login_user_et.setText(SPUtils.getSharedStringData(this, "userName"));
        login_user_pwd.setText(SPUtils.getSharedStringData(this, "userPass"));
        user_cb.setOnCheckedChangeListener(this);
        pwd_cb.setOnCheckedChangeListener(this);
        user_cb.setChecked(SPUtils.getSharedBooleanData(this, "isUserRemember"));
        pwd_cb.setChecked(SPUtils.getSharedBooleanData(this, "isPassRemember"));


        loginUtil = new LoginUtil(context, loginListener);

        setLeftBtn(R.drawable.back, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        gotoActivity(PreLoginActivity.class);
    }

    /**
     * 点击事件的处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(login_user_et.getWindowToken(), 0);
            login_error_tv.setText("");
            switch (v.getId())
            {
                case R.id.login_sure_btn:
                    login();
                    break;
                case R.id.forget_password_tv:
                    startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
                    break;
            }
        }
    };

    /**
     * 登陆的方法,获取用户的输入,判断后是否请求服务器端登录
     */
    private void login()
    {
        userName = login_user_et.getText().toString().trim();
        userPass = login_user_pwd.getText().toString();

        if (TextUtils.isEmpty(userName))
        {
            //用户名不能为空
            login_error_tv.setText(R.string.username_null);
        } else if (TextUtils.isEmpty(userPass))
        {
            //密码不能为空
            login_error_tv.setText(R.string.pwd_null);
        } else
        {
            loginUtil.start(userName, userPass);
        }
    }

    LoginUtil.LoginListener loginListener = new LoginUtil.LoginListener()
    {
        @Override
        public void loginResult(UserVO vo, int code, String errorMsg)
        {
            switch (code)
            {
                case 102:
                case 103:
                case 104:
                case 106:
                    if (!TextUtils.isEmpty(errorMsg))
                    {
                        login_error_tv.setText(errorMsg);
                    }
                    break;
                case 105:// 家长未填写信息
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isLogin", false);
                    gotoActivity(ParentInfoActivity.class, bundle);
                    break;
                case 201://登陆成功
                    gotoActivity(HomeActivity.class);
                    break;
                case 202://登陆成功
                    gotoActivity(HomeActivity.class);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void updateMessage(String msg)
        {
            login_error_tv.setText(msg);
        }
    };

    /**
     * 跳转到指定界面并结束本页
     *
     * @param className 目标界面
     */
    private void gotoActivity(Class<?> className)
    {
        gotoActivity(className, null);
    }

    private void gotoActivity(Class<?> className, Bundle bundle)
    {
        Intent intent = new Intent();
        intent.setClass(this, className);
        if (bundle != null)
        {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {
            case R.id.remember_user_cb:
                if (isChecked)
                    pwd_cb.setEnabled(true);
                else
                {
                    pwd_cb.setChecked(false);
                    pwd_cb.setEnabled(false);
                }
                SPUtils.setSharedBooleanData(context, "isUserRemember", isChecked);
                break;
            case R.id.remember_pwd_cb:
                SPUtils.setSharedBooleanData(context, "isPassRemember", isChecked);
                break;
        }
    }
}
