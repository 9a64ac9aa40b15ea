/*
 * Lets the user edit their nickname. The field starts with UserInfoModel's current nickname, and
 * confirming sends the text to the server through an API chosen by Global's version. The text is
 * saved in a field at click time, so the shared callback can copy it into the model once the
 * server answers with code 200.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NicknameActivity extends BaseActivity implements View.OnClickListener {

    private EditText nicknameEdit;
    /**
     * Holds the text sent by the latest confirm, which the callback reads later; a second confirm
     * before the first reply replaces it.
     */
    private String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nickname);

        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        nicknameEdit = findViewById(R.id.edit_nickname);

        findViewById(R.id.button_confirm).setOnClickListener(this);
    }

    private void initializeDataSource() {
        titleView.setTitleText(R.string.nickname);

        UserInfoModel infoModel = UserInfoModel.getInstance();

        // When the nickname is empty, the field keeps its layout default instead of being set to
        // empty text.
        if (!infoModel.nickName.isEmpty()) {
            nicknameEdit.setText(infoModel.nickName);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_confirm) {
            // The text is sent as typed, without trimming, so a value of only spaces passes the
            // empty check below.
            nickname = nicknameEdit.getText().toString();

            if (!nickname.isEmpty()) {
                // Version 2 sends a JSON object keyed "nickName" with the stored authorization,
                // and version 3 sends a Body keyed "nickname" with the shared header object; any
                // other version sends nothing.
                if (Global.getInstance().version == 2) {
                    JSONObject object = new JSONObject();
                    object.put("nickName", nickname);

                    NetworkManager.getInstance().requestApi.updateNickName(object, UserInfoModel.getInstance().authorization).enqueue(callback);
                } else if (Global.getInstance().version == 3) {
                    Body body = new Body();
                    body.add("nickname", nickname);

                    NetworkManager.getInstance().requestApi.updateNickNameSIM(body, Body.headerObject()).enqueue(callback);
                }
            } else {
                Toast.makeText(this, R.string.input_nickname, Toast.LENGTH_LONG).show();
            }
        }
    }

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            if (response.body() != null) {
                if (response.body().code == 200) {
                    // The model takes the value that was sent. MeInfoActivity and
                    // PersonalActivity pick up the new name in their onResume.
                    UserInfoModel.getInstance().nickName = nickname;

                    leftButtonClick();
                } else {
                    // On a code other than 200 the model stays unchanged and the server's message
                    // is shown; a null body does nothing at all.
                    Toast.makeText(NicknameActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // Any transport failure, whatever its cause, is reported with the time_out string.
            Toast.makeText(NicknameActivity.this, R.string.time_out, Toast.LENGTH_LONG).show();
        }
    };
}
