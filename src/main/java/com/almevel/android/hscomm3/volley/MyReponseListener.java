/*
 * Handles Volley responses parsed into a BaseVO: onMyResponse closes the shared progress dialog,
 * logs the response and checks its error code. Code "0" is success; "21" shows an expired-account
 * toast and calls HXimUtil.logout(true); any other code toasts the response's own error message.
 */
package com.almevel.android.hscomm3.volley;

import android.util.Log;

import com.android.volley.Response;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.util.HXimUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;

public abstract class MyReponseListener<T> implements Response.Listener<BaseVO>
{
    @Override
    public void onResponse(BaseVO response)
    {
        // The success flag is dropped here, so code that needs it must call onMyResponse directly.
        onMyResponse(response);
    }

    public boolean onMyResponse(BaseVO response)
    {
        boolean result = true;
        // 不管成功还是失败，都要关闭dialog
        RefreshDialog.stopProgressDialog();
        Log.i("MyReponseListener", response.toString());

        String errorCode = response.getErrorCode();

        // Written as "0".equals so a null error code counts as failure instead of throwing.
        if (!"0".equals(errorCode))
        {
            if ("21".equals(errorCode))
            {
                UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(), "账号已过期，请重新登录");
                HXimUtil.logout(true);
            }
            else
            {
                UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(), response.getErrorMessage());
            }
            result = false;
        }

        return result;

    }
}
