// Stand-in for com.yanzhenjie.recyclerview's SwipeMenuCreator: a small working replacement on
// android.* (that library is not served here). Called once for each row, with its data position.
package com.yanzhenjie.recyclerview;

public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position);
}
