// Stand-in for the IM SDK (com.easemob): the chat groups of all accounts of this process.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();
	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

	private static final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	// account -> changes {kind, groupId, groupName, inviter} made while it was logged out
	private static final Map<String, List<String[]>> pending = new HashMap<String, List<String[]>>();

	private final List<GroupReomveListener> listeners = new CopyOnWriteArrayList<GroupReomveListener>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * In this stub this reads only the groups made in this process, with no server round trip.
	 */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		currentUser();
		return getAllGroups();
	}

	/** Groups the logged-in account belongs to. */
	public List<EMGroup> getAllGroups() {
		String user = EMChatManager.getInstance().getCurrentUser();
		List<EMGroup> list = new ArrayList<EMGroup>();
		synchronized (EMChatManager.LOCK) {
			for (EMGroup g : groups.values()) {
				if (g.members.contains(user)) {
					list.add(g);
				}
			}
		}
		return list;
	}

	public EMGroup getGroup(String groupId) {
		return findGroup(groupId);
	}

	/** Owner is the logged-in account, who becomes a member too. */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvites,
			int maxUsers) throws EaseMobException {
		List<String[]> changes = new ArrayList<String[]>();
		EMGroup group;
		synchronized (EMChatManager.LOCK) {
			String owner = currentUser();
			Set<String> all = new LinkedHashSet<String>();
			all.add(owner);
			for (String m : members) {
				all.add(m);
			}
			if (all.size() > maxUsers) {
				throw new EaseMobException(-1, "群成员超过上限");
			}
			// In this stub, group ids come from a process-local counter seeded with the start
			// time, not from the Easemob server.
			group = new EMGroup(String.valueOf(ids.incrementAndGet()), groupName, owner, allowInvites, maxUsers);
			group.members.addAll(all);
			groups.put(group.groupId, group);
			for (String m : all) {
				if (!m.equals(owner)) {
					changes.add(change(m, "invite", group, owner));
				}
			}
		}
		dispatch(changes);
		return group;
	}

	public void addUsersToGroup(String groupId, String[] newmembers) throws EaseMobException {
		List<String[]> changes = new ArrayList<String[]>();
		synchronized (EMChatManager.LOCK) {
			String user = currentUser();
			EMGroup g = requireGroup(groupId);
			if (!user.equals(g.owner) && !(g.allowInvites && g.members.contains(user))) {
				throw new EaseMobException(-1, "无权添加群成员");
			}
			Set<String> added = new LinkedHashSet<String>();
			for (String m : newmembers) {
				if (!g.members.contains(m)) {
					added.add(m);
				}
			}
			if (g.members.size() + added.size() > g.maxUsers) {
				throw new EaseMobException(-1, "群成员超过上限");
			}
			for (String m : added) {
				g.members.add(m);
				changes.add(change(m, "invite", g, user));
			}
		}
		dispatch(changes);
	}

	public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		List<String[]> changes = new ArrayList<String[]>();
		synchronized (EMChatManager.LOCK) {
			EMGroup g = requireOwnGroup(groupId);
			if (username.equals(g.owner) || !g.members.remove(username)) {
				throw new EaseMobException(-1, "不能移除该成员");
			}
			changes.add(change(username, "removed", g, g.owner));
		}
		dispatch(changes);
	}

	/** Owner only: the group and the owner's conversation of it are gone, members are told. */
	public void exitAndDeleteGroup(String groupId) throws EaseMobException {
		List<String[]> changes = new ArrayList<String[]>();
		synchronized (EMChatManager.LOCK) {
			EMGroup g = requireOwnGroup(groupId);
			groups.remove(groupId);
			for (String m : g.members) {
				if (!m.equals(g.owner)) {
					changes.add(change(m, "destroy", g, g.owner));
				}
			}
		}
		EMChatManager.getInstance().deleteConversation(groupId, true, true);
		dispatch(changes);
	}

	/** A member other than the owner leaves; its conversation of the group is deleted. */
	public void exitFromGroup(String groupId) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String user = currentUser();
			EMGroup g = requireGroup(groupId);
			if (user.equals(g.owner) || !g.members.remove(user)) {
				throw new EaseMobException(-1, "不能退出该群");
			}
		}
		EMChatManager.getInstance().deleteConversation(groupId, true, true);
	}

	public void addGroupChangeListener(GroupReomveListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeGroupChangeListener(GroupReomveListener listener) {
		listeners.remove(listener);
	}

	EMGroup findGroup(String groupId) {
		synchronized (EMChatManager.LOCK) {
			return groups.get(groupId);
		}
	}

	/** Tells a freshly logged-in account of the changes made while it was away. */
	void deliverPending(String user) {
		List<String[]> changes;
		synchronized (EMChatManager.LOCK) {
			changes = pending.remove(user);
		}
		if (changes != null) {
			dispatch(changes);
		}
	}

	/** Caller holds the lock. A change for a logged-out account waits for its next login. */
	private String[] change(String member, String kind, EMGroup g, String inviter) {
		// In this stub, notices for logged-out accounts wait in memory and are replayed by
		// deliverPending at that account's next login in this process, rather than coming from a
		// server.
		String[] c = { kind, g.groupId, g.groupName, inviter };
		if (member.equals(EMChatManager.getInstance().getCurrentUser())) {
			return c;
		}
		List<String[]> list = pending.get(member);
		if (list == null) {
			list = new ArrayList<String[]>();
			pending.put(member, list);
		}
		list.add(c);
		return null;
	}

	private void dispatch(List<String[]> changes) {
		for (String[] c : changes) {
			if (c == null) {
				continue;
			}
			for (GroupReomveListener l : listeners) {
				if ("invite".equals(c[0])) {
					l.onInvitationReceived(c[1], c[2], c[3], null);
				} else if ("removed".equals(c[0])) {
					l.onUserRemoved(c[1], c[2]);
				} else {
					l.onGroupDestroy(c[1], c[2]);
				}
			}
		}
	}

	private String currentUser() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException(-1, "未登录");
		}
		return user;
	}

	private EMGroup requireGroup(String groupId) throws EaseMobException {
		EMGroup g = groups.get(groupId);
		if (g == null) {
			throw new EaseMobException(-1, "群不存在");
		}
		return g;
	}

	private EMGroup requireOwnGroup(String groupId) throws EaseMobException {
		EMGroup g = requireGroup(groupId);
		if (!g.owner.equals(currentUser())) {
			throw new EaseMobException(-1, "只有群主可以操作");
		}
		return g;
	}
}
