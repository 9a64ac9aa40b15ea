/*
 * Title bar inflated from view_titlebar whose left and right buttons forward clicks to one
 * TitleBarButtonClickListener; with no listener set, clicks do nothing. Setters change the title,
 * the right text and the right image, and hidLeftButton removes the left button.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

public class TitleBarView extends LinearLayout implements View.OnClickListener {

    private final TextView titleText;
    private final FrameLayout leftLayout;
    private final ImageView rightImage;
    private final TextView rightText;
    /**
     * Set through setClickListener; may stay null, which onClick checks before each call.
     */
    private TitleBarButtonClickListener clickListener;
    public TitleBarView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_titlebar,this);
        this.titleText = findViewById(R.id.text_title);
        this.leftLayout = findViewById(R.id.btn_left);
        this.rightImage = findViewById(R.id.image_right);
        this.rightText = findViewById(R.id.text_right);

        // When the language model's fileName is "ar", the second child of the left button is
        // turned 180 degrees to mirror it.
        if (Global.getInstance().languageModel.fileName.equals("ar"))
            this.leftLayout.getChildAt(1).setRotation(180);

        this.leftLayout.setOnClickListener(this);
        // This view handles both clicks itself and tells them apart by id in onClick.
        findViewById(R.id.btn_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right){
            if (clickListener != null){
                this.clickListener.rightButtonClick();
            }
        }else if (v.getId() == R.id.btn_left){
            if (clickListener != null){
                this.clickListener.leftButtonClick();
            }
        }
    }

    public void setTitleText(String title){
        this.titleText.setText(title);
    }

    public void setTitleText(int titleId) {
        titleText.setText(titleId);
    }


    public void hidLeftButton(){
        // GONE takes the left button out of the layout, not just out of sight.
        this.leftLayout.setVisibility(GONE);
    }

    public void setRightButtonText(String text){
        this.rightText.setText(text);
    }

    public void setRightButtonText(int id){
        this.rightText.setText(id);
    }

    public void setRightImage(int id){
        this.rightImage.setImageResource(id);
    }

    public void setClickListener(TitleBarButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * One callback per side; onClick calls exactly one of them for a tap on either button.
     */
    public interface TitleBarButtonClickListener{
        void leftButtonClick();
        void rightButtonClick();
    }
}
