/*
 * Status row with a small icon followed by a label, built in code rather than inflated. The icon
 * starts on the waiting drawable; startRotation switches it to orgoing and spins it with the
 * inner_rotat animation, and stopRotation stops the spin, shows complete and darkens the label.
 * The constructor creates the icon through getImageView, so imageView is set before either method
 * can run.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

public class RotationView extends LinearLayout {

    private final Context context;
    private final float density;
    private ImageView imageView;
    private TextView textView;

    public RotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;

        this.setGravity(Gravity.CENTER);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotationViewAttr);
        // Added first, so the icon sits before the text, which a 4 dp start margin spaces from it.
        this.addView(getImageView());

        this.textView = new TextView(context);
        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMarginStart(Math.round(4 * density));
        this.textView.setLayoutParams(params);
        this.textView.setTextColor(context.getColor(R.color.text_color));
        this.textView.setTextSize(16);
        this.textView.setText(typedArray.getString(R.styleable.RotationViewAttr_rotationText));
        typedArray.recycle();

        this.addView(textView);

    }

    public void startRotation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.inner_rotat);
        // The linear interpolator keeps the rotation at constant speed, replacing any interpolator
        // the loaded animation defines.
        animation.setInterpolator(new LinearInterpolator());
        this.imageView.setImageResource(R.drawable.orgoing);
        this.imageView.startAnimation(animation);
    }

    public void stopRotation() {
        this.imageView.clearAnimation();
        this.imageView.setImageResource(R.drawable.complete);
        this.textView.setTextColor(context.getColor(R.color.text_black));
    }

    public ImageView getImageView() {

        // Creates the 14 dp icon only once; later calls return the same instance.
        if (this.imageView == null) {
            this.imageView = new ImageView(context);
            this.imageView.setLayoutParams(new LayoutParams(Math.round(14 * density), Math.round(14 * density)));
            this.imageView.setImageResource(R.drawable.waiting);
        }
        return this.imageView;
    }
}
