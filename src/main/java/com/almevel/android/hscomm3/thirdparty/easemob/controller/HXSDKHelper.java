/*
 * Abstract base for the chat SDK helper. The constructor registers the instance for getInstance,
 * and onInit stores the application context, sets up preferences and the notifier, and routes
 * new-message events to the notifier. The helper keeps the chat account id in default shared
 * preferences and the password in memory only. It also holds listeners for contact sync results
 * and a list of foreground activities that HXNotifier checks before notifying. logout ends the SDK
 * session, calls the subclass hook onLogout and closes the database.
 */
package com.almevel.android.hscomm3.thirdparty.easemob.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.almevel.android.hscomm3.thirdparty.easemob.db.DemoDBManager;
import com.almevel.android.hscomm3.thirdparty.easemob.utils.HXPreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @类说明： 环信帮助类基类，唯一实例在构造时登记
 */
public abstract class HXSDKHelper {

    private static final String PREF_USERNAME = "username";

    /**
     * Holds the last constructed helper. getInstance returns null until a subclass is created, and
     * a second instance replaces the first.
     */
    private static HXSDKHelper me;

    protected Context appContext;
    private String hxId;
    private String password;
    private HXNotifier notifier;
    /**
     * Copy-on-write, so a listener may remove itself inside onSyncSucess without breaking the loop
     * in notifyContactsSyncListener.
     */
    private final List<HXSyncListener> syncContactsListeners = new CopyOnWriteArrayList<HXSyncListener>();
    // 前台的activity，为空时新消息发通知栏通知
    private final List<Activity> activityList = new ArrayList<Activity>();

    public interface HXSyncListener {
        void onSyncSucess(boolean success);
    }

    protected HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    /**
     * Must run before getNotifier, setHXId, the contact-list and profile helpers or logout are
     * used, because each of them depends on the context or notifier set here.
     */
    public void onInit(Context context) {
        appContext = context.getApplicationContext();
        HXPreferenceUtils.init(appContext);
        notifier = new HXNotifier(appContext);
        EMChatManager.getInstance().registerEventListener(new EMEventListener() {
            @Override
            public void onEvent(EMNotifierEvent event) {
                // Only EventNewMessage is registered, so the event data is cast to EMMessage.
                notifier.onNewMsg((EMMessage) event.getData());
            }
        }, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    /**
     * 当前环信id，保存在默认配置中，重启后仍可用来打开本账户的数据库
     */
    public String getHXId() {
        // The id is read from preferences once and then cached. While nothing is saved, it stays
        // null and the preferences are read again on every call.
        if (hxId == null && appContext != null) {
            hxId = PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_USERNAME, null);
        }
        return hxId;
    }

    public void setHXId(String hxId) {
        this.hxId = hxId;
        // commit writes synchronously, so the id is on disk before this returns; appContext must
        // already be set by onInit.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString(PREF_USERNAME, hxId).commit();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 退出环信并关闭本账户的数据库，回调在主线程执行
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        // The SDK session ends first, then onLogout clears in-memory data, then the database
        // closes. The callback runs afterwards on the main thread, even when logout is called from
        // a background thread.
        EMChatManager.getInstance().logout();
        setPassword(null);
        onLogout();
        DemoDBManager.getInstance().closeDB();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /**
     * 退出时清理内存数据
     */
    protected void onLogout() {
    }

    public void addSyncContactListener(HXSyncListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // notify.
        if (listener != null && !syncContactsListeners.contains(listener)) {
            syncContactsListeners.add(listener);
        }
    }

    public void removeSyncContactListener(HXSyncListener listener) {
        syncContactsListeners.remove(listener);
    }

    public void notifyContactsSyncListener(boolean success) {
        for (HXSyncListener listener : syncContactsListeners) {
            listener.onSyncSucess(success);
        }
    }

    public void pushActivity(Activity activity) {
        synchronized (activityList) {
            if (!activityList.contains(activity)) {
                // The newest activity goes to the front. An activity already present is not added
                // twice, so a single popActivity removes it.
                activityList.add(0, activity);
            }
        }
    }

    public void popActivity(Activity activity) {
        synchronized (activityList) {
            // Each push must be paired with a pop, otherwise hasForegroundActivity stays true and
            // HXNotifier posts nothing.
            activityList.remove(activity);
        }
    }

    public boolean hasForegroundActivity() {
        synchronized (activityList) {
            // Any tracked activity counts, regardless of its position in the list.
            return !activityList.isEmpty();
        }
    }
}
