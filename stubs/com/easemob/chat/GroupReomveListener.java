// Stand-in for the IM SDK (com.easemob): told when the logged-in account is added to, removed from or loses a group.
package com.easemob.chat;

public abstract class GroupReomveListener {

	public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
	}

	public abstract void onUserRemoved(String groupId, String groupName);

	public abstract void onGroupDestroy(String groupId, String groupName);
}
