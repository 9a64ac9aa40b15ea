/*
 * Runs the sign-in screen: it fills the account and password fields from saved preferences, sends
 * them to one of two login endpoints chosen by Global's version, and on success stores the
 * authorization and the entered text before opening HomeActivity. onClick checks the input and
 * builds the request, and loginCallback handles the reply. The callback reads the same view
 * fields, so it saves the text as it is when the response arrives. The preference file is
 * "UserData" for version 2 and "UserDataSim" otherwise, and the load and the save must build that
 * name the same way.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.CustomView.SelectView;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditViewLayout accountView, passwordView;
    private SelectView keepView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Views must be bound first, because initializeDataSource writes into keepView and the two
        // edit fields.
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        accountView = findViewById(R.id.user_account);
        passwordView = findViewById(R.id.user_password);

        keepView = findViewById(R.id.keep_password);

        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.forget_button).setOnClickListener(this);
        findViewById(R.id.button_reg).setOnClickListener(this);
    }

    private void initializeDataSource() {
        // Only version 2 gets the SMS-login label; rightButtonClick itself has no version check.
        if (Global.getInstance().version == 2) {
            titleView.setRightButtonText(R.string.sms_login);
        }

        // Same file name as the save in loginCallback, so version 3 reads and writes
        // "UserDataSim".
        SharedPreferences preferences = getSharedPreferences("UserData" + (Global.getInstance().version == 2 ? "" : "Sim"), MODE_PRIVATE);

        keepView.imageView.setSelected(preferences.getBoolean("keep", false));

        // Saved text is restored only when "keep" was stored as true; otherwise the fields are
        // left untouched.
        if (keepView.imageView.isSelected()) {
            accountView.editText.setText(preferences.getString("account", ""));
            passwordView.editText.setText(preferences.getString("password", ""));
        }
    }

    @Override
    public void rightButtonClick() {
        Intent intent = new Intent(this, CodeActivity.class);
        // Register sends type 1, forgotten password sends 3, and this title button sends 2, all to
        // the same CodeActivity.
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_button) {
            // An empty field stops here before the loading indicator is shown; whitespace-only
            // text still counts as filled.
            if (accountView.editText.getText().toString().isEmpty() || passwordView.editText.getText().toString().isEmpty()) {
                Toast.makeText(this, R.string.password_error, Toast.LENGTH_LONG).show();
                return;
            }
            showLoading();

            // Version 2 posts JSON with "account" and "password", while version 3 posts a Body
            // with "mobile" and a language header. In both, the account text goes through
            // Global.getAccountType, and both replies go to loginCallback.
            if (Global.getInstance().version == 2) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("password", passwordView.editText.getText().toString());
                jsonObject.put("account", Global.getAccountType(accountView.editText.getText().toString()));

                NetworkManager.getInstance().requestApi.login(jsonObject).enqueue(loginCallback);
            } else if (Global.getInstance().version == 3) {
                Body body = new Body();
                body.add("mobile", Global.getAccountType(accountView.editText.getText().toString()));
                body.add("password", passwordView.editText.getText().toString());

                NetworkManager.getInstance().requestApi.userLogin(body, Body.headerLanguage()).enqueue(loginCallback);
            }
        } else if (view.getId() == R.id.forget_button) {
            Intent intent = new Intent(this, CodeActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        } else if (view.getId() == R.id.button_reg) {
            Intent intent = new Intent(this, CodeActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    private final Callback<BackDataModel> loginCallback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // Loading is hidden on every response before the body is checked, so a reply with no
            // body ends with nothing shown.
            dismissLoading();
            if (response.body() != null) {
                // Only code 200 is success; any other code shows the server's message text.
                if (response.body().code == 200) {
                    UserInfoModel.getInstance().setAuthorization(LoginActivity.this, response.body());

                    SharedPreferences.Editor editor = getSharedPreferences("UserData" + (Global.getInstance().version == 2 ? "" : "Sim"), MODE_PRIVATE).edit();
                    editor.putString("account", accountView.editText.getText().toString());
                    editor.putString("password", passwordView.editText.getText().toString());
                    // "keep" takes the checkbox state at response time, so unticking it stops the
                    // next restore even though the password is still written. "agree" is set to
                    // true on each successful login.
                    editor.putBoolean("keep", keepView.imageView.isSelected());
                    editor.putBoolean("agree", true);
                    editor.apply();

                    // The base screen's left-button handler runs before HomeActivity is started.
                    leftButtonClick();

                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(LoginActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            dismissLoading();
            // Any transport failure, of whatever kind, shows the time-out message.
            Toast.makeText(LoginActivity.this, R.string.time_out, Toast.LENGTH_LONG).show();
        }
    };
}
