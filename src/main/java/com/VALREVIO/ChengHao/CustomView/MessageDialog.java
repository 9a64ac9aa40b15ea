package com.VALREVIO.ChengHao.CustomView;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

/**
 * Message dialog with an image, a text and one confirm button. Fields stay null until onCreate
 * runs on the first show(); set the image and text only after showing. The confirm button closes
 * the dialog and then calls the listener set at that time.
 */
public class MessageDialog extends AlertDialog {

    public ImageView imageView;
    public TextView textView;
    public OnClickListener listener;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_message);
        imageView = findViewById(R.id.image_message);
        textView = findViewById(R.id.text_message);
        findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
    }

    public interface OnClickListener {
        void onClick(View view);
    }
}
