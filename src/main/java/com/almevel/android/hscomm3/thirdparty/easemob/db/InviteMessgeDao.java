/*
 * Thin wrapper that initializes DemoDBManager with a context when constructed and forwards deletes
 * of invite messages by sender to it.
 */
package com.almevel.android.hscomm3.thirdparty.easemob.db;

import android.content.Context;

/**
 * @类说明： 邀请消息表 - dao
 */
public class InviteMessgeDao {

    public InviteMessgeDao(Context context) {
        DemoDBManager.getInstance().onInit(context);
    }

    /**
     * @param from 删除该用户（或群）的邀请消息
     */
    public void deleteMessage(String from) {
        DemoDBManager.getInstance().deleteMessage(from);
    }
}
