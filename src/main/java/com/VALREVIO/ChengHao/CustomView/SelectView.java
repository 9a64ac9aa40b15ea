/*
 * Checkable row inflated from view_select_layout: each tap on the row toggles the selected state
 * of its image, and callers read that state through the public imageView.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

public class SelectView extends LinearLayout {

    public ImageView imageView;

    /**
     * Inflates nothing, so imageView stays null and no click toggle is set.
     */
    public SelectView(Context context) {
        super(context);
    }

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomAttr);

        LayoutInflater.from(context).inflate(R.layout.view_select_layout,this);
        this.imageView = findViewById(R.id.select_image);
        TextView textView = findViewById(R.id.text_view);

        // Text size in sp, default 16.
        textView.setTextSize(typedArray.getInt(R.styleable.CustomAttr_viewTextSize,16));
        textView.setText(typedArray.getString(R.styleable.CustomAttr_labelText));
        typedArray.recycle();

        // Toggles only the image's selected flag; the row's own selected state is unchanged.
        this.setOnClickListener(v -> {
            this.imageView.setSelected(!imageView.isSelected());
        });
    }

}
