/*
 * Keeps the app's local SQLite data for bound children, push message summaries and chat contacts
 * behind one process-wide singleton, plus a delete on the invite message table. onInit must run
 * first to store the application context. Every operation then calls db(), which asks
 * DbOpenHelper.getInstance for a helper and a writable database, so after closeDB the next call
 * opens whatever database the helper now supplies. Every public instance method is synchronized on
 * the singleton, so calls from different threads run one at a time. Rows become value objects by
 * reading most columns by name through the string helper.
 */
package com.almevel.android.hscomm3.thirdparty.easemob.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.almevel.android.hscomm3.pojo.BindStuVO;
import com.almevel.android.hscomm3.pojo.MessageVO;
import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;
import com.almevel.android.hscomm3.util.HXimUtil;
import com.almevel.android.hscomm3.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类说明： 本地数据库操作，数据库文件按当前环信账户区分（DbOpenHelper）
 */
public class DemoDBManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null; onInit is still
     * needed before any database call.
     */
    private static DemoDBManager dbMgr = new DemoDBManager();
    private Context appContext;
    private DbOpenHelper dbHelper;

    public static DemoDBManager getInstance() {
        return dbMgr;
    }

    /**
     * Only the first call stores a context; later calls with another context are ignored. The
     * application context is kept so the singleton holds no Activity.
     */
    public synchronized void onInit(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * 每次都从DbOpenHelper取，退出登录关闭后会打开新账户的数据库
     */
    private SQLiteDatabase db() {
        // appContext is null here unless onInit ran earlier. The helper reference is refreshed on
        // each call so that closeDB can drop it.
        dbHelper = DbOpenHelper.getInstance(appContext);
        return dbHelper.getWritableDatabase();
    }

    public synchronized void closeDB() {
        if (dbHelper != null) {
            // After closing, dbHelper is cleared; a second closeDB does nothing until some db()
            // call sets it again.
            dbHelper.closeDB();
            dbHelper = null;
        }
    }

    // ------------------------ 孩子 ------------------------

    public synchronized void saveOrUpdateChild(BindStuVO child) {
        ContentValues values = new ContentValues();
        values.put(ChildDao.COLUMN_NAME_NAME, child.getName());
        values.put(ChildDao.COLUMN_NAME_ICON, child.getIcon());
        values.put(ChildDao.COLUMN_NAME_CLASSID, child.getClassId());
        values.put(ChildDao.COLUMN_NAME_CLASSNAME, child.getClassName());
        values.put(ChildDao.COLUMN_NAME_GRADEID, child.getGradeId());
        values.put(ChildDao.COLUMN_NAME_GRADENAME, child.getGradeName());
        values.put(ChildDao.COLUMN_NAME_SCHOOLID, child.getSchoolId());
        values.put(ChildDao.COLUMN_NAME_SCHOOLNAME, child.getSchoolName());
        values.put(ChildDao.COLUMN_NAME_EDUID, child.getEduId());
        values.put(ChildDao.COLUMN_NAME_EDUNAME, child.getEduName());
        SQLiteDatabase db = db();
        // 已有的孩子保留原来的选中标记
        if (db.update(ChildDao.TABLE_NAME, values, ChildDao.COLUMN_NAME_UID + " = ?", new String[]{child.getUid()}) == 0) {
            // Reached only when the update matched no row for this uid, so uid and the selection
            // flag are written only for new children. An existing child's flag stays as
            // updateChildFlag left it.
            values.put(ChildDao.COLUMN_NAME_UID, child.getUid());
            // Any select value other than the string "1", including null, is stored as "0".
            values.put(ChildDao.COLUMN_NAME_FLAG, "1".equals(child.getSelect()) ? "1" : "0");
            db.insert(ChildDao.TABLE_NAME, null, values);
        }
    }

    /**
     * Each child is upserted by its own call; children already in the table but absent from the
     * list stay in place.
     */
    public synchronized void saveOrUpdateChild(List<BindStuVO> children) {
        for (BindStuVO child : children) {
            saveOrUpdateChild(child);
        }
    }

    /**
     * Reads every row; the flag column comes back through setSelect as the stored string.
     */
    public synchronized ArrayList<BindStuVO> getAllChild() {
        ArrayList<BindStuVO> list = new ArrayList<BindStuVO>();
        Cursor cursor = db().query(ChildDao.TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            BindStuVO child = new BindStuVO();
            child.setUid(string(cursor, ChildDao.COLUMN_NAME_UID));
            child.setName(string(cursor, ChildDao.COLUMN_NAME_NAME));
            child.setIcon(string(cursor, ChildDao.COLUMN_NAME_ICON));
            child.setClassId(string(cursor, ChildDao.COLUMN_NAME_CLASSID));
            child.setClassName(string(cursor, ChildDao.COLUMN_NAME_CLASSNAME));
            child.setGradeId(string(cursor, ChildDao.COLUMN_NAME_GRADEID));
            child.setGradeName(string(cursor, ChildDao.COLUMN_NAME_GRADENAME));
            child.setSchoolId(string(cursor, ChildDao.COLUMN_NAME_SCHOOLID));
            child.setSchoolName(string(cursor, ChildDao.COLUMN_NAME_SCHOOLNAME));
            child.setEduId(string(cursor, ChildDao.COLUMN_NAME_EDUID));
            child.setEduName(string(cursor, ChildDao.COLUMN_NAME_EDUNAME));
            child.setSelect(string(cursor, ChildDao.COLUMN_NAME_FLAG));
            list.add(child);
        }
        cursor.close();
        return list;
    }

    /**
     * 选中uid的孩子，其它孩子取消选中
     */
    public synchronized void updateChildFlag(String uid) {
        SQLiteDatabase db = db();
        ContentValues values = new ContentValues();
        // All rows are cleared first, then the one uid is set; in the other order the second
        // update would clear the new selection. If uid has no row, no child ends up selected.
        values.put(ChildDao.COLUMN_NAME_FLAG, "0");
        db.update(ChildDao.TABLE_NAME, values, null, null);
        values.put(ChildDao.COLUMN_NAME_FLAG, "1");
        db.update(ChildDao.TABLE_NAME, values, ChildDao.COLUMN_NAME_UID + " = ?", new String[]{uid});
    }

    public synchronized void removeChild(String uid) {
        db().delete(ChildDao.TABLE_NAME, ChildDao.COLUMN_NAME_UID + " = ?", new String[]{uid});
    }

    public synchronized void removeAllChild() {
        db().delete(ChildDao.TABLE_NAME, null, null);
    }

    // ------------------------ 推送消息 ------------------------

    public synchronized void saveOrUpdatePushMsg(MessageVO msg) {
        ContentValues values = new ContentValues();
        values.put(PushMessageDao.COLUMN_NAME_TYPE, msg.getType());
        values.put(PushMessageDao.COLUMN_NAME_TITLE, msg.getTitle());
        values.put(PushMessageDao.COLUMN_NAME_CONTENT, msg.getContent());
        values.put(PushMessageDao.COLUMN_NAME_TIME, msg.getSendtime());
        // The unread column stores 0 for unread and 1 for read. queryPushMsg reads 0 back as
        // unread, so both places must change together.
        values.put(PushMessageDao.COLUMN_NAME_UNREAD, msg.isUnread() ? 0 : 1);
        values.put(PushMessageDao.COLUMN_NAME_UNREAD_NUM, msg.getUnreadNum());
        // replace deletes any row that clashes with the new one on a unique or primary key before
        // inserting, so the table schema's key decides whether this updates or adds a row.
        db().replace(PushMessageDao.TABLE_NAME, null, values);
    }

    public synchronized ArrayList<MessageVO> getAllPushMsg() {
        return queryPushMsg(null, null);
    }

    public synchronized MessageVO getPushMsgByType(String type) {
        ArrayList<MessageVO> list = queryPushMsg(PushMessageDao.COLUMN_NAME_TYPE + " = ?", new String[]{type});
        // Returns the first matching row, or null when none matches.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * A null selection with null args selects every row. Avatar and name are not stored; they are
     * derived from the type through Util.
     */
    private ArrayList<MessageVO> queryPushMsg(String selection, String[] args) {
        ArrayList<MessageVO> list = new ArrayList<MessageVO>();
        Cursor cursor = db().query(PushMessageDao.TABLE_NAME, null, selection, args, null, null, null);
        while (cursor.moveToNext()) {
            MessageVO msg = new MessageVO();
            String type = string(cursor, PushMessageDao.COLUMN_NAME_TYPE);
            msg.setType(type);
            msg.setTitle(string(cursor, PushMessageDao.COLUMN_NAME_TITLE));
            msg.setContent(string(cursor, PushMessageDao.COLUMN_NAME_CONTENT));
            msg.setSendtime(string(cursor, PushMessageDao.COLUMN_NAME_TIME));
            msg.setUnread(cursor.getInt(cursor.getColumnIndex(PushMessageDao.COLUMN_NAME_UNREAD)) == 0);
            msg.setUnreadNum(cursor.getInt(cursor.getColumnIndex(PushMessageDao.COLUMN_NAME_UNREAD_NUM)));
            msg.setAvatar(Util.getAvatarResIdByType(type));
            msg.setName(Util.getNameResIdByType(type));
            list.add(msg);
        }
        cursor.close();
        return list;
    }

    public synchronized void updatePushMsgUnread(MessageVO msg) {
        if (msg == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(PushMessageDao.COLUMN_NAME_UNREAD, msg.isUnread() ? 0 : 1);
        values.put(PushMessageDao.COLUMN_NAME_UNREAD_NUM, msg.getUnreadNum());
        // Only the unread flag and count change. Rows are matched by type, so a message with no
        // stored row changes nothing.
        db().update(PushMessageDao.TABLE_NAME, values, PushMessageDao.COLUMN_NAME_TYPE + " = ?", new String[]{msg.getType()});
    }

    public synchronized void removePushMsg(String type) {
        db().delete(PushMessageDao.TABLE_NAME, PushMessageDao.COLUMN_NAME_TYPE + " = ?", new String[]{type});
    }

    // ------------------------ 联系人 ------------------------

    /**
     * 整表替换
     */
    public synchronized void saveContactList(List<User> contactList) {
        SQLiteDatabase db = db();
        // The delete and the inserts run in one transaction. If any step throws, endTransaction
        // without setTransactionSuccessful rolls back and leaves the previous contacts in place.
        db.beginTransaction();
        try {
            // The whole table is cleared first, so an empty list leaves no contacts.
            db.delete(UserDao.TABLE_NAME, null, null);
            for (User user : contactList) {
                db.replace(UserDao.TABLE_NAME, null, contactValues(user));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized Map<String, User> getContactList() {
        Map<String, User> users = new HashMap<String, User>();
        Cursor cursor = db().query(UserDao.TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // The stored id is also the map key; if two rows share an id, the later one in the
            // cursor wins.
            String username = string(cursor, UserDao.COLUMN_NAME_ID);
            User user = new User(username);
            String nick = string(cursor, UserDao.COLUMN_NAME_NICK);
            user.setStudentName(string(cursor, UserDao.COLUMN_NAME_STUDENT_NAME));
            // 家长有学生名，id为parentId；老师id为uid
            boolean isParent = !TextUtils.isEmpty(user.getStudentName());
            // Only ids with the HX_PRE prefix get a parentId or uid, set to what getYunUserName
            // returns for the id; other ids leave both unset.
            if (username.startsWith(HXimUtil.HX_PRE)) {
                if (isParent) {
                    user.setParentId(HXimUtil.getYunUserName(username));
                } else {
                    user.setUid(HXimUtil.getYunUserName(username));
                }
            }
            // The single stored nick goes to parentName for parents and to name for everyone else.
            if (isParent) {
                user.setParentName(nick);
            } else {
                user.setName(nick);
            }
            user.setAvatar(string(cursor, UserDao.COLUMN_NAME_AVATAR));
            user.setClassId(string(cursor, UserDao.COLUMN_NAME_CLASSID));
            user.setRole(string(cursor, UserDao.COLUMN_NAME_ROLE));
            user.setSubjectName(string(cursor, UserDao.COLUMN_NAME_SUBJECT_NAME));
            users.put(username, user);
        }
        cursor.close();
        return users;
    }

    public synchronized void deleteContact(String username) {
        db().delete(UserDao.TABLE_NAME, UserDao.COLUMN_NAME_ID + " = ?", new String[]{username});
    }

    public synchronized void saveContact(User user) {
        db().replace(UserDao.TABLE_NAME, null, contactValues(user));
    }

    /**
     * Builds the column values shared by saveContactList and saveContact. The id column holds the
     * username, which getContactList uses as its key.
     */
    private ContentValues contactValues(User user) {
        ContentValues values = new ContentValues();
        values.put(UserDao.COLUMN_NAME_ID, user.getUsername());
        values.put(UserDao.COLUMN_NAME_NICK, user.getNick());
        values.put(UserDao.COLUMN_NAME_AVATAR, user.getAvatar());
        values.put(UserDao.COLUMN_NAME_STUDENT_NAME, user.getStudentName());
        values.put(UserDao.COLUMN_NAME_CLASSID, user.getClassId());
        values.put(UserDao.COLUMN_NAME_ROLE, user.getRole());
        values.put(UserDao.COLUMN_NAME_SUBJECT_NAME, user.getSubjectName());
        return values;
    }

    // ------------------------ 邀请消息 ------------------------

    public synchronized void deleteMessage(String username) {
        // The table and column names are written inline here instead of coming from a Dao
        // constant.
        db().delete("new_friends_msgs", "username = ?", new String[]{username});
    }

    /**
     * Reads a text column by name; callers pass names from the Dao class that matches the table
     * being queried.
     */
    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
