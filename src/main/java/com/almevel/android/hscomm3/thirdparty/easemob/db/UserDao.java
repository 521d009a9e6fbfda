/*
 * Names the contact table and columns that DbOpenHelper uses for creation and migration. Contact
 * saves, lookups and deletes of User objects are passed to the DemoDBManager singleton,
 * initialised in the constructor.
 */
package com.almevel.android.hscomm3.thirdparty.easemob.db;

import android.content.Context;

import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;

import java.util.List;
import java.util.Map;

/**
 * @类说明： 联系人 - dao
 */
public class UserDao {

    /**
     * Used verbatim in the CREATE and ALTER statements. Changing the value would point the code at
     * a table that existing databases do not have.
     */
    public static final String TABLE_NAME = "uers";
    /**
     * Column name is username; it is the table's primary key, so one row per username.
     */
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_AVATAR = "avatar";
    public static final String COLUMN_NAME_STUDENT_NAME = "studentName";
    public static final String COLUMN_NAME_CLASSID = "classId";
    public static final String COLUMN_NAME_ROLE = "role";
    /**
     * Student name, class id, role and subject were added by the version-5 migration.
     */
    public static final String COLUMN_NAME_SUBJECT_NAME = "subjectName";


    public UserDao(Context context) {
        DemoDBManager.getInstance().onInit(context);
    }

    /**
     * @param contactList 保存好友list
     * @方法说明：
     */
    public void saveContactList(List<User> contactList) {
        DemoDBManager.getInstance().saveContactList(contactList);
    }

    /**
     * @return 获取好友list
     * @方法说明：
     */
    public Map<String, User> getContactList() {
        return DemoDBManager.getInstance().getContactList();
    }

    /**
     * @param username 删除好友
     * @方法说明：
     */
    public void deleteContact(String username) {
        // The username is the primary key, so this removes at most one contact row.
        DemoDBManager.getInstance().deleteContact(username);
    }

    /**
     * @param user 保存好友
     * @方法说明：
     */
    public void saveContact(User user) {
        DemoDBManager.getInstance().saveContact(user);
    }
}
