/*
 * Value object that extends BaseVO with a private list of GroupItemVO entries.
 */
package com.almevel.android.hscomm3.imss.imgroup.pojo;

import com.almevel.android.hscomm3.pojo.BaseVO;

import java.util.List;

public class GroupListVO extends BaseVO {
    private List<GroupItemVO> itemList;
}
