// Stand-in for com.yanzhenjie.recyclerview's OnItemClickListener: a small working replacement on
// android.* (that library is not served here). The position is the adapter's data position.
package com.yanzhenjie.recyclerview;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int adapterPosition);
}
