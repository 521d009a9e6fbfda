/*
 * Sets up shared services once per process in onCreate: the Volley queue, TCAgent, default
 * preference values, the PushAgent with its custom message and click handlers, and finally the
 * chat SDK helper. It also holds the static logged-in user and bound students used by MainHolder,
 * and a default avatar bitmap that is built lazily. Chat account id, password and logout are
 * passed through to the static hxSDKHelper.
 */
package com.almevel.android.hscomm3.comm;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.BindStuVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.thirdparty.easemob.SDHXSDKHelper;
import com.almevel.android.hscomm3.util.PhotoUtil;
import com.almevel.android.hscomm3.volley.MyVolley;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.List;

public class MyApplication extends Application {

	public static String currentUserNick = "";
	public static SDHXSDKHelper hxSDKHelper = new SDHXSDKHelper();
    private static MyApplication instance;
    public Bitmap mDefaultIconBitmap;

    static UserVO user;
	static List<BindStuVO> students;

    public final String PREF_USERNAME = "username";

    @Override
   	public void onCreate() {
	    // Set first so that getInstance(), and the TCAgent.init call just below, see this object.
	    instance = this;
		MyVolley.init(this.getApplicationContext());
		TCAgent.init(instance);
		TCAgent.LOG_ON = false;
		// With readAgain false, the defaults are applied only if they were never applied before,
		// so values the user already changed are kept.
		PreferenceManager.setDefaultValues(this, R.xml.setting_prefs, false);
        // 初始化推送服务
        mPushAgent = PushAgent.getInstance(this);
        // 关闭调试模式并设置消息处理
        mPushAgent.setDebugMode(false);
        // messageHandler is an instance field initializer and has already run at construction, so
        // it is non-null here.
        mPushAgent.setMessageHandler(messageHandler);
        // Clicking a notification with a custom action only shows its custom payload as a long
        // toast.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        };

        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        hxSDKHelper.onInit(this);
	}

    /**
     * 获取当前实例
     *
     * @return
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
	public void onTerminate() {
		super.onTerminate();
		// Frees the cached avatar bitmap and clears the field so getDefaultIconBitmap will rebuild
		// it.
		if(mDefaultIconBitmap != null && !mDefaultIconBitmap.isRecycled()){
			mDefaultIconBitmap.recycle();
			mDefaultIconBitmap = null;
		}
	}

    public Bitmap getDefaultIconBitmap(){
		// Rebuilt when missing or already recycled, so callers always get a usable bitmap from the
		// default face drawable.
		if(mDefaultIconBitmap == null || mDefaultIconBitmap.isRecycled()){
			mDefaultIconBitmap = PhotoUtil.drawable2Bitmap(getResources().getDrawable(R.drawable.default_user_face_image));
		}
		return mDefaultIconBitmap;
	}

    private PushAgent mPushAgent;
    /**
     * 自定义消息的处理方式
     */
    private UmengMessageHandler messageHandler = new UmengMessageHandler() {

        /**
         * 自定义消息的回调方法
         * */
        @Override
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
            // Posting to the main looper makes the click tracking and the Toast run on the UI
            // thread, whatever thread this callback runs on.
            new Handler(getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // 完全自定义消息的点击统计
                    UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                    Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * 自定义通知栏样式的回调方法
         * */
        @Override
        public Notification getNotification(Context context, UMessage msg) {
            // Only builder_id 1 gets the custom RemoteViews layout with title, text and launcher
            // icon; every other id falls back to the library's default notification.
            switch (msg.builder_id) {
                case 1:
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                            R.layout.notification_view);
                    myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                    myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                    myNotificationView.setImageViewResource(R.id.notification_large_icon,
                            R.drawable.ic_launcher);
                    builder.setContent(myNotificationView);
                    builder.setAutoCancel(true);
                    // Vibration pattern: start after 0 ms, then vibrate for 800 ms.
                    builder.setVibrate(new long[]{0, 800});
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    Notification mNotification = builder.build();
                    mNotification.contentView = myNotificationView;
                    return mNotification;
                default:
                    // 其它builder_id使用默认通知样式
                    return super.getNotification(context, msg);
            }
        }
    };


	/**
	 * The chat account id is kept by hxSDKHelper, not by this class.
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public String getPassword() {
		return hxSDKHelper. getPassword();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public void logout(boolean isGCM,final EMCallBack emCallBack) {
		hxSDKHelper.logout(isGCM,emCallBack);
	}

}
