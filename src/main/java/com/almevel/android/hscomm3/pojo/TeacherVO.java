/*
 * Extends a user record with the classes a teacher is linked to. setClassSubjectList takes the raw
 * class list, keeps it as classList and flattens it into classSubjectList with one entry per class
 * and subject pair, so it has to run before the methods that read either list.
 * getNoRepeatClassSubjectList, getClassOfHeadmaster, getClassIds and isHasClass derive views from
 * those two lists, and the constructor copies profile fields from an existing UserVO.
 */
package com.almevel.android.hscomm3.pojo;

import java.util.ArrayList;
import java.util.List;

public class TeacherVO extends UserVO {

    private static final long serialVersionUID = 1L;
    /**
     * Raw classes as given to setClassSubjectList; null until that method runs.
     */
    private List<TeachClassesVO> classList;
    /**
     * Flattened class and subject pairs, built only by setClassSubjectList.
     */
    private List<TeacherClassSubjectVO> classSubjectList;

    /**
     * @return the classSubjectList
     */
    public List<TeacherClassSubjectVO> getClassSubjectList() {
        return classSubjectList;
    }

    /**
     * 获取不重复的班级科目数据
     *
     * @return
     */
    public List<TeacherClassSubjectVO> getNoRepeatClassSubjectList() {
        List<TeacherClassSubjectVO> csList = new ArrayList<>();
        // Keeps the first entry seen for each classId, in first-seen order; for example, the pairs
        // (7, math), (7, art) and (9, none) give (7, math) and (9, none). If setClassSubjectList
        // has not run, classSubjectList is null and this loop throws NullPointerException.
        for (int i = 0; i < classSubjectList.size(); i++) {

            boolean isContain = false;
            for (int j = 0; j < csList.size(); j++) {
                // The int ids are compared with ==, so matching is by class id only and the
                // subject fields of later duplicates are dropped.
                if (classSubjectList.get(i).getClassId() == csList.get(j).getClassId()) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain)
                csList.add(classSubjectList.get(i));
        }

        return csList;
    }

    /**
     * @return the classList
     */
    public List<TeachClassesVO> getClassList() {
        return classList;
    }

