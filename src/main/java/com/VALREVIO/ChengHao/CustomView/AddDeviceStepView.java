/*
 * Children are created entirely in setStep, which appends them after whatever the layout already
 * holds. The constructor only sets vertical centering, so the view stays empty until setStep runs,
 * and density turns each dp size into pixels.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

/**
 * A row of numbered step circles joined by short lines; steps before {@code current} are highlighted.
 */
public class AddDeviceStepView extends LinearLayout {

    private final Context context;

    public AddDeviceStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * For step 3 and current 2, circles 1 and 2 get main_color with white text, circle 3 gets
     * line_color with text_color, and two lines are added, giving circle, line, circle, line,
     * circle. A step of zero or less adds nothing.
     */
    public void setStep(int step,int current){
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < step; i++) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(context.getColor(i < current ? R.color.main_color : R.color.line_color)); //背景颜色
            // Half of the 24 dp side, so each 24 dp square background renders as a full circle.
            gradientDrawable.setCornerRadius(Math.round(24*density)/2f); //角度
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LayoutParams(Math.round(24*density),Math.round(24*density)));
            textView.setBackground(gradientDrawable);
            textView.setTextSize(16);
            textView.setTextColor(context.getColor(i < current ? R.color.white : R.color.text_color));
            textView.setGravity(Gravity.CENTER);
            textView.setText(String.valueOf(i+1));
            this.addView(textView);

            // Skipped after the last circle so lines sit only between circles, with 8 dp margins
            // on both sides.
            if (i < step-1){
                View line = new View(context);
                LinearLayout.LayoutParams params = new LayoutParams(Math.round(28*density), Math.round(1*density));
                params.setMarginStart(Math.round(8 * density));
                params.setMarginEnd(Math.round(8 * density));
                line.setLayoutParams(params);
                line.setBackgroundColor(context.getColor(R.color.line_color));
                this.addView(line);
            }
        }
    }

}
