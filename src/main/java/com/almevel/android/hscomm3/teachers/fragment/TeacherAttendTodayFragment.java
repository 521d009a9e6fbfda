/*
 * Loads a teacher's attendance records from the server and shows them as a stack of views in one
 * LinearLayout. onCreateView captures that layout. onResume calls queryDatas unless the fragment
 * was last reported hidden, and a successful response passes the record list to updateView, which
 * rebuilds the layout from scratch. onHiddenChanged only records the flag, so becoming visible
 * does not start a load by itself.
 */
package com.almevel.android.hscomm3.teachers.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.AttendRecordVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.teachers.view.TeacherAttendActionView;
import com.almevel.android.hscomm3.teachers.view.TeacherAttendDailyView;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeacherAttendTodayFragment extends Fragment {

    /**
     * Stored in onCreate and used by updateView to build child views; queries start from onResume,
     * so it is already set when a response arrives.
     */
    private Activity activity;
    private LinearLayout layout;
    /**
     * Starts false, so the first onResume always loads; after that only onHiddenChanged changes
     * it.
     */
    private boolean hidden=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_parent_attent_history, null);
        layout = (LinearLayout) v.findViewById(R.id.layout);
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
        if(!hidden){
            queryDatas();
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    /**
     * Does nothing when no user is logged in. The progress dialog shown before sending is stopped
     * by the error listener, or after a successful response has been rendered.
     */
    private void queryDatas(){
        UserVO user = MainHolder.Instance().getUser();
        if(user!=null){
            RefreshDialog.startProgressDialog(getActivity(), getString(R.string.loading));
            // LinkedHashMap keeps the form fields in insertion order: sessionId, then teacherId.
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId",user.getSessionId());
            form.put("teacherId",user.getUid());

            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.KbkqQueryAttendanceTec", form,
                    new TypeToken<MResourcesVO<AttendRecordVO>>(){}.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO response) {
                    // updateView runs only when the base listener accepts the response; the
                    // handler returns true either way.
                    if(super.onMyResponse(response)){
                        MResourcesVO<AttendRecordVO> mResourceVO = (MResourcesVO<AttendRecordVO>)response;
                        updateView(mResourceVO.getDatas());
                        RefreshDialog.stopProgressDialog();
                    }
                    return true;
                }
            }, new MyErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    RefreshDialog.stopProgressDialog();
                }
            });

            // With no network connection, the request is marked to read its data from the cache
            // instead.
            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }

    private void updateView(List<AttendRecordVO> datas){
        // Clearing first makes each response replace the previous display rather than append to
        // it.
        layout.removeAllViews();
        // This first action view is built from the list itself and is added even when the list is
        // null or empty; only the heading and the per-record rows are skipped then.
        TeacherAttendActionView attendActionView = new TeacherAttendActionView(activity,datas);
        layout.addView(attendActionView);
        if (datas == null || datas.isEmpty()){
            return;
        }

        //考勤情况
        attendActionView = new TeacherAttendActionView(activity,"考勤情况");
        layout.addView(attendActionView);
        // Adds one daily view per record, in list order; for example, three records give a heading
        // plus three rows.
        for (AttendRecordVO recordVO : datas){
            TeacherAttendDailyView dailyView = new TeacherAttendDailyView(activity,recordVO);
            layout.addView(dailyView);
        }
    }
}
