// Stand-in for androidx.recyclerview's GridLayoutManager: a small working replacement on android.*
// (this build has no androidx): spanCount rows of equal width per line.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    int spanCount() {
        return spanCount;
    }
}
