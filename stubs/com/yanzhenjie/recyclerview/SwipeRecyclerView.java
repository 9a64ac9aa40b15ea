// Stand-in for com.yanzhenjie.recyclerview's SwipeRecyclerView: a small working replacement on the
// RecyclerView stand-in (that library is not served here). Header views come before the rows and
// footer views after them. A row's menus are not swiped in: they stay shown as buttons beside the
// row (left menu before it, right menu after it), each tagged "swipe_menu_left_<i>" or
// "swipe_menu_right_<i>". Clicks report the adapter's data position, headers not counted.
package com.yanzhenjie.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

public class SwipeRecyclerView extends RecyclerView {

    private final LinearLayout headers;
    private final LinearLayout footers;
    private final Set<Integer> menuDisabledPositions = new HashSet<>();
    private SwipeMenuCreator swipeMenuCreator;
    private OnItemMenuClickListener itemMenuClickListener;
    private OnItemClickListener itemClickListener;

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headers = new LinearLayout(context);
        headers.setOrientation(LinearLayout.VERTICAL);
        column.addView(headers, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footers = new LinearLayout(context);
        footers.setOrientation(LinearLayout.VERTICAL);
        column.addView(footers, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addHeaderView(View view) {
        headers.addView(view);
    }

    public void addFooterView(View view) {
        if (view.getParent() == null) {
            footers.addView(view);
        }
    }

    public void removeFooterView(View view) {
        footers.removeView(view);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        this.swipeMenuCreator = swipeMenuCreator;
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener listener) {
        this.itemMenuClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * In this stub a disabled position gets no menu buttons at all when its row is built, whereas
     * the real view keeps the menu and only stops that row from being swiped open.
     */
    public void setSwipeItemMenuEnabled(int position, boolean enabled) {
        if (enabled) {
            menuDisabledPositions.remove(position);
        } else {
            menuDisabledPositions.add(position);
        }
    }

    @Override
    protected View makeRow(ViewHolder holder) {
        final int position = holder.getAdapterPosition();
        View itemView = holder.itemView;
        if (itemClickListener != null) {
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, position);
                }
            });
        }
        if (swipeMenuCreator == null || menuDisabledPositions.contains(position)) {
            return itemView;
        }
        SwipeMenu leftMenu = new SwipeMenu();
        SwipeMenu rightMenu = new SwipeMenu();
        swipeMenuCreator.onCreateMenu(leftMenu, rightMenu, position);

        // This plain LinearLayout stands in for the real library's swipe layout. It takes over the
        // item's layout params, so the row keeps the height the item asked for, while the item
        // itself gets weight 1 between the two menus.
        LinearLayout row = new LinearLayout(getContext());
        if (itemView.getLayoutParams() != null) {
            row.setLayoutParams(itemView.getLayoutParams());
        }
        row.addView(makeMenu(leftMenu, "swipe_menu_left_", position));
        row.addView(itemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        row.addView(makeMenu(rightMenu, "swipe_menu_right_", position));
        return row;
    }

    private LinearLayout makeMenu(SwipeMenu menu, String tagPrefix, final int position) {
        LinearLayout menuLayout = new LinearLayout(getContext());
        menuLayout.setOrientation(menu.orientation);
        menuLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < menu.items.size(); i++) {
            final int menuPosition = i;
            View button = menu.items.get(i).makeButton();
            button.setTag(tagPrefix + i);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemMenuClickListener != null) {
                        itemMenuClickListener.onItemClick(new SwipeMenuBridge(menuPosition), position);
                    }
                }
            });
            menuLayout.addView(button);
        }
        return menuLayout;
    }
}
