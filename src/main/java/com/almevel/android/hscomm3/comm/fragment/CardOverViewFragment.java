/*
 * Shows a summary of the current user's student card: onCreateView looks up every view and then
 * calls queryCardInfo, which posts a "jxhl2.yktQueryBalanceInfo" request with the held user's
 * session and student ids. A progress dialog stays up until the response or error listener stops
 * it. An accepted response goes to updateView, which fills the avatar, student name, balance and
 * card number, and shows or hides the last-consume and last-recharge rows. showImage loads the
 * avatar through Volley's ImageLoader, or falls back to a bundled default face.
 */
package com.almevel.android.hscomm3.comm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.easemob.util.DensityUtil;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.CardBalanceVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.util.BitmapCache;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description: 卡信息界面（头像，学生姓名，余额，卡号，最时消费，最是充值）
 * <p/>
 */
public class CardOverViewFragment extends Fragment {

    private TextView iv_cardno;
    private CircularImage iv_userhead;
    private TextView iv_username;
    private TextView iv_balance;

    private View mLastConsumeLayout;
    private TextView mLastConsume;
    private TextView mLastConsumeTime;
    private View mLastRechargeLayout;
    private TextView mLastRecharge;
    private TextView mLastRechargeTime;

    public CardOverViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the returned view is not attached here and the fragment
        // manager places it.
        View v = inflater.inflate(R.layout.fragment_card_over_view, null);
        iv_userhead = (CircularImage) v.findViewById(R.id.iv_userhead);
        iv_username = (TextView) v.findViewById(R.id.iv_username);
        iv_balance = (TextView) v.findViewById(R.id.iv_balance);
        iv_cardno = (TextView) v.findViewById(R.id.iv_cardno);

        mLastConsumeLayout = v.findViewById(R.id.last_consume_layout);
        mLastConsume = (TextView) v.findViewById(R.id.last_consume);
        mLastConsumeTime = (TextView) v.findViewById(R.id.last_consume_time);
        mLastRechargeLayout = v.findViewById(R.id.last_recharge_layout);
        mLastRecharge = (TextView) v.findViewById(R.id.last_recharge);
        mLastRechargeTime = (TextView) v.findViewById(R.id.last_recharge_time);

        // The query starts only after all fields are assigned, because the response callback
        // writes to them; it runs again each time the view is recreated.
        queryCardInfo();

        return v;
    }

    /**
     * 查询卡余额信息
     */
    private void queryCardInfo() {
        ParentVO parentVO = (ParentVO) MainHolder.Instance().getUser();
        // With no held user, nothing is requested, no dialog is shown, and the views keep their
        // layout defaults.
        if (parentVO != null) {
            RefreshDialog.startProgressDialog(getActivity(), getString(R.string.loading));
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", parentVO.getSessionId());
            form.put("studentId", parentVO.getStuId());
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.yktQueryBalanceInfo", form,
                    new TypeToken<CardBalanceVO>() {
                    }.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO response) {
                    // updateView runs only when the base listener's onMyResponse returns true, but
                    // the dialog is stopped in both cases.
                    if (super.onMyResponse(response)) {
                        updateView((CardBalanceVO) response);
                    }
                    RefreshDialog.stopProgressDialog();
                    return true;
                }
            }, new MyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    RefreshDialog.stopProgressDialog();
                }
            });
            // The flag is set before the request is queued, so it applies to this request.
            jsonReqeust.setIsGetDataFromCache(true);
            MyVolley.getRequestQueue().add(jsonReqeust);

        }
    }

    private void updateView(CardBalanceVO balanceVO) {
        showImage(iv_userhead, balanceVO.getIcon());
        // The student name comes from the held user rather than from the balance response.
        ParentVO parentVO = (ParentVO) MainHolder.Instance().getUser();
        iv_username.setText(parentVO.getStuName());
        // An empty balance leaves the text as it was; for example, "12.50" is shown as "¥12.50".
        if (!TextUtils.isEmpty(balanceVO.getBalance())) {
            iv_balance.setText("¥" + balanceVO.getBalance());
        }
        // A missing card number still shows the "卡号:" prefix with nothing after it.
        iv_cardno.setText(new StringBuilder("卡号:").append(TextUtils.isEmpty(balanceVO.getCardNo()) ? "" : balanceVO.getCardNo()).toString());

        // Each branch sets visibility explicitly, so a row hidden by one response reappears when a
        // later one carries a value.
        if (TextUtils.isEmpty(balanceVO.getLastConsume())) {
            mLastConsumeLayout.setVisibility(View.GONE);
        } else {
            mLastConsumeLayout.setVisibility(View.VISIBLE);
            mLastConsume.setText("¥" + balanceVO.getLastConsume());
            mLastConsumeTime.setText(balanceVO.getLastConsumeTime());
        }

        if (TextUtils.isEmpty(balanceVO.getLastRecharge())) {
            mLastRechargeLayout.setVisibility(View.GONE);
        } else {
            mLastRechargeLayout.setVisibility(View.VISIBLE);
            mLastRecharge.setText("¥" + balanceVO.getLastRecharge());
            mLastRechargeTime.setText(balanceVO.getLastRechargeTime());
        }
    }

    /**
     * 显示头像
     */
    private void showImage(ImageView iv, String imgUrl) {

        // An empty URL shows the default face without touching the network.
        if (TextUtils.isEmpty(imgUrl)) {
            iv.setImageResource(R.drawable.default_user_face_image);
        } else {
            RequestQueue queue = MyVolley.getRequestQueue();
            // A new ImageLoader, backed by a BitmapCache on the image cache path, is built on each
            // call.
            ImageLoader mImageLoader = new ImageLoader(queue, new BitmapCache(FileUtil.getImageCachePath()));
            // While loading, the view shows the loading drawable, and on error it falls back to
            // the default face.
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iv,
                    R.drawable.class_msg_loading, R.drawable.default_user_face_image);
            // Both requested dimensions are 100dp, converted to pixels for this screen, so the
            // bitmap is sized for the avatar.
            mImageLoader.get(imgUrl, imageListener, DensityUtil.dip2px(getActivity(), 100),
                    DensityUtil.dip2px(getActivity(), 100));
        }
    }

}
