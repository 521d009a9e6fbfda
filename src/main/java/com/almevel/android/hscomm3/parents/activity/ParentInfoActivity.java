/*
 * Shows the signed-in parent's profile and bound children, and lets the parent look up a child by
 * ID card number and name, bind or unbind it on the server, or choose which bound child is
 * selected. The visible list mDatas is the parent's own child list from MainHolder followed by
 * pending entries in mAdds, which are children found by a lookup but not yet bound. A lookup adds
 * a pending entry, and the adapter's callback onOptClick then binds it, discards it, or unbinds a
 * bound child after confirmation. Each successful change updates ChildDao first and then rebuilds
 * mDatas through refresh.
 */
package com.almevel.android.hscomm3.parents.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ParentInfoAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.fragment.FaceImageFragment;
import com.almevel.android.hscomm3.comm.fragment.PersonalInfoFragment;
import com.almevel.android.hscomm3.comm.view.NoSlideListview;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.BindStuVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.SmsIndentifyCodeVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.thirdparty.easemob.db.ChildDao;
import com.almevel.android.hscomm3.util.HXimUtil;
import com.almevel.android.hscomm3.util.LoginUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acts as the click listener for the form buttons, the item listener for the child list and the
 * adapter's option listener, so all three kinds of input come back to this one instance.
 */
public class ParentInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        ParentInfoAdapter.OnOptListener {

    private View mAddChildLayout;
    private NoSlideListview mChildrenListView;
    private ParentInfoAdapter mChildrenAdapter;

    private EditText et_child_ID;
    private EditText et_child_name;

    private PersonalInfoFragment personalInfoFragment;
    /**
     * Passed to the personal info fragment. False changes the title, and it also makes a complete
     * back press call backLogin instead of finish.
     */
    private boolean isLogin = true;
    private FaceImageFragment mFaceImageView;

    private ScrollView mScrollView;
    private ArrayList<BindStuVO> mDatas = new ArrayList<BindStuVO>();
    /**
     * Pending children from a successful lookup. They are kept here so refresh can append them
     * again after rebuilding from the parent's bound list.
     */
    private ArrayList<BindStuVO> mAdds = new ArrayList<BindStuVO>();

