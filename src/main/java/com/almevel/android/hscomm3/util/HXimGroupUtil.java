/*
 * Thin static wrappers over the EMGroupManager singleton for creating chat groups, adding and
 * removing members, and leaving or deleting groups. Member lists are converted to String arrays,
 * and EaseMobException passes straight to the caller.
 */
package com.almevel.android.hscomm3.util;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.List;

public class HXimGroupUtil {

	/**
	 * 创建私有群组
	 * @param groupname
	 * @param desc	群描述
	 * @param allMembers   群成员
	 * @throws EaseMobException
	 */
	public static EMGroup createPrivateGroup(String groupname,String desc,List<String> allMembers,boolean allowInvites,int maxUsers) throws EaseMobException{
		// allowInvites and maxUsers are passed through unchanged, and the group the manager
		// creates is returned as is.
		EMGroup group = EMGroupManager.getInstance().createPrivateGroup(groupname, desc, allMembers.toArray(new String[allMembers.size()]), allowInvites,maxUsers);
		return group; 

	}
	
	public static void addUsersToGroup(String groupId,List<String> newmembers) throws EaseMobException{
		EMGroupManager.getInstance().addUsersToGroup(groupId, newmembers.toArray(new String[newmembers.size()]));
	}
	
	public static void removeUserFromGroup(String groupId,String username) throws EaseMobException{
		EMGroupManager.getInstance().removeUserFromGroup(groupId, username);
	}
	
	public static void exitAndDeleteGroup(String groupId) throws EaseMobException{
		EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
	}
	
	public static void exitFromGroup(String groupId) throws EaseMobException{
		EMGroupManager.getInstance().exitFromGroup(groupId);
	}
}
