/*
 * Stores the current chat user's nickname and avatar in a private SharedPreferences file. It works
 * through a singleton that init must create; until then getInstance returns null.
 */
package com.almevel.android.hscomm3.thirdparty.easemob.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @类说明： 保存当前聊天用户的昵称和头像
 */
public class HXPreferenceUtils {

    private static final String PREFERENCE_NAME = "hx_user_info";
    private static final String KEY_CURRENT_USER_NICK = "current_user_nick";
    private static final String KEY_CURRENT_USER_AVATAR = "current_user_avatar";

    private static HXPreferenceUtils instance;
    private final SharedPreferences preferences;

    private HXPreferenceUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from pinning an Activity; only
            // the first init creates it.
            instance = new HXPreferenceUtils(context.getApplicationContext());
        }
    }

    public static HXPreferenceUtils getInstance() {
        return instance;
    }

    public void setCurrentUserNick(String nick) {
        // commit writes synchronously on the calling thread.
        preferences.edit().putString(KEY_CURRENT_USER_NICK, nick).commit();
    }

    public String getCurrentUserNick() {
        // Returns null until a nick has been saved.
        return preferences.getString(KEY_CURRENT_USER_NICK, null);
    }

    public void setCurrentUserAvatar(String avatar) {
        preferences.edit().putString(KEY_CURRENT_USER_AVATAR, avatar).commit();
    }

    public String getCurrentUserAvatar() {
        return preferences.getString(KEY_CURRENT_USER_AVATAR, null);
    }
}
