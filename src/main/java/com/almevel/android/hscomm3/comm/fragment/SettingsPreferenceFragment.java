/*
 * Builds the settings screen from the setting_prefs XML and keeps the three message-type switches
 * enabled only while the master accept-message switch is on. The master switch reports its changes
 * to onPreferenceChange, which re-runs updateView. The clear-history entry asks for confirmation
 * before deleting every chat conversation through the Easemob chat manager.
 */
package com.almevel.android.hscomm3.comm.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.Settings;
import com.almevel.android.hscomm3.comm.view.SDSwitchPreference;

/**
 * 设置页面的fragment
 * 
 */
public class SettingsPreferenceFragment extends PreferenceFragment implements
		Preference.OnPreferenceChangeListener {

	private SDSwitchPreference mAcceptClassWork;
	private SDSwitchPreference mAcceptClassMsg;
	private SDSwitchPreference mAcceptPersonalMsg;

	/**
	 * Keys must match those in setting_prefs; findPreference returns null for an unknown key, and
	 * the casts and calls in onCreate would then fail.
	 */
	private final String SETTING_ACCEPT_MSG_KEY = "settings_accept_msg";
	private final String SETTING_ACCEPT_PERSONAL_MSG_KEY = "settings_accept_personal_msg";
	private final String SETTING_ACCEPT_CLASS_MSG_KEY = "settings_accept_class_msg";
	private final String SETTING_ACCEPT_CLASS_WORK_KEY = "settings_accept_class_work";
	private final String SETTING_CLEAR_CHAT_HISTORY_KEY = "settings_clear_chat_history";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_prefs);

		// 是否接受消息
		SDSwitchPreference accecptMsgPreferenceGroup = (SDSwitchPreference) findPreference(SETTING_ACCEPT_MSG_KEY);
		accecptMsgPreferenceGroup.setOnPreferenceChangeListener(this);
		// 接收个人消息
		mAcceptPersonalMsg = (SDSwitchPreference) findPreference(SETTING_ACCEPT_PERSONAL_MSG_KEY);
		// 接收通知消息
		mAcceptClassMsg = (SDSwitchPreference) findPreference(SETTING_ACCEPT_CLASS_MSG_KEY);
		// 接收作业布置
		mAcceptClassWork = (SDSwitchPreference) findPreference(SETTING_ACCEPT_CLASS_WORK_KEY);
		// The initial enabled state comes from the stored setting read through
		// Settings.isAccecptMsg, not from the switch itself.
		updateView(Settings.isAccecptMsg(getActivity()));

		// 清除消息记录
		Preference clearChatHistory = findPreference(SETTING_CLEAR_CHAT_HISTORY_KEY);
		clearChatHistory
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage("请确认是否清除聊天记录?");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										EMChatManager.getInstance()
												.deleteAllConversation();
									}
								});
						builder.setNegativeButton("取消", null);
						builder.create().show();
						// Returning false leaves the click to default handling; the dialog has
						// already been shown.
						return false;
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// 注意R.id.list为preference默认实现的ListView的id
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		// A transparent selector and a hidden scrollbar restyle the default preference list.
		listView.setSelector(R.color.transparent);
		listView.setVerticalScrollBarEnabled(false);
		return view;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = false;
		String key = preference.getKey();
		if (SETTING_ACCEPT_MSG_KEY.equals(key)) {
			// newValue is compared through its string form, so a Boolean true and the string
			// "true" both enable the child switches. Only the master key is handled, and returning
			// true lets its new value be saved.
			updateView("true".equals(newValue.toString()));
			result = true;
		}
		return result;
	}

	private void updateView(boolean flag) {
		mAcceptPersonalMsg.setEnabled(flag);
		mAcceptClassMsg.setEnabled(flag);
		mAcceptClassWork.setEnabled(flag);
	}

}
