/*
 * Describes one chat group in a list: its ids (groupId and imGroupId), name and creator id. It
 * also holds a list of IconList entries whose URLs GroupAdapter combines into the group avatar.
 */
package com.almevel.android.hscomm3.imss.imgroup.pojo;

import java.util.List;

public class GroupItemVO {

    private String groupId;
    private String imGroupId;
    private String groupName;
    private String creatorId;
    private List<IconList> iconUrls;

    public String getGroupId() {
        return groupId;
    }

    public String getImGroupId() {
        return imGroupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public List<IconList> getIconUrls() {
        return iconUrls;
    }
}
