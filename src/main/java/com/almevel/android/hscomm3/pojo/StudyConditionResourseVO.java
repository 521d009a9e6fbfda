/*
 * Serializable wrapper that holds a list of StudyConditionVO entries in subjectDatas, reached
 * through getSubjects and setSubjects, which keep the passed list reference as it is.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;
import java.util.List;

public class StudyConditionResourseVO extends BaseVO implements Serializable
{

    private static final long serialVersionUID = 1L;

    private List<StudyConditionVO> subjectDatas;

    public List<StudyConditionVO> getSubjects()
    {
        return subjectDatas;
    }

    public void setSubjects(List<StudyConditionVO> subjects)
    {
        this.subjectDatas = subjects;
    }

}
