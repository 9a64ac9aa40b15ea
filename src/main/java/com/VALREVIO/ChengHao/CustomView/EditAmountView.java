/*
 * Amount field inflated from view_edit_amount that shows either a read-only TextView or an
 * EditText, chosen by setEditState from the amountEditable attribute. setAmount writes both views
 * so switching modes keeps the same value, while getAmount reads only the EditText. pointLimit and
 * maxValueLimit each attach a TextWatcher that rewrites the text after edits, and each sets its
 * own input type, so whichever runs last decides the keyboard.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

public class EditAmountView extends LinearLayout {

    private final TextView amountText;
    private final EditText amountEdit;
    private boolean maxLimit;

    public EditAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_edit_amount,this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AmountAttr);
        TextView titleText = findViewById(R.id.text_title);
        TextView mlText = findViewById(R.id.text_ml);
        this.amountEdit = findViewById(R.id.edit_amount);
        this.amountText = findViewById(R.id.text_amount);

        titleText.setText(typedArray.getString(R.styleable.AmountAttr_amountTitle));
        mlText.setText(typedArray.getString(R.styleable.AmountAttr_amountUnit));

        // With the attribute absent, the view starts in read-only display.
        setEditState(typedArray.getBoolean(R.styleable.AmountAttr_amountEditable,false));
        typedArray.recycle();
    }


    public void pointLimit(){

        amountEdit.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // keep at most two digits after the decimal point
                int index = getAmount().indexOf(".");

                // A leading point becomes "0."; setText re-enters this watcher, but "0." has its
                // point at index 1 with one char after it, so no further change happens.
                if (index == 0){
                    amountEdit.setText("0.");
                    amountEdit.setSelection(2);
                }else if (index > 0 && getAmount().length()-index > 3){
                    String truncated = getAmount().substring(0, index + 3);
                    amountEdit.setText(truncated);
                    amountEdit.setSelection(truncated.length());
                }
            }
        });
    }

    public void maxValueLimit(int number){
        // The flag lets only the first call with a positive limit attach a watcher; later calls
        // and limits of zero or below are ignored. Input becomes digits only.
        if (!maxLimit && number > 0){
            maxLimit = true;
            amountEdit.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            amountEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (!s.toString().isEmpty()) {
                        // Read as a double, so a digit string beyond the int range is still
                        // compared with the limit.
                        double value = Double.parseDouble(s.toString());
                        // With limit 500, typing "5000" is replaced by "500" with the cursor at
                        // the end; the rewrite re-enters the watcher, but 500 is not above the
                        // limit.
                        if (value > number){
                            String limitText = String.valueOf(number);
                            amountEdit.setText(limitText);
                            amountEdit.setSelection(limitText.length());
                        }
                    }

                }
            });
        }

    }

    public void setAmount(String amount){
        // Null or empty values are ignored, so this cannot clear the fields.
        if (amount != null && !"".equals(amount)){
            if (amountText != null) {
                amountText.setText(amount);
            }
            if (amountEdit != null) {
                amountEdit.setText(amount);
            }
        }
    }

    public String getAmount(){
        return amountEdit.getText().toString();
    }

    /**
     * True shows the EditText and hides the TextView; false does the reverse.
     */
    public void setEditState(boolean state){
        this.amountText.setVisibility(state ? GONE : VISIBLE);
        this.amountEdit.setVisibility(state ? VISIBLE : GONE);
    }


}
