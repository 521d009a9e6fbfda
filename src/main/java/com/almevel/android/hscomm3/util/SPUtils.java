/*
 * Reads and writes string and boolean settings in one private SharedPreferences file, which getSP
 * opens again on each call. A missing key reads as an empty string or as false, never null. Each
 * setter uses commit, so the value is written to disk before the setter returns.
 */
package com.almevel.android.hscomm3.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，键名见SPConst
 */
public class SPUtils {

    private static final String SP_NAME = "hscomm3_config";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getSharedStringData(Context context, String key) {
        return getSP(context).getString(key, "");
    }

    public static void setSharedStringData(Context context, String key, String value) {
        getSP(context).edit().putString(key, value).commit();
    }

    public static boolean getSharedBooleanData(Context context, String key) {
        return getSP(context).getBoolean(key, false);
    }

    public static void setSharedBooleanData(Context context, String key, boolean value) {
        getSP(context).edit().putBoolean(key, value).commit();
    }
}
