package com.almevel.android.hscomm3.pojo;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Account data shared by all roles. userAttribute decides the role, as the is-methods below test:
 * "3" is teacher, "4" is student and "5" is parent. VOFactory swaps teachers and parents for
 * subclass instances built from this one.
 */
public class UserVO extends BaseVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Also serves as the student id for every role except parent; see getStudentId.
	 */
	private String uid; // 用户id
	private String uuid;
	private String email; // 邮箱
	private String password; // 密码
	private String uname; // 用户名
	private String sex; // 性别
	private String province; // 省
	private String city; // 市
	private String region; // 区
	private String popedom;
	private String location;
	private String adminLevel;
	private String realname;
	private String idcard; // 身份证号码
	private String mobilephone; // 电话
	private String studentNumber;
	private String userAttribute; // 用户属性
	private String userRelationId;
	private String schoolId; // 学校id
	private String classId; // 班级
	private String studentRole; // 班级角色
	private String isLock; // 是否锁定
	private String schoolName; // 学校名称
	private String attRoleId;
	private String userGradeId;
	private String userFlag;
	private String sessionId;
	private String defaultSmallPic;
	private String smallPic;
	private String bigPic; // 用户大头像
	/**
	 * Used as the student id when the user is a parent.
	 */
	private String childrenId;
	private String parentId;
	private String BMobile; // 账号绑定手机号
	private String className; // 班级名称
	private String gradeName; // 年级名称
	private String provinceName; // 省
	private String cityName; // 市
	private String isHasName; // 是否填了真实名,学生本人没填写真实名时 ，请先填写真实名

	public String getBMobile() {
		return BMobile;
	}

	public void setBMobile(String BMobile) {
		this.BMobile = BMobile;
	}

	public String getBigPic() {
		return bigPic;
	}

	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}

	public String getDefaultSmallPic() {
		return defaultSmallPic;
	}

	public void setDefaultSmallPic(String defaultSmallPic) {
		this.defaultSmallPic = defaultSmallPic;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public String getChildrenId() {
		return childrenId;
	}

	public void setChildrenId(String childrenId) {
		this.childrenId = childrenId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * Leaves every field null.
	 */
	public UserVO() {

	}

	/**
	 * Sets these 27 fields only. The picture fields, childrenId, parentId, BMobile, className,
	 * gradeName, provinceName, cityName and isHasName stay null.
	 */
	public UserVO(String uid, String uuid, String email, String password,
			String uname, String sex, String province, String city,
			String region, String popedom, String location, String adminLevel,
			String realname, String idcard, String mobilephone,
			String studentNumber, String userAttribute, String userRelationId,
			String schoolId, String classId, String studentRole,
			String isLock, String schoolName, String attRoleId,
			String userGradeId, String userFlag, String sessionId) {
		super();
		this.uid = uid;
		this.uuid = uuid;
		this.email = email;
		this.password = password;
		this.uname = uname;
		this.sex = sex;
		this.province = province;
		this.city = city;
		this.region = region;
		this.popedom = popedom;
		this.location = location;
		this.adminLevel = adminLevel;
		this.realname = realname;
		this.idcard = idcard;
		this.mobilephone = mobilephone;
		this.studentNumber = studentNumber;
		this.userAttribute = userAttribute;
		this.userRelationId = userRelationId;
		this.schoolId = schoolId;
		this.classId = classId;
		this.studentRole = studentRole;
		this.isLock = isLock;
		this.schoolName = schoolName;
		this.attRoleId = attRoleId;
		this.userGradeId = userGradeId;
		this.userFlag = userFlag;
		this.sessionId = sessionId;
	}

	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @param sessionId
	 *            the sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	public String getStudentId() {
		// For a parent (attribute "5") the student is the linked child, so childrenId is returned.
		// Every other role, including a null attribute, gets its own uid.
		return "5".equals(userAttribute) ? childrenId : uid;
	}

	/**
	 * @param uuid
	 *            the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the uname
	 */
	public String getUname() {
		// Never returns null or empty, because an empty name yields placeholder text. Any copy
		// made through this getter stores that placeholder as the name.
		return TextUtils.isEmpty(uname) ? "未设置" : uname;
	}

	/**
	 * @param uname
	 *            the uname to set
	 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	/**
	 * @return the sex
	 */
	public String getSex() {
		return sex;
	}

	public String getSexName() {
		// Only "1" maps to the first label. Null, "0" or any other value maps to the second.
		return "1".equals(sex) ? "男" : "女";
	}

	/**
	 * @param sex
	 *            the sex to set
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * @return the province
	 */
	public String getProvince() {
		return province;
	}

	/**
	 * @param province
	 *            the province to set
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city
	 *            the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the region
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * @param region
	 *            the region to set
	 */
	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * @return the popedom
	 */
	public String getPopedom() {
		return popedom;
	}

	/**
	 * @param popedom
	 *            the popedom to set
	 */
	public void setPopedom(String popedom) {
		this.popedom = popedom;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @return the adminLevel
	 */
	public String getAdminLevel() {
		return adminLevel;
	}

	/**
	 * @param adminLevel
	 *            the adminLevel to set
	 */
	public void setAdminLevel(String adminLevel) {
		this.adminLevel = adminLevel;
	}

	/**
	 * @return the realname
	 */
	public String getRealname() {
		// Same placeholder rule as getUname. The stored field itself may still be null or empty.
		return TextUtils.isEmpty(realname) ? "未设置" : realname;
	}

	/**
	 * @param realname
	 *            the realname to set
	 */
	public void setRealname(String realname) {
		this.realname = realname;
	}

	/**
	 * @return the idcard
	 */
	public String getIdcard() {
		return idcard;
	}

	/**
	 * @param idcard
	 *            the idcard to set
	 */
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	/**
	 * @return the mobilephone
	 */
	public String getMobilephone() {
		return mobilephone;
	}

	/**
	 * @param mobilephone
	 *            the mobilephone to set
	 */
	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	/**
	 * @return the studentNumber
	 */
	public String getStudentNumber() {
		return studentNumber;
	}

	/**
	 * @param studentNumber
	 *            the studentNumber to set
	 */
	public void setStudentNumber(String studentNumber) {
		this.studentNumber = studentNumber;
	}

	/**
	 * @return the userAttribute
	 */
	public String getUserAttribute() {
		// Null reads as "0", which matches none of the role checks. The is-methods read the field
		// directly and give the same answers.
		return userAttribute == null ? "0" : userAttribute;
	}

	/**
	 * 老师
	 */
	public boolean isTeacher(){
		// True only for the exact string "3". Null gives false.
		return "3".equals(userAttribute);
	}

	/**
	 * 家长
	 */
	public boolean isParent(){
		// This is the role whose getStudentId answer comes from childrenId.
		return "5".equals(userAttribute);
	}

	/**
	 * 当前用户是学生
	 */
	public boolean isStudent() {
		// True only for "4". Students use their own uid in getStudentId.
		return "4".equals(userAttribute);
	}

	/**
	 * @param userAttribute
	 *            the userAttribute to set
	 */
	public void setUserAttribute(String userAttribute) {
		this.userAttribute = userAttribute;
	}

	/**
	 * @return the userRelationId
	 */
	public String getUserRelationId() {
		return userRelationId;
	}

	/**
	 * @param userRelationId
	 *            the userRelationId to set
	 */
	public void setUserRelationId(String userRelationId) {
		this.userRelationId = userRelationId;
	}

	/**
	 * @return the schoolId
	 */
	public String getSchoolId() {
		return schoolId;
	}

	/**
	 * @param schoolId
	 *            the schoolId to set
	 */
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	/**
	 * @return the classId
	 */
	public String getClassId() {
		return classId;
	}

	/**
	 * @param classId
	 *            the classId to set
	 */
	public void setClassId(String classId) {
		this.classId = classId;
	}

	/**
	 * @return the studentRole
	 */
	public String getStudentRole() {
		return studentRole;
	}

	/**
	 * @param studentRole
	 *            the studentRole to set
	 */
	public void setStudentRole(String studentRole) {
		this.studentRole = studentRole;
	}

	/**
	 * @return the isLock
	 */
	public String getIsLock() {
		return isLock;
	}

	/**
	 * @param isLock
	 *            the isLock to set
	 */
	public void setIsLock(String isLock) {
		this.isLock = isLock;
	}

	/**
	 * @return the schoolName
	 */
	public String getSchoolName() {
		// Same placeholder rule as getUname.
		return TextUtils.isEmpty(schoolName) ? "未设置" : schoolName;
	}

	/**
	 * @param schoolName
	 *            the schoolName to set
	 */
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	/**
	 * @return the attRoleId
	 */
	public String getAttRoleId() {
		return attRoleId;
	}

	/**
	 * @param attRoleId
	 *            the attRoleId to set
	 */
	public void setAttRoleId(String attRoleId) {
		this.attRoleId = attRoleId;
	}

	/**
	 * @return the userGradeId
	 */
	public String getUserGradeId() {
		return userGradeId;
	}

	/**
	 * @param userGradeId
	 *            the userGradeId to set
	 */
	public void setUserGradeId(String userGradeId) {
		this.userGradeId = userGradeId;
	}

	/**
	 * @return the userFlag
	 */
	public String getUserFlag() {
		return userFlag;
	}

	/**
	 * @param userFlag
	 *            the userFlag to set
	 */
	public void setUserFlag(String userFlag) {
		this.userFlag = userFlag;
	}

	/**
	 * @return the className
	 */
	public String getClassName() {
		// Same placeholder rule as getUname.
		return TextUtils.isEmpty(className) ? "未设置" : className;
	}

	/**
	 * @param className
	 *            the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return the gradeName
	 */
	public String getGradeName() {
		// Unlike className, there is no placeholder here, so this may return null.
		return gradeName;
	}

	/**
	 * @param gradeName
	 *            the gradeName to set
	 */
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	/**
	 * @return the provinceName
	 */
	public String getProvinceName() {
		return provinceName;
	}

	/**
	 * @param provinceName
	 *            the provinceName to set
	 */
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	/**
	 * @return the cityName
	 */
	public String getCityName() {
		return cityName;
	}

	/**
	 * @param cityName
	 *            the cityName to set
	 */
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * 是否填了真实名,学生本人没填写真实名时 ，请先填写真实名
	 */
	public String getIsHasName() {
		return isHasName;
	}

	/**
	 * 是否填了真实名
	 */
	public void setIsHasName(String isHasName) {
		this.isHasName = isHasName;
	}

	@Override
	public String toString() {
		// Prints the raw fields, so empty names appear as null or blank here rather than as the
		// getters' placeholder.
		return "UserVO [uid=" + uid + ", uuid=" + uuid + ", email=" + email
				+ ", password=" + password + ", uname=" + uname + ", sex="
				+ sex + ", province=" + province + ", city=" + city
				+ ", region=" + region + ", popedom=" + popedom
				+ ", location=" + location + ", adminLevel=" + adminLevel
				+ ", realname=" + realname + ", idcard=" + idcard
				+ ", mobilephone=" + mobilephone + ", studentNumber="
				+ studentNumber + ", userAttribute=" + userAttribute
				+ ", userRelationId=" + userRelationId + ", schoolId="
				+ schoolId + ", classId=" + classId + ", studentRole="
				+ studentRole + ", isLock=" + isLock + ", schoolName="
				+ schoolName + ", attRoleId=" + attRoleId + ", userGradeId="
				+ userGradeId + ", userFlag=" + userFlag + ", isHasName="
				+ isHasName + "]";
	}

}
