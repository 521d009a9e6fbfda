/*
 * Holds the buttons a SwipeMenuCreator adds for one row, plus an enabled flag, true by default,
 * that SwipeMenuListView checks before letting that row be swiped.
 */
package com.almevel.android.hscomm3.thirdparty.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的滑动菜单：SwipeMenuCreator向其中添加菜单项
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<>();
    private boolean mEnable = true;

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    boolean isEnable() {
        return mEnable;
    }
}
