/*
 * Links the app's own user identity to the chat SDK. A uid becomes a chat user name by prepending
 * HX_PRE, and getYunUserName strips it off again. Login uses that name with one password shared by
 * all accounts, and success is tracked in the static isLogined flag. When a login fails with error
 * code -1005, an IMBatchRegisterUsers request is posted to the app server and the user is asked to
 * log in again later. logout clears the flag and the held user, closes activities and can reopen
 * the login screen; a separate thread refreshes groups from the server.
 */
package com.almevel.android.hscomm3.util;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.MyApplication;
import com.almevel.android.hscomm3.comm.activity.LoginActivity;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.thirdparty.easemob.utils.HXPreferenceUtils;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 环信帮助类
 */
public class HXimUtil {
	public static final String HX_PRE = "hx";
	private static final String TAG = HXimUtil.class.getSimpleName();
	// 所有环信账户共用的密码
	private static final String HX_PASS = "HX_PASSWORD";
	
	/**
	 * Shared static state. Only a successful chat login sets it true; a login error or a
	 * successful logout sets it false, and setLoginState can also write it directly.
	 */
	private static boolean isLogined = false;
	
	public static void setLoginState(boolean flag){
		isLogined = flag;
	}
	
	public static boolean isLogined(){
		return isLogined;
	}
	
	/**
	 * The name and password are stored on the application object before the SDK call, so both are
	 * set whether or not login succeeds. The result arrives later in the callback, so isLogined is
	 * still stale when this method returns.
	 */
	public static void login(){
		String hxUserName = getCurrentUserName();
		MyApplication.getInstance().setUserName(hxUserName);
		MyApplication.getInstance().setPassword(HX_PASS);
		EMChatManager.getInstance().login(hxUserName, HX_PASS, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Conversations are loaded only after a successful login. Nick and avatar are
				// copied to chat preferences only when MainHolder already holds a user, so a login
				// built from the saved uid alone leaves them unchanged.
				EMChatManager.getInstance().loadAllConversations();
				UserVO u = MainHolder.Instance().getUser();
				if(u != null){
					HXPreferenceUtils.getInstance().setCurrentUserNick(u.getRealname());
					HXPreferenceUtils.getInstance().setCurrentUserAvatar(u.getBigPic());
				}
				isLogined = true;
				Log.w(TAG, "登陆IM服务器成功！");
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
				
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				Log.w(TAG, "登陆IM服务器失败！");
				Log.w(TAG, "errorCode:" + arg0);
				Log.w(TAG, "errorMessage:" + arg1);
				if(arg0 == -1005){// 尝试往服务端注册该用户
					queryRegister();
				}
				// This runs right after queryRegister has only enqueued its request, so the flag
				// is false however registration later ends.
				isLogined = false;
			}
		});
	}
	
	/**
	 * 向服务器申请注册新用户
	 */
	@SuppressWarnings("rawtypes")
	private static void queryRegister(){
		// The request needs the held user's sessionId and uid. With no held user nothing is sent,
		// and the failed login stays as it is.
		UserVO user = MainHolder.Instance().getUser();
		if(user != null){
			Log.w(TAG, "向服务器申请注册新用户");
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("sessionId", user.getSessionId());
			params.put("uid",user.getUid());
			JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.IMBatchRegisterUsers", params, new TypeToken<BaseVO>() {}.getType(),new MyReponseListener<BaseVO>(){
				@Override
				public boolean onMyResponse(BaseVO response) {
					// The toast appears only when the base listener's check passes, and it asks
					// the user to log in again later instead of retrying here.
					if(super.onMyResponse(response)){
						UICommonUtil.showToast(MyApplication.getInstance(), "该账户正在向聊天系统激活中，请稍后重新登录！");
					}
					return true;
				}
			},new MyErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
				}
			});
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
	}
	
	/**
	 * 获得对应用户在精讯的用户名
	 */
	public static String getYunUserName(String userName){
		String result = "";
		// Drops the first HX_PRE.length() characters without checking that the name starts with
		// the prefix, so "hx123" gives "123". A name shorter than the prefix throws
		// StringIndexOutOfBoundsException.
		result = userName.substring(HX_PRE.length());
		return result;
	}
	
	/**
	 * 获得对应用户在环信的用户名
	 */
	public static String getUserName(String yunUserName){
		String result = "";
		// Inverse of getYunUserName: uid "123" becomes "hx123", and a null argument becomes
		// "hxnull" through string concatenation.
		result = HX_PRE + yunUserName;
		return result;
	}
	
	/**
	 * 获得当前登录者在环信的用户名
	 */
	public static String getCurrentUserName(){
		Log.d(TAG, "getCurrentUserName, user: " + MainHolder.Instance().getUser());
		String hxUserName = "";
		UserVO user = MainHolder.Instance().getUser();
		String uid = "";
		
		// With no held user it falls back to the uid saved in shared preferences, which LoginUtil
		// writes when password remembering is on. If that is empty too, the result is just HX_PRE.
		if(user == null){
			String uidStr = SPUtils.getSharedStringData(MyApplication.getInstance(), "uid");
			if(!TextUtils.isEmpty(uidStr)){
				uid = uidStr;
			}
		}else{
			uid = user.getUid();
		}
		
		hxUserName = getUserName(uid);
		return hxUserName;
	}
	
	/**
	 * 退出登录
	 * @param isSwitch 是否进行账号切换
	 */
	public static void logout(final boolean isSwitch){
		// The chat logout is handed to the application object, and local state is cleared only in
		// onSuccess. On error the user stays held, isLogined is unchanged, and only a toast
		// appears.
		MyApplication.getInstance().logout(true,new EMCallBack() {
			@Override
			public void onSuccess() {
				isLogined = false;
				MainHolder.Instance().setUser(null);
				MainHolder.Instance().closedActivity();
				// 显示登录页面，如果需要账号切换
				if(isSwitch){
				    Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
				    // NEW_TASK is needed because the activity is started from the application
				    // context, not from an activity.
				    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    MyApplication.getInstance().startActivity(intent);
				}
			}
			@Override
			public void onProgress(int progress, String status) {
			}
			@Override
			public void onError(int code, String message) {
				UICommonUtil.showToast(MyApplication.getInstance(), "退出登录失败~");
			}
		});
	}
	
	/**
	 * 异步获取服务器端群聊组
	 */
	 public static void asyncFetchGroupsFromServer() {
	        // getGroupsFromServer is a blocking network call, so it runs on a new plain thread.
	        // Failures are only printed, and the caller gets no signal when it finishes.
	        new Thread() {

	            @Override
	            public void run() {
	                try {
	                    // 请求服务器获取最新群组
	                    EMGroupManager.getInstance().getGroupsFromServer();
	                    EMChat.getInstance().isLoggedIn();
	                } catch (EaseMobException e) {
	                    e.printStackTrace();
	                }
	            }
	        }.start();
	    }
}
