/*
 * Looks up chat contacts in the contact list held by SDHXSDKHelper and fills avatar images and
 * nickname text views from them. It falls back to a default face and to the raw id; saveUserInfo
 * writes one contact through UserDao.
 */
package com.almevel.android.hscomm3.thirdparty.easemob.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MyApplication;
import com.almevel.android.hscomm3.thirdparty.easemob.SDHXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.controller.HXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.db.UserDao;
import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;
import com.almevel.android.hscomm3.volley.MyVolley;

/**
 * @类说明： 联系人头像、昵称
 */
public class UserUtils {

    /**
     * 根据环信id获取联系人，不在联系人列表中时返回null
     */
    public static User getUserInfo(String username) {
        // Casts the shared HXSDKHelper instance to SDHXSDKHelper, so that subclass must be the
        // installed one. Ids not in the list give null.
        return ((SDHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get(username);
    }

    /**
     * 设置用户头像，没有头像时显示默认头像
     */
    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        User user = getUserInfo(username);
        if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
            // A null or empty avatar URL takes the else branch. Otherwise the default face is
            // passed for both drawable arguments of MyVolley.getImage.
            MyVolley.getImage(user.getAvatar(), imageView, R.drawable.default_user_face_image,
                    R.drawable.default_user_face_image);
        } else {
            imageView.setImageResource(R.drawable.default_user_face_image);
        }
    }

    /**
     * 设置用户昵称，没有昵称时显示环信id
     */
    public static void setUserNick(String username, TextView textView) {
        User user = getUserInfo(username);
        if (user != null && !TextUtils.isEmpty(user.getNick())) {
            textView.setText(user.getNick());
        } else {
            // With no contact or an empty nick, the raw id is shown.
            textView.setText(username);
        }
    }

    /**
     * 保存联系人到本地数据库
     */
    public static void saveUserInfo(User user) {
        new UserDao(MyApplication.getInstance()).saveContact(user);
    }
}
