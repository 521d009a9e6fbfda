/*
 * Reads notification-related switches from the app's default shared preferences, and each switch
 * counts as false when it has never been stored. The personal, class-message and class-work checks
 * also require the master accept-message switch, so turning that one off silences all three
 * together. The night-mode check combines a stored switch with the current local hour.
 */
package com.almevel.android.hscomm3.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

public class Settings {

    public static boolean isAccecptMsg(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("settings_accept_msg", false);
    }

    public static boolean isAccecptPersonalMsg(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Both switches must be on: with the master switch off and the personal switch on, this
        // returns false.
        return sp.getBoolean("settings_accept_msg", false) && sp.getBoolean("settings_accept_personal_msg", false);
    }

    public static boolean isAccecptClassMsg(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("settings_accept_msg", false) && sp.getBoolean("settings_accept_class_msg", false);
    }

    public static boolean isAccecptClassWork(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("settings_accept_msg", false) && sp.getBoolean("settings_accept_class_work", false);
    }

    public static boolean isVoice(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("settings_voice", false);
    }

    public static boolean isVibration(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("settings_vibration",false);
    }

    public static boolean isNightMode(Context context) {
        Boolean val = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("settings_night_modle", false);

        // Unboxed from getBoolean's primitive result, so the stored switch alone decides whether
        // the hour check runs.
        val = val != null ? val : true;
        if(val) {
            Time t = new Time();
            t.set(System.currentTimeMillis());
            // Time.hour runs 0–23 in local time, so this is true from midnight through 06:59; at
            // 23:30 it returns false even with the switch on.
            return t.hour >= 0 && t.hour <= 6;
        }

        return false;
    }
}
