/*
 * Holder that pairs a title string with an int id and a selection flag. Unlike the other value
 * classes here, it neither extends BaseVO nor implements Serializable.
 */
package com.almevel.android.hscomm3.pojo;

/**
 * 学期评语简易标题
 */

public class TermRemarkSimpleTitleVO
{

    //模版名称
    private String simpleTitle;

    //模版ID
    private int simpleArrayId;

    /**
     * False until setSelected is called.
     */
    private boolean isSelected;

    public String getSimpleTitle()
    {
        return simpleTitle;
    }

    public void setSimpleTitle(String simpleTitle)
    {
        this.simpleTitle = simpleTitle;
    }

    public int getSimpleArrayId()
    {
        return simpleArrayId;
    }

    public void setSimpleArrayId(int simpleArrayId)
    {
        this.simpleArrayId = simpleArrayId;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public void setSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }

    @Override
    public String toString()
    {
        return "TermRemarkSimpleTitleVO [simpleTitle=" + simpleTitle + ", simpleArrayId=" + simpleArrayId
                + ", isSelected=" + isSelected + "]";
    }

}
