/*
 * Receives push payloads, broadcasts new messages inside the app, and posts a status-bar
 * notification when the user settings allow it; it also offers static helpers that send push
 * messages through the server method "jxhl2.pushMessage". onMessage parses the intent body into a
 * UMessage whose text is itself JSON carrying keyContent, keyType and keyTime. saveMessage
 * broadcasts before any settings check, so in-app updates happen even when the notification is
 * suppressed. The send2 helpers differ only in which of uid, uids, classId and type they fill, and
 * all of them end in the six-argument sendPushmsg, which builds the JSON content and queues the
 * request.
 */
package com.almevel.android.hscomm3.comm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.activity.HomeActivity;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MessageVO;
import com.almevel.android.hscomm3.util.DateUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

	private static final String KEY_CONTENT = "keyContent";
	private static final String KEY_TIME = "keyTime";
	public static final String KEY_MSG = "keyMsg";
	public static final String KEY_TYPE = "keyType";

	private static final String TAG = "MyPushIntentService";


	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			String sMessage = intent.getStringExtra("body");
			Log.d(TAG, "new message: " + sMessage);

			// The body is parsed twice: first into a UMessage, then its text as a JSON object. Any
			// parse failure or missing keyType drops into the catch, so neither a broadcast nor a
			// notification happens.
			UMessage msg = new UMessage(new JSONObject(sMessage));
			JSONObject json = new JSONObject(msg.text);
			String type = json.getString("keyType");

			// 存储消息
			saveMessage(json);

			// The checks run in order: all messages accepted, class messages (type "1"), class
			// work (type "0"), then night mode. Each early return skips only the notification,
			// because the broadcast has already been sent.
			if (!Settings.isAccecptMsg(getApplicationContext())) {
				Log.d(TAG, "setting don't send msg norification~~~");
				return;
			}
			if ("1".equals(type) && !Settings.isAccecptClassMsg(context)) {
				Log.d(TAG,  "setting don't send class msg norification~~~");
				return;
			}
			if ("0".equals(type) && !Settings.isAccecptClassWork(context)) {
				Log.d(TAG,  "setting don't send class work norification~~~");
				return;
			}
			if (Settings.isNightMode(context)) {
				Log.d(TAG, "setting is in night mode, don't send norification~~~");
				return;
			}
			// 发送通知栏通知
			sendNotification(context, type, json.getString(KEY_CONTENT));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 存储消息
	private void saveMessage(JSONObject msg) {
		try {
			// 发送广播，更新消息
			Intent intent = new Intent("android.intent.action.ACTION_NEW_MSG");
			// Type "8" sends no broadcast; type "0" attaches a MessageVO describing a work
			// message; any other type is broadcast with its type alone.
			String type = msg.getString(KEY_TYPE);
			if (!"8".equals(type)) {
				if ("0".equals(type)) {
					Log.d(TAG, "user: " + MainHolder.Instance().getUser());
					// 作业消息
					MessageVO vo = new MessageVO();
					vo.setAvatar(Util.getAvatarResIdByType("0"));
					vo.setName(Util.getNameResIdByType("0"));
					vo.setContent(msg.getString(KEY_CONTENT));
					vo.setSendtime(msg.getString(KEY_TIME));
					// Each pushed work message counts as one unread item for whoever receives the
					// broadcast.
					vo.setUnreadNum(1);
					vo.setUnread(true);
					vo.setType("0");
					intent.putExtra(KEY_MSG, vo);
				}
				intent.putExtra(KEY_TYPE, type);
				MyApplication.getInstance().sendBroadcast(intent);
				Log.d(TAG, "new work message, content: " + msg.getString(KEY_CONTENT) + " " + "time: " + msg.getString(KEY_TIME));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送通知栏通知
	 *
	 * @param context
	 * @param type
	 * @param content
	 */
	protected void sendNotification(Context context, String type, String content) {
		Intent intent = new Intent(context, HomeActivity.class);
		// Opens HomeActivity with extra flag 2; FLAG_ACTIVITY_NEW_TASK is needed because a
		// service, not an activity, starts it.
		intent.putExtra("flag", 2);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its
		// extras each time.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notify = new Notification();
		notify.icon = R.drawable.ic_launcher;
		notify.tickerText = content;
		notify.when = System.currentTimeMillis();
		notify.defaults = Notification.DEFAULT_ALL;
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		notify.setLatestEventInfo(context, getResources().getString(Util.getNameResIdByType(type)), content, pi);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A constant id is used, so each new notification replaces the previous one instead of
		// stacking.
		notificationManager.notify(R.drawable.ic_launcher, notify);//发送通知
	}

	/**
	 * 发送班级消息给所有老师
	 *
	 * @param classId 班级id
	 * @param content 消息内容
	 * @param msgType 消息类型
	 */
	public static void send2Teachers(String classId, String content, String msgType) {
		// Passes type "1" so that, per the parameter notes below, only teachers in the class
		// receive it.
		sendPushmsg(null, null, classId, "1", content, msgType);
	}

	/**
	 * 发送消息给指定老师
	 *
	 * @param uid     老师id
	 * @param content 消息内容
	 */
	public static void send2Teacher(String uid, String content, String msgType) {
		sendPushmsg(uid, null, null, content, msgType);
	}

	/**
	 * 发送消息给指定家长
	 *
	 * @param uids    家长id，多个以“;”隔开
	 * @param content 消息内容
	 */
	public static void send2Parents(String uids, String content, String msgType) {
		sendPushmsg(null, uids, null, content, msgType);
	}

	/**
	 * 发送消息到班级
	 *
	 * @param classIds 班级id，多个以“;”隔开
	 * @param content  消息内容
	 */
	public static void send2ClassPushmsg(String classIds, String content, String msgType) {
		sendPushmsg(null, null, classIds, content, msgType);
	}

	/**
	 * Leaves type null, so no "type" field is added to the form.
	 */
	private static void sendPushmsg(String uid, String uids, String classIds, String content, String msgType) {
		sendPushmsg(uid, uids, classIds, null, content, msgType);
	}

	/**
	 * 发送推送消息
	 *
	 * @param uid       单个用户id,或老师id
	 * @param uids      多个用户id，以“；”隔开,或家长id
	 * @param classIds  班级id
	 * @param type      消息范围 0全部用户，仅在选择发送给班级时有效 1仅教师，2仅家长
	 * @param content   通知内容
	 * @param msgType   消息类型
	 */
	private static void sendPushmsg(String uid, String uids, String classIds,
									String type, String content, String msgType) {
		// 消息内容的json串
		JSONObject jContent = new JSONObject();
		try {
			jContent.put(KEY_CONTENT, content);
			jContent.put(KEY_TYPE, msgType);
			// Stamps the send time here; the receiving onMessage reads it back under keyTime.
			jContent.put(KEY_TIME, DateUtil.formatDateTime(System.currentTimeMillis()));

		} catch (Exception e) {
			// A failed put is only logged; the request is still sent with whatever content was
			// built.
			Log.e(TAG, e.getMessage());
		}

		Map<String, String> form = new LinkedHashMap<String, String>();
		// Requires a logged-in user: getUser() is dereferenced directly, so calling this while
		// logged out throws NullPointerException.
		form.put("sessionId", MainHolder.Instance().getUser().getSessionId());
		// Null arguments are left out of the form; LinkedHashMap keeps the fields in insertion
		// order.
		if (uid != null) {
			form.put("uid", uid);
		}
		if (uids != null) {
			form.put("uids", uids);
		}
		if (classIds != null) {
			form.put("classId", classIds);
		}
		if (type != null) {
			form.put("type", type);
		}
		// The content is the JSON string with the same three keys that onMessage reads.
		form.put("content", jContent.toString());

		JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.pushMessage", form, new TypeToken<BaseVO>() {
		}.getType(), new MyReponseListener() {

			@Override
			public boolean onMyResponse(BaseVO response) {
				super.onMyResponse(response);
				return true;
			}
		}, new MyErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		}, true, false);

		// Turns off cache lookup so every push request reaches the server.
		jsonReqeust.setIsGetDataFromCache(false);
		MyVolley.getRequestQueue().add(jsonReqeust);
	}

}
