// Stand-in for androidx.recyclerview's RecyclerView: a small working replacement on android.* (this
// build has no androidx). It makes and binds a row for every adapter position at once (no
// recycling) in a scrolling column, again on each notifyDataSetChanged; the layout manager says
// how many rows share a line.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {

    /** The scrolled column; the rows sit in it, and a subclass may put views before or after them. */
    protected final LinearLayout column;
    private final LinearLayout rows;
    private Adapter<?> adapter;
    private LayoutManager layoutManager;

    public abstract static class Adapter<VH extends ViewHolder> {

        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.makeRows();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        private int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {

        int spanCount() {
            return 1;
        }
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        column.addView(rows, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        makeRows();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        makeRows();
    }

    /** Returns the view that stands in the list for a freshly bound row; a subclass may wrap it. */
    protected View makeRow(ViewHolder holder) {
        return holder.itemView;
    }

    private void makeRows() {
        rows.removeAllViews();
        if (adapter == null) {
            return;
        }
        int spanCount = layoutManager == null ? 1 : layoutManager.spanCount();
        LinearLayout line = null;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewGroup parent = rows;
            if (spanCount > 1) {
                if (position % spanCount == 0) {
                    line = new LinearLayout(getContext());
                    line.setWeightSum(spanCount);
                    rows.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                parent = line;
            }
            View row = makeRow(bindRow(adapter, parent, position));
            if (spanCount > 1) {
                ViewGroup.LayoutParams params = row.getLayoutParams();
                int height = params == null ? LayoutParams.WRAP_CONTENT : params.height;
                parent.addView(row, new LinearLayout.LayoutParams(0, height, 1));
            } else {
                parent.addView(row);
            }
        }
    }

    private static <VH extends ViewHolder> VH bindRow(Adapter<VH> adapter, ViewGroup parent, int position) {
        VH holder = adapter.onCreateViewHolder(parent, 0);
        ((ViewHolder) holder).position = position;
        adapter.onBindViewHolder(holder, position);
        return holder;
    }
}
