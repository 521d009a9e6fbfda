/*
 * Shows the current day's attendance records for a parent's student in a ListView backed by
 * ParentAttendDailyAdapter. queryDatas runs once when the view is created and again each time the
 * fragment is shown after being hidden. It sends the session, student and class ids and, on a
 * successful reply with records, hands them to the adapter and redraws the list. A progress dialog
 * opens before each request and is closed by the callbacks, and the request is served from cache
 * when no network connection is detected.
 */
package com.almevel.android.hscomm3.parents.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.parents.view.ParentAttendDailyAdapter;
import com.almevel.android.hscomm3.pojo.AttendRecordVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description 【家长】 课堂考勤-当日考勤
 */
public class ParentAttendTodayFragment extends Fragment {

    /**
     * Set in onCreate from the hosting activity.
     */
    private Activity activity;

    private ListView listView;
    /**
     * Created in onCreateView before the first query is sent, so the reply callback finds it
     * already attached to the list.
     */
    private ParentAttendDailyAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_parent_attent_today, null);
        listView = (ListView) v.findViewById(R.id.listView);

        mAdapter = new ParentAttendDailyAdapter(getActivity());
        listView.setAdapter(mAdapter);

        // The first load happens here, so the list starts filling as soon as the view exists;
        // onHiddenChanged repeats the query on later shows.
        queryDatas();
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            queryDatas();
        }
    }

    private void queryDatas(){
        UserVO user = MainHolder.Instance().getUser();
        if (user != null) {
            // Assumes the user is a parent; the cast throws ClassCastException for any other
            // UserVO subtype, and classId below is read from the attached student.
            ParentVO parentVO = (ParentVO) user;
            // 加载提示框
            RefreshDialog.startProgressDialog(getActivity(), getString(R.string.loading));

            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", user.getSessionId());
            form.put("studentId", parentVO.getStuId());
            // classId limits the query to the student's class; the LinkedHashMap keeps the form
            // fields in the order they are put.
            form.put("classId", parentVO.getStu().getClassId());
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.KbkqQueryAttendancePar",
                    form,
                    new TypeToken<MResourcesVO<AttendRecordVO>>() {}.getType(),
                    new MyReponseListener() {
                        @Override
                        public boolean onMyResponse(BaseVO response) {
                            if (super.onMyResponse(response)) {
                                MResourcesVO<AttendRecordVO> mResourceVO = (MResourcesVO<AttendRecordVO>) response;
                                // A null or empty list skips the update, so rows from an earlier
                                // reply stay on screen instead of being cleared.
                                if (mResourceVO.getDatas() != null && mResourceVO.getDatas().size() > 0) {
                                    mAdapter.setDatas(mResourceVO.getDatas());
                                    mAdapter.notifyDataSetChanged();
                                }
                                RefreshDialog.stopProgressDialog();
                            }

                            return true;
                        }
                    },
                    new MyErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            RefreshDialog.stopProgressDialog();
                        }
                    });

            // With no detected connection the request is told to read from cache rather than the
            // network.
            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }
}
