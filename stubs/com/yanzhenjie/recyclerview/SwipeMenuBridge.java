// Stand-in for com.yanzhenjie.recyclerview's SwipeMenuBridge: a small working replacement on
// android.* (that library is not served here). It tells which menu item of a row was tapped.
package com.yanzhenjie.recyclerview;

public class SwipeMenuBridge {

    private final int position;

    SwipeMenuBridge(int position) {
        this.position = position;
    }

    /** The index of the tapped item in its menu. */
    public int getPosition() {
        return position;
    }

    /** The menus here stay shown at the row's ends, so there is nothing to close. */
    public void closeMenu() {
    }
}
