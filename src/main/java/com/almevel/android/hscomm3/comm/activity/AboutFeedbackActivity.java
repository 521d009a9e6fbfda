/*
 * Collects feedback text and posts it to the server as a suggestion of type 4, tied to the current
 * user's session. A commit click checks for a logged-in user and non-blank text, shows a progress
 * dialog, builds the form and queues a JSON request on the shared request queue. On a successful
 * response the input and the stored content are cleared and a success toast is shown; errors go to
 * the shared error listener.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.Map;

public class AboutFeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText txeFeedback;// 意见输入框
    /**
     * Holds the trimmed text of the last submission attempt and is reset to empty after a
     * successful post.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_feedback);
        setTitle(R.string.about_feedback_engao);
        initUI();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        txeFeedback = (EditText) findViewById(R.id.txeFeedback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCommit: // 提交反馈
                uploadFeedBack();
                break;
        }
    }

    private void uploadFeedBack() {
        UserVO userVO = MainHolder.Instance().getUser();
        if (userVO == null)
            UICommonUtil.showToast(this, "你还没有登录哦");
        else {
            content = txeFeedback.getText().toString().trim();
            // Whitespace-only input trims to an empty string and is rejected here with a toast, so
            // no request is sent.
            if (content == null || content.equals("")) {
                UICommonUtil.showToast(this, "你还没有填入任何意见哦！");
            } else {
                RefreshDialog.startProgressDialog(this, "提交中……");

                // LinkedHashMap keeps the fields in insertion order: sessionId, suggesion, type.
                Map<String, String> form = new LinkedHashMap<String, String>();
                form.put("sessionId", userVO.getSessionId());
                form.put("suggesion", this.content);
                form.put("type", "4");

                JsonReqeust jsonReqeust = new JsonReqeust<BaseVO<String>>("dzsb.postSuggestion",form,
                        new TypeToken<BaseVO<String>>() {}.getType(),
                        new MyReponseListener<BaseVO<String>>() {
                            @Override
                            public boolean onMyResponse(BaseVO response) {
                                // Clearing happens only when the base listener reports success;
                                // this method returns true either way.
                                if (super.onMyResponse(response)) {
                                    txeFeedback.setText("");
                                    content = "";
                                    UICommonUtil.showToast(AboutFeedbackActivity.this, "提交成功");
                                }
                                return true;
                            }
                        }, new MyErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                });

                // Sending is asynchronous; the callbacks above run later, when the response or the
                // error arrives.
                MyVolley.getRequestQueue().add(jsonReqeust);
            }
        }
    }
}
