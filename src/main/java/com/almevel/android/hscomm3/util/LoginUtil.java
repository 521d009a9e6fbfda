/*
 * Runs a chained login against the app server, where each step starts inside the previous step's
 * network callback. start stores the credentials and requests a sessionId; success leads to the
 * user-info request, then a user-type check, then a request specific to teacher or parent.
 * Progress text goes to LoginListener.updateMessage, and each path ends with one loginResult call
 * carrying a RESULT_ code. After the type check the user is put in MainHolder, credentials are
 * saved or cleared according to the remember settings, and chat login starts alongside. A full
 * success also starts contact sync, which fills the in-memory and database contact lists and sets
 * the static isSyncContactSuccess flag when data arrives.
 */
package com.almevel.android.hscomm3.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.BindStuListVO;
import com.almevel.android.hscomm3.pojo.BindStuVO;
import com.almevel.android.hscomm3.pojo.ParentContactListVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.SessionVO;
import com.almevel.android.hscomm3.pojo.TeachClassSubjectVO;
import com.almevel.android.hscomm3.pojo.TeacherContactListVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.pojo.VOFactory;
import com.almevel.android.hscomm3.thirdparty.easemob.SDHXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.controller.HXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.db.ChildDao;
import com.almevel.android.hscomm3.thirdparty.easemob.db.UserDao;
import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供登录相关的实现/工具类，封装了登录、成功后的联系人同步等功能
 */
public class LoginUtil {

	private static final String TAG = "LoginUtil";
	
	// 连接或查询错误
	public static final int RESULT_ERR_QUERY = 101;
	// 获取 sessionId 异常
	public static final int RESULT_ERR_SESSION = 102;
	// 附带信息异常
	public static final int RESULT_ERR_INFO = 103;
	// 账户类型不符
	public static final int RESULT_ERR_TYPE = 104;
	// 缺少扩展信息
	public static final int RESULT_ERR_LACK = 105;
	// 扩展信息其他异常
	public static final int RESULT_ERR_EXT = 106;
	
	// 登录成功
	public static final int RESULT_SUCC = 201;
	// 登录成功，但是用户班级科目信息不全
	public static final int RESULT_SUCC_WITHOUT_CLASS = 202;
	
	/**
	 * Receives the progress text and the final result of each start call; most error paths pass a
	 * null user.
	 */
	private LoginListener loginListener;
	private Context context;
	/**
	 * Kept from start so checkUserType can save them once the network steps have returned.
	 */
	private String userName;
	private String userPass;
	/**
	 * Static, so every instance shares it. syncContacts resets it to false, and only
	 * handlerContactsResult sets it true.
	 */
	private static boolean isSyncContactSuccess = false;
	
	public LoginUtil(Context context, LoginListener loginListener){
		this.context = context;
		this.loginListener = loginListener;
	}
	
	/**
	 * Returns at once; the outcome arrives later through the listener.
	 */
	public void start(String userName, String userPass){
		this.userName = userName;
		this.userPass = userPass;
		querySession(userName, userPass);
	}
	
