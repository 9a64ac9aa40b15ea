/*
 * Provides a plain dialog built from the group-edit layout. Its title and its centered name field
 * are public, so the caller can set the title and read the typed name. Both fields stay null until
 * onCreate runs, which happens when the dialog is first shown.
 */
package com.VALREVIO.ChengHao.WifiVersion.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.R;

public class EditGroupDialog extends AlertDialog {

    public TextView titleText;
    public EditText editText;

    public EditGroupDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_group_edit);
        titleText = findViewById(R.id.text_title);
        editText = ((EditViewLayout)findViewById(R.id.edit_name)).editText;
        editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }
}