    private ChildDao mChildDao;
    private LoginUtil mLoginUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a login is required, only gotoLogin runs, so the views, DAO and LoginUtil are never
        // set up for this instance.
        if (needToLogin()) {
            gotoLogin();
        } else {
            Bundle b = getIntent().getExtras();
            // Missing extras or a missing key both count as a normal logged-in visit.
            isLogin = b != null ? b.getBoolean("isLogin", true) : true;
            setContentView(R.layout.activity_parent_info_layout);
            if (isLogin) {
                setTitle(R.string.personal_info_title);
            } else {
                setTitle("完成基本信息");
            }

            setLeftBtn(R.drawable.back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // initView must run before initData, because initData uses the face image fragment and
            // the list view that initView looks up.
            initView();
            mChildDao = new ChildDao(ParentInfoActivity.this);
            initData();
            // The listener callbacks do nothing. LoginUtil is used here only for syncContacts
            // after the selected child changes.
            mLoginUtil = new LoginUtil(this, new LoginUtil.LoginListener() {
                @Override
                public void loginResult(UserVO user, int resultCode, String resultMessage) {
                }

                @Override
                public void updateMessage(String msg) {

                }
            });
        }
    }

    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.sv_info_layout);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        personalInfoFragment = new PersonalInfoFragment();
        personalInfoFragment.setIsLogin(isLogin);
        // The face image fragment comes from the layout, while the personal info fragment is
        // created here and swapped into its container.
        mFaceImageView = (FaceImageFragment) fm.findFragmentById(R.id.iv_face_image);
        ft.replace(R.id.fly_ersonal_info, personalInfoFragment);
        ft.commit();

        mChildrenListView = (NoSlideListview) findViewById(R.id.list_children);
        mChildrenListView.setOnItemClickListener(this);
        mAddChildLayout = findViewById(R.id.ll_add_child);
        findViewById(R.id.btn_add_child).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        et_child_ID = (EditText) findViewById(R.id.et_student_ID);
        et_child_name = (EditText) findViewById(R.id.et_student_name);
     }

    private void initData() {
        // With no user held, no adapter is created and the list stays empty.
        ParentVO vo = (ParentVO) MainHolder.Instance().getUser();
        if (vo != null) {
            mFaceImageView.setFaceImageUrl(vo.getBigPic());
            // The list starts as a copy of the parent's bound children. Pending entries are added
            // later.
            mDatas.addAll(vo.getList());
            mChildrenAdapter = new ParentInfoAdapter(this, mDatas, this);
            mChildrenListView.setAdapter(mChildrenAdapter);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, the scroll view returns to the top.
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            getChildInfo();
            break;
        case R.id.btn_add_child:
            // The button toggles the add-child form between shown and gone.
            boolean isVisible = mAddChildLayout.getVisibility() == View.VISIBLE;
            mAddChildLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            break;
        default:
            break;
        }

    }

    /**
     * type 2 binds the entry, type 1 unbinds it after a confirm dialog, and any other type
     * discards it locally. The position is checked against mDatas, because the adapter reports
     * indexes into that list.
     */
    @Override
    public void onOptClick(int position, int type) {
        if (position < 0 || position >= mDatas.size()) {
            return;
        }
        final BindStuVO vo = mDatas.get(position);
        if (type == 2) {
            ParentVO parent = (ParentVO) MainHolder.Instance().getUser();
            // The limit counts only children already bound, not pending entries. For example, with
            // 5 bound children a bind shows the toast and sends no request.
            if (parent.getList().size() >= 5) {
                UICommonUtil.showToast(this, "最多只能绑定5个孩子账号!");
            } else {
                bindOrUnbindChild(vo, type);
            }
        } else if (type == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("是否解除绑定?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bindOrUnbindChild(vo, type);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        } else {
            // Removes the entry from the display by position and from mAdds by object. If the
            // entry was not pending, mAdds is unchanged.
            BindStuVO child = mDatas.remove(position);
            mAdds.remove(child);
            mChildrenAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 绑定孩子/解绑孩子
     * 
     * @param child
     * @param type
     *            1是解绑，2是添加
     */
    private void bindOrUnbindChild(final BindStuVO child, final int type) {
        // With no user held, nothing is sent and no progress dialog appears.
        UserVO user = MainHolder.Instance().getUser();
        if (user != null) {
            RefreshDialog.startProgressDialog(this, getString(R.string.loading));
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", user.getSessionId());
            form.put("uid", user.getUid());
            form.put("studentId", child.getUid());
            String method = null;
            // Only type 2 selects the bind method. Every other value selects unbind.
            if (2 == type) {
                method = "jxhl2.openRelationChildren";
            } else {
                method = "jxhl2.closeRelationChildren";
            }

            JsonReqeust jsonReqeust = new JsonReqeust(method, form, new TypeToken<SmsIndentifyCodeVO>() {
            }.getType(), new MyReponseListener() {

                @Override
                public boolean onMyResponse(BaseVO arg0) {
                    // Results are handled only when the base listener accepts the response. The
                    // flag checks below apply to bind requests only.
                    if (super.onMyResponse(arg0)) {
                        SmsIndentifyCodeVO vo = (SmsIndentifyCodeVO) arg0;
                        if (1 == type) {
                            // The DAO is updated before refresh, because refresh passes the DAO to
                            // the parent's reset and then reads the parent's list.
                            mChildDao.removeChild(child.getUid());
                            UICommonUtil.showToast(ParentInfoActivity.this, "解除绑定成功!");
                            refresh();
                            // 如果解绑的是当前孩子，则同步联系人
                            if ("1".equals(child.getSelect())) {
                                ParentVO parent = (ParentVO) MainHolder.Instance().getUser();
                                if (parent.getList().size() > 0) {
                                    RefreshDialog.startProgressDialog(ParentInfoActivity.this, "正在同步"
                                            + parent.getStu().getName() + "的老师们!");
                                    mLoginUtil.syncContacts();
                                }
                            }
                        } else {
                            // For binding, flag "1" means success: the child is saved, removed
                            // from pending and shown as bound after refresh. For flags "0" and "2"
                            // a toast is shown, and any other flag gives no feedback. In all these
                            // cases the entry stays pending.
                            if ("1".equals(vo.getFlag())) {
                                mChildDao.saveOrUpdateChild(child);
                                UICommonUtil.showToast(ParentInfoActivity.this, "绑定成功!");
                                mAdds.remove(child);
                                refresh();
                            } else if ("0".equals(vo.getFlag())) {
                                UICommonUtil.showToast(ParentInfoActivity.this, "该账号不存在!");
                            } else if ("2".equals(vo.getFlag())) {
                                UICommonUtil.showToast(ParentInfoActivity.this, "该账号已绑定在自己账号下!");
                            }
                        }
                    }
                    return true;
                }

            }, new MyErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    super.onErrorResponse(arg0);
                }
            });
            jsonReqeust.setIsGetDataFromCache(true);
            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }

    /**
     * Rebuilds the list as the parent's bound children after reset, then the pending entries, so
     * pending children always appear at the end.
     */
    private void refresh() {
        ParentVO vo = (ParentVO) MainHolder.Instance().getUser();
        if (vo != null) {
            vo.reset(mChildDao);
            mDatas.clear();
            mDatas.addAll(vo.getList());
            mDatas.addAll(mAdds);
            mChildrenAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when both fields are non-empty, and shows a toast for the first empty
     * field.
     */
    private boolean checkEditText() {
        if (TextUtils.isEmpty(et_child_ID.getText().toString())) {
            UICommonUtil.showToast(this, "孩子账号不能为空!");
        } else if (TextUtils.isEmpty(et_child_name.getText().toString())) {
            UICommonUtil.showToast(this, "孩子密码不能为空!");
        } else {
            return true;
        }
        return false;
    }

    /**
     * 获取孩子信息
     */
    private void getChildInfo() {
        // The checks run in order: ID empty, name empty, then ID card format. The first failure
        // shows its toast and stops the lookup before any request.
        final String studentID = et_child_ID.getEditableText().toString();
        String studentName = et_child_name.getEditableText().toString();
        if (TextUtils.isEmpty(studentID)) {
            UICommonUtil.showToast(this, "请输入学生身份证号!");
            return;
        }
        if (TextUtils.isEmpty(studentName)) {
            UICommonUtil.showToast(this, "请输入学生姓名!");
            return;
        }
        if (!Util.personIdValidation(studentID)) {
            UICommonUtil.showToast(this, "请输入正确的身份证号!");
            return;
        }

        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("idcard", studentID);
        form.put("studentName", studentName);
        RefreshDialog.startProgressDialog(this, getString(R.string.regist_loading));
        JsonReqeust jsonReqeusts = new JsonReqeust("jxhl2.findStudentIdByIdcard", form,
                new TypeToken<BindStuVO>() {
                }.getType(), new MyReponseListener() {

                    @Override
                    public void onResponse(BaseVO arg0) {
                        if (super.onMyResponse(arg0)) {
                            BindStuVO vo = (BindStuVO) arg0;
                            // For this lookup, flag "0" means the student was found, unlike the
                            // bind response where "1" is success. A found student becomes pending,
                            // and the form is cleared.
                            if ("0".equals(vo.getFlag())) {
                                handleResult(vo);
                                et_child_ID.setText("");
                                et_child_name.setText("");
                            } else if ("1".equals(vo.getFlag())) {
                                UICommonUtil.showToast(ParentInfoActivity.this, "该账号不存在!");
                            } else if ("2".equals(vo.getFlag())) {
                                UICommonUtil.showToast(ParentInfoActivity.this, "该账号信息不完善!");
                            }
                        }
                    }
                }, new MyErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        super.onErrorResponse(arg0);
                        UICommonUtil.showToast(ParentInfoActivity.this, "验证失败!");
                    }
                });
        // The lookup always asks for fresh data rather than cached data.
        jsonReqeusts.setIsGetDataFromCache(false);
        MyVolley.getRequestQueue().add(jsonReqeusts);
    }

    /**
     * Marking the entry active is what makes onItemClick ignore it, so a pending child cannot be
     * made the selected child.
     */
    private void handleResult(BindStuVO vo) {
        mAddChildLayout.setVisibility(View.GONE);
        vo.setActive(true);
        mAdds.add(vo);
        mDatas.add(vo);
        mChildrenAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final BindStuVO vo = mChildrenAdapter.getItem(position);
        // Only bound children that are not already selected react. Selecting one updates the DAO
        // flag, rebuilds the list and syncs that child's contacts.
        if (!vo.isActive()) {
            boolean isSelected = "1".equals(vo.getSelect());
            if (!isSelected) {
                mChildDao.updateChildFlag(vo.getUid());
                refresh();
                RefreshDialog.startProgressDialog(this, "正在同步" + vo.getName() + "的老师们!");
                mLoginUtil.syncContacts();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The warning dialog appears when the fragment's isNameFilled() returns true or the parent
        // has no bound children. Otherwise a non-login visit calls backLogin and a normal visit
        // closes.
        ParentVO vo = (ParentVO) MainHolder.Instance().getUser();
        boolean checkName = personalInfoFragment.isNameFilled();
        boolean checkBind = vo.getList().isEmpty();
        if (checkName || checkBind) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ParentInfoActivity.this);
            builder.setMessage("您的个人信息/绑定学生内容不完整，请补充完整");
            builder.setPositiveButton("继续填写", null);
            builder.setNegativeButton("切换账户", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    backLogin();
                }
            });
            builder.create().show();
        } else if (!isLogin) {
            backLogin();
        } else {
            finish();
        }
    }

    private void backLogin() {
        HXimUtil.logout(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded explicitly to the personal info fragment, so that it receives
        // results for requests it started.
        personalInfoFragment.onActivityResult(requestCode, resultCode, data);

    }
}
