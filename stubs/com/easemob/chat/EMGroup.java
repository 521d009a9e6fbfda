// Stand-in for the IM SDK (com.easemob): a chat group with its owner and members.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

	final String groupId;
	final String groupName;
	final String owner;
	final boolean allowInvites;
	final int maxUsers;
	/**
	 * In this stub, members live only in this process's memory, not on the Easemob server.
	 */
	final List<String> members = new ArrayList<String>();

	EMGroup(String groupId, String groupName, String owner, boolean allowInvites, int maxUsers) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
		this.allowInvites = allowInvites;
		this.maxUsers = maxUsers;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	public List<String> getMembers() {
		synchronized (EMChatManager.LOCK) {
			return new ArrayList<String>(members);
		}
	}
}
