/*
 * Builds one horizontal menu row with an icon followed by a white 18sp title, which
 * ResideMenu.setMenuItems adds to a menu column.
 */
package com.almevel.android.hscomm3.thirdparty.residemenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;

/**
 * 侧滑菜单项：图标加标题
 */
public class ResideMenuItem extends LinearLayout {

    private ImageView mIcon;
    private TextView mTitle;

    public ResideMenuItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 10dp converted to pixels: at a density of 2 this is 20 px, giving 20 px padding on three
        // sides and 60 px on the right.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad * 3, pad);
        mIcon = new ImageView(context);
        mIcon.setId(R.id.iv_icon);
        addView(mIcon);
        mTitle = new TextView(context);
        mTitle.setId(R.id.tv_title);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(18);
        // The gap between icon and title is the same pad value.
        mTitle.setPadding(pad, 0, 0, 0);
        addView(mTitle);
    }

    public void setIcon(int icon) {
        mIcon.setImageResource(icon);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }
}
