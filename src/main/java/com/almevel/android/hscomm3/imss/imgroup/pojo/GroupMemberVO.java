/*
 * Serializable holder for one group member, with plain getters and setters. It has fields for a
 * teacher (id, name, subject), a parent (id, name) and a student (id, name), plus a role string
 * and an icon URL. Nothing in this class ties role to which fields are filled, so callers decide
 * which set to read.
 */
package com.almevel.android.hscomm3.imss.imgroup.pojo;

import java.io.Serializable;

public class GroupMemberVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as a String here, unlike the int userRole of MemberVO, so roles of the two types cannot
     * be compared directly.
     */
    private String role;
    private String teacherId;
    private String teacherName;
    private String subjectName;
    private String parentId;
    private String parentName;
    private String studentId;
    private String studentName;
    /**
     * One icon URL for the member whatever the role; it is not split into teacher and parent icons
     * as in MemberVO.
     */
    private String iconUrl;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
