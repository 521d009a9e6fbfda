/*
 * Represents a selectable group member. equals and hashCode both key on userRole plus getPersonId,
 * so the selected flag and display fields play no part in identity. Toggling selection therefore
 * keeps the object's place in hash sets and list lookups.
 */
package com.almevel.android.hscomm3.imss.imgroup.pojo;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 选择群成员: a teacher (userRole 3, uid) or a parent (userRole 5, parentId). Equal when the same person.
 */
public class MemberVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int userRole;
    private boolean selected;
    private String uid;
    private String name;
    private String subjectName;
    private String iconUrl;
    private String parentId;
    private String parentName;
    private String parentIcon;
    private String studentId;
    private String studentName;

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentIcon() {
        return parentIcon;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    /**
     * Any role other than 5 falls back to uid, not only 3. For example, role 5 with parentId "p1"
     * yields "p1" even when uid is set.
     */
    private String getPersonId() {
        return userRole == 5 ? parentId : uid;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MemberVO)) {
            return false;
        }
        MemberVO vo = (MemberVO) o;
        // TextUtils.equals counts two nulls as equal, so two members of one role with no id
        // compare equal.
        return userRole == vo.userRole && TextUtils.equals(getPersonId(), vo.getPersonId());
    }

    @Override
    public int hashCode() {
        String id = getPersonId();
        // Agrees with equals: the same role and id give the same hash. For example, role 5 and id
        // "p1" give 155 + "p1".hashCode(), and a null id adds 0.
        return 31 * userRole + (id == null ? 0 : id.hashCode());
    }
}
