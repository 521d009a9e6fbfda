/*
 * A ListView whose rows can be dragged left to reveal buttons. setAdapter wraps the caller's
 * adapter in SwipeAdapter, whose getView puts each row view into a SwipeRow and asks the
 * SwipeMenuCreator to fill a new menu on every bind. handleSwipe, called from both
 * onInterceptTouchEvent and onTouchEvent, finds the touched row, drags its content and menu
 * together, and settles the row open or closed on release. One row is remembered as open, and a
 * down on any other spot closes it.
 */
package com.almevel.android.hscomm3.thirdparty.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 左滑显示菜单的ListView：每行包在SwipeRow里，行内容左移时右侧露出SwipeMenuCreator生成的菜单。
 * 未设置SwipeMenuCreator时与普通ListView相同。
 */
public class SwipeMenuListView extends ListView {

    /**
     * index is the button's order in the row's menu. Returning true keeps the row open; returning
     * false, or having no listener, closes it.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * mTouchRow is the swipeable row under the current gesture, or null; mOpenRow is the row left
     * open by the last swipe.
     */
    private SwipeRow mTouchRow, mOpenRow;
    /**
     * Translation at the down, so a drag on an already open row continues from its open offset
     * instead of jumping back to 0.
     */
    private float mStartOffset;
    private boolean mSwiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
        // Rebuilds the visible rows so that getView picks up the new creator.
        invalidateViews();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The caller's adapter stays reachable through SwipeAdapter.getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception begins once handleSwipe reports an active swipe; later events then arrive
        // at onTouchEvent, which feeds the same handler. A down always returns false, so ListView
        // still handles it as usual.
        return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleSwipe(ev) || super.onTouchEvent(ev);
    }

    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index. A miss gives an index out of range, for
                // which getChildAt returns null.
                View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                // Only SwipeRow children whose menu is enabled can be swiped; with no creator the
                // children are plain views, so nothing swipes.
                mTouchRow = child instanceof SwipeRow && ((SwipeRow) child).mMenu.isEnable() ? (SwipeRow) child : null;
                // A down anywhere other than the open row closes that row with an animation.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.settle(false);
                    mOpenRow = null;
                }
                mStartOffset = mTouchRow == null ? 0 : mTouchRow.mContent.getTranslationX();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mSwiping && mTouchRow != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // Sends the list itself a cancel so it drops its pressed state and scroll
                    // tracking, then stops parents from taking the gesture.
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mSwiping) {
                    // setOffset clamps the value, so over-dragging stops at the menu width or at
                    // 0.
                    mTouchRow.setOffset(mStartOffset + dx);
                }
                return mSwiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // The row opens if it was released past half the menu width: with a 200 px
                    // menu, -120 opens it and -80 closes it.
                    boolean open = mTouchRow.mContent.getTranslationX() < -mTouchRow.mMenuWidth / 2f;
                    mTouchRow.settle(open);
                    mOpenRow = open ? mTouchRow : null;
                    return true;
                }
                return false;
        }
        // Other actions, such as an extra pointer going down, only report whether a swipe is in
        // progress.
        return mSwiping;
    }

    /**
     * 一行：内容视图在上，菜单视图靠右，随内容一起左移
     */
    private class SwipeRow extends FrameLayout {
        /**
         * The adapter's row view. It sits at child index 0, under mMenuView, and while closed the
         * menu is translated its own width past the right edge.
         */
        private View mContent;
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        /**
         * Sum of the button widths, which is also the farthest the content can move left.
         */
        private int mMenuWidth;
        /**
         * Updated on every bind, so a recycled row's button clicks report its current position.
         */
        private int mPosition;

        SwipeRow(Context context) {
            super(context);
            mMenuView = new LinearLayout(context);
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        }

        /**
         * Puts a new content view in place only when the adapter returned a different view. The
         * view is detached from any earlier parent first, because a view that still has a parent
         * cannot be added.
         */
        void bind(View content, final int position) {
            if (mContent != content) {
                if (mContent != null) {
                    removeView(mContent);
                }
                mContent = content;
                if (content.getParent() != null) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                addView(content, 0);
            }
            mPosition = position;
            // A new menu on every bind lets the creator build a different set of buttons for each
            // position.
            mMenu = new SwipeMenu();
            mMenuCreator.create(mMenu, position);
            mMenuView.removeAllViews();
            mMenuWidth = 0;
            for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
                SwipeMenuItem item = mMenu.getMenuItems().get(i);
                ImageView v = new ImageView(getContext());
                v.setScaleType(ImageView.ScaleType.CENTER);
                v.setBackground(item.getBackground());
                if (item.getIcon() != 0) {
                    v.setImageResource(item.getIcon());
                }
                final int index = i;
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index)) {
                            settle(false);
                        }
                    }
                });
                mMenuView.addView(v, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            // Shows a recycled row closed, whatever offset it had before.
            setOffset(0);
        }

        void setOffset(float offset) {
            // Clamps to [-mMenuWidth, 0]: with a 200 px menu, -350 becomes -200 and 50 becomes 0.
            // Running settle animations are cancelled so they do not overwrite the drag.
            offset = Math.max(-mMenuWidth, Math.min(0, offset));
            mContent.animate().cancel();
            mMenuView.animate().cancel();
            mContent.setTranslationX(offset);
            // The menu moves with the content: at offset -200 with a 200 px menu, its translation
            // is 0 and it sits fully inside the right edge.
            mMenuView.setTranslationX(mMenuWidth + offset);
        }

        void settle(boolean open) {
            // Animates both views over 200 ms; mOpenRow is not touched here and is kept by
            // handleSwipe.
            float offset = open ? -mMenuWidth : 0;
            mContent.animate().translationX(offset).setDuration(200);
            mMenuView.animate().translationX(mMenuWidth + offset).setDuration(200);
        }
    }

    /**
     * 把原Adapter的行视图包进SwipeRow
     */
    private class SwipeAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        SwipeAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mMenuCreator == null) {
                // With no creator, a SwipeRow left over from earlier is not handed to the wrapped
                // adapter as a view to reuse.
                return mAdapter.getView(position, convertView instanceof SwipeRow ? null : convertView, parent);
            }
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
            // The row's current inner view is passed as the view to reuse, so the wrapped adapter
            // can recycle it; a new row passes null.
            row.bind(mAdapter.getView(position, row.mContent, row), position);
            return row;
        }

        /**
         * This and every method below delegate unchanged, so counts, item ids, view types and
         * observers are those of the wrapped adapter.
         */
        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