	// 获取 sessionId
	@SuppressWarnings("rawtypes")
	private void querySession(final String userName, String userPass){
		loginListener.updateMessage("正在登陆...");
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userName", userName);
		params.put("password", userPass);
		
		JsonReqeust userloginReqeust = new JsonReqeust("user.logon", params,
				new TypeToken<SessionVO>() {}.getType(), new Response.Listener<BaseVO>() {
					@Override
					public void onResponse(BaseVO response) {
						// Error code "0" is the only success. The response is then cast to
						// SessionVO, the type given to this request.
						if ("0".equals(response.getErrorCode())) {
							SessionVO sessionVO = (SessionVO) response;
							final String sessionId = sessionVO.getSessionId();
							queryUserInfo(sessionId);
						} else {
							loginListener.loginResult(null, RESULT_ERR_SESSION, response.getErrorMessage());
						}
					}
				}, new MyErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						loginListener.loginResult(null, RESULT_ERR_QUERY, error.getMessage());
					}
				});
		// The session and info requests turn caching off, while the role-specific requests allow
		// the cache only when there is no network.
		userloginReqeust.setIsGetDataFromCache(false);
		MyVolley.getRequestQueue().add(userloginReqeust);
	}
	
	// 获取用户附带信息
	@SuppressWarnings("rawtypes")
	private void queryUserInfo(final String sessionId){
		loginListener.updateMessage("获取用户基本信息...");
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionId", sessionId);
		JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.info", params,
				new TypeToken<UserVO>() {}.getType(), new MyReponseListener<BaseVO>() {
					@Override
					public boolean onMyResponse(BaseVO response) {
						if ("0".equals(response.getErrorCode())) {
							checkUserType(sessionId, response);
						} else {
							loginListener.loginResult(null, RESULT_ERR_INFO, response.getErrorMessage());
						}
						return true;
					}
				}, new MyErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						loginListener.loginResult(null, RESULT_ERR_QUERY, error.getMessage());
					}
				});
		jsonReqeust.setIsGetDataFromCache(false);
		MyVolley.getRequestQueue().add(jsonReqeust);
	}
	
	// 检查用户类型
	private void checkUserType(String sessionId, BaseVO response){
		// Later casts to TeacherVO and ParentVO depend on what VOFactory.makeExtUserVO returns for
		// attributes "3" and "5".
		UserVO userVO = VOFactory.makeExtUserVO((UserVO)response);
		Log.d("USERVO", userVO.toString());
		Boolean userLegal = false;
		userLegal |= "3".equals(userVO.getUserAttribute());// 老师
		userLegal |= "5".equals(userVO.getUserAttribute());// 家长
		// Any other attribute value, null included, ends the chain with RESULT_ERR_TYPE before
		// anything is stored.
		if(!userLegal){
			loginListener.loginResult(null, RESULT_ERR_TYPE, "本应用提供给教师和家长使用");
			return;
		}
		
		userVO.setSessionId(sessionId);
		// Stored before the extension queries, because those steps, contact sync and
		// HXimUtil.login all read the user back from MainHolder.
		MainHolder.Instance().setUser(userVO);
		// 用户密码缓存处理
		boolean isSave = SPUtils.getSharedBooleanData(context,"isUserRemember");
		// The name is kept only when remember-user is on, and the password only when
		// remember-password is also on; in every other case the saved password becomes an empty
		// string. The uid saved here is what HXimUtil falls back to when no user is held.
		if(isSave){
			SPUtils.setSharedStringData(context, "userName", userName);
			
			boolean isSavePass = SPUtils.getSharedBooleanData(context,"isPassRemember");
			if(isSavePass){
				SPUtils.setSharedStringData(context, "userPass", userPass);
				SPUtils.setSharedStringData(context, "uid", userVO.getUid());
			}else{
				SPUtils.setSharedStringData(context, "userPass", "");
			}
		}else{
			SPUtils.setSharedStringData(context, "userName", "");
			SPUtils.setSharedStringData(context, "userPass", "");
		}
		
		// 环信登录
		HXimUtil.login();
		
		// 扩展信息
		queryExtInfo(userVO);
	}
	
	// 扩展信息
	private void queryExtInfo(UserVO userVO){
		loginListener.updateMessage("获取用户扩展信息...");
		// Only the two attributes accepted by checkUserType reach this point, so exactly one
		// branch runs.
		if("3".equals(userVO.getUserAttribute())){
			getTeachClassSubject(userVO);
		}else if("5".equals(userVO.getUserAttribute())){
			getPStudent(userVO);
		}
	}
	
	// 获取老师班级科目
	@SuppressWarnings("rawtypes")
	private void getTeachClassSubject(final UserVO userVO){
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionId", userVO.getSessionId());
		params.put("uid",userVO.getUid());
		JsonReqeust jsonReqeust = new JsonReqeust("dzsb.GetTeachSubjectsByClass", params,
				new TypeToken<TeachClassSubjectVO>() {}.getType(), new MyReponseListener<BaseVO>() {
					@Override
					public boolean onMyResponse(BaseVO response) {
						if ("0".equals(response.getErrorCode())) {
							TeachClassSubjectVO responseVO = (TeachClassSubjectVO)response;
							// A null class list still counts as a teacher login, but it reports
							// RESULT_SUCC_WITHOUT_CLASS and skips contact sync. A non-null list,
							// even an empty one, goes through loginSuccess.
							if (responseVO != null && responseVO.getTeachClasses() != null) {
								TeacherVO teacherVO = (TeacherVO)userVO;
								teacherVO.setClassSubjectList(responseVO.getTeachClasses());
								loginSuccess(teacherVO, "教师登录成功");
							} else {
								loginListener.loginResult(userVO, RESULT_SUCC_WITHOUT_CLASS, "教师登录成功");
							}
						} else {
							loginListener.loginResult(null, RESULT_ERR_QUERY, response.getErrorMessage());
						}
						return true;
					}
				}, new MyErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						loginListener.loginResult(null, RESULT_ERR_QUERY, error.getMessage());
					}
				});
		// Cached data is allowed only when Util.isConnectNet reports no connection.
		jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
		MyVolley.getRequestQueue().add(jsonReqeust);
	}
	
	// 获取家长班级、学生
	@SuppressWarnings("rawtypes")
	private void getPStudent(final UserVO userVO){
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionId", userVO.getSessionId());
		params.put("uid",userVO.getUid());
		JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryParentStudentsInfo", params,
				new TypeToken<BindStuListVO>() {}.getType(), new MyReponseListener<BaseVO>() {
					@Override
					public boolean onMyResponse(BaseVO response) {
						if ("0".equals(response.getErrorCode())) {
							BindStuListVO bindStuListVO = (BindStuListVO) response;
							List<BindStuVO> childList = bindStuListVO.getDatas();
							// With at least one child, the local child table is replaced by the
							// response. With none, the table is emptied and the login ends with
							// RESULT_ERR_LACK.
							if(childList != null && childList.size() > 0){
								// 保存用户孩子信息到数据库
								ChildDao dao = new ChildDao(context);
								dao.removeAllChild();
								dao.saveOrUpdateChild(childList);
								
								ParentVO parentVO = (ParentVO)MainHolder.Instance().getUser();
								BindStuVO stu = parentVO.getStu();
								Log.d(TAG, "当前绑定孩子:" + stu);
								// 判断家长的姓名等信息是否完善
								if(!checkParentInfoComplete()){
									loginListener.loginResult(userVO, RESULT_ERR_LACK, "缺少姓名");
								}else{
									loginSuccess(userVO, "家长登录成功");
								}
							}else{
								ChildDao dao = new ChildDao(context);
								dao.removeAllChild();
								loginListener.loginResult(userVO, RESULT_ERR_LACK, "缺少绑定学生");
							}
						} else {
							loginListener.loginResult(null, RESULT_ERR_QUERY, response.getErrorMessage());
						}
						return true;
					}
				}, new MyErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						loginListener.loginResult(null, RESULT_ERR_QUERY, error.getMessage());
					}
				});
		jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
		MyVolley.getRequestQueue().add(jsonReqeust);
	}
	
	// 判断用户信息是否完善
	private boolean checkParentInfoComplete(){
		UserVO userVO = MainHolder.Instance().getUser();
		// Reads the held user, not the user passed to getPStudent, so an empty holder counts as
		// incomplete.
		if(userVO == null){
			return false;
		}else{
			// 1代表有姓名
			return "1".equals(userVO.getIsHasName());
		}
	}
	
	// 一切公务完成后登录成功
	private void loginSuccess(UserVO userVO, String resultMessage){
		// 同步联系人
		syncContacts();
		// syncContacts only enqueues requests, so RESULT_SUCC can reach the listener before any
		// contact data has arrived.
		loginListener.loginResult(userVO, RESULT_SUCC, resultMessage);
	}
	
	// 同步联系人
	public void syncContacts(){
		loginListener.updateMessage("同步联系人信息...");
		// Reset first, so a true left over from an earlier sync does not remain after a sync that
		// fails.
		LoginUtil.isSyncContactSuccess = false;
		// 手动更新用户数据库
		initializeContacts(context);
		// If Util reports neither a parent nor a teacher, nothing is requested and the flag stays
		// false.
		if(Util.isParent()){
			queryContactsForParent();
		}else if(Util.isTeacher()){
			queryContactsForTeacher();
		}
	}
	
	public static boolean isSyncContactSuccess(){
		return LoginUtil.isSyncContactSuccess;
	}
	
	/**
	 * 手动更新用户数据库
	 */
	private void initializeContacts(Context ctx) {
		// The map is always empty, so this installs an empty in-memory contact list and passes an
		// empty list to UserDao.saveContactList.
		Map<String, User> userlist = new HashMap<String, User>();

		// 存入内存
		((SDHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(ctx);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}
	
	/**
	 * 拉取家长联系人列表 （家长 获取老师）
	 */
	@SuppressWarnings({"rawtypes" })
	private void queryContactsForParent(){
		ParentVO user = (ParentVO) MainHolder.Instance().getUser();
		if (user != null) {
			Log.d(TAG, "查询联系人  家长端 ！");
			
			// 获取老师
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("sessionId",user.getSessionId());
			params.put("classId", user.getClassId());
			JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryClassTeacherList",
					params,new TypeToken<TeacherContactListVO>() {}.getType(),
					new MyReponseListener<BaseVO>(){

						@Override
						public boolean onMyResponse(BaseVO vo) {
							if (super.onMyResponse(vo)) {
								Log.d(TAG, "查询联系人成功 ！");
								handlerContactsResult(vo);
							}
							
							return true;
						}
					}, 
					new MyErrorListener(){
						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
						}
					}, true, false);
			// These contact requests allow cached data whatever the connectivity. Errors go only
			// to the base listener, which leaves isSyncContactSuccess false.
			jsonReqeust.setIsGetDataFromCache(true);
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
	}
	
	/**
	 * 拉取老师联系人列表 （老师  获取家长）
	 */
	@SuppressWarnings({"rawtypes" })
	private void queryContactsForTeacher(){
		TeacherVO user = (TeacherVO) MainHolder.Instance().getUser();
		if (user != null) {
			String classIds = user.getClassIds();
			// Without class ids the sync stops here without reporting anything, and the flag stays
			// false.
			if(TextUtils.isEmpty(classIds)){
				Log.d(TAG, "查询联系人  老师端  classIds为空");
				return;
			}
			
			Log.d(TAG, "查询联系人  老师端  ！");
			
			// 获取学生家长
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("sessionId",user.getSessionId());
			// The whole classIds string is sent in one request under the key "classid".
			params.put("classid", classIds);
			JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryStudentParentList",
					params,new TypeToken<ParentContactListVO>() {}.getType(),
					new MyReponseListener<BaseVO>(){

						@Override
						public boolean onMyResponse(BaseVO vo) {
							if (super.onMyResponse(vo)) {
								Log.d(TAG, "查询联系人成功 ！");
								handlerContactsResult(vo);
							}
							
							return true;
						}
					}, 
					new MyErrorListener(){
						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
						}
					}, true, false);
			jsonReqeust.setIsGetDataFromCache(true);
			MyVolley.getRequestQueue().add(jsonReqeust);
		}
	}
	
	/**
	 * 处理联系人请求返回
	 * @param vo
	 */
	@SuppressWarnings("unchecked")
	private void handlerContactsResult(BaseVO vo){
		Map<String, User> users = new HashMap<String, User>();
		SDHXSDKHelper helper = (SDHXSDKHelper)SDHXSDKHelper.getInstance();
		
		List<User> list = null;
		
		// The role is checked again through Util instead of coming from the request that produced
		// vo, so the cast follows that check. A null list returns early with the flag still false.
		if (Util.isParent()) {
			TeacherContactListVO parentVO = (TeacherContactListVO) vo;
			if (parentVO != null && parentVO.getDatas() != null) {
				list =  parentVO.getDatas();
			}else{
				return;
			}
		} else if (Util.isTeacher()) {
			ParentContactListVO teacherVO = (ParentContactListVO) vo;
			if (teacherVO != null && teacherVO.getDatas() != null) {
				List<User> childs = teacherVO.getDatas();
				list = childs;
			}else{
				return;
			}
		}
		
		if(list != null){
			int N = list.size();
			for(int i=0; i < N; i++){
				// Keyed by user name, so a later entry with the same name replaces the earlier one
				// in the map, while the full list, duplicates included, is saved to the model.
				users.put(list.get(i).getUsername(), list.get(i));
			}
			helper.setContactList(users);
			helper.getModel().saveContactList(list);
			
			Log.d(TAG, "获取联系人数目:" + N);
			
			// Set true even for an empty list, because only a null list counts as failure; the
			// sync listener is then told true.
			LoginUtil.isSyncContactSuccess = true; // 同步联系人成功
			helper.notifyContactsSyncListener(true);
		}
	}
	
	/**
	 * updateMessage may be called several times per login. loginResult receives RESULT_SUCC or
	 * RESULT_SUCC_WITHOUT_CLASS on success and an error code otherwise; the user is null for
	 * query, session, info and type errors.
	 */
	public interface LoginListener{
		public void updateMessage(String message);
		public void loginResult(UserVO userVO, int errorCode, String hint);
	}
}
