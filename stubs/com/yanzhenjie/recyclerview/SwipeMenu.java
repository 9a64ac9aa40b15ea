// Stand-in for com.yanzhenjie.recyclerview's SwipeMenu: a small working replacement on android.*
// (that library is not served here). The items of one side of one row, in the order added.
package com.yanzhenjie.recyclerview;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

    final List<SwipeMenuItem> items = new ArrayList<>();
    int orientation = HORIZONTAL;

    SwipeMenu() {
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
