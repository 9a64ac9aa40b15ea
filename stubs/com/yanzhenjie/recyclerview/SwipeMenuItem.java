// Stand-in for com.yanzhenjie.recyclerview's SwipeMenuItem: a small working replacement on android.*
// (that library is not served here). It holds what a menu button shows and becomes a TextView.
package com.yanzhenjie.recyclerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private CharSequence text;
    private Integer textColor;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int weight;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) {
        background = context.getDrawable(resId);
    }

    public void setBackgroundColor(int color) {
        background = new ColorDrawable(color);
    }

    public void setText(int resId) {
        text = context.getText(resId);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Every button is as wide as its text plus 16dp of padding on each side, since this stub has
     * no width setting; the real SwipeMenuItem takes a width through setWidth.
     */
    TextView makeButton() {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        button.setBackground(background);
        button.setText(text);
        if (textColor != null) {
            button.setTextColor(textColor);
        }
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, weight));
        return button;
    }
}
