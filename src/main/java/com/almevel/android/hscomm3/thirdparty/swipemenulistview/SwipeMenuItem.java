/*
 * Holds one swipe-menu button's background, width in pixels and icon resource, which SwipeRow.bind
 * reads to build the button view; an icon of 0 leaves the button without an image.
 */
package com.almevel.android.hscomm3.thirdparty.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 滑动菜单项：背景、宽度和图标
 */
public class SwipeMenuItem {

    private Drawable mBackground;
    private int mWidth;
    private int mIcon;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    Drawable getBackground() {
        return mBackground;
    }

    int getWidth() {
        return mWidth;
    }

    int getIcon() {
        return mIcon;
    }
}
