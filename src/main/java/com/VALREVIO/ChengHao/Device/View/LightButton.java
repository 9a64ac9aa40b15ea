/*
 * Image view that shows a lamp as off, on or breathing. A display-mode field decides whether the
 * breathing state gets its own image.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.R;

public class LightButton extends AppCompatImageView {
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_BREATH = 2;
    private Drawable drawableOff;
    private Drawable drawableOn;
    private Drawable drawableBreath;
    /**
     * Only the value 3 enables the breathing image. setUi doesn't redraw, so a change shows at the
     * next setState.
     */
    private int ui = 0;

    private boolean onOff = false;
    private int currentState = STATE_OFF;

    public LightButton(Context context) {
        super(context);
        init(context);
    }

    public LightButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LightButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        drawableOff = ContextCompat.getDrawable(context, R.drawable.lamp_off);
        drawableOn = ContextCompat.getDrawable(context, R.drawable.lamp_on);
        drawableBreath = ContextCompat.getDrawable(context, R.drawable.lamp_breath);
        // Every button starts in the off state with the off image set.
        setState(STATE_OFF);
    }

    public void setState(int state) {
        currentState = state;
        // The flag is derived from the state: any positive value counts as on, which overwrites
        // whatever setOnOff stored.
        onOff = state > 0;
        switch (state) {
            case STATE_OFF:
                setImageDrawable(drawableOff);
                break;
            case STATE_ON:
                setImageDrawable(drawableOn);
                break;
            case STATE_BREATH:
                // In any other mode, breathing shows the plain on image.
                if (3 == ui) {
                    setImageDrawable(drawableBreath);
                } else {
                    setImageDrawable(drawableOn);
                }

                break;
            default:
                // Unknown states fall back by sign: state 5 shows the on image and -1 shows the
                // off image.
                if (onOff) {
                    setImageDrawable(drawableOn);
                } else {
                    setImageDrawable(drawableOff);
                }
                break;
        }
    }

    public int getState() {
        return currentState;
    }

    public int getUi() {
        return ui;
    }

    public void setUi(int ui) {
        this.ui = ui;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        // Changes only the flag; the image stays as it is until the next setState.
        this.onOff = onOff;
    }
}
