/*
 * Wraps an Activity's content view in a frame that can shrink it and slide it aside, showing a
 * vertical menu on the left or right over an optional full-window background image.
 * attachToActivity must run before any open, close or touch handling, because those methods use
 * the content view that it moves here from the decor view. Menu items go into one LinearLayout per
 * side, each inside a ScrollView. openMenu and closeMenu animate the content and switch
 * visibility. dispatchTouchEvent turns horizontal swipes into open or close calls, and keeps the
 * down position and the swipe flags across the events of one gesture.
 */
package com.almevel.android.hscomm3.thirdparty.residemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.almevel.android.hscomm3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单：挂在Activity的DecorView上，打开时把Activity内容缩小并移到一侧，露出菜单
 */
public class ResideMenu extends FrameLayout {

    /**
     * These values index mMenus and mMenuLayouts, and openMenu uses 1 - direction for the other
     * side, so only 0 and 1 are valid directions.
     */
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private ImageView mBackground;
    /**
     * Index 0 is the left menu and 1 the right; each ScrollView wraps the LinearLayout at the same
     * index in mMenuLayouts.
     */
    private ScrollView[] mMenus = new ScrollView[2];
    private LinearLayout[] mMenuLayouts = new LinearLayout[2];
    private View mContent;
    /**
     * Scale of the content while open; openMenu also uses it to work out how far the content
     * shifts.
     */
    private float mScaleValue = 0.5f;
    private boolean mOpened;
    /**
     * Directions that a swipe may not open; they are checked only while closed, so a swipe can
     * still close the menu.
     */
    private List<Integer> mDisabledDirections = new ArrayList<>();
    private List<View> mIgnoredViews = new ArrayList<>();
    private float mDownX, mDownY;
    /**
     * mDownOnContent is set when a down lands on the shrunken content while open; that gesture
     * then closes the menu on up and never reaches the content. mIgnored marks a gesture that
     * began over an ignored view while closed.
     */
    private boolean mDownOnContent, mIgnored, mSwiping;
    private int mTouchSlop;

    public ResideMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBackground = new ImageView(context);
        mBackground.setId(R.id.iv_background);
        mBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBackground.setVisibility(GONE);
        // Added first so it draws beneath the menus, and the content added later by
        // attachToActivity draws on top of everything.
        addView(mBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int[] ids = {R.id.sv_left_menu, R.id.sv_right_menu};
        int[] layoutIds = {R.id.layout_left_menu, R.id.layout_right_menu};
        for (int i = 0; i < 2; i++) {
            mMenuLayouts[i] = new LinearLayout(context);
            mMenuLayouts[i].setId(layoutIds[i]);
            mMenuLayouts[i].setOrientation(LinearLayout.VERTICAL);
            mMenus[i] = new ScrollView(context);
            mMenus[i].setId(ids[i]);
            mMenus[i].addView(mMenuLayouts[i]);
            mMenus[i].setVisibility(GONE);
            // The left menu is anchored to the left edge and the right menu to the right edge,
            // both centred vertically.
            addView(mMenus[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | (i == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT)));
        }
    }

    public void setBackground(int imageResource) {
        mBackground.setImageResource(imageResource);
    }

    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Takes the decor view's first child, reparents it under this frame, then puts this frame
        // at index 0 of the decor so that it fills the window in its place.
        mContent = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(mContent);
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScaleValue(float scaleValue) {
        mScaleValue = scaleValue;
    }

    public void setMenuItems(List<ResideMenuItem> menuItems, int direction) {
        // Replaces any earlier items on that side; direction must be 0 or 1.
        mMenuLayouts[direction].removeAllViews();
        for (ResideMenuItem item : menuItems) {
            mMenuLayouts[direction].addView(item);
        }
    }

    public void setSwipeDirectionDisable(int direction) {
        mDisabledDirections.add(direction);
    }

    public void addIgnoredView(View v) {
        mIgnoredViews.add(v);
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void openMenu(int direction) {
        mOpened = true;
        mBackground.setVisibility(VISIBLE);
        mMenus[direction].setVisibility(VISIBLE);
        // Hides the opposite menu so that only one side shows at a time.
        mMenus[1 - direction].setVisibility(GONE);
        // Resets to transparent so the menu fades in again on every open, even if it was already
        // shown.
        mMenus[direction].setAlpha(0f);
        mMenus[direction].animate().alpha(1f).setDuration(250);
        // With a width of 1080 and a scale of 0.5 the shift is 1080 * (0.2 + 0.25) = 486 px, to
        // the right for the left menu and negated for the right. Because scaling uses the default
        // centre pivot, the 540 px wide content then starts at 270 + 486 = 756.
        float shift = getWidth() * (0.2f + mScaleValue / 2) * (direction == DIRECTION_LEFT ? 1 : -1);
        mContent.animate().scaleX(mScaleValue).scaleY(mScaleValue).translationX(shift).setDuration(250);
    }

    public void closeMenu() {
        mOpened = false;
        mMenus[DIRECTION_LEFT].setVisibility(GONE);
        mMenus[DIRECTION_RIGHT].setVisibility(GONE);
        mContent.animate().scaleX(1f).scaleY(1f).translationX(0f).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                // If openMenu runs before this close animation finishes, mOpened is true again and
                // the background stays visible.
                if (!mOpened) {
                    mBackground.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Compares the event's raw coordinates with each view's global visible rectangle; null views,
     * hidden views and views with no visible area never match.
     */
    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View v : mIgnoredViews) {
            if (v != null && v.isShown() && v.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // Ignored views apply only while closed, so a swipe that starts over one can still
                // close an open menu.
                mIgnored = !mOpened && isInIgnoredView(ev);
                Rect hit = new Rect();
                // getHitRect includes the content's scale and translation, so this tests the
                // shrunken, shifted content rather than its layout bounds.
                mContent.getHitRect(hit);
                mDownOnContent = mOpened && hit.contains((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A swipe starts once the horizontal travel exceeds the touch slop and is larger
                // than the vertical travel; the check runs once per gesture.
                if (!mSwiping && !mIgnored && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    // Dragging to the right (dx > 0) reveals the left menu.
                    int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                    if (mOpened || !mDisabledDirections.contains(direction)) {
                        mSwiping = true;
                        // Children receive a cancel so that a pressed or scrolling child drops the
                        // gesture once this frame takes it over.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSwiping) {
                    // The side is chosen from the total travel at release: a down at x=100 and an
                    // up at x=300 gives 200 and opens the left menu. While open, any swipe closes
                    // the menu whatever its direction.
                    float upDx = ev.getX() - mDownX;
                    if (mOpened) {
                        closeMenu();
                    } else {
                        openMenu(upDx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT);
                    }
                } else if (mDownOnContent) {
                    closeMenu();
                }
                break;
        }
        // Events stay away from the children during a swipe, or for the rest of a gesture that
        // began on the content while open.
        if (mSwiping || mDownOnContent) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
