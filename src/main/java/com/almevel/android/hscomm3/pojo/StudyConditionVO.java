/*
 * Serializable record of one subject (its name, id and an error count) plus a list of
 * StudyConditionListItemVO items. StudyConditionResourseVO, this class and the item class form a
 * three-level tree.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;
import java.util.List;

public class StudyConditionVO extends BaseVO implements Serializable
{

    private static final long serialVersionUID = 1L;

    private String subjectName;
    private String subjectId;
    /**
     * Kept as a String, so a caller must parse it before doing any arithmetic with it.
     */
    private String errorCount;

    private List<StudyConditionListItemVO> categoryDatas;

    /**
     * The parameter is spelled sujectName but fills subjectName; the list is stored by reference,
     * so later changes to the caller's list show here too.
     */
    public StudyConditionVO(String sujectName, String subjectId, String errorCount, List<StudyConditionListItemVO> datas)
    {
        this.subjectName = sujectName;
        this.subjectId = subjectId;
        this.errorCount = errorCount;
        this.categoryDatas = datas;
    }

    /**
     * This getter and setSujectName, further down, are the accessor pair for subjectName despite
     * the spelling.
     */
    public String getSujectName()
    {
        return subjectName;
    }

    public void setSubjectId(String subjectId)
    {
        this.subjectId = subjectId;
    }

    public String getSubjectId()
    {
        return subjectId;
    }

    public void setErrorCount(String errorCount)
    {
        this.errorCount = errorCount;
    }

    public String getErrorCount()
    {
        return errorCount;
    }

    public void setSujectName(String sujectName)
    {
        this.subjectName = sujectName;
    }

    /**
     * getDatas and setDatas expose categoryDatas, the item list passed to the constructor.
     */
    public List<StudyConditionListItemVO> getDatas()
    {
        return categoryDatas;
    }

    public void setDatas(List<StudyConditionListItemVO> datas)
    {
        this.categoryDatas = datas;
    }

    @Override
    public String toString()
    {
        // Labels subjectName as sujectName and categoryDatas as datas, and prints each item
        // through its own toString.
        return "StudyConditionVO [sujectName=" + subjectName + ", subjectId=" + subjectId + ", errorCount="
                + errorCount + ", datas=" + categoryDatas + "]";
    }

}
