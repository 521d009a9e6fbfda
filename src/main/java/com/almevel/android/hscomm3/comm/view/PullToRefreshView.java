/*
 * Wraps a content child in a vertical container that shows a refresh header when dragged down past
 * the content's top, and a load-more footer when dragged up past its bottom. onInterceptTouchEvent
 * takes over a gesture only when canPull allows it. onTouchEvent then tracks a damped pull
 * distance, scrolls the whole view by it, and moves the header or footer through the pull, release
 * and refreshing states. Releasing in the release state fires the matching listener and keeps the
 * indicator in view. The caller must then call onHeaderRefreshComplete or onFooterRefreshComplete
 * to scroll back and allow new pulls.
 */
package com.almevel.android.hscomm3.comm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.util.DateUtil;

/**
 * 下拉刷新、上拉加载更多的容器。头部在内容之上、尾部在内容之下，拉动时整体滚动露出它们。
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * While dragging, each indicator switches between STATE_PULL and STATE_RELEASE, and it enters
     * STATE_REFRESHING on release. While either indicator is refreshing, canPull refuses every new
     * pull.
     */
    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    private View mHeaderView;
    private View mFooterView;
    private int mHeaderState = STATE_PULL;
    private int mFooterState = STATE_PULL;
    /** 下拉为正，上拉为负 */
    private int mPullDistance;
    /**
     * Y of the last down, or of the point where interception began, so the pull distance is
     * counted from where this view took the gesture.
     */
    private float mDownY;
    /**
     * Changed through setUp. When false, canPull refuses upward drags, so the footer is never
     * pulled.
     */
    private boolean mUp = true;
    /**
     * Direction fixed on the first move of a pull. It keeps the distance clamped to that side even
     * if the finger crosses back past its start.
     */
    private boolean mPullDown;
    /**
     * Platform touch slop in pixels. Smaller moves are left to the content child.
     */
    private final int mTouchSlop;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching, so they can be inserted at chosen places. onFinishInflate
        // runs after the XML children exist, so index 0 puts the header before them and the footer
        // goes last.
        mHeaderView = inflater.inflate(R.layout.layout_refresh_header, this, false);
        mFooterView = inflater.inflate(R.layout.layout_refresh_footer, this, false);
        addView(mHeaderView, 0);
        addView(mFooterView);
        // Gives both indicators their initial pull-state arrow and label.
        updateHeader(STATE_PULL);
        updateFooter(STATE_PULL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass pass fixes this view's own height. Children are then re-measured so the
        // content fills exactly the inner height, while the header and footer take no layout
        // space.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Content children are measured against this exact inner height, and used grows by each
        // one's height and margins so later children get less room.
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int used = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mHeaderView || child == mFooterView) {
                // UNSPECIFIED gives the header and footer their full natural height, which the
                // release thresholds in onTouchEvent compare against.
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightSpec, used);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                used += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header and footer are skipped here and placed outside the visible area below.
            if (child == mHeaderView || child == mFooterView || child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            top += lp.topMargin;
            child.layout(left + lp.leftMargin, top, left + lp.leftMargin + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + lp.bottomMargin;
        }
        int bottom = getHeight() - getPaddingBottom();
        // The header ends at the top padding edge and the footer starts at the bottom one, so only
        // scrolling reveals them; for example, scrollY -60 shows the lowest 60 px of the header.
        mHeaderView.layout(left, getPaddingTop() - mHeaderView.getMeasuredHeight(),
                left + mHeaderView.getMeasuredWidth(), getPaddingTop());
        mFooterView.layout(left, bottom, left + mFooterView.getMeasuredWidth(),
                bottom + mFooterView.getMeasuredHeight());
    }

    /**
     * Returns the first child that is neither header nor footer, or null if there is none. canPull
     * treats null as content that cannot scroll.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    /**
     * A downward drag (dy > 0) needs a header listener and content that cannot scroll further up.
     * An upward drag needs mUp, a footer listener and content that cannot scroll further down. A
     * running refresh blocks both.
     */
    private boolean canPull(float dy) {
        if (mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING) {
            return false;
        }
        View content = getContentView();
        if (dy > 0) {
            return mOnHeaderRefreshListener != null && (content == null || !content.canScrollVertically(-1));
        }
        return mUp && mOnFooterRefreshListener != null && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // The gesture is taken only after it passes the slop in a direction canPull
                // allows. mDownY is reset so the pull starts at zero from here.
                if (Math.abs(dy) > mTouchSlop && canPull(dy)) {
                    mDownY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                // Consuming the down lets this view receive the rest of the gesture when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                // The direction is chosen once, at the start of a pull. A zero or disallowed move
                // is consumed without scrolling.
                if (mPullDistance == 0) {
                    if (dy == 0 || !canPull(dy)) {
                        return true;
                    }
                    mPullDown = dy > 0;
                }
                // 阻尼：内容只跟随手指移动距离的一半
                mPullDistance = mPullDown ? Math.max(0, (int) (dy / 2)) : Math.min(0, (int) (dy / 2));
                // Example: a 300 px downward drag gives mPullDistance 150. With a 100 px header
                // that passes its height, so the header shows the release state.
                if (mPullDistance > 0) {
                    updateHeader(mPullDistance >= mHeaderView.getHeight() ? STATE_RELEASE : STATE_PULL);
                } else if (mPullDistance < 0) {
                    updateFooter(-mPullDistance >= mFooterView.getHeight() ? STATE_RELEASE : STATE_PULL);
                }
                // The scroll is the negative of the distance, so a downward pull scrolls to a
                // negative Y and exposes the header above the top.
                scrollTo(0, -mPullDistance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release in the release state parks the view showing the full header or footer,
                // clears the distance and notifies the listener, which canPull required before the
                // pull began.
                if (mPullDistance > 0 && mHeaderState == STATE_RELEASE) {
                    updateHeader(STATE_REFRESHING);
                    scrollTo(0, -mHeaderView.getHeight());
                    mPullDistance = 0;
                    mOnHeaderRefreshListener.onHeaderRefresh(this);
                } else if (mPullDistance < 0 && mFooterState == STATE_RELEASE) {
                    updateFooter(STATE_REFRESHING);
                    scrollTo(0, mFooterView.getHeight());
                    mPullDistance = 0;
                    mOnFooterRefreshListener.onFooterRefresh(this);
                } else if (mHeaderState != STATE_REFRESHING && mFooterState != STATE_REFRESHING) {
                    mPullDistance = 0;
                    updateHeader(STATE_PULL);
                    updateFooter(STATE_PULL);
                    scrollTo(0, 0);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Records the state and sets the header's arrow, spinner and label to match. It never changes
     * the scroll position.
     */
    private void updateHeader(int state) {
        mHeaderState = state;
        ImageView image = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
        image.setImageResource(state == STATE_RELEASE ? R.drawable.ic_pulltorefresh_arrow_up
                : R.drawable.ic_pulltorefresh_arrow);
        image.setVisibility(state == STATE_REFRESHING ? GONE : VISIBLE);
        mHeaderView.findViewById(R.id.pull_to_refresh_progress).setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        ((TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text)).setText(state == STATE_PULL
                ? R.string.pull_to_refresh_pull_label : state == STATE_RELEASE
                ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_refreshing_label);
    }

    /**
     * Same as updateHeader but for the footer, with the two arrow images used the other way round.
     */
    private void updateFooter(int state) {
        mFooterState = state;
        ImageView image = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
        image.setImageResource(state == STATE_RELEASE ? R.drawable.ic_pulltorefresh_arrow
                : R.drawable.ic_pulltorefresh_arrow_up);
        image.setVisibility(state == STATE_REFRESHING ? GONE : VISIBLE);
        mFooterView.findViewById(R.id.pull_to_load_progress).setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        ((TextView) mFooterView.findViewById(R.id.pull_to_load_text)).setText(state == STATE_PULL
                ? R.string.pull_to_refresh_footer_pull_label : state == STATE_RELEASE
                ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_refreshing_label);
    }

    /**
     * Ends a header refresh: resets the indicator, stamps the update time and scrolls back. It is
     * ignored unless a header refresh is running.
     */
    public void onHeaderRefreshComplete() {
        if (mHeaderState == STATE_REFRESHING) {
            updateHeader(STATE_PULL);
            ((TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at))
                    .setText("最近更新:" + DateUtil.formatTime(System.currentTimeMillis()));
            scrollTo(0, 0);
        }
    }

    /**
     * Ends a footer refresh the same way, without a timestamp. It is ignored unless a footer
     * refresh is running.
     */
    public void onFooterRefreshComplete() {
        if (mFooterState == STATE_REFRESHING) {
            updateFooter(STATE_PULL);
            scrollTo(0, 0);
        }
    }

    /**
     * 是否允许上拉加载更多
     */
    public void setUp(boolean up) {
        mUp = up;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
