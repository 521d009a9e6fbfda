/*
 * Shows a parent's attendance history for one student as a vertical list grouped by date. When the
 * fragment is shown after being hidden, queryDatas sends the session and student id of the user
 * held by MainHolder, with a progress dialog open until the reply or error arrives. A successful
 * reply passes its records to updateView, which rebuilds the container from scratch and puts a
 * date header before each run of records that share a date. The request reads from cache when no
 * network connection is detected.
 */
package com.almevel.android.hscomm3.parents.fragment;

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
import com.almevel.android.hscomm3.parents.view.ParentAttendDailyView;
import com.almevel.android.hscomm3.pojo.AttendRecordVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.teachers.view.TeacherAttendActionView;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParentAttendHistoryFragment extends Fragment {

    /**
     * Set in onCreate and used as the Context for every row and header view that updateView builds
     * later.
     */
    private Activity activity;
    private LinearLayout layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_parent_attent_history, null);
        // Container that updateView clears and refills on each successful reply.
        layout = (LinearLayout) v.findViewById(R.id.layout);
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Loading happens only here, not in onCreateView, so the history is fetched again each
        // time the fragment becomes visible after being hidden.
        if (!hidden) {
            queryDatas();
        }
    }

    private void queryDatas() {
        UserVO user = MainHolder.Instance().getUser();
        if (user != null) {
            // The cast assumes the logged-in user is a parent; any other UserVO subtype would
            // throw ClassCastException here.
            ParentVO parentVO = (ParentVO)user;
            // 加载提示框
            RefreshDialog.startProgressDialog(getActivity(), getString(R.string.loading));

            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", user.getSessionId());
            form.put("studentId", parentVO.getStuId());
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.KbkqQueryAttendHisPar",
                    form,
                    new TypeToken<MResourcesVO<AttendRecordVO>>() {}.getType(),
                    new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO response) {
                    if (super.onMyResponse(response)) {
                        MResourcesVO<AttendRecordVO> mResourceVO = (MResourcesVO<AttendRecordVO>) response;

                        updateView(mResourceVO.getDatas());

                        RefreshDialog.stopProgressDialog();
                    }

                    return true;
                }
            }, new MyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);

                    RefreshDialog.stopProgressDialog();
                }
            });

            // When no connection is detected the request is flagged to take its data from cache
            // instead of the network.
            jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }

    private void updateView(List<AttendRecordVO> list){
        // Tracks the date of the last header added, so a header is inserted only when a record's
        // date differs from the one before it; records dated 1, 1, 2 give header 1, row, row,
        // header 2, row, which relies on the server returning them ordered by date.
        String sDate = "";

        // Clearing first keeps repeated queries from stacking a second copy of the history under
        // the first.
        layout.removeAllViews();

        if (list == null || list.isEmpty()) {
            // A null or empty list still shows one daily view built without a record, rather than
            // leaving the container blank.
            layout.addView(new ParentAttendDailyView(activity));
        } else {
            for (AttendRecordVO record : list) {
                if(!sDate.equals(record.getDate())) {
                    sDate = record.getDate();
                    layout.addView(new TeacherAttendActionView(activity, sDate));
                }

                layout.addView(new ParentAttendDailyView(activity, record));
            }
        }
    }
}
