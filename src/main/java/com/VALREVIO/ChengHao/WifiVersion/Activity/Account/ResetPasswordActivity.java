/*
 * Runs the password-reset screen, which gets its data from an earlier step through intent extras:
 * a JSON "body" for version 2, or "account" and "sms" for version 3. onClick checks the new
 * password's length and confirmation, adds it to that data and sends it. The callback then shows a
 * MessageDialog with a success or error icon and text. The dialog's button and the right title
 * button both lead to rightButtonClick, which passes activities.size() - 2 to
 * Global.removeForActivity.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditViewLayout passwordView, confirmPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        passwordView = findViewById(R.id.password);
        confirmPasswordView = findViewById(R.id.confirm_password);

        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    private void initializeDataSource() {
        titleView.setRightButtonText(R.string.login);
    }

    @Override
    public void rightButtonClick() {
        // The index is one below the last tracked activity, so with three tracked activities it
        // passes 1.
        Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 2);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_submit) {
            String password = passwordView.editText.getText().toString();
            // Accepts 6 to 16 characters: "abcdef" (6) passes, and lengths 5 and 17 are rejected.
            if (password.length() <= 5 || password.length() >= 17) {
                Toast.makeText(this, R.string.password_limit, Toast.LENGTH_LONG).show();
                return;
            }
            // A confirmation that differs shows notSame and sends nothing; no loading indicator is
            // shown on either path.
            if (password.equals(confirmPasswordView.editText.getText().toString())) {
                if (Global.getInstance().version == 2) {
                    // Version 2 reuses the JSON from the previous step as it is and only sets its
                    // "password" key.
                    JSONObject json = JSONObject.parseObject(getIntent().getStringExtra("body"));
                    json.put("password", password);

                    NetworkManager.getInstance().requestApi.findPassword(json).enqueue(callback);
                } else if (Global.getInstance().version == 3) {
                    Body body = new Body();
                    // Version 3 rebuilds the request from the account and SMS code carried in the
                    // extras.
                    body.add("mobile", getIntent().getStringExtra("account"));
                    body.add("message", getIntent().getStringExtra("sms"));
                    body.add("newPassword", password);

                    NetworkManager.getInstance().requestApi.forgetPassword(body, Body.headerLanguage()).enqueue(callback);
                }
            } else {
                Toast.makeText(this, R.string.notSame, Toast.LENGTH_LONG).show();
            }
        }
    }

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            boolean status = false;

            // Success needs both a body and code 200; anything else gets the error icon.
            if (response.body() != null && response.body().code == 200) {
                status = true;
            }

            MessageDialog dialog = new MessageDialog(ResetPasswordActivity.this);
            dialog.show();
            dialog.setCancelable(false);
            dialog.imageView.setImageResource(status ? R.drawable.pop_success : R.drawable.pop_error);
            // The message text is "done" on success, otherwise the server's message, and when
            // there is no body the HTTP status message.
            dialog.textView.setText(status ? getString(R.string.done)
                    : (response.body() != null ? response.body().message : response.message()));
            // The button calls rightButtonClick on success and on failure alike, and
            // setCancelable(false) keeps back presses and outside taps from closing the dialog.
            dialog.listener = new MessageDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rightButtonClick();
                }
            };
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {

        }
    };
}
