/*
 * Runs the startup sequence: a version check first, then either the update screen or auto-login
 * with stored credentials. Auto-login starts a two-second fade and the login call together, and
 * finishCheck waits until both the animation end and the login result have arrived before routing
 * by the login result code. Every route finishes this activity; a cancelled update screen falls
 * back to auto-login and an accepted one closes the app's splash. Login progress text is shown in
 * tv_msg while waiting.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.parents.activity.ParentInfoActivity;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.pojo.VersionVO;
import com.almevel.android.hscomm3.util.LoginUtil;
import com.almevel.android.hscomm3.util.SPUtils;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    /**
     * Request code that onActivityResult matches to know the result came from CheckUpdateActivity.
     */
    private static final int REQUEST_CHECK_UPDATE = 16;

    /**
     * isAnimated and isLoaded gate navigation together; loginCode keeps the last positive code so
     * the later of the two events can still route by it.
     */
    private boolean isAnimated = false;
    private boolean isLoaded = false;
    private int loginCode = 0;
    private boolean needUpdate = false;
    private TextView mMsgTextView;
    private AlphaAnimation alphaAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mMsgTextView = (TextView) findViewById(R.id.tv_msg);

        mMsgTextView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_rep));
        checkForUpdate();
    }

    /**
     * 欢迎界面动画
     */
    private void splashscreen_custom() {
        LinearLayout ll_splashscreen = (LinearLayout) findViewById(R.id.ll_splashscreen);
        // 欢迎界面动画特效
        alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(2000);
        ll_splashscreen.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                isAnimated = true;
                // Passes -1 so the animation's arrival does not overwrite a login code already
                // stored.
                finishCheck(-1);
            }
        });
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        String spName = SPUtils.getSharedStringData(this, "userName");
        String spPass = SPUtils.getSharedStringData(this, "userPass");
        // Both stored values must be non-empty; the fade and the login then run at the same time,
        // and with no saved credentials the user goes straight to PreLoginActivity.
        if (!TextUtils.isEmpty(spName) && !TextUtils.isEmpty(spPass)) {
            splashscreen_custom();
            new LoginUtil(this, loginListener).start(spName,
                    spPass);
        } else {
            gotoActivity(PreLoginActivity.class);
        }
    }

    private void finishCheck(int resultCode) {
        if (resultCode > 0)
            this.loginCode = resultCode;
        // Whichever of the animation end or login result comes second performs the navigation; the
        // first only records its flag.
        if (isLoaded && isAnimated) {
            switch (this.loginCode) {
                case 101:
                case 102:
                case 103:
                case 104:
                case 106:
                    gotoActivity(LoginActivity.class);
                    break;
                case 105:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isLogin", false);
                    gotoActivity(ParentInfoActivity.class, bundle);
                    break;
                case 201:
                    gotoActivity(HomeActivity.class);
                    break;
                case 202:
                    gotoActivity(HomeActivity.class);
                    break;
                // Any other code, including 0 when no positive code has been stored, leaves the
                // splash screen showing.
                default:
                    break;
            }
        }
    }

    private void gotoActivity(Class<?> activityClass) {
        gotoActivity(activityClass, null);
    }

    private void gotoActivity(Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Finishing removes the splash screen so Back does not return to it.
        finish();
    }

    private void checkForUpdate() {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("type", "9");

        JsonReqeust jsonReqeust = new JsonReqeust("dzsb.getVersionAndUrl", form,
                new TypeToken<VersionVO>() {
                }.getType(), new MyReponseListener() {
            @Override
            public boolean onMyResponse(BaseVO response) {
                if (super.onMyResponse(response)) {
                    VersionVO vo = (VersionVO) response;
                    // needUpdate stays false unless a usable response reports a newer version.
                    needUpdate = dealVersion(vo);
                }
                finishCheckUpdate();
                return true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed version check counts as no update, so startup continues to auto-login.
                finishCheckUpdate();
            }
        });
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    private boolean dealVersion(VersionVO versionVO) {
        boolean result = false;
        if (versionVO == null)
            return false;
        if (versionVO.getVersionCode() == null) {
        } else {
            int verCodeNow = Util.getAppVersionCode(this);
            String code = versionVO.getVersionCode();
            if (!TextUtils.isEmpty(code)) {
                // The server code must be a decimal integer string, as parseInt throws otherwise;
                // for example installed 12 and server "13" return true, while "12" returns false.
                int verCodeUpdate = Integer.parseInt(code);
                if (verCodeNow < verCodeUpdate) {
                    return true;
                }
            }
        }
        return result;
    }

    private void finishCheckUpdate() {
        if (needUpdate) {
            startActivityForResult(new Intent(this, CheckUpdateActivity.class), REQUEST_CHECK_UPDATE);
        } else {
            autoLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_UPDATE) {
            // Only RESULT_CANCELED continues startup and RESULT_OK closes the splash; any other
            // result code leaves it waiting.
            if (resultCode == RESULT_CANCELED) {
                autoLogin();
            }
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    private LoginUtil.LoginListener loginListener = new LoginUtil.LoginListener() {
        @Override
        public void loginResult(UserVO user, int resultCode, String resultMessage) {
            // Marks the login as done even on failure codes, so finishCheck can route to the login
            // or parent info screens.
            isLoaded = true;
            finishCheck(resultCode);
        }

        @Override
        public void updateMessage(String msg) {
            mMsgTextView.setText(msg);
        }
    };

}
