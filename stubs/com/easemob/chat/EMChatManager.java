// Stand-in for the IM SDK (com.easemob): accounts, login and the conversations of all accounts of this process.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager {

	/** Guards all IM state of the process. */
	static final Object LOCK = new Object();

	private static final EMChatManager instance = new EMChatManager();

	// IM account name -> password
	private static final Map<String, String> accounts = new HashMap<String, String>();
	// IM account name -> its conversations by peer name or group id
	private static final Map<String, Map<String, EMConversation>> stores = new HashMap<String, Map<String, EMConversation>>();
	// accounts that received messages while logged out
	private static final Set<String> offline = new HashSet<String>();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * In this stub the account only goes into a map held in this process, and no server is
	 * contacted, unlike the Easemob SDK, which registers accounts on its server.
	 */
	public void createAccountOnServer(String username, String password) throws EaseMobException {
		synchronized (LOCK) {
			if (accounts.containsKey(username)) {
				throw new EaseMobException(-1015, "用户已存在");
			}
			accounts.put(username, password);
		}
	}

	/** Unknown account or wrong password: onError(-1005, ..). */
	public void login(String username, String password, EMCallBack callback) {
		// In this stub login checks a password map held in this process and calls the callback on
		// the caller's thread before returning, unlike the Easemob SDK, which logs in against its
		// server.
		boolean ok;
		boolean hadOffline = false;
		synchronized (LOCK) {
			String pwd = accounts.get(username);
			ok = pwd != null && pwd.equals(password);
			if (ok) {
				currentUser = username;
				conversations.clear();
				hadOffline = offline.remove(username);
			}
		}
		if (!ok) {
			callback.onError(-1005, "用户名或密码错误");
			return;
		}
		callback.onSuccess();
		if (hadOffline) {
			fireEvent(EMNotifierEvent.Event.EventOfflineMessage, null);
		}
		fireEvent(EMNotifierEvent.Event.EventConversationListChanged, null);
		EMGroupManager.getInstance().deliverPending(username);
	}

	public void logout() {
		synchronized (LOCK) {
			currentUser = null;
			conversations.clear();
		}
	}

	public String getCurrentUser() {
		synchronized (LOCK) {
			return currentUser;
		}
	}

	public void loadAllConversations() {
		synchronized (LOCK) {
			if (currentUser != null) {
				conversations.putAll(store(currentUser));
			}
		}
	}

	/** The loaded conversations of the logged-in account. */
	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** The conversation with an account or group (a known group id gives a group conversation), made when missing. */
	public EMConversation getConversation(String username) {
		synchronized (LOCK) {
			EMConversation.EMConversationType type = EMGroupManager.getInstance().findGroup(username) != null
					? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
			return conversationOf(currentUser, username, type);
		}
	}

	/** removeMessages false only unloads it; loadAllConversations brings it back. */
	public void deleteConversation(String username, boolean isGroup, boolean removeMessages) {
		synchronized (LOCK) {
			conversations.remove(username);
			if (removeMessages && currentUser != null) {
				store(currentUser).remove(username);
			}
		}
	}

	public void deleteAllConversation() {
		synchronized (LOCK) {
			conversations.clear();
			if (currentUser != null) {
				store(currentUser).clear();
			}
		}
	}

	/** Adds the message to the sender's conversation and, unread, to each receiver's. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		// In this stub sending is synchronous, and delivery means adding copies to other accounts'
		// conversations in this process, while the Easemob SDK sends through its server.
		String error = null;
		boolean received = false;
		synchronized (LOCK) {
			String to = message.getTo();
			boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
			List<String> receivers = new ArrayList<String>();
			if (currentUser == null) {
				error = "未登录";
			} else if (group) {
				EMGroup g = EMGroupManager.getInstance().findGroup(to);
				if (g == null || !g.members.contains(currentUser)) {
					error = "不在该群中";
				} else {
					receivers.addAll(g.members);
					receivers.remove(currentUser);
				}
			} else if (!accounts.containsKey(to)) {
				error = "用户不存在";
			} else {
				receivers.add(to);
			}
			if (currentUser != null) {
				message.from = currentUser;
				message.msgTime = System.currentTimeMillis();
				message.status = error == null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
				conversationOf(currentUser, to, group ? EMConversation.EMConversationType.GroupChat
						: EMConversation.EMConversationType.Chat).addMessage(message);
			}
			for (String receiver : receivers) {
				String key = group ? to : currentUser;
				conversationOf(receiver, key, group ? EMConversation.EMConversationType.GroupChat
						: EMConversation.EMConversationType.Chat).addMessage(message.copyForReceiver());
				if (receiver.equals(currentUser)) {
					received = true;
				} else {
					offline.add(receiver);
				}
			}
		}
		if (error != null) {
			message.status = EMMessage.Status.FAIL;
			callback.onError(-1, error);
			return;
		}
		callback.onSuccess();
		if (received) {
			fireEvent(EMNotifierEvent.Event.EventNewMessage, message);
		}
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		synchronized (listeners) {
			listeners.put(listener, Arrays.asList(events));
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private void fireEvent(EMNotifierEvent.Event event, Object data) {
		List<EMEventListener> targets = new ArrayList<EMEventListener>();
		synchronized (listeners) {
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : listeners.entrySet()) {
				if (e.getValue().contains(event)) {
					targets.add(e.getKey());
				}
			}
		}
		for (EMEventListener listener : targets) {
			listener.onEvent(new EMNotifierEvent(event, data));
		}
	}

	private static Map<String, EMConversation> store(String account) {
		Map<String, EMConversation> store = stores.get(account);
		if (store == null) {
			store = new HashMap<String, EMConversation>();
			stores.put(account, store);
		}
		return store;
	}

	/** Caller holds LOCK. A conversation of the logged-in account is loaded too. */
	private EMConversation conversationOf(String account, String key, EMConversation.EMConversationType type) {
		Map<String, EMConversation> store = store(account);
		EMConversation c = store.get(key);
		if (c == null) {
			c = new EMConversation(key, type);
			store.put(key, c);
		}
		if (account != null && account.equals(currentUser)) {
			conversations.put(key, c);
		}
		return c;
	}
}
