package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.VerifyDialog;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Verifies the account with an SMS (or, for version 3, e-mail) code. The "type" extra picks what
 * follows: 1 sign up (SingUpActivity), 2 log in with the code, 3 reset the password
 * (ResetPasswordActivity). It reuses the layout of ChangeContactActivity.
 */
public class CodeActivity extends BaseActivity implements View.OnClickListener {
    private EditViewLayout phoneEdit;
    private EditText codeEdit;
    private Button smsButton;

    private int seconds = 0, type;
    private Timer timer;
    /**
     * Filled only by a successful version 2 sendSMS response and sent along with the code.
     */
    private JSONObject uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_contact);

        initializeAppearance();
        initializeDataSource();
        timer = new Timer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    private void initializeAppearance() {
        TextView phoneText = findViewById(R.id.text_phone);
        phoneEdit = findViewById(R.id.edit_phone);
        codeEdit = ((EditViewLayout) findViewById(R.id.edit_code)).editText;
        smsButton = findViewById(R.id.button_sms);

        // Phone numbers without a leading "+" get this area code (Global.getAccountType).
        phoneText.setText(UserInfoModel.getInstance().areaCode);
        phoneEdit.editText.setHint(R.string.input_phone);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        smsButton.setOnClickListener(this);
        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    private void initializeDataSource() {
        type = getIntent().getIntExtra("type", 1);
        titleView.setTitleText(type == 2 ? R.string.sms_login : type == 3 ? R.string.change_password : R.string.phone_number);
    }

    @Override
    public void onClick(View view) {
        final String phoneText = phoneEdit.editText.getText().toString();

        if (view.getId() == R.id.button_sms) {
            if (phoneText.isEmpty()) {
                Toast.makeText(this, R.string.wrong_phone, Toast.LENGTH_LONG).show();
                return;
            }

            if (Global.getInstance().version == 2) {
                VerifyDialog dialog = new VerifyDialog(this, new VerifyDialog.VerifyDialogListener() {
                    @Override
                    public void onVerifyListener(Body body) {
                        smsButton.setClickable(false);
                        JSONObject object = new JSONObject();
                        object.put("account", Global.getAccountType(phoneText));
                        object.put("type", type);
                        object.putAll(body.getJSONObject("data"));

                        NetworkManager.getInstance().requestApi.sendSMS(object, Body.headerSMS()).enqueue(smsCallback);
                    }
                });

                dialog.show();
            } else if (Global.getInstance().version == 3) {
                if (!phoneText.contains("@")) {
                    VerifyDialog dialog = new VerifyDialog(this, new VerifyDialog.VerifyDialogListener() {
                        @Override
                        public void onVerifyListener(Body body) {
                            smsButton.setClickable(false);
                            body.add("mobile", Global.getAccountType(phoneText));

                            NetworkManager.getInstance().requestApi.regPhoneSMS(body, Body.headerObject()).enqueue(smsCallback);
                        }
                    });

                    dialog.show();
                } else {
                    smsButton.setClickable(false);
                    Body body = new Body();
                    body.put("data", phoneText);
                    NetworkManager.getInstance().requestApi.regEmailSMS(body, Body.headerObject()).enqueue(smsCallback);
                }
            }
        } else if (view.getId() == R.id.button_submit) {
            String code = codeEdit.getText().toString();
            if (code.length() != 6 || phoneText.isEmpty()) {
                Toast.makeText(this, R.string.sms_mistake, Toast.LENGTH_LONG).show();
                return;
            }
            String account = Global.getAccountType(phoneText);

            if (Global.getInstance().version == 2) {
                if (uuid == null) {
                    Toast.makeText(this, R.string.sms_mistake, Toast.LENGTH_LONG).show();
                    return;
                }
                showLoading();
                if (type == 2) {
                    JSONObject object = new JSONObject();
                    object.put("account", account);
                    object.put("code", code);

                    NetworkManager.getInstance().requestApi.loginCode(object).enqueue(loginCallback);
                } else {
                    final JSONObject object = new JSONObject();
                    object.put("account", account);
                    object.put("code", code);
                    object.put("type", type);
                    object.putAll(uuid);

                    NetworkManager.getInstance().requestApi.checkCode(object).enqueue(new Callback<BackDataModel>() {
                        @Override
                        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                            dismissLoading();
                            if (response.body() == null)
                                return;
                            if (response.body().code == 200) {
                                Intent intent = new Intent(CodeActivity.this, type == 1 ? SingUpActivity.class : ResetPasswordActivity.class);
                                if (type == 1)
                                    intent.putExtra("account", account);
                                else
                                    intent.putExtra("body", object.toJSONString());
                                startActivity(intent);
                            } else {
                                Toast.makeText(CodeActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BackDataModel> call, Throwable t) {
                            dismissLoading();
                        }
                    });
                }
            } else if (Global.getInstance().version == 3) {
                // Email accounts are sent as typed; phone numbers get the area code.
                String mobile = phoneText.contains("@") ? phoneText : account;
                if (type == 2) {
                    showLoading();
                    Body body = new Body();
                    body.add("mobile", mobile);
                    body.add("message", code);

                    NetworkManager.getInstance().requestApi.userLoginSMS(body, Body.headerLanguage()).enqueue(loginCallback);
                } else {
                    // Version 3 checks the code together with the sign up or reset request.
                    Intent intent = new Intent(this, type == 1 ? SingUpActivity.class : ResetPasswordActivity.class);
                    intent.putExtra("account", mobile);
                    intent.putExtra("sms", code);
                    startActivity(intent);
                }
            }
        }
    }

    private final Callback<BackDataModel> smsCallback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            if (response.body() == null)
                return;

            if (response.body().code == 200) {
                if (Global.getInstance().version == 2)
                    uuid = response.body().getJSONData();

                // A 300 second countdown, one tick per second, before the code can be sent again.
                seconds = 300;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                seconds--;

                                if (seconds > 0)
                                    smsButton.setText(seconds + "s");
                                else {
                                    smsButton.setClickable(true);
                                    smsButton.setText(R.string.sms_code);
                                    cancel();
                                }
                            }
                        });
                    }
                }, 0, 1000);
            } else {
                smsButton.setClickable(true);
                Toast.makeText(CodeActivity.this, response.body().message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            smsButton.setClickable(true);
        }
    };

    private final Callback<BackDataModel> loginCallback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            dismissLoading();
            if (response.body() != null) {
                if (response.body().code == 200) {
                    UserInfoModel.getInstance().setAuthorization(CodeActivity.this, response.body());

                    Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);
                    Intent intent = new Intent(CodeActivity.this, HomeActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(CodeActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            dismissLoading();
        }
    };
}
