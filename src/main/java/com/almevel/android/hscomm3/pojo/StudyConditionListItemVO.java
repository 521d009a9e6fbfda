/*
 * Serializable holder for one list item: the string kid, the string kName and the integer kCount,
 * all filled by the constructor and replaceable through setters; StudyConditionVO keeps a list of
 * these items.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

public class StudyConditionListItemVO extends BaseVO implements Serializable
{

    private static final long serialVersionUID = 1L;

    private String kid;

    private String kName;

    private int kCount;

    public StudyConditionListItemVO(String kid, String kName, int kCount)
    {
        this.kid = kid;
        this.kName = kName;
        this.kCount = kCount;
    }

    public String getKid()
    {
        return kid;
    }

    public void setKid(String kid)
    {
        this.kid = kid;
    }

    public String getKName()
    {
        return kName;
    }

    public void setKName(String kName)
    {
        this.kName = kName;
    }

    public int getKCount()
    {
        return kCount;
    }

    public void setKCount(int kCount)
    {
        this.kCount = kCount;
    }

    @Override
    public String toString()
    {
        // Prints all three fields; a null kid or kName appears as the text null.
        return "StudyConditionListItemVO [kid=" + kid + ", kName=" + kName + ", kCount=" + kCount + "]";
    }

}
