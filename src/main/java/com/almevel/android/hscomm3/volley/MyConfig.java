/*
 * Holds the app's server addresses and its module and function lists, read from a JSON config file
 * chosen by the app version. getInstance derives the file name, seeds the file from a bundled
 * asset when it does not exist, then re-reads and decodes it into the single shared instance on
 * every call, so callers see the file's current content. The server directory value picks which
 * address pair is used. getModuleList and getFunctionList filter the decoded JSON arrays by a role
 * flag and pair each entry with an icon from ICON_LIST.
 */
package com.almevel.android.hscomm3.volley;

import android.text.TextUtils;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.pojo.ModuleConfigVO;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyConfig {

	// 保存配置数据
	private static String fileName;

	private String configVersion;
	private int updateVersion;
	/**
	 * 0 selects the intranet addresses, 2 the addresses stored in the file, any other value the
	 * external addresses.
	 */
	private int serverDir;
	private String serverUrl;
	private String uploadUrl;
	private String arrFunction;
	private String arrModule;

	/**
	 * Indexed by module ID, so each drawable must stay at the position of its ID_* constant below,
	 * e.g. ID_EBAG 6 maps to the seventh drawable.
	 */
	public static final int[] ICON_LIST = { R.drawable.extapp_school_table,
		R.drawable.extapp_attendance, R.drawable.extapp_analysis,
		R.drawable.extapp_remark, R.drawable.extapp_perforance,
		R.drawable.extapp_leave, R.drawable.extapp_ebag,
		R.drawable.extapp_watch, R.drawable.extapp_card,R.drawable.extapp_dorm ,R.drawable.extapp_manager_parents};	

	public static final int ID_SCHEDULE = 0;
	public static final int ID_ATTENDANCE = 1;
	public static final int ID_TANALYSIS = 2;
	public static final int ID_REMARK = 3;
	public static final int ID_PERFORMANCE = 4;
	public static final int ID_LEAVE = 5;	
	public static final int ID_EBAG = 6;
	public static final int ID_WATCH = 7;
	public static final int ID_ECARD = 8;
	public static final int ID_DORM = 9;
	public static final int ID_MANAGER_PARENT = 10;



	// 模块定义
	public static final String MOD_ID = "ID";
	public static final String MOD_NAME = "NAME";
	public static final String MOD_VERSION = "VERSION";
	public static final String MOD_FLAG = "FLAG";
	public static final String MOD_INFO = "INFO";

	/**
	 * Created eagerly; getInstance refreshes its fields rather than building a new object.
	 */
	private static final MyConfig instance = new MyConfig();

	private MyConfig() {
	}

	// 版本配置文件的字段定义
	private static final String KEY_VERSION = "CONFIG_VERSION";
	private static final String KEY_UPDATE = "UPDATE_VERSION";
	private static final String KEY_SERVER_DIR = "SERVER_DIR";
	private static final String KEY_SERVER_URL = "SERVER_URL";
	private static final String KEY_UPLOAD_URL = "UPLOAD_URL";

	private static final String KEY_ARR_FUNCTION = "ARR_FUNCTION";
	private static final String KEY_ARR_MODULE = "ARR_MODULE";

	// 内网服务地址
	private static final String SERVER_INTRA = "http://192.168.1.204:8080/platformAPI/router";
	private static final String UPLOAD_INTRA = "http://192.168.1.204:8181/fileupload/upload";

	// 外网服务地址
	private static final String SERVER_INTER = "http://interface.example:8082/platformAPI/router";
	private static final String UPLOAD_INTER = "http://interface.example:8181/fileupload/upload";
	// 外网接口
	private static final String SERVER_0755_1 = "http://203.0.113.139/platformAPI/router";
	private static final String UPLOAD_0755_1 = "http://203.0.113.19/fileupload/upload";

	public static MyConfig getInstance() {

		// The version name keys both the config file and the asset it is seeded from, so a new app
		// version starts from its own file.
		String strVersion = Util.getAppVersionName(MainHolder.Instance()
				.getBaseActivity());

		fileName = FileUtil.getConfigFile(strVersion);

		// The asset is copied only when no file exists, so later saveUpdate writes survive
		// restarts.
		if (!FileUtil.isFileExists(fileName)) {
			instance.loadVersionConfig(strVersion);
		}

		// Decoding runs on each call, so content written by saveUpdate shows up on the next
		// getInstance.
		instance.decodeConfigString(instance.loadConfig());

		return instance;
	}

	/**
	 * Writes to the path set by the last getInstance call, so getInstance must run first.
	 */
	public void saveUpdate(String config) {
		FileUtil.writeFile(fileName, config);
	}

	public String loadConfig() {
		return FileUtil.readFile(fileName);
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}
	
	public List<ModuleConfigVO> getModuleList(String strType) {
		return configList(arrModule, strType);
	}

	public List<ModuleConfigVO> getFunctionList(String strType) {
		return configList(arrFunction, strType);
	}

	/** The entries of a module or function array whose flag contains strType; a bad entry is skipped. */
	private List<ModuleConfigVO> configList(String arr, String strType) {

		List<ModuleConfigVO> aList = new ArrayList<ModuleConfigVO>();
		try {
			JSONArray jList = new JSONArray(arr);
			int size = jList.length();
			for (int i = 0; i < size; i++) {
				try {
					JSONObject j = jList.getJSONObject(i);
					// Flags are "|"-terminated lists matched by substring, e.g. strType "5|" picks
					// entries flagged "3|5|" or "5|" but not "3|".
					if (j.getString(MOD_FLAG).contains(strType)) {
						// The ID indexes ICON_LIST, so an ID outside 0 to 10 throws and the entry
						// is dropped.
						int mid = j.getInt(MOD_ID);
						ModuleConfigVO m = new ModuleConfigVO(mid, ICON_LIST[mid],
								j);
						aList.add(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// A string that is not a JSON array yields an empty list.
			e.printStackTrace();
		}

		return aList;
	}
	
	/**
	 * Returns the INFO of the first function whose name equals the literal below, read as an
	 * integer, or 0 when there is no such function.
	 */
	public int getOAType(String strType) {
		for(ModuleConfigVO vo:getFunctionList(strType)){
			if( "OA通知".equals(vo.getName())){
				return Integer.valueOf(vo.getInfo());
			}
		}
		return 0;
	}
	
	public List<String>hideFunction(String strType){
		List<String> list = new ArrayList<String>();
		for(ModuleConfigVO vo:getFunctionList(strType)){
			// An INFO of "0" marks a function to hide; the names of those functions are returned.
			if(vo.getInfo().equals("0")){
				list.add(vo.getName());
			}
		}
		return list;
	}
	
	private void decodeConfigString(String jString) {

		try {
			JSONObject config = new JSONObject(jString);
			// Each opt call falls back to the current field value, so a key missing from the file
			// keeps what an earlier decode set.
			configVersion = config.optString(KEY_VERSION, configVersion);
			updateVersion = config.optInt(KEY_UPDATE, updateVersion);
			serverDir = config.optInt(KEY_SERVER_DIR, serverDir);
			if (serverDir == 0) {
				serverUrl = SERVER_INTRA;
				uploadUrl = UPLOAD_INTRA;
			} else if (serverDir == 2) {
				// With directory 2 the file's own addresses are used, falling back to the previous
				// ones when absent.
				serverUrl = config.optString(KEY_SERVER_URL, serverUrl);
				uploadUrl = config.optString(KEY_UPLOAD_URL, uploadUrl);
			} else {
				serverUrl = SERVER_INTER;
			
				uploadUrl = UPLOAD_INTER;
			}

			arrFunction = config.optString(KEY_ARR_FUNCTION, arrFunction);
			arrModule = config.optString(KEY_ARR_MODULE, arrModule);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serializes the same keys decodeConfigString reads, so its output can be decoded back into
	 * these fields.
	 */
	private String encodeConfigString() {
		JSONObject config = new JSONObject();
		try {
			config.put(KEY_VERSION, configVersion);
			config.put(KEY_UPDATE, updateVersion);
			config.put(KEY_SERVER_DIR, serverDir);
			config.put(KEY_SERVER_URL, serverUrl);
			config.put(KEY_UPLOAD_URL, uploadUrl);
			config.put(KEY_ARR_FUNCTION, arrFunction);
			config.put(KEY_ARR_MODULE, arrModule);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return config.toString();
	}

	private void loadVersionConfig(String version) {
		String versionConfig = FileUtil.getFromAssets(version);
		// Falls back to the "defaultConfig" asset when the asset for this version is empty or
		// missing.
		if (TextUtils.isEmpty(versionConfig)) {
			versionConfig = FileUtil.getFromAssets("defaultConfig");
		}
		saveUpdate(versionConfig);
	}

	/**
	 * Sets the external addresses and a built-in module array covering IDs 0 to 10; function
	 * entries are not set.
	 */
	private void loadDefaultConfig() {

		serverDir = 1;
		serverUrl = SERVER_INTER;
		uploadUrl = UPLOAD_INTER;

		JSONArray jArray = new JSONArray();
		jArray.put(moduleCreator(ID_SCHEDULE, "我的课表", 1, "NA|", "学生课表"));
		jArray.put(moduleCreator(ID_ATTENDANCE, "课堂考勤", 1, "NA|", "课堂考勤"));
		jArray.put(moduleCreator(ID_TANALYSIS, "成绩查询", 1, "3|5|", "成绩查询"));
		jArray.put(moduleCreator(ID_REMARK, "学期评语", 1, "3|5|", "学期评语"));
		jArray.put(moduleCreator(ID_PERFORMANCE, "学生表现", 1, "3|5|", "孩子表现"));
		jArray.put(moduleCreator(ID_LEAVE, "请假管理", 1, "3|5|", "请假管理"));
		jArray.put(moduleCreator(ID_EBAG, "云书包", 1, "5|", "云书包"));
		jArray.put(moduleCreator(ID_WATCH, "安全手表", 1, "NA|", "电子手表"));
		jArray.put(moduleCreator(ID_ECARD, "一卡通", 1, "NA|", "一卡通"));
		
		jArray.put(moduleCreator(ID_DORM, "寝室管理", 1, "3|5|", "寝室管理"));
		jArray.put(moduleCreator(ID_MANAGER_PARENT, "家长管理", 1, "3|", "家长管理"));
		arrModule = jArray.toString();

	}

	/**
	 * Builds one module entry with the keys configList reads; a failed put is ignored, leaving the
	 * object partly filled.
	 */
	public JSONObject moduleCreator(int id, String name, int ver, String flag,
			String info) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put(MOD_ID, id);
			jObject.put(MOD_NAME, name);
			jObject.put(MOD_VERSION, ver);
			jObject.put(MOD_FLAG, flag);
			jObject.put(MOD_INFO, info);
		} catch (Exception e) {
		}
		return jObject;
	}

	// 用户前缀标记
	private static final String FLAG_NA = "NA|";
	private static final String FLAG_CLASSADMIN = "CA|";
	private static final String FLAG_TEACHER = "3|";
	private static final String FLAG_STUDENT = "4|";
	private static final String FLAG_PARENT = "5|";

}
