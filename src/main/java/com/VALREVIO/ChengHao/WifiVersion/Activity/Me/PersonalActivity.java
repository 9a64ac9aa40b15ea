/*
 * Shows the "my" screen: the user's photo and nickname above a PersonalAdapter list whose entries
 * either open another activity or log out. onResume redraws the photo and nickname from
 * UserInfoModel on each return, and for version 3 onCreate also fetches fresh user info and
 * redraws once it arrives. Logging out goes through logoutCallback, which the login SDK calls for
 * version 2 and the item listener calls directly for version 3. Its success path removes the
 * stored token and opens LoginActivity.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.PersonalAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalActivity extends BaseActivity {
    private ImageView photoImageView;
    private TextView nickNameText;

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate runs before onResume, so photoImageView and nickNameText are already bound
        // here.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.photo);

        Glide.with(this)
                .load(UserInfoModel.getInstance().headPic)
                .apply(options)
                .circleCrop()
                .into(photoImageView);
        nickNameText.setText(UserInfoModel.getInstance().nickName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal);

        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        nickNameText = findViewById(R.id.text_nick_name);
        photoImageView = findViewById(R.id.image_photo);

        // The item listener below captures this adapter to map a clicked position to its
        // dataSourceList entry.
        PersonalAdapter adapter = new PersonalAdapter(this);

        ListView listView = findViewById(R.id.me_list_view);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A null activityClass marks the log-out entry.
                if (adapter.dataSourceList.get(position).activityClass != null) {
                    Intent intent = new Intent(PersonalActivity.this, adapter.dataSourceList.get(position).activityClass);
                    startActivity(intent);
                } else {
                    if (Global.getInstance().version == 2) {
                        LoginBusiness.logout(logoutCallback);
                    } else if (Global.getInstance().version == 3) {
                        // Version 3 skips LoginBusiness and runs the success path directly, so
                        // only the locally stored token is removed.
                        logoutCallback.onLogoutSuccess();
                    }
                }
            }
        });
    }

    private void initializeDataSource() {
        titleView.setTitleText(R.string.my);

        // Only version 3 refreshes the profile from the server; version 2 shows whatever the model
        // already holds.
        if (Global.getInstance().version == 3) {
            JSONObject object = new JSONObject();
            object.put("data", UserInfoModel.getInstance().sysUserId);

            NetworkManager.getInstance().requestApi.userInfo(object, Body.headerObject()).enqueue(new Callback<BackDataModel>() {
                @Override
                public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                    if (response.body() != null && response.body().code == 200) {
                        // initData rebuilds the model from the response's data string. The photo
                        // and name are redrawn here because onResume may already have drawn the
                        // old values.
                        UserInfoModel.getInstance().initData(response.body().data.toString());

                        RequestOptions options = new RequestOptions().placeholder(R.drawable.photo);

                        Glide.with(PersonalActivity.this)
                                .load(UserInfoModel.getInstance().headPic)
                                .apply(options)
                                .circleCrop()
                                .into(photoImageView);
                        nickNameText.setText(UserInfoModel.getInstance().nickName);
                    }
                }

                @Override
                public void onFailure(Call<BackDataModel> call, Throwable t) {

                }
            });
        }
    }

    /**
     * For version 2, LoginBusiness reports success or failure through this callback; for version 3
     * only onLogoutSuccess is called, from the item listener.
     */
    private final ILogoutCallback logoutCallback = new ILogoutCallback() {
        @Override
        public void onLogoutSuccess() {
            // 移除 Token
            SharedPreferences.Editor edit = getSharedPreferences("UserData", Activity.MODE_PRIVATE).edit();
            // The key is "authorization" for version 2 and "authorizationSim" for any other
            // version, the same rule MeInfoActivity uses.
            edit.remove("authorization".concat(Global.getInstance().version == 2 ? "" : "Sim"));
            edit.apply();

            // Hands the last index of Global's activities list to removeForActivity; with 4
            // entries it passes 3.
            Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);

            startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
        }

        @Override
        public void onLogoutFailed(int code, String message) {
            // On failure the token stays stored and the SDK's message is shown.
            Toast.makeText(PersonalActivity.this, message, Toast.LENGTH_LONG).show();
        }
    };
}
