/*
 * Names the push-message table and columns that DbOpenHelper uses to create and migrate it. Every
 * read and write of MessageVO records is forwarded to the DemoDBManager singleton after the
 * constructor initialises it with the context.
 */
package com.almevel.android.hscomm3.thirdparty.easemob.db;

import android.content.Context;

import com.almevel.android.hscomm3.pojo.MessageVO;

import java.util.ArrayList;

/**
 * @类说明： 推送消息表 - dao
 */
public class PushMessageDao {

    public static final String TABLE_NAME = "msg";

    /**
     * Primary key of the table, so each push type has at most one stored row.
     */
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_CONTENT = "content";
    public static final String COLUMN_NAME_TIME = "time";
    /**
     * Note the inverted sense: 0 marks a message as unread, and the version-7 migration relies on
     * this when seeding unread_num.
     */
    public static final String COLUMN_NAME_UNREAD = "unread";  // 0:未读  1:已读
    public static final String COLUMN_NAME_UNREAD_NUM = "unread_num";  // 未读消息数量

    public PushMessageDao(Context context) {
        // Initialises the shared manager on each construction; the DAO holds no state of its own.
        DemoDBManager.getInstance().onInit(context);
    }

    /**
     * @param msg 推送消息状态 保存和更新
     * @方法说明：
     */
    public void saveOrUpdatePushMsg(MessageVO msg) {
        DemoDBManager.getInstance().saveOrUpdatePushMsg(msg);
    }

    /**
     * @方法说明：获取所有推送的消息
     */
    public ArrayList<MessageVO> getAllPushMsg() {
        return DemoDBManager.getInstance().getAllPushMsg();
    }

    /**
     * @param pushType 根据 type， 获取推送信息
     * @方法说明：
     */
    public MessageVO getPushMsgByType(String pushType) {
        // Looks up by the primary-key type column, so at most one row can match.
        return DemoDBManager.getInstance().getPushMsgByType(pushType);
    }

    /**
     * @param msg
     * @方法说明：更新推送消息的未读状态
     */
    public void updatePushMsgUnread(MessageVO msg) {
        DemoDBManager.getInstance().updatePushMsgUnread(msg);
    }


    /**
     * Deletes by type, removing that type's single row.
     */
    public void removePushMsg(String pushType) {
        DemoDBManager.getInstance().removePushMsg(pushType);
    }
}
