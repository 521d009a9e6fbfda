/*
 * App subclass of HXSDKHelper that keeps the chat contact map in memory, loads it from the local
 * UserDao database on demand and drops it on logout. Model writes contact lists back through
 * UserDao using the base helper's context. UserProfileManager stores the current user's nick and
 * avatar through HXPreferenceUtils.
 */
package com.almevel.android.hscomm3.thirdparty.easemob;

import com.almevel.android.hscomm3.thirdparty.easemob.controller.HXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.db.UserDao;
import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;
import com.almevel.android.hscomm3.thirdparty.easemob.utils.HXPreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类说明： 本应用的环信帮助类，持有联系人列表
 */
public class SDHXSDKHelper extends HXSDKHelper {

    /**
     * Keyed by the contact's chat id; it is null after logout until the next getContactList call.
     */
    private Map<String, User> contactList;
    private final Model model = new Model();
    private final UserProfileManager userProfileManager = new UserProfileManager();

    /**
     * 联系人列表（以环信id为键），内存中没有时从本地数据库读取
     */
    public Map<String, User> getContactList() {
        if (contactList == null) {
            contactList = new HashMap<String, User>();
        }
        // Reloads only when the map is empty and both an account id and a context exist, so before
        // onInit, or without a saved id, this returns an empty map. An account with no stored
        // contacts queries the database again on every call.
        if (contactList.isEmpty() && getHXId() != null && appContext != null) {
            contactList.putAll(new UserDao(appContext).getContactList());
        }
        // The live map is returned, so a caller's edits change the cached list.
        return contactList;
    }

    public void setContactList(Map<String, User> contactList) {
        // Replaces the cache; passing null makes the next getContactList rebuild it from the
        // database.
        this.contactList = contactList;
    }

    public Model getModel() {
        return model;
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    @Override
    protected void onLogout() {
        contactList = null;
    }

    /**
     * Inner class, so it reads the outer helper's appContext at call time; onInit must have run
     * first.
     */
    public class Model {
        public void saveContactList(List<User> contactList) {
            new UserDao(appContext).saveContactList(contactList);
        }
    }

    public static class UserProfileManager {
        public void setCurrentUserNick(String nick) {
            // HXPreferenceUtils is initialised in onInit, so these calls need onInit to have run.
            HXPreferenceUtils.getInstance().setCurrentUserNick(nick);
        }

        public void setCurrentUserAvatar(String avatar) {
            HXPreferenceUtils.getInstance().setCurrentUserAvatar(avatar);
        }
    }
}
