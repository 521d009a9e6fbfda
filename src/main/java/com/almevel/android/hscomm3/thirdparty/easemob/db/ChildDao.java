/*
 * Stores bound-child records (BindStuVO) in the child table. The table and column names here are
 * used by DbOpenHelper to build that table. Each method forwards to the DemoDBManager singleton,
 * which the constructor first initialises with the given context.
 */
package com.almevel.android.hscomm3.thirdparty.easemob.db;

import android.content.Context;

import com.almevel.android.hscomm3.pojo.BindStuVO;

import java.util.ArrayList;
import java.util.List;

/**
 * @类说明： 我的孩子 - dao
 */
public class ChildDao {
    public static final String TABLE_NAME = "child";
    public static final String COLUMN_NAME_UID = "uid";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_ICON = "icon";
    public static final String COLUMN_NAME_CLASSID = "classId";
    public static final String COLUMN_NAME_CLASSNAME = "className";
    public static final String COLUMN_NAME_GRADEID = "gradeId";
    public static final String COLUMN_NAME_GRADENAME = "gradeName";
    public static final String COLUMN_NAME_SCHOOLID = "schoolId";
    public static final String COLUMN_NAME_SCHOOLNAME = "schoolName";
    public static final String COLUMN_NAME_EDUID = "eduId";
    public static final String COLUMN_NAME_EDUNAME = "eduName";
    /**
     * DbOpenHelper gives this column a default of '0', so rows inserted without a flag start at
     * '0'.
     */
    public static final String COLUMN_NAME_FLAG = "flag";



    /**
     * Every new ChildDao calls onInit again on the shared manager; the DAO itself keeps no state.
     */
    public ChildDao(Context context) {
        DemoDBManager.getInstance().onInit(context);
    }

    /**
     * @param child 保存和更新的孩子数据
     * @方法说明：
     */
    public void saveOrUpdateChild(BindStuVO child) {
        DemoDBManager.getInstance().saveOrUpdateChild(child);
    }

    /**
     * List form of the single-child save, handing the whole list to the manager in one call.
     */
    public void saveOrUpdateChild(List<BindStuVO> unBindStuVOList) {
        DemoDBManager.getInstance().saveOrUpdateChild(unBindStuVOList);

    }
    /**
     * @方法说明：获取所有的孩子信息
     */
    public ArrayList<BindStuVO> getAllChild() {
        return DemoDBManager.getInstance().getAllChild();
    }

    /**
     * @param uid 更新孩子数据
     * @方法说明：
     */
    public void updateChildFlag(String uid) {
        // The uid is the table's primary key, so it selects at most one child row.
        DemoDBManager.getInstance().updateChildFlag(uid);
    }

    public void removeChild(String uid) {
        DemoDBManager.getInstance().removeChild(uid);
    }


    public void removeAllChild() {
        DemoDBManager.getInstance().removeAllChild();
    }

}
