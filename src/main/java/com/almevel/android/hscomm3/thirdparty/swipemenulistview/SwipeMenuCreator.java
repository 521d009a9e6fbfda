/*
 * Declares one callback, create, which is handed a SwipeMenu and an int position.
 */
package com.almevel.android.hscomm3.thirdparty.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu, int position);
}
