/*
 * Mutable holder of a class id, a class name and a userRole int, with plain getters and setters.
 */
package com.almevel.android.hscomm3.imss.imgroup.pojo;

public class MemberListType {

    /**
     * An int unlike the String ids in most of these VOs, so it reads 0 when never set.
     */
    private int classId;
    private String className;
    private int userRole;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }
}
