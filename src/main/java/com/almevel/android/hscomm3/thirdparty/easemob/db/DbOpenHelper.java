/*
 * Creates and migrates the per-account SQLite database that holds the contact, invitation,
 * push-message and child tables. One lazily built instance is shared. Its file name comes from the
 * current chat id at construction time, so closeDB must clear it before a different account's
 * database can be opened. onCreate builds the version-9 layout directly. onUpgrade instead replays
 * each guarded step above the stored version in order.
 */
package com.almevel.android.hscomm3.thirdparty.easemob.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.almevel.android.hscomm3.thirdparty.easemob.controller.HXSDKHelper;

/**
 * @类说明： 数据库 - 管理/创建
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLite call onUpgrade on existing files. A new step needs an oldVersion <
     * N guard, and onCreate must match the final layout.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * Null until the first getInstance call, and null again after closeDB.
     */
    private static DbOpenHelper instance;

    /**
     * Contact table keyed by username. The table name is taken as is from UserDao.
     */
    private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
            + UserDao.TABLE_NAME + " ("
            + UserDao.COLUMN_NAME_NICK + " TEXT, "
            + UserDao.COLUMN_NAME_AVATAR + " TEXT, "
            + UserDao.COLUMN_NAME_STUDENT_NAME + " TEXT, "
            + UserDao.COLUMN_NAME_CLASSID + " TEXT, "
            + UserDao.COLUMN_NAME_ROLE + " TEXT, "
            + UserDao.COLUMN_NAME_SUBJECT_NAME + " TEXT, "
            + UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY);";

    /**
     * The AUTOINCREMENT id gives each invitation row a unique, increasing key that is not reused
     * after deletes.
     */
    private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE new_friends_msgs ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "username TEXT, "
            + "groupid TEXT, "
            + "groupname TEXT, "
            + "reason TEXT, "
            + "status INTEGER, "
            + "isInviteFromMe INTEGER, "
            + "time TEXT); ";

    /**
     * Keyed by type, so the table holds at most one row per push type. Title defaults to '' and
     * unread_num to 0 on fresh databases.
     */
    private static final String CREATE_MSG_TABLE = "CREATE TABLE "
            + PushMessageDao.TABLE_NAME + " ("
            + PushMessageDao.COLUMN_NAME_TYPE + " TEXT PRIMARY KEY, "
            + PushMessageDao.COLUMN_NAME_TITLE + " TEXT default '', "
            + PushMessageDao.COLUMN_NAME_CONTENT + " TEXT, "
            + PushMessageDao.COLUMN_NAME_TIME + " TEXT, "
            + PushMessageDao.COLUMN_NAME_UNREAD + " INTEGER, "
            + PushMessageDao.COLUMN_NAME_UNREAD_NUM + " INTEGER default 0);";

    /**
     * One row per child uid. The flag column defaults to '0'.
     */
    private static final String CREATE_CHILD_TABLE = "CREATE TABLE "
            + ChildDao.TABLE_NAME + " ("
            + ChildDao.COLUMN_NAME_UID + " TEXT PRIMARY KEY, "
            + ChildDao.COLUMN_NAME_NAME + " TEXT, "
            + ChildDao.COLUMN_NAME_ICON + " TEXT, "
            + ChildDao.COLUMN_NAME_CLASSID + " TEXT, "
            + ChildDao.COLUMN_NAME_CLASSNAME + " TEXT, "
            + ChildDao.COLUMN_NAME_GRADEID + " TEXT, "
            + ChildDao.COLUMN_NAME_GRADENAME + " TEXT, "
            + ChildDao.COLUMN_NAME_SCHOOLID + " TEXT, "
            + ChildDao.COLUMN_NAME_SCHOOLNAME + " TEXT, "
            + ChildDao.COLUMN_NAME_EDUID + " TEXT, "
            + ChildDao.COLUMN_NAME_EDUNAME + " TEXT, "
            + ChildDao.COLUMN_NAME_FLAG + " TEXT default '0');";


    private DbOpenHelper(Context context) {
        // The database name is computed here, once per instance, from the chat id current at that
        // moment.
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    public static DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the shared helper does
            // not hold on to an activity.
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    private static String getUserDatabaseName() {
        // Each chat id gets its own file: an id of abc gives abc_hscomm3.db.
        return HXSDKHelper.getInstance().getHXId() + "_hscomm3.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a brand-new file, where all four tables are created at their latest layout
        // and onUpgrade is not called.
        db.execSQL(USERNAME_TABLE_CREATE);
        db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
        db.execSQL(CREATE_MSG_TABLE);
        db.execSQL(CREATE_CHILD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Guards are independent ifs, not else-ifs. A version-1 database therefore runs every step
        // below in order.
        if (oldVersion < 2) {
            String sql = "ALTER TABLE " + UserDao.TABLE_NAME + " ADD COLUMN " +
                    UserDao.COLUMN_NAME_AVATAR + " TEXT ;";
            db.execSQL(sql);
        }
        if (oldVersion < 5) {                   // 添加可选字段
            // SQLite's ALTER TABLE adds only one column per statement, so each column gets its own
            // ALTER.
            String sql = "ALTER TABLE " + UserDao.TABLE_NAME + " ADD COLUMN " +
                    UserDao.COLUMN_NAME_STUDENT_NAME + " TEXT ;";
            db.execSQL(sql);
            sql = "ALTER TABLE " + UserDao.TABLE_NAME + " ADD COLUMN " +
                    UserDao.COLUMN_NAME_CLASSID + " TEXT ;";
            db.execSQL(sql);
            sql = "ALTER TABLE " + UserDao.TABLE_NAME + " ADD COLUMN " +
                    UserDao.COLUMN_NAME_ROLE + " TEXT ;";
            db.execSQL(sql);
            sql = "ALTER TABLE " + UserDao.TABLE_NAME + " ADD COLUMN " +
                    UserDao.COLUMN_NAME_SUBJECT_NAME + " TEXT ;";
            db.execSQL(sql);

        }
        if (oldVersion < 6) {
            // Version-6 layout; title and unread_num are added by the later steps.
            db.execSQL("CREATE TABLE "
                    + PushMessageDao.TABLE_NAME + " ("
                    + PushMessageDao.COLUMN_NAME_TYPE + " TEXT PRIMARY KEY, "
                    + PushMessageDao.COLUMN_NAME_CONTENT + " TEXT, "
                    + PushMessageDao.COLUMN_NAME_TIME + " TEXT, "
                    + PushMessageDao.COLUMN_NAME_UNREAD + " INTEGER);");
        }
        if (oldVersion < 7)  {
            // The added column is null on existing rows. Rows with unread=0 are then set to 1, so
            // each unread type counts one message, while other rows stay null rather than 0.
            db.execSQL("ALTER TABLE " + PushMessageDao.TABLE_NAME + " ADD COLUMN " +
                    PushMessageDao.COLUMN_NAME_UNREAD_NUM + " INTEGER ;");
            db.execSQL("UPDATE " + PushMessageDao.TABLE_NAME + " SET " +
                    PushMessageDao.COLUMN_NAME_UNREAD_NUM + "=1 WHERE " +
                    PushMessageDao.COLUMN_NAME_UNREAD + "=0"+";");
        }
        if (oldVersion < 8) {
            // Upgraded rows get a null title, whereas fresh databases default the title to ''.
            db.execSQL("ALTER TABLE " + PushMessageDao.TABLE_NAME + " ADD COLUMN " +
                    PushMessageDao.COLUMN_NAME_TITLE + " TEXT ;");
        }
        if (oldVersion < 9) {
            // The child table is new in version 9, so it is created whole with the same statement
            // onCreate uses.
            db.execSQL(CREATE_CHILD_TABLE);
        }
    }

    /**
     * Closes the shared database and clears the singleton, so the next getInstance builds a new
     * helper with a file name from the current chat id. An exception is printed and the instance
     * is still cleared.
     */
    public void closeDB() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }

}
