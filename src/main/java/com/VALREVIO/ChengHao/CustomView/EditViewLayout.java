/*
 * Rounded input box inflated from view_edit_layout: the layout paints its own GradientDrawable
 * background whose stroke color callers change through setLineColor, and any text edit resets that
 * stroke to line_color. Attributes pick an optional left icon, an optional right toggle, the hint
 * and whether the field is a password. In password mode a tap on the right area flips the toggle,
 * and the toggle switches the input type between hidden and visible password.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.R;

public class EditViewLayout extends LinearLayout {

    private final float density;
    private final GradientDrawable drawable;
    private final Context context;

    public EditViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Density turns the 24 dp corner radius and the stroke width into pixels.
        this.density = this.getResources().getDisplayMetrics().density;

        LayoutInflater.from(context).inflate(R.layout.view_edit_layout,this);

        drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT); //设置背景颜色
        drawable.setCornerRadius(this.density * 24); //设置圆角
        // Needs drawable assigned first, since setLineColor writes its stroke.
        setLineColor(ContextCompat.getColor(context, R.color.line_color));

        this.setBackground(drawable);


        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomAttr);

        ImageView leftImage = findViewById(R.id.left_image);
        FrameLayout layoutRight = findViewById(R.id.layout_right);
        ToggleButton toggleButton = findViewById(R.id.right_toggle);
        editText = findViewById(R.id.edit_text);

        // A resource id of 0 means absent and hides the matching view, and the divider for the
        // left icon.
        int leftId = typedArray.getResourceId(R.styleable.CustomAttr_iconLeft, 0);
        int rightId = typedArray.getResourceId(R.styleable.CustomAttr_toggleBackground, 0);

        leftImage.setImageResource(leftId);
        leftImage.setVisibility(leftId == 0 ? GONE : VISIBLE);
        findViewById(R.id.line_view).setVisibility(leftId == 0 ? GONE : VISIBLE);

        toggleButton.setBackgroundResource(rightId);
        // With no toggle background the whole right area is gone, so it cannot be tapped.
        layoutRight.setVisibility(rightId == 0 ? GONE : VISIBLE);

        editText.setHint(typedArray.getString(R.styleable.CustomAttr_labelText));

        // Password mode, or else plain text.
        if (typedArray.getBoolean(R.styleable.CustomAttr_usePassword, false)){
            // password field: the toggle switches between hidden and visible text
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Checked shows the text and unchecked hides it; the listener is only registered in
            // password mode, so in plain mode the toggle leaves the field's input type alone.
            toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked){
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            });
        }else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        typedArray.recycle();

        // Tapping the container flips the toggle, which fires the checked-change listener above.
        layoutRight.setOnClickListener(v -> toggleButton.setChecked(!toggleButton.isChecked()));
        // watcher is set by a field initializer, which runs before the rest of this constructor
        // body, so it is already non-null here.
        editText.addTextChangedListener(watcher);
    }

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit restores the default stroke, replacing a color set earlier through
            // setLineColor.
            setLineColor(ContextCompat.getColor(context,R.color.line_color));
        }
    };

    public EditText editText;

    public void setLineColor(int color){
        // Stroke width is one dp rounded to whole pixels, e.g. 3 px at density 2.75.
        drawable.setStroke(Math.round(density), color);
    }
}
