/*
 * Verifies a phone number by SMS code, either to bind it to the logged-in user or to unbind the
 * user's current number, with the mode taken from an intent extra. onCreate sends the user to
 * login when needed; otherwise it reads the mode and builds the UI, and in unbind mode the number
 * field is filled from the user in MainHolder and locked. Tapping the code view checks the number,
 * starts a 60 s countdown and asks the server to send a code. The next button checks the typed
 * code and posts it to the bind or unbind endpoint, and handleResult updates the cached user and
 * opens a success screen.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.SmsIndentifyCodeVO;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;
import com.almevel.android.hscomm3.volley.VerificationRequest;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证手机号码页面
 * 包含用于绑定和解绑 用的额UI不同
 */
public class VerificationPhoneActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Values for the KEY_VERIFICATION_TYPE extra; isBindType treats any other value, including a
	 * missing extra, as unbind mode.
	 */
	public static final String TYPE_VERIFICATION_BIND = "bind_phone";
    public static final String TYPE_VERIFICATION_UNBIND = "unbind_phone";
    public static final String KEY_VERIFICATION_TYPE = "verification_type";
    
    private String mVerificationType;
    
    private EditText phoneNum,verification_code_et;
    private TextView verificationCode,time,warning;
    /** 绑定电话 */
    private Button verification_next_btn;
    /** 手机号码 */
    private String phonenum;
    /**
     * mHandler and runnable re-enable the code view 60 s after a send, while time60 swaps the
     * countdown text back to the code view; onDestroy cancels both.
     */
    private Handler mHandler;
	private Runnable runnable;
	private TimeCount time60;
    
    private boolean isBindType(){
        return TYPE_VERIFICATION_BIND.equals(mVerificationType);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout, fields and click listeners are only set up in the else branch.
		if(needToLogin()){
			gotoLogin();
		}
		else{
			setContentView(R.layout.activity_phone_verification);
			mVerificationType = getIntent().getStringExtra(KEY_VERIFICATION_TYPE);
			if(isBindType()){
			    setTitle(R.string.bind_tel_title);
			}else {
                setTitle(R.string.bind_remove_title);
            }
			initUI();
		}
	}

	private void initUI() {
		phoneNum = (EditText) findViewById(R.id.phoneNum);
		// 解绑时自动填充原来手机号
        if (!isBindType()) {
            // In unbind mode the request must target the user's stored number, so the field is
            // filled from it and disabled.
            phoneNum.setText(MainHolder.Instance().getUser().getMobilephone());
            phoneNum.setEnabled(false);
        }
		verificationCode = (TextView) findViewById(R.id.verificationCode);
		verification_code_et = (EditText) findViewById(R.id.verification_code_et);
		verification_next_btn = (Button) findViewById(R.id.verification_next_btn);
		time = (TextView) findViewById(R.id.time);
		mHandler = new Handler();
		// TimeCount.onFinish only changes visibility, so the code view becomes clickable again
		// only when this delayed runnable runs.
		runnable = new Runnable() {
			public void run() {
				verificationCode.setEnabled(true);
			}
		};
		verificationCode.setOnClickListener(this);
		verification_next_btn.setOnClickListener(this);
		warning = (TextView) findViewById(R.id.txt_warning);
		if (!isBindType()) {
			// The warning names the user's uuid as the login that still works after unbinding.
			String strWarningString = "解除绑定后，将不能使用该手机号登录系统，您可以使用用户名 ";
			strWarningString += MainHolder.Instance().getUser().getUuid();
			strWarningString += " 登录，建议您绑定新的手机号以便于使用。";
			warning.setText(strWarningString);
			warning.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verificationCode:
			sendverif();
			break;
		case R.id.verification_next_btn:
			nextBindPhone();
			break;
		}
	}

	/**
	 * 
	 * 绑定手机号
	 */
	private void nextBindPhone() {
		String indentifyCodes = verification_code_et.getText().toString();
		// phonenum is read again here, so handleResult stores the number that was sent with this
		// request.
		phonenum = phoneNum.getText().toString();
		if (TextUtils.isEmpty(indentifyCodes)) {
			UICommonUtil.showToast(this, "验证码不能为空");
		} else {

			// Anchored pattern of ASCII letters and digits only: "a1B2" passes, "12 34" fails.
			String str = "^[A-Za-z0-9]+$";
			Pattern pattern = Pattern.compile(str);
			Matcher matcher = pattern.matcher(indentifyCodes);
			boolean bmatcher = matcher.find();
			if (!bmatcher) {
				UICommonUtil.showToast(this, "验证码不能有特殊符号");
			} else {
			    Map<String, String> form = new LinkedHashMap<String, String>();
                form.put("sessionId", MainHolder.Instance().getUser().getSessionId());
                form.put("phone", phonenum);
                form.put("indentifyCode", indentifyCodes);
                // Both modes send type "0"; unbind also sends uid and uses a different endpoint.
                form.put("type", "0");
                String url;
                if(isBindType()){
                    url = "sms.BindPhone";
                }else{
                    form.put("uid", MainHolder.Instance().getUser().getUid());
                    url = "user.UnBundPhone";
                }
				JsonReqeust jsonReqeusts = new JsonReqeust(url, form, new TypeToken<SmsIndentifyCodeVO>() {
				}.getType(), new MyReponseListener() {

					@Override
					public void onResponse(BaseVO response) {
						SmsIndentifyCodeVO vo = (SmsIndentifyCodeVO) response;
						handleResult(vo);
					}
				}, new MyErrorListener() {
                    
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                });
				// Cache lookup is turned off so each submission reaches the server.
				jsonReqeusts.setIsGetDataFromCache(false);
				MyVolley.getRequestQueue().add(jsonReqeusts);
			}
		}
	}
	
	private void handleResult(SmsIndentifyCodeVO vo){
	    // Flag "1" means success: bind stores the new number in both user fields, unbind clears
	    // both to "", then the success screen opens and finish removes this screen from the back
	    // stack. Any other flag shows the server message, centred, on the activity MainHolder
	    // reports.
	    if ("1".equals(vo.getFlag())) {
            if(isBindType()){
                MainHolder.Instance().getUser().setBMobile(phonenum);
                MainHolder.Instance().getUser().setMobilephone(phonenum);
                startActivity(new Intent(this,BindPhoneSuccessActivity.class));
            } else {
                MainHolder.Instance().getUser().setBMobile("");
                MainHolder.Instance().getUser().setMobilephone("");
                startActivity(new Intent(this,UnBindPhoneSuccessActivity.class));
            }
            finish();
        }else{
            UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(), vo.getMsg(), Gravity.CENTER, 0, 0);
        }
	}

	/**
	 * 获取验证码
	 */
	private void sendverif() {
		phonenum = phoneNum.getText().toString();
		// "13812345678" matches: a leading 1, then 3 from the bracket class, then one digit and
		// eight more, 11 characters in all; "12812345678" fails at the second character.
		String str = "^1[3|4|5|8][0-9]\\d{8}$";
		Pattern p = Pattern.compile(str);
		Matcher mphone = p.matcher(phonenum); 
		boolean bphone = mphone.find();
		Log.i("gdfsd", "--------" + bphone);
		// An empty string already fails the pattern, so checking it first only picks the more
		// specific message.
		if (TextUtils.isEmpty(phonenum)) {
			UICommonUtil.showToast(this, "号码不能为空");
		} else if (!bphone) {
			UICommonUtil.showToast(this, "请输入有效的11位电话号码");
		} else if (bphone) {
			// The code view is hidden and disabled before the request goes out, so the 60 s wait
			// applies even if the send fails.
			verificationCode.setEnabled(false);
			verificationCode.setVisibility(View.GONE);
			time.setVisibility(View.VISIBLE);
			time60 = new TimeCount(60000, 1000);
			mHandler.postDelayed(runnable, 60000);
			time60.start();
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("sessionId", MainHolder.Instance().getUser().getSessionId());
			form.put("phone", phonenum);
			// The flag tells the server which mode the code is for: "0" for bind, "1" for unbind.
			form.put("flag", isBindType() ? "0":"1");
			form.put("type",  "0");
			VerificationRequest jsonReqeust = new VerificationRequest("sms.SendIdentifyCode", form, new TypeToken<BaseVO>() {
            }.getType(), new Response.Listener<BaseVO>() {

                @Override
                public void onResponse(BaseVO response) {
                    // errorCode "0" means the code was sent; any other code shows the server's
                    // error message.
                    if("0".equals(response.getErrorCode())){
                        UICommonUtil.showToast(VerificationPhoneActivity.this,"发送成功");
                    } else {
                        UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(), response.getErrorMessage(), Gravity.CENTER, 0, 0);
                    }
                }
            }, new MyErrorListener() {
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                }
            });
			jsonReqeust.setIsGetDataFromCache(false);
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown and the pending runnable so they don't touch the views after the
		// activity is destroyed.
		if (time60 != null) {
			time60.cancel();
		}
		if (mHandler != null) {
			mHandler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			time.setVisibility(View.GONE);
			verificationCode.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the fraction, so 59 400 ms remaining shows "59s".
			time.setText(millisUntilFinished / 1000 + "s");
		}
	}

}
