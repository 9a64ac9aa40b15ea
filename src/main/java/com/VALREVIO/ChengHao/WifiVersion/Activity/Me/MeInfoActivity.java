/*
 * Shows the signed-in user's profile rows (photo, nickname, phone, email and login password) from
 * the UserInfoModel singleton, and opens an editing screen for each row. onCreate binds the rows
 * once, and onResume refills their values, so changes made in the editing screens appear on
 * return. The log-off button asks for confirmation in a MessageDialog, then deletes the account
 * through a request chosen by Global's version (2 or 3). Both paths end in the shared callback,
 * which on code 200 drops the stored token and opens LoginActivity.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Iot;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These row views are looked up in initializeAppearance and filled by initializeDataSource;
     * onCreate binds them before the first onResume reads them.
     */
    private ImageView photoImageView;
    private TextView nickNameText;
    private TextView phoneText;
    private TextView emailText;

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, not only after onCreate, so values edited in
        // PhotoActivity, NicknameActivity or ChangeContactActivity show up without recreating the
        // activity.
        initializeDataSource();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_me_info);

        initializeAppearance();
    }

    /**
     * Every row layout holds the same child ids (text_title, text_view, image_right_arrow), so
     * each child is found inside its own row; the activity's findViewById would return only the
     * first match.
     */
    private void initializeAppearance() {
        titleView.setTitleText(R.string.profile);

        LinearLayout photoLayout = findViewById(R.id.view_photo);
        LinearLayout nickNameLayout = findViewById(R.id.view_nick_name);
        LinearLayout mobileLayout = findViewById(R.id.view_mobile);
        LinearLayout emailLayout = findViewById(R.id.view_email);
        LinearLayout passwordLayout = findViewById(R.id.view_password);

        {
            TextView photoTitle = photoLayout.findViewById(R.id.text_title);
            TextView nickNameTitle = nickNameLayout.findViewById(R.id.text_title);
            TextView mobileTitle = mobileLayout.findViewById(R.id.text_title);
            TextView emailTitle = emailLayout.findViewById(R.id.text_title);
            TextView passwordTitle = passwordLayout.findViewById(R.id.text_title);


            photoTitle.setText(R.string.photo);
            nickNameTitle.setText(R.string.nickname);
            mobileTitle.setText(R.string.phone_number);
            emailTitle.setText(R.string.email);
            passwordTitle.setText(R.string.login_password);
        }

        photoImageView = photoLayout.findViewById(R.id.image_photo);
        nickNameText = nickNameLayout.findViewById(R.id.text_view);
        phoneText = mobileLayout.findViewById(R.id.text_view);
        emailText = emailLayout.findViewById(R.id.text_view);

        photoImageView.setVisibility(View.VISIBLE);

        photoLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);

        // The log-off button shares this activity's onClick, which tells the views apart by id.
        findViewById(R.id.button_log_off).setOnClickListener(this);

        // For version 3 the phone and email rows are hidden when the model holds an empty value.
        // This check runs only once, from onCreate, so a value added later shows only after the
        // screen is recreated.
        if (Global.getInstance().version == 3) {
            if (UserInfoModel.getInstance().mobile.isEmpty()) {
                mobileLayout.setVisibility(View.GONE);
            }

            if (UserInfoModel.getInstance().email.isEmpty()) {
                emailLayout.setVisibility(View.GONE);
            }
        }

        // With the Arabic language file, every row's arrow is turned 180 degrees so it points the
        // other way for right-to-left reading.
        if (Global.getInstance().languageModel.fileName.equals("ar")){
            photoLayout.findViewById(R.id.image_right_arrow).setRotation(180);
            nickNameLayout.findViewById(R.id.image_right_arrow).setRotation(180);
            mobileLayout.findViewById(R.id.image_right_arrow).setRotation(180);
            emailLayout.findViewById(R.id.image_right_arrow).setRotation(180);
            passwordLayout.findViewById(R.id.image_right_arrow).setRotation(180);
        }
    }

    private void initializeDataSource() {
        UserInfoModel infoModel = UserInfoModel.getInstance();

        nickNameText.setText(infoModel.nickName);
        phoneText.setText(infoModel.mobile);
        emailText.setText(infoModel.email);

        // The placeholder drawable shows while headPic loads, and circleCrop crops the loaded
        // image into a circle.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.photo);

        Glide.with(this)
                .load(infoModel.headPic)
                .apply(options)
                .circleCrop()
                .into(photoImageView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_photo) {
            Intent intent = new Intent(this, PhotoActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.view_nick_name) {
            Intent intent = new Intent(this, NicknameActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.view_mobile || v.getId() == R.id.view_email) {
            Intent intent = new Intent(this, ChangeContactActivity.class);
            intent.putExtra("phone", v.getId() == R.id.view_mobile);
            startActivity(intent);
        } else if (v.getId() == R.id.view_password) {
            Intent intent = new Intent(this, LoginPasswordActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.button_log_off) {
            // The dialog is shown before its imageView and textView are set. The delete request is
            // sent only from the listener assigned below.
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.show();

            messageDialog.imageView.setImageResource(R.drawable.pop_error);
            messageDialog.textView.setText(R.string.delete_account);

            messageDialog.listener = new MessageDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Version 2 makes two calls in order: the Iot unregister request first, then
                    // the logout API with the user's name only if that request succeeds. If the
                    // first call fails, its message is shown and the second call is never made.
                    if (Global.getInstance().version == 2) {
                        // 注销账号
                        Iot.request("/account/unregister", "1.0.6", new HashMap<>(), new Iot.IotRequestCallback() {
                            @Override
                            public void onSuccessCallback(String data) {
                                JSONObject object = new JSONObject();
                                object.put("name", UserInfoModel.getInstance().name);

                                NetworkManager.getInstance().requestApi.logout(object).enqueue(callback);
                            }

                            @Override
                            public void onFailureCallback(int code, String message) {
                                Toast.makeText(MeInfoActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (Global.getInstance().version == 3) {
                        // Version 3 sends a single deleteUser request that carries sysUserId under
                        // "data", along with the shared header object.
                        Body body = new Body();
                        body.put("data", UserInfoModel.getInstance().sysUserId);

                        NetworkManager.getInstance().requestApi.deleteUser(body, Body.headerObject()).enqueue(callback);
                    }
                }
            };
        }
    }

    /**
     * Both deletion paths use this callback; a response with a null body changes nothing.
     */
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            if (response.body() != null) {
                if (response.body().code == 200) {
                    // 移除 Token
                    SharedPreferences.Editor edit = getSharedPreferences("UserData", Activity.MODE_PRIVATE).edit();
                    // The token key depends on the version: "authorization" for version 2 and
                    // "authorizationSim" for any other value, so version 3 removes
                    // "authorizationSim".
                    edit.remove("authorization".concat(Global.getInstance().version == 2 ? "" : "Sim"));
                    edit.apply();

                    // Passes the index of the last entry in Global's activities list to
                    // removeForActivity before LoginActivity starts; with three tracked activities
                    // it passes 2.
                    Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);

                    startActivity(new Intent(MeInfoActivity.this, LoginActivity.class));
                } else {
                    // Any code other than 200 leaves the stored token in place and shows the
                    // server's message.
                    Toast.makeText(MeInfoActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {

        }
    };
}
