/*
 * Lists the parents bound to the student passed in the intent as "studentVO" and lets the teacher
 * unbind one. onCreate attaches the list adapter and empty view, then getParents loads the parents
 * into datas. A row tap asks for confirmation and calls unBindParent, which on success removes
 * that parent from datas. datas is the one list handed to the adapter and is only changed in
 * place, so every change is followed by notifyDataSetChanged.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ManagerParentsListAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.ParentManagerVO;
import com.almevel.android.hscomm3.pojo.SmsIndentifyCodeVO;
import com.almevel.android.hscomm3.pojo.StudentVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 家长管理Activity
 */
public class ManagerParentsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView lv;
    private ManagerParentsListAdapter adapter;
    /**
     * Never reassigned; getParents and unBindParent change this same instance that the adapter was
     * built with.
     */
    private List<ParentManagerVO> datas = new ArrayList<>();
    private StudentVO studentVO;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_parents);
        studentVO = (StudentVO) getIntent().getSerializableExtra("studentVO");

        setTitle("家长管理");
        lv = (ListView) findViewById(R.id.lv_manager_parents);
        mEmptyView = findViewById(R.id.load_fail);

        adapter = new ManagerParentsListAdapter(this, datas);
        // The load_fail view is shown by the ListView while the adapter has no rows.
        lv.setEmptyView(mEmptyView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        getParents();
    }

    @SuppressWarnings("serial")
    private void getParents() {
        UserVO userVO = MainHolder.Instance().getUser();
        if (userVO == null) {
            return;
        }
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));

        Map<String, String> params = new LinkedHashMap<>();
        params.put("sessionId", userVO.getSessionId());
        // Requests page 1 with 12 entries, so only the first 12 parents of the student are shown.
        params.put("uids", studentVO.getUid());
        params.put("page",String.valueOf(1));
        params.put("pageSize", String.valueOf(12));
        JsonReqeust request = new JsonReqeust("stlx.GetStudentParentInfo", params,
                new TypeToken<MResourcesVO<ParentManagerVO>>() {
                }.getType(), new MyReponseListener() {
            @Override
            public boolean onMyResponse(BaseVO response) {
                if (super.onMyResponse(response)) {
                    RefreshDialog.stopProgressDialog();
                    MResourcesVO<ParentManagerVO> resourcesVO = (MResourcesVO<ParentManagerVO>) response;
                    // A null or empty result leaves the current list and adapter untouched.
                    if(resourcesVO.getDatas() != null && resourcesVO.getDatas().size() > 0) {
                        datas.clear();
                        datas.addAll(resourcesVO.getDatas());
                        adapter.notifyDataSetChanged();
                    }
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
        request.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
        MyVolley.getRequestQueue().add(request);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes datas directly. The entry is captured as final so the confirm
        // callback can use it after this method returns.
        final ParentManagerVO parentVO = datas.get(i);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否解除绑定?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Unbinding runs only after the positive button; the negative button just closes
                // the dialog.
                unBindParent(parentVO.getUid(), studentVO.getUid());
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @SuppressWarnings("serial")
    private void unBindParent(final String parentId, String studentId) {
        UserVO userVO = MainHolder.Instance().getUser();
        // Without a logged-in user no request is made and the list stays as it is.
        if (userVO == null) {
            return;
        }
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));

        Map<String, String> params = new LinkedHashMap<>();
        params.put("sessionId", userVO.getSessionId());
        params.put("uid", parentId);
        params.put("studentId", studentId);
        JsonReqeust request = new JsonReqeust("jxhl2.closeRelationChildren", params,
                new TypeToken<SmsIndentifyCodeVO>() {
                }.getType(), new MyReponseListener() {
            @Override
            public boolean onMyResponse(BaseVO response) {
                if (super.onMyResponse(response)) {
                    RefreshDialog.stopProgressDialog();
                    UICommonUtil.showToast(ManagerParentsActivity.this, "解除绑定成功!");
                    // Removes only the first entry whose uid matches the unbound parent, then
                    // stops. Because parentId is final, the callback can compare against it.
                    for (int i = 0; i < datas.size(); i++) {
                        if (parentId.equals(datas.get(i).getUid())) {
                            datas.remove(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    return true;
                }
                return true;
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On a network error the list is left unchanged and only the progress dialog is
                // closed.
                RefreshDialog.stopProgressDialog();
            }
        });
        request.setIsGetDataFromCache(true);
        MyVolley.getRequestQueue().add(request);
    }
}
