/*
 * Runs a three-step password recovery wizard: the user enters an account or phone with an image
 * captcha, then an SMS code, then a new password twice. Each "next" click checks the inputs
 * locally and sends one Volley request ("jxhl2.queryUserAndSendSMS", "jxhl2.checkSMS",
 * "jxhl2.resetPassword"). Only a success flag "0" in the reply moves the wizard forward through
 * setStep. Each step saves what the next request needs: the first reply stores the bound phone for
 * the SMS check, and the SMS check stores a session id for the reset. A 60-second countdown timer
 * and a delayed Handler callback together control when the SMS send button can be used again.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.CheckSMSVO;
import com.almevel.android.hscomm3.pojo.FlagVO;
import com.almevel.android.hscomm3.pojo.UserBindPhoneVO;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.VerificationCode;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Zero-based index of the visible step, 0 to 2; the int default 0 means the wizard starts on
     * the first step without setStep being called.
     */
    private int mCurrentStep;
    private TextView mStep1Img;
    private TextView mStep2Img;
    private TextView mStep3Img;
    private TextView mStep1Text;
    private TextView mStep2Text;
    private TextView mStep3Text;
    private ImageView mLine12;
    private ImageView mLine23;
    private Button mNextBtn;
    private View mStep1Layout;
    private View mStep2Layout;
    private View mStep3Layout;
    private EditText mPwdEditText;
    private EditText mConfirmPwdEditText;
    private TextView mCountTime;
    /**
     * Posts runnable to re-enable the send button 60 seconds after clickSmsVerification; onDestroy
     * removes any pending post.
     */
    private Handler mHandler;
    private Runnable runnable;
    private TextView mPhoneNumTextView;
    private TextView mSendVerificationCodeBtn;
    /**
     * Phone number returned by a successful user query. Once set, queryUserInfo sends it as "name"
     * instead of the typed account, and checkSmsCode sends it as "phone".
     */
    private String mBindPhone;
    private TextView mNameTextView;
    private EditText mImageCodeEditText;
    private ImageView mImageCodeImageView;
    private EditText mSmsCodeEditText;
    /**
     * Session id from a successful SMS check; resetPassword does nothing while it is empty, and
     * each checkSmsCode clears it first.
     */
    private String mSessionId;
    /**
     * Most recently started countdown, which onDestroy cancels; it stays null until an SMS is
     * requested.
     */
    private TimeCount mTimeCount;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        setTitle(R.string.find_pwd_title);

        initView();
    }

    @Override
    protected void onDestroy () {
        // mTimeCount is still null if the user never reached an SMS send.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        // Drops a pending re-enable so the runnable does not run against this activity after it is
        // destroyed; mHandler is always set by initView during onCreate.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private void initView () {
        mStep1Img = (TextView) findViewById(R.id.img_step1);
        mStep1Text = (TextView) findViewById(R.id.text_step1);
        mStep2Img = (TextView) findViewById(R.id.img_step2);
        mStep2Text = (TextView) findViewById(R.id.text_step2);
        mStep3Img = (TextView) findViewById(R.id.img_step3);
        mStep3Text = (TextView) findViewById(R.id.text_step3);
        mLine12 = (ImageView) findViewById(R.id.line_step1_2);
        mLine23 = (ImageView) findViewById(R.id.line_step2_3);
        mNextBtn = (Button) findViewById(R.id.bt_next);
        mNextBtn.setOnClickListener(this);

        // 第一步 输入手机号码 和 图形验证码
        mStep1Layout = findViewById(R.id.ll_step1);
        mNameTextView = (TextView) findViewById(R.id.name);
        findViewById(R.id.ll_image_verifiaction_code).setOnClickListener(this);
        mImageCodeEditText = (EditText) findViewById(R.id.et_image_verification_code);
        mImageCodeImageView = (ImageView) findViewById(R.id.tv_image_verification_code);
        // Shows the first captcha image; checkImageCode later compares the input against getCode()
        // of the same VerificationCode singleton.
        mImageCodeImageView.setImageBitmap(VerificationCode.getInstance().getBitmap());

        // 第二步 输入短信验证码
        mStep2Layout = findViewById(R.id.ll_step2);
        mPhoneNumTextView = (TextView) findViewById(R.id.phoneNum);
        mSendVerificationCodeBtn = (TextView) findViewById(R.id.verificationCode);
        mSendVerificationCodeBtn.setOnClickListener(this);
        mCountTime = (TextView) findViewById(R.id.time);
        mSmsCodeEditText = (EditText) findViewById(R.id.et_sms_verification_code);

        // Created on the UI thread in onCreate, so the runnable touches views on the thread that
        // owns them.
        mHandler = new Handler();
        // Only restores the enabled state; TimeCount.onFinish restores visibility. Both are timed
        // to 60000 ms.
        runnable = new Runnable() {
            @Override
            public void run() {
                mSendVerificationCodeBtn.setEnabled(true);
            }
        };

        // 第三步 输入新密码
        mStep3Layout = findViewById(R.id.ll_step3);
        mPwdEditText = (EditText) findViewById(R.id.password);
        mConfirmPwdEditText = (EditText) findViewById(R.id.confirm_password);

    }

    /**
     * Ignores a repeat of the current step and any index outside 0 to 2, so setStep(mCurrentStep +
     * 1) from step 2 does nothing, and setStep(0) on a fresh activity returns at once.
     */
    private void setStep (int stepNo) {
        if (mCurrentStep == stepNo || stepNo < 0 || stepNo >= 3) {
            return;
        }
        mCurrentStep = stepNo;
        // Each branch shows one step layout, marks indicators red up to and including the current
        // step and grey after it, and sets the two connector lines.
        if (mCurrentStep == 0) {
            mStep1Layout.setVisibility(View.VISIBLE);
            mStep2Layout.setVisibility(View.GONE);
            mStep3Layout.setVisibility(View.GONE);

            mStep1Img.setBackgroundResource(R.drawable.step_img_red);
            mStep2Img.setBackgroundResource(R.drawable.step_img_grey);
            mStep3Img.setBackgroundResource(R.drawable.step_img_grey);

            mStep1Text.setTextColor(getResources().getColor(R.color.red));
            mStep2Text.setTextColor(getResources().getColor(R.color.grey));
            mStep3Text.setTextColor(getResources().getColor(R.color.grey));

            // On the first step the first connector shows progress and the second is at its start
            // image.
            mLine12.setImageResource(R.drawable.step_progress);
            mLine23.setImageResource(R.drawable.step_start);

            mNextBtn.setText(R.string.next);
        }
        else if (mCurrentStep == 1) {
            mStep1Layout.setVisibility(View.GONE);
            mStep2Layout.setVisibility(View.VISIBLE);
            mStep3Layout.setVisibility(View.GONE);

            mStep1Img.setBackgroundResource(R.drawable.step_img_red);
            mStep2Img.setBackgroundResource(R.drawable.step_img_red);
            mStep3Img.setBackgroundResource(R.drawable.step_img_grey);

            mStep1Text.setTextColor(getResources().getColor(R.color.red));
            mStep2Text.setTextColor(getResources().getColor(R.color.red));
            mStep3Text.setTextColor(getResources().getColor(R.color.grey));

            mLine12.setImageResource(R.drawable.step_finish);
            mLine23.setImageResource(R.drawable.step_progress);

            mNextBtn.setText(R.string.next);
        }
        else if (mCurrentStep == 2) {
            mStep1Layout.setVisibility(View.GONE);
            mStep2Layout.setVisibility(View.GONE);
            mStep3Layout.setVisibility(View.VISIBLE);

            mStep1Img.setBackgroundResource(R.drawable.step_img_red);
            mStep2Img.setBackgroundResource(R.drawable.step_img_red);
            mStep3Img.setBackgroundResource(R.drawable.step_img_red);

            mStep1Text.setTextColor(getResources().getColor(R.color.red));
            mStep2Text.setTextColor(getResources().getColor(R.color.red));
            mStep3Text.setTextColor(getResources().getColor(R.color.red));

            mLine12.setImageResource(R.drawable.step_finish);
            mLine23.setImageResource(R.drawable.step_finish);

            // Only the last step relabels the button, because the next click submits the new
            // password.
            mNextBtn.setText(R.string.done);
        }
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.ll_image_verifiaction_code:
                // Tapping the captcha area fetches a new bitmap from the singleton.
                mImageCodeImageView.setImageBitmap(VerificationCode.getInstance().getBitmap());
                break;
            case R.id.verificationCode:
                // Resend from step two: the countdown starts at once, before the reply arrives,
                // and queryUserInfo(true) neither advances the step nor clears mBindPhone on
                // failure.
                clickSmsVerification();
                queryUserInfo(true);
                break;
            case R.id.bt_next:
                if (mCurrentStep == 0) {
                    // Local checks run before any network call, so an empty account or a wrong
                    // captcha never reaches the server.
                    if (TextUtils.isEmpty(mNameTextView.getText().toString())) {
                        UICommonUtil.showToast(this, "账号/手机号不能为空，请重新输入!");
                        return;
                    }
                    if (!checkImageCode()) {
                        // A wrong entry gets a new captcha image before the toast, so the user
                        // types the next attempt against a fresh one.
                        mImageCodeImageView.setImageBitmap(VerificationCode.getInstance().getBitmap());
                        UICommonUtil.showToast(this, "验证码不正确，请重新输入!");
                        return;
                    }
                    // The step advances only inside the response callback, after the server
                    // replies with flag "0".
                    queryUserInfo(false);
                }
                else if (mCurrentStep == 1) {
                    // checkSmsCode sends the typed code and advances the step itself on success.
                    checkSmsCode();
                }
                else if (mCurrentStep == 2) {
                    // Both fields are compared after trimming, and resetPassword sends the same
                    // trimmed value.
                    if (TextUtils.isEmpty(mPwdEditText.getText().toString().trim())) {
                        UICommonUtil.showToast(this, "密码不能为空，请重新输入!");
                        return;
                    }
                    if (!mPwdEditText.getText().toString().trim().equals(mConfirmPwdEditText.getText().toString().trim())) {
                        UICommonUtil.showToast(this, "确认密码与密码不一致，请重新输入!");
                        return;
                    }
                    resetPassword();
                }
                break;
        }
    }

    private boolean checkImageCode () {
        // Comparison ignores case and surrounding spaces, so " ab3d " matches a code of "AB3D".
        return VerificationCode.getInstance().getCode().equalsIgnoreCase(mImageCodeEditText.getText().toString().trim());
    }

    /**
     * isSendSmsCode is false for the first-step lookup, which also advances the wizard, and true
     * for a resend from step two, which only resends.
     */
    private void queryUserInfo (final boolean isSendSmsCode) {
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        Map<String, String> form = new LinkedHashMap<String, String>();
        // On the first step mBindPhone is null, or was cleared by a failed query, so the typed
        // account is sent; a resend reuses the stored phone.
        form.put("name", TextUtils.isEmpty(mBindPhone) ? mNameTextView.getText().toString().trim() : mBindPhone);
        // The SMS text comes from a string resource formatted with the literal "indentify_code";
        // the client never inserts the code itself.
        form.put("content", getString(R.string.regist_verification_sms, "indentify_code"));
        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryUserAndSendSMS",
                                                  form,
                                                  new TypeToken<UserBindPhoneVO>() {}.getType(),
                                                  new MyReponseListener() {
                                                      @Override
                                                      public boolean onMyResponse (BaseVO arg0) {
                                                          // The flag is examined only when the base listener
                                                          // accepts the response; otherwise control falls
                                                          // through to the failure cleanup below.
                                                          if (super.onMyResponse(arg0)) {
                                                              UserBindPhoneVO vo = (UserBindPhoneVO) arg0;
                                                              // "0" is success, "1" to "5" each map to a toast,
                                                              // and any other flag shows nothing but still runs
                                                              // the cleanup below.
                                                              if ("0".equals(vo.getFlag())) {
                                                                  if (!isSendSmsCode) {
                                                                      // Only the first-step path starts the countdown
                                                                      // here, since the resend path already started it in
                                                                      // onClick.
                                                                      clickSmsVerification();
                                                                      setStep(mCurrentStep + 1);
                                                                  }
                                                                  mBindPhone = vo.getBindPhone();
                                                                  // Masks digits 3 to 7: "12345678901" becomes "123" +
                                                                  // "*****" + "901". Numbers of nine characters or
                                                                  // fewer leave the label unchanged.
                                                                  if (mBindPhone.length() > 9) {
                                                                      mPhoneNumTextView.setText(mBindPhone.substring(0, 3) + "*****" + mBindPhone.substring(8));
                                                                  }
                                                                  // Clears the first-step inputs once the lookup has
                                                                  // succeeded.
                                                                  mImageCodeEditText.setText("");
                                                                  mNameTextView.setText("");
                                                                  // The early return skips the cleanup below, so a
                                                                  // successful lookup keeps mBindPhone.
                                                                  return true;
                                                              }
                                                              else if ("1".equals(vo.getFlag())) {
                                                                  UICommonUtil.showToast(FindPasswordActivity.this, "账号不存在!");
                                                              }
                                                              else if ("2".equals(vo.getFlag())) {
                                                                  UICommonUtil.showToast(FindPasswordActivity.this, "账号没有绑定手机!");
                                                              }
                                                              else if ("3".equals(vo.getFlag())) {
                                                                  UICommonUtil.showToast(FindPasswordActivity.this, "短信发送失败!");
                                                              }
                                                              else if ("4".equals(vo.getFlag())) {
                                                                  UICommonUtil.showToast(FindPasswordActivity.this, "同一号码一天只能发5次!");
                                                              }
                                                              else if ("5".equals(vo.getFlag())) {
                                                                  UICommonUtil.showToast(FindPasswordActivity.this, "10分钟内不能超过3条!");
                                                              }

                                                          }
                                                          // Reached on every path except success. A failed
                                                          // first-step lookup forgets the phone, so the next
                                                          // attempt sends the typed account again; a failed
                                                          // resend keeps it.
                                                          if (!isSendSmsCode) {
                                                              mBindPhone = null;
                                                          }
                                                          // Returns true whatever the flag, just as the
                                                          // success path does.
                                                          return true;
                                                      }
                                                  },
                                                  new MyErrorListener() {
                                                      @Override
                                                      public void onErrorResponse (VolleyError arg0) {
                                                          super.onErrorResponse(arg0);
                                                          // A network error on the first step also forgets the
                                                          // phone, for the same reason as in the response
                                                          // path.
                                                          if (!isSendSmsCode) {
                                                              mBindPhone = null;
                                                          }
                                                          UICommonUtil.showToast(FindPasswordActivity.this, "获取用户信息失败!");
                                                      }
                                                  });
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    /**
     * Hides the send button and shows the countdown label for 60 seconds, starting at 60000 ms
     * with 1000 ms ticks; the enabled state and visibility come back through the two separate
     * callbacks.
     */
    private void clickSmsVerification () {
        mSendVerificationCodeBtn.setEnabled(false);
        mSendVerificationCodeBtn.setVisibility(View.GONE);
        mCountTime.setVisibility(View.VISIBLE);
        mTimeCount = new TimeCount(60000, 1000);
        // The re-enable is posted with the same 60000 ms as the timer, so the button is usable
        // again at about the time it reappears.
        mHandler.postDelayed(runnable, 60000);
        mTimeCount.start();
    }

    /**
     * Inner class, so its callbacks update this activity's countdown label and send button
     * directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount (long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish () {
            // Makes the send button visible again; runnable re-enables it.
            mCountTime.setVisibility(View.GONE);
            mSendVerificationCodeBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick (long millisUntilFinished) {
            // Integer division truncates, so 59400 ms remaining shows as "59s".
            mCountTime.setText(millisUntilFinished / 1000 + "s");
        }
    }

    private void checkSmsCode () {
        // Cleared before the request, so a failed or rejected check leaves resetPassword doing
        // nothing.
        mSessionId = null;
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        Map<String, String> form = new LinkedHashMap<String, String>();
        // mBindPhone was stored by the successful first-step lookup.
        form.put("phone", mBindPhone);
        form.put("identifyCode", mSmsCodeEditText.getText().toString().trim());
        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.checkSMS",
                                                  form,
                                                  new TypeToken<CheckSMSVO>() {}.getType(),
                                                  new MyReponseListener() {
                                                      @Override
                                                      public boolean onMyResponse (BaseVO arg0) {
                                                          if (super.onMyResponse(arg0)) {
                                                              CheckSMSVO vo = (CheckSMSVO) arg0;
                                                              if ("0".equals(vo.getFlag())) {
                                                                  // A valid code advances to the password step and
                                                                  // keeps the server session id that resetPassword
                                                                  // needs.
                                                                  setStep(mCurrentStep + 1);
                                                                  mSessionId = vo.getSessionId();
                                                              }
                                                              else if ("1".equals(vo.getFlag())) {
                                                                  UICommonUtil.showToast(FindPasswordActivity.this, "短信验证失败!");
                                                              }
                                                          }
                                                          return true;
                                                      }
                                                  },
                                                  new MyErrorListener() {
                                                      @Override
                                                      public void onErrorResponse (VolleyError arg0) {
                                                          super.onErrorResponse(arg0);
                                                          UICommonUtil.showToast(FindPasswordActivity.this, "短信验证失败!");
                                                      }
                                                  });
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    private void resetPassword () {
        // Returns silently, with no toast, when no SMS check has succeeded since the last attempt.
        if (TextUtils.isEmpty(mSessionId)) {
            return;
        }
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        Map<String, String> form = new LinkedHashMap<String, String>();
        // The trimmed password matches the value that onClick compared with the confirmation
        // field.
        form.put("password", mPwdEditText.getText().toString().trim());
        form.put("sessionId", mSessionId);
        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.resetPassword",
                                                  form,
                                                  new TypeToken<FlagVO>() {}.getType(),
                                                  new MyReponseListener() {
                                                      @Override
                                                      public boolean onMyResponse (BaseVO arg0) {
                                                          if (super.onMyResponse(arg0)) {
                                                              FlagVO vo = (FlagVO) arg0;
                                                              if ("0".equals(vo.getFlag())) {
                                                                  // On success it opens the result screen; this
                                                                  // activity is not finished here.
                                                                  startActivity(new Intent(FindPasswordActivity.this, ResetPasswordSuccessActivity.class));
                                                              }
                                                              else if ("1".equals(vo.getFlag())) {
                                                                  // Flag "1" reports failure, and the user stays on
                                                                  // the password step to try again.
                                                                  UICommonUtil.showToast(FindPasswordActivity.this, "重置密码失败!");
                                                              }
                                                          }
                                                          return true;
                                                      }
                                                  },
                                                  new MyErrorListener() {
                                                      @Override
                                                      public void onErrorResponse (VolleyError arg0) {
                                                          super.onErrorResponse(arg0);
                                                          UICommonUtil.showToast(FindPasswordActivity.this, "重置密码失败!");
                                                      }
                                                  });
        MyVolley.getRequestQueue().add(jsonReqeust);
    }
}
