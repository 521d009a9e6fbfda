/*
 * Models a chat contact that is either a parent or a teacher, extending the chat library's
 * EMContact. Setting parentId or uid also sets the inherited username through
 * HXimUtil.getUserName. Setting parentIcon or iconUrl overwrites avatar, so the last such setter
 * called wins. The getters for username, nick and avatar fall back through parent fields and then
 * teacher fields; nick and avatar return an empty string rather than null. Equality and hashing
 * use the derived username.
 */
package com.almevel.android.hscomm3.thirdparty.easemob.domain;

import android.text.TextUtils;

import com.easemob.chat.EMContact;
import com.almevel.android.hscomm3.util.HXimUtil;

/**
 * @类说明： 联系人（人员）
 */
public class User extends EMContact {

    private String header; // 首字母
    private int unreadMsgCount; // 未读消息

    /**
     * Explicit avatar. setParentIcon and setIconUrl overwrite it, even with null.
     */
    private String avatar;          // 用户头像

    private String studentName;     // 学生名称（家长身份）
    private String parentId;        // parentid(家长环信id)
    private String parentName;      // 家长名称
    private String parentIcon;      // 家长图像
    private String classId;         // 班级id
    private String uid;             // uid (老师身份的id)
    private String name;            // 老师名称
    private String iconUrl;         // 老师图像
    private String role;            // 老师身份
    private String subjectName;     // 老师科目



    public User() {

    }

    public User(String username) {
        // Writes the inherited field directly, without going through setUsername.
        this.username = username;
    }

    @Override
    public String getUsername() {
        String userName = super.getUsername();
        if (TextUtils.isEmpty(userName)) {
            userName = getParentId();
            if (!TextUtils.isEmpty(userName)) {
                setUsername(HXimUtil.getUserName(userName));
                userName = super.getUsername();
            }else{

                userName = getUid();
                if (!TextUtils.isEmpty(userName)) {
                    setUsername(HXimUtil.getUserName(userName));
                    userName = super.getUsername();
                }else{
                    userName = "";
                }
            }
        }
        return userName;
    }

    @Override
    public String getNick() {
        String nick = getParentName();
        if (TextUtils.isEmpty(nick)) {
            if (!TextUtils.isEmpty(studentName)) {
                nick = studentName  +"的家长";
            } else {
                nick= getName();
                if (TextUtils.isEmpty(nick)) {
                    nick = "";
                    if (!TextUtils.isEmpty(subjectName)) {
                        nick = subjectName + "老师";
                    }
                }
            }
        }

        return nick;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public String getAvatar() {
        // Falls back to parentIcon, then iconUrl, then "". Since those setters already copy into
        // avatar, the fallback matters when avatar was later set empty.
        String av = avatar;
        if (TextUtils.isEmpty(avatar)){
            av = getParentIcon();
            if (TextUtils.isEmpty(av)) {
                av = getIconUrl();
                if (TextUtils.isEmpty(av)) {
                    av = "";
                }
            }
        }
        return av;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getParentIcon() {
        return parentIcon;
    }

    public void setParentIcon(String parentIcon) {
        this.parentIcon = parentIcon;
        setAvatar(this.parentIcon);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        setAvatar(this.iconUrl);
    }


    public String getParentId() {
        return parentId;
    }

    /**
     * Also replaces the username. Calling setUid afterwards overwrites it again, so the later call
     * decides identity.
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
        setUsername(HXimUtil.getUserName(this.parentId));
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
        setUsername(HXimUtil.getUserName(this.uid));
    }


    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }


    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    @Override
    public int hashCode() {
        return 17 * getUsername().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && (o instanceof User) && (getUsername().equals(((User) o).getUsername()));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("User [");
        sb.append(super.toString());
        sb.append(" unreadMsgCount=");
        sb.append(unreadMsgCount);
        sb.append(", header=");
        sb.append(header);
        sb.append(", avatar=");
        sb.append(avatar);
        sb.append(", studentName=");
        sb.append(studentName);
        sb.append(", parentId=");
        sb.append(parentId);
        sb.append(", parentName=");
        sb.append(parentName);
        sb.append(", parentIcon=");
        sb.append(parentIcon);
        sb.append(", classId=");
        sb.append(classId);
        sb.append(", uid=");
        sb.append(uid);
        sb.append(", name=");
        sb.append(name);
        sb.append(", iconUrl=");
        sb.append(iconUrl);
        sb.append(", role=");
        sb.append(role);
        sb.append(", subjectName=");
        sb.append(subjectName);
        sb.append("]");
        return sb.toString();
    }
}
