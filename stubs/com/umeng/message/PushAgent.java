// Stand-in for the Umeng push SDK's PushAgent: no push server behind it, so the settings go nowhere.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static final PushAgent instance = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
	}

	public void setMuteDurationSeconds(int seconds) {
	}

	public void enable() {
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> clazz) {
	}

	public boolean addAlias(String alias, String type) throws Exception {
		return true;
	}
}
