/*
 * Shows and edits the signed-in user's basic profile: a name, an id line and the user's sex. The
 * views are filled from the user held by MainHolder when the view is created. Tapping the name row
 * opens ModifyNameActivity. Tapping a sex radio button that differs from the tracked sexType asks
 * for confirmation, then posts the change to the server. sexType mirrors the sex last stored for
 * the user, so it decides whether a tap is a real change, and setRadioButton both initialises the
 * buttons and undoes a cancelled change.
 */
package com.almevel.android.hscomm3.comm.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.activity.ModifyNameActivity;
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

public class PersonalInfoFragment extends Fragment implements View.OnClickListener
{
    private final String TAG = PersonalInfoFragment.class.getSimpleName();

    private Activity activity;
    /**
     * Request code for ModifyNameActivity; onActivityResult matches it to pick up the new name.
     */
    private final int CODE_MODIFI_NAME = 0x01;

    private RadioButton mManRadioButton;
    private RadioButton mWomanRadioButton;

    private TextView mNameTextView;
    private TextView mUuidTextView;

    /**
     * Tracked sex, 0 for woman and 1 for man, matching the user's sex string; changed only by
     * setRadioButton and by a successful server reply.
     */
    private int sexType = 0;

    /**
     * Passed to ModifyNameActivity as the isLogin extra; callers can change it with setIsLogin
     * before the name row is tapped.
     */
    private boolean isLogin = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated with no parent, so layout parameters on the layout's root element are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.layout_personal_base_info, null);

        initViews(view);

        return view;
    }

    private void initViews(View view)
    {
        LinearLayout lyt_name = (LinearLayout)view.findViewById(R.id.lyt_name);
        mNameTextView = (TextView)view.findViewById(R.id.tv_name);
        mUuidTextView = (TextView)view.findViewById(R.id.tv_uuid);

        mManRadioButton = (RadioButton)view.findViewById(R.id.radio_man);
        mWomanRadioButton = (RadioButton)view.findViewById(R.id.radio_woman);

        UserVO vo = MainHolder.Instance().getUser();
        // A parent account hints its user name on the id line, others their uuid; as hints they
        // show only while the view has no text.
        if (vo.isParent())
        {
            mUuidTextView.setHint(vo.getUname());
        } else
        {
            mUuidTextView.setHint(vo.getUuid());
        }
        // A parent whose isHasName flag is "0" gets a prompt hint instead of a name; everyone else
        // has realname set as text.
        if (vo.isParent() && "0".equals(vo.getIsHasName()))
        {
            mNameTextView.setHint("请填写姓名");
        } else
        {
            mNameTextView.setText(vo.getRealname());
        }
        setRadioButton(vo);

        lyt_name.setOnClickListener(this);
        mManRadioButton.setOnClickListener(this);
        mWomanRadioButton.setOnClickListener(this);
    }

    public void setIsLogin(boolean isLogin)
    {
        this.isLogin = isLogin;
    }

    /**
     * Checks exactly one button from the user's sex string and syncs sexType: "0" gives woman and
     * 0, and any other value, null included, gives man and 1.
     */
    private void setRadioButton(UserVO vo)
    {
        // 0女 1男
        if ("0".equals(vo.getSex()))
        {
            mManRadioButton.setChecked(false);
            mWomanRadioButton.setChecked(true);

            sexType = 0;
        } else
        {
            mManRadioButton.setChecked(true);
            mWomanRadioButton.setChecked(false);

            sexType = 1;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lyt_name:
                Intent intent = new Intent(activity, ModifyNameActivity.class);
                intent.putExtra("isLogin", isLogin);
                activity.startActivityForResult(intent, CODE_MODIFI_NAME);
                break;
            case R.id.radio_man:// 男
                // The platform has already checked the tapped button; a dialog opens only when it
                // differs from sexType, so tapping the current choice does nothing.
                if (sexType != 1)
                {
                    changeSexDialog();
                }
                break;
            case R.id.radio_woman:// 女
                if (sexType != 0)
                {
                    changeSexDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Confirming sends the request; cancelling reapplies the stored user's sex to the buttons,
     * which undoes the tap.
     */
    private void changeSexDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("您确定要修改性别么？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                updateUserSex();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                UserVO userVO = MainHolder.Instance().getUser();
                setRadioButton(userVO);
            }
        });
        builder.show();
    }

    /**
     * 修改用户性别
     */
    private void updateUserSex()
    {
        UserVO user = MainHolder.Instance().getUser();
        if (user != null)
        {
            String sex;
            // The new value is read from the man button, which the click has already checked or
            // left unchecked.
            if (mManRadioButton.isChecked())
            {
                sex = "1";
            } else
            {
                sex = "0";
            }
            // If the chosen code equals the stored sex, nothing is sent and a toast names the
            // current sex.
            if (sex.equals(user.getSex()))
            {
                UICommonUtil.showToast(activity, "用户性别已设置成" + user.getSexName() + "性!");
            } else
            {
                RefreshDialog.startProgressDialog(activity, "修改中...");

                // Form for the jxhl2.updateUserSex call: session, user id and the new sex code.
                Map<String, String> form = new LinkedHashMap<String, String>();
                form.put("sessionId", user.getSessionId());
                form.put("uid", user.getUid());
                form.put("sex", sex);
                // Copied into a final local so the anonymous listener can read it.
                final String newSex = sex;
                JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.updateUserSex", form
                        , new TypeToken<BaseVO>()
                {}.getType(), new MyReponseListener()
                {
                    @Override
                    public boolean onMyResponse(BaseVO arg0)
                    {
                        // The local user and sexType change only when the base listener's check
                        // passes; the method returns true either way.
                        if (super.onMyResponse(arg0))
                        {
                            MainHolder.Instance().getUser().setSex(newSex);
                            UICommonUtil.showToast(activity, "修改成功！");
                            if ("0".equals(newSex))
                            {
                                sexType = 0;
                            } else if ("1".equals(newSex))
                            {
                                sexType = 1;
                            }
                        }

                        return true;
                    }
                }, new MyErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError arg0)
                    {
                        super.onErrorResponse(arg0);
                    }
                });
                // Adding to the shared queue sends the request asynchronously, and the reply
                // arrives in the listeners above.
                MyVolley.getRequestQueue().add(jsonReqeust);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply for CODE_MODIFI_NAME that carries a non-empty new_name extra
        // updates the name text; anything else leaves it unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case CODE_MODIFI_NAME:
                    String name = data.getStringExtra("new_name");
                    if (!TextUtils.isEmpty(name))
                    {
                        mNameTextView.setText(name);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public boolean isNameFilled()
    {
        return TextUtils.isEmpty(mNameTextView.getText().toString().trim());
    }

}
