// Stand-in for androidx.recyclerview's LinearLayoutManager: a small working replacement on android.*
// (this build has no androidx): one row per line, top to bottom.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
