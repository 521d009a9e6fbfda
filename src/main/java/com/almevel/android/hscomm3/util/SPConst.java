/*
 * Shared string and integer constants: SharedPreferences keys for login and notification settings,
 * message-type codes, Handler message codes for image compression, attachment map keys and type
 * codes, a broadcast action, and activity request and result codes. Callers compare against these
 * values, so changing one changes what stored or exchanged data matches.
 */
package com.almevel.android.hscomm3.util;

/**
 * 常量定义
 */
public class SPConst {
    
	//sharedPreference用户相关
	public static final String USER_NAME = "userName";
	/**
	 * The login keys name values kept in SharedPreferences; the IS_ keys hold the remember-me
	 * flags.
	 */
	public static final String USER_PASS = "userPass";
	public static final String USER_UID = "uid";
	public static final String IS_USER_REMEMBER = "isUserRemember";
	public static final String IS_PASS_REMEMBER = "isPassRemember";
	
	/**
	 * TYPE has the same value as APPX_TYPE, so both use the key "type" wherever they are applied.
	 */
	public static final String TYPE = "type";
	
	/**
	 * Keys for the overall and per-category message notification switches.
	 */
	public static final String ISMSG_ALL = "ismsg";
	public static final String ISMSG_CLASS = "ismsg_class";
	public static final String ISMSG_CHECK = "ismsg_check";
	
	public static final String ISSET = "set";
	public static final String ISVOICE = "voice";
	public static final String ISVIBRATE = "vibrate";
	public static final String ISNIGHT_MODLE = "night";
	
	//消息类型
	public static final String MSG_TYPE_CLASS_WORK = "0";//班级作业
	/**
	 * Message types are digit strings "0" to "8" and are matched as strings, not as numbers.
	 */
	public static final String MSG_TYPE_CLASS = "1";//班级通知
	public static final String MSG_TYPE_SCHOOL = "2";//学校通知
	public static final String MSG_TYPE_EDB = "3";//电子联系卡
	public static final String MSG_TYPE_PERFORANCE = "4";//表现点评
	public static final String MSG_TYPE_REMARK = "5";//成绩批注
	public static final String MSG_TYPE_ATTENDANCE = "6";//班牌考勤
	public static final String MSG_TYPE_ANALYSIS = "7";//测试分析
	public static final String MSG_TYPE_LEAVE = "8";//请假审批
	
    /**
     *  图片压缩handler常量
     */
    public static final int PCOMPRESS_DONE = 0x009e;
	/**
	 * PCOMPRESS_DONE and PCOMPRESS_FAIL are two distinct what codes, used to tell the outcome of a
	 * compression apart in a Handler.
	 */
	public static final int PCOMPRESS_FAIL = 0x009f;
	
	/**
     *  文件附件常量
     */
    public static final String APPX_TYPE = "type";
	public static final String APPX_NAME = "name";
	public static final String APPX_URL = "url";
	public static final String APPX_ATTR = "attr";
	
	/**
	 * Attachment type codes are the strings "1", "2" and "3", stored under the APPX_TYPE key.
	 */
	public static final String APPX_TYPE_PIC="1";
	public static final String APPX_TYPE_VOC="2";
	public static final String APPX_TYPE_FIL="3"; 
	
	/**
	 * Custom broadcast action string; senders and receivers must use exactly this value.
	 */
	public static final String ACTION_NEW_MSG = "android.intent.action.ACTION_NEW_MSG";
	
	/**
     * 页面回传请求码和返回码
     */
	public static final int REQUEST_VOC_ADD = 0x12d;
	public static final int RESULT_VOC_ADD = 0x191;
	
	public static final int REQUEST_PIC_ADD = 0x12e;
	public static final int RESULT_PIC_ADD = 0x192;
	public static final int REQUEST_PIC_LOCAL = 0x130;
	/**
	 * All three picture result codes share one value, so only the request code can tell which
	 * picture flow returned.
	 */
	public static final int RESULT_PIC_LOCAL = 0x192;
	public static final int REQUEST_PIC_PHOTO = 0x12f;
	public static final int RESULT_PIC_PHOTO = 0x192;
}
