/*
 * Displays the school's logo and summary text. onCreate binds the two views and calls queryData,
 * which sends the session and school ids with a progress dialog shown; a usable SchoolInfoVO
 * response goes to updateView, and both the response and error paths close the dialog.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.SchoolInfoVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.BitmapCache;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.Map;

public class SchoolBriefActivity extends BaseActivity {

    private ImageView iv_logo;
    private TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_brief);
        setTitle(R.string.home_school_brief);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        tv_content = (TextView) findViewById(R.id.tv_content);
        queryData();
    }

    private void queryData(){
        // The current user supplies both form values; no login check is made before they are read.
        UserVO userVO = MainHolder.Instance().getUser();
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        Map<String , String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", userVO.getSessionId());
        form.put("schoolId", userVO.getSchoolId());

        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.querySchoolInfo", form,
                new TypeToken<SchoolInfoVO>(){}.getType(), new MyReponseListener(){
            @Override
            public boolean onMyResponse(BaseVO response) {
                // Only a response that super.onMyResponse accepts is cast and shown; otherwise the
                // views keep their layout defaults.
                if(super.onMyResponse(response)) {
                    updateView((SchoolInfoVO)response);
                }
                RefreshDialog.stopProgressDialog();
                return true;
            }
        }, new MyErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                RefreshDialog.stopProgressDialog();
            }
        });
        // Enables JsonReqeust's cache option for this request before it is queued.
        jsonReqeust.setIsGetDataFromCache(true);
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    private void updateView(SchoolInfoVO schoolInfo){
        showImage(iv_logo, schoolInfo.getLogo());
        tv_content.setText(schoolInfo.getSummary());
    }

    private void showImage(ImageView iv, String imgUrl) {
        // An empty or null logo URL shows the failure drawable at once, with no network request.
        if (TextUtils.isEmpty(imgUrl)) {
            iv.setImageResource(R.drawable.class_msg_load_fail);
        } else {
            RequestQueue queue = MyVolley.getRequestQueue();
            // A new ImageLoader is built on each call, backed by a BitmapCache at the image cache
            // path; the listener shows the loading drawable until the bitmap arrives and the
            // failure drawable on error.
            ImageLoader mImageLoader = new ImageLoader(queue, new BitmapCache(FileUtil.getImageCachePath()));
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iv, R.drawable.class_msg_loading,
                    R.drawable.class_msg_load_fail);
            mImageLoader.get(imgUrl, imageListener);
        }
    }
}
