/*
 * Shows a feedback text box with a live character count below it. Submitting non-empty text opens
 * a MessageDialog with a success image and a thank-you text, and closing that dialog calls
 * leftButtonClick.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.R;

public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initializeAppearance();
    }

    private void initializeAppearance(){
        titleView.setTitleText(R.string.feedback);
        final EditText editText=findViewById(R.id.edit_advice);
        final TextView textView=findViewById(R.id.text_number);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the label shows the current length followed by a
                // slash. For example, typing "Hi" shows "2/".
                textView.setText(s.length()+"/");
            }
        });
        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text does nothing at all, with no dialog and no message.
                if(editText.getText().toString().isEmpty()){
                return;
                }

                MessageDialog dialog=new MessageDialog(FeedbackActivity.this);
                dialog.show();
                // The dialog cannot be cancelled, so its own listener is the only way out, and
                // that listener always ends in leftButtonClick.
                dialog.setCancelable(false);
                dialog.imageView.setImageResource(R.drawable.pop_success);
                dialog.textView.setText(R.string.thanks_comment);
                dialog.listener=new MessageDialog.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        leftButtonClick();
                    }
                };
            }
        });
    }
}
