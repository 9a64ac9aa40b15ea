/*
 * Runs the registration screen: it checks a user name and password, registers the account passed
 * in the "account" extra, and ends by opening HomeActivity. Version 2 sends one JSON registration;
 * when a success comes back on a URL ending in "reg", it stores the authorization and looks up
 * IoTSmart's country list to match a saved area code before going home. Version 3 sends a form
 * registration with the SMS code, and its success (URL ending in "register") sends a login with
 * the same account and password. The success of that login (URL ending in "login") stores the
 * authorization and credentials. One callback handles all three replies and tells them apart by
 * the request URL.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.IoTSmart;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingUpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the intent in initializeDataSource; used for the registration and again for the
     * version 3 follow-up login.
     */
    private String account;
    private EditViewLayout nameView, passwordView, confirmPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing_up);

        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        nameView = findViewById(R.id.user_name);
        passwordView = findViewById(R.id.password);
        confirmPasswordView = findViewById(R.id.confirm_password);

        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    private void initializeDataSource() {
        titleView.setRightButtonText(R.string.login);

        account = getIntent().getStringExtra("account");
    }

    @Override
    public void rightButtonClick() {
        // Passes the fixed index 1, unlike the size-based indexes used after a successful
        // registration.
        Global.getInstance().removeForActivity(1);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_submit) {
            String name = nameView.editText.getText().toString();

            // Names must be 4 to 16 characters; this check only gives a separate message before
            // the pattern below.
            if (name.length() <= 3 || name.length() >= 17) {
                nameView.setLineColor(Color.RED);
                Toast.makeText(this, R.string.nameLength, Toast.LENGTH_LONG).show();
                return;
            }

            // The pattern needs a letter first, then 3 to 15 letters, digits or underscores, so it
            // also means 4 to 16 characters in total: "a_12" passes, while "1abc" and "ab-cd"
            // fail.
            Pattern pattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{3,15}$");
            Matcher matcher = pattern.matcher(nameView.editText.getText().toString());

            if (!matcher.find()) {
                nameView.setLineColor(Color.RED);
                Toast.makeText(this, R.string.name_limit, Toast.LENGTH_LONG).show();
            } else {
                String password = passwordView.editText.getText().toString();

                // Passwords must be 6 to 16 characters, the same range the reset screen uses.
                if (password.length() <= 5 || password.length() >= 17) {
                    passwordView.setLineColor(Color.RED);
                    Toast.makeText(this, R.string.password_limit, Toast.LENGTH_LONG).show();
                } else {
                    if (password.equals(confirmPasswordView.editText.getText().toString())) {
                        // The callback hides the indicator only on its error paths; success paths
                        // go on to another request or to HomeActivity.
                        showLoading();
                        if (Global.getInstance().version == 2) {
                            JSONObject json = new JSONObject();
                            json.put("account", account);
                            json.put("name", name);
                            json.put("password", password);

                            NetworkManager.getInstance().requestApi.reg(json).enqueue(callback);
                        } else if (Global.getInstance().version == 3) {
                            Body body = new Body();
                            // Only against this one main host is an account containing "@" sent as
                            // "email"; in every other case it is sent as "mobile".
                            if (NetworkManager.MAIN_HOST().equals("https://main.vendor.example")) {
                                body.add(account.contains("@") ? "email" : "mobile", account);
                            } else {
                                body.add("mobile", account);
                            }
                            body.add("name", name);
                            body.add("password", password);
                            // The SMS code comes from the earlier verification step through the
                            // intent.
                            body.add("message", getIntent().getStringExtra("sms"));

                            NetworkManager.getInstance().requestApi.userReg(body, Body.headerLanguage()).enqueue(callback);
                        }
                    } else {
                        confirmPasswordView.setLineColor(Color.RED);
                        Toast.makeText(this, R.string.notSame, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            if (response.body() != null) {
                if (response.body().code == 200) {
                    // Registration and the follow-up login share this callback; the request path tells them apart.
                    String url = call.request().url().toString();

                    if (url.endsWith("reg")) {
                        UserInfoModel.getInstance().setAuthorization(SingUpActivity.this, response.body());

                        // Read from "UserData" with no suffix, whatever the version.
                        String areaCode = getSharedPreferences("UserData", MODE_PRIVATE).getString("AreaCode", "");

                        IoTSmart.getCountryList(new IoTSmart.ICountryListGetCallBack() {
                            @Override
                            public void onSucess(List<IoTSmart.Country> list) {
                                for (IoTSmart.Country country : list) {
                                    // The isEmpty check comes first because substring(1) would
                                    // throw on an empty string. The first character is dropped, so
                                    // a stored "+1" is compared with a country code of "1".
                                    if (!areaCode.isEmpty() && country.code.equals(areaCode.substring(1))) {
                                        IoTSmart.setCountry(country, new IoTSmart.ICountrySetCallBack() {
                                            @Override
                                            public void onCountrySet(boolean success) {
                                                // Home opens whether the country was set or not,
                                                // since success is not checked.
                                                Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);

                                                Intent intent = new Intent(SingUpActivity.this, HomeActivity.class);
                                                startActivity(intent);
                                            }
                                        });
                                        // Returning ends the loop and skips the fallback below, so
                                        // HomeActivity is started only once.
                                        return;
                                    }
                                }
                                // No stored area code matches: the country picked before stays, and home
                                // opens as on the start screen.
                                Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);
                                startActivity(new Intent(SingUpActivity.this, HomeActivity.class));
                            }

                            @Override
                            public void onFail(String api, int code, String message) {
                                // A failed country lookup still removes the activity at the last
                                // index and opens home after showing the message.
                                Toast.makeText(SingUpActivity.this, message, Toast.LENGTH_LONG).show();
                                Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);
                                startActivity(new Intent(SingUpActivity.this, HomeActivity.class));
                            }
                        });
                    } else if (url.endsWith("register")) {
                        // The version 3 registration reply gives no authorization, so the account
                        // and the current password field are sent to login. That reply comes back
                        // into this same callback with a URL ending in "login".
                        Body body = new Body();
                        body.add("mobile", account);
                        body.add("password", passwordView.editText.getText().toString());

                        NetworkManager.getInstance().requestApi.userLogin(body, Body.headerLanguage()).enqueue(callback);
                    } else if (url.endsWith("login")) {
                        UserInfoModel.getInstance().setAuthorization(SingUpActivity.this, response.body());

                        // Only the account and password are saved here; unlike LoginActivity,
                        // "keep" and "agree" are not written.
                        SharedPreferences.Editor editor = getSharedPreferences("UserData" + (Global.getInstance().version == 2 ? "" : "Sim"), MODE_PRIVATE).edit();
                        editor.putString("account", account);
                        editor.putString("password", passwordView.editText.getText().toString());
                        editor.apply();

                        // The index is the last tracked activity, computed at response time.
                        Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);
                        Intent intent = new Intent(SingUpActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // A non-200 code hides loading and shows the server's message.
                    dismissLoading();
                    Toast.makeText(SingUpActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                }
            } else {
                dismissLoading();
                // With no body, the HTTP status message is shown instead.
                Toast.makeText(SingUpActivity.this, response.message(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // Any transport failure, including one on the follow-up login, shows the time-out
            // message.
            dismissLoading();
            Toast.makeText(SingUpActivity.this, R.string.time_out, Toast.LENGTH_LONG).show();
        }
    };
}
