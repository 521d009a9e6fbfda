/*
 * Process-wide singleton that holds shared app state: the running activities in the order they
 * registered, the current BaseActivity, and the debug and menu-slide flags. The logged-in user and
 * the bound students are not fields here; their getters and setters read and write static fields
 * of MyApplication. BaseActivity adds and removes itself through putActivity and removeActivity,
 * and closedActivity finishes them all.
 */
package com.almevel.android.hscomm3.comm;

import android.app.Activity;

import com.almevel.android.hscomm3.pojo.BindStuVO;
import com.almevel.android.hscomm3.pojo.UserVO;

import java.util.ArrayList;
import java.util.List;

public class MainHolder {

	/**
	 * Created eagerly when the class loads, so Instance() never returns null.
	 */
	private static MainHolder instance = new MainHolder();
	private BaseActivity baseActivity;
	private boolean isDebugMode;
	private List<Activity> runActivityList = new ArrayList<Activity>();
	private boolean isMenuSlide = false;

	private MainHolder() {
	}

	public static MainHolder Instance() {
		return instance;
	}

	public boolean isDebugMode() {
		return isDebugMode;
	}

	public void setDebugMode(boolean isDebug) {
		this.isDebugMode = isDebug;
	}

	/**
	 * 调试模式下的用户可使用全部模块
	 */
	public boolean isUniversalUser() {
		return isDebugMode;
	}

	public void putActivity(Activity activity) {
		runActivityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		if (runActivityList.contains(activity)) {
			runActivityList.remove(activity);
		}
		// When the current base activity is destroyed, the newest remaining BaseActivity in the
		// list takes its place; if none remains, the field is left unchanged.
		if (activity == baseActivity) {
			for (int i = runActivityList.size() - 1; i >= 0; i--) {
				if (runActivityList.get(i) instanceof BaseActivity) {
					baseActivity = (BaseActivity) runActivityList.get(i);
					break;
				}
			}
		}
	}

	public void closedActivity() {
		try {
			// Walks from the end and removes by index so the remaining indexes stay valid, for
			// example removing indexes 2, 1 and 0 from three entries; an exception stops the loop
			// and leaves the rest of the list in place.
			for (int i = runActivityList.size() - 1; i >= 0; i--) {
				Activity activity = runActivityList.remove(i);
				activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMenuSlide(boolean isMenuSlide) {
		this.isMenuSlide = isMenuSlide;
	}

	public boolean isMenuSlide() {
		return isMenuSlide;
	}

	public void setBaseActivity(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	public BaseActivity getBaseActivity() {
		return baseActivity;
	}

	/**
	 * 用户是否已登录
	 *
	 * @return
	 */
	public boolean isLogin() {
		// Logged in means only that MyApplication.user is non-null; setUser(null) is enough to log
		// out in this sense.
		return (MyApplication.user != null);
	}

	/**
	 * 获取登录用户
	 *
	 * @return
	 */
	public UserVO getUser() {
		return MyApplication.user;
	}

	public void setUser(UserVO user) {
		MyApplication.user = user;
	}

	/**
	 * 获取登录用户绑定的学生
	 *
	 * @return
	 */
	public List<BindStuVO> getStudents() {
		return MyApplication.students;
	}

	public void setStudents(List<BindStuVO> students) {
		MyApplication.students = students;
	}

}