    /**
     * 是否有班级
     *
     * @return
     */
    public boolean isHasClass() {
        // True only when classList is non-null and non-empty.
        if (classList != null && classList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the classes whose classRole is "1", the same value setClassSubjectList maps to
     * master; the result is never null and is empty when classList is null or empty.
     */
    public List<TeachClassesVO> getClassOfHeadmaster() {
        ArrayList<TeachClassesVO> list = new ArrayList<TeachClassesVO>();
        if (classList == null || classList.size() == 0)
            return list;
        for (int i = 0, N = classList.size(); i < N; i++) {
            if ("1".equals(classList.get(i).getClassRole())) {
                list.add(classList.get(i));
            }
        }
        return list;
    }

    /**
     * 获取班级id，用逗号隔开
     *
     * @return
     */
    public String getClassIds() {
        // Joins the distinct class ids with commas in first-seen order; for example, ids 3, 12 and
        // 3 give "3,12". Returns null when classList is null and an empty string when it is empty.
        List<TeachClassesVO> list = getClassList();
        if (list != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, N = list.size(); i < N; i++) {
                String cid = String.valueOf(list.get(i).getId());
                // match whole ids only, so "1" is not taken as part of "12"
                if (!("," + sb + ",").contains("," + cid + ",")) {
                    // Commas go only between ids, never at the start or the end.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(cid);
                }
            }
            return sb.toString();
        }

        return null;
    }

    //数据处理
    public void setClassSubjectList(List<TeachClassesVO> tcList) {
        // Stores the raw list before flattening it; tcList must not be null, because the for-each
        // below would throw.
        this.classList = tcList;

        List<TeacherClassSubjectVO> dealList = new ArrayList<TeacherClassSubjectVO>();
        for (TeachClassesVO classVO : tcList) {
            int cId = classVO.getId();
            String cName = classVO.getClassName();
            String classRole = classVO.getClassRole();
            int gId = classVO.getGradeId();
            String gName = classVO.getGradeName();

            //当NULL时
            if (classVO.getTeachSubjects() == null) {
                // A class with a null subject list still yields one entry, with subjectId 0 and an
                // empty subjectName.
                TeacherClassSubjectVO vo = new TeacherClassSubjectVO();
                vo.setClassId(cId);
                vo.setClassName(cName);
                vo.setMaster("1".equals(classRole));
                vo.setGradeId(gId);
                vo.setGradeName(gName);
                vo.setSubjectId(0);
                vo.setSubjectName("");

                dealList.add(vo);
            } else {
                List<TeachSubjectsVO> subjectList = classVO.getTeachSubjects();
                // Gives one entry per subject, each repeating the class fields; an empty subject
                // list yields no entry for that class, unlike a null one.
                for (TeachSubjectsVO subjectVO : subjectList) {
                    int sId = subjectVO.getId();
                    String sName = subjectVO.getSubjectName();

                    TeacherClassSubjectVO vo = new TeacherClassSubjectVO();
                    vo.setClassId(cId);
                    vo.setClassName(cName);
                    // master is true only when classRole is exactly "1".
                    vo.setMaster("1".equals(classRole));
                    vo.setGradeId(gId);
                    vo.setGradeName(gName);
                    vo.setSubjectId(sId);
                    vo.setSubjectName(sName);

                    dealList.add(vo);
                }
            }
        }

        // Replaces any earlier flattened list wholesale.
        this.classSubjectList = dealList;
    }

    /**
     * Copies the fields through the getters, so any defaults those getters apply are stored here:
     * getUname, getRealname, getSchoolName and getClassName turn an empty value into "未设置", and
     * getUserAttribute turns null into "0". provinceName and both class lists are not copied.
     */
    public TeacherVO(UserVO userVO) {
        setAdminLevel(userVO.getAdminLevel());
        setAttRoleId(userVO.getAttRoleId());
        setBigPic(userVO.getBigPic());
        setBMobile(userVO.getBMobile());
        setChildrenId(userVO.getChildrenId());
        setCity(userVO.getCity());
        setCityName(userVO.getCityName());
        setClassId(userVO.getClassId());
        setClassName(userVO.getClassName());
        setDefaultSmallPic(userVO.getDefaultSmallPic());
        setEmail(userVO.getEmail());
        setGradeName(userVO.getGradeName());
        setIdcard(userVO.getIdcard());
        setIsLock(userVO.getIsLock());
        setLocation(userVO.getLocation());
        setMobilephone(userVO.getMobilephone());
        setParentId(userVO.getParentId());
        setPassword(userVO.getPassword());
        setPopedom(userVO.getPopedom());
        setProvince(userVO.getProvince());
        setRealname(userVO.getRealname());
        setRegion(userVO.getRegion());
        setSchoolId(userVO.getSchoolId());
        setSchoolName(userVO.getSchoolName());
        setSessionId(userVO.getSessionId());
        setSex(userVO.getSex());
        setSmallPic(userVO.getSmallPic());
        setStudentNumber(userVO.getStudentNumber());
        setStudentRole(userVO.getStudentRole());
        setUid(userVO.getUid());
        setUname(userVO.getUname());
        setUserAttribute(userVO.getUserAttribute());
        setUserFlag(userVO.getUserFlag());
        setUserGradeId(userVO.getUserGradeId());
        setUserRelationId(userVO.getUserRelationId());
        setUuid(userVO.getUuid());
        setIsHasName(userVO.getIsHasName());
    }

    @Override
    public String toString() {
        // Prints only classSubjectList, not the inherited user fields.
        return "TeacherVO [classSubjectList=" + classSubjectList + "]";
    }

}
