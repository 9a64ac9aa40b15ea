// Stand-in for com.yanzhenjie.recyclerview's OnItemMenuClickListener: a small working replacement on
// android.* (that library is not served here). The position is the adapter's data position.
package com.yanzhenjie.recyclerview;

public interface OnItemMenuClickListener {

    void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition);
}
