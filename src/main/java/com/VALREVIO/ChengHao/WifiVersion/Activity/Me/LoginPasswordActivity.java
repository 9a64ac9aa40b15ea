/*
 * Changes the login password. onClick checks the three fields in a fixed order and sends the old
 * and new password through the version-2 or version-3 endpoint, chosen by Global's version. On
 * success the callback removes the saved authorization key for that version, calls
 * removeForActivity with the last index of Global's activity list and opens LoginActivity. On any
 * failure only a toast appears and the fields keep their text.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText passwordEdit,newPasswordEdit,confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);
        titleView.setTitleText(R.string.change_password);
        initializeAppearance();
    }

private void initializeAppearance(){
    passwordEdit=((EditViewLayout)findViewById(R.id.edit_password)).editText;
    newPasswordEdit=((EditViewLayout)findViewById(R.id.edit_new_password)).editText;
    confirmPasswordEdit=((EditViewLayout)findViewById(R.id.edit_confirm_password)).editText;

    findViewById(R.id.button_submit).setOnClickListener(this);
}

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.button_submit){
            String oldPassword=passwordEdit.getText().toString(),
                    newPassword=newPasswordEdit.getText().toString(),
                    confirmPassword=confirmPasswordEdit.getText().toString();

            // The new password is checked first, so a 5-character new password shows
            // password_limit even when the old one is also wrong. Both lengths must be from 6 to
            // 16 inclusive.
            if(newPassword.length()<6 || newPassword.length()>16){
                Toast.makeText(this,R.string.password_limit,Toast.LENGTH_LONG).show();
                return;
            }

            if(oldPassword.length()<6 || oldPassword.length()>16){
                Toast.makeText(this,R.string.old_wrong,Toast.LENGTH_LONG).show();
                return;
            }

            // Runs only after both lengths pass. For example, old "abc123" and new "abc123" stop
            // here with password_not_same.
            if(oldPassword.equals(newPassword)){
                Toast.makeText(this,R.string.password_not_same,Toast.LENGTH_LONG).show();
                return;
            }

            // The confirmation is compared last. A mismatch shows notSame, and no request is made.
            if(newPassword.equals(confirmPassword)){
                // A version other than 2 or 3 passes every check but enqueues nothing.
                if(Global.getInstance().version==2){
                    JSONObject object=new JSONObject();
                    object.put("passwordOld",oldPassword);
                    object.put("passwordNew",newPassword);

                    // Version 2 sends a JSON object with passwordOld and passwordNew and the
                    // stored authorization value. Version 3 uses Body with oldPassword and
                    // newPassword and Body.headerObject.
                    NetworkManager.getInstance().requestApi.updatePassword(object, UserInfoModel.getInstance().authorization).enqueue(callback);
                }
                else if(Global.getInstance().version==3){
                    Body body=new Body();
                    body.add("oldPassword",oldPassword);
                    body.add("newPassword",newPassword);

                    NetworkManager.getInstance().requestApi.updatePasswordSIM(body,Body.headerObject()).enqueue(callback);
                }
            }
            else
                Toast.makeText(this,R.string.notSame,Toast.LENGTH_LONG).show();
        }
    }

    private final Callback<BackDataModel> callback=new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // Only a parsed body with code 200 counts as success. An HTTP error with no parsed
            // body falls through to the old_wrong toast.
            if(response.body()!=null && response.body().code==200){
                SharedPreferences.Editor editor=getSharedPreferences("UserData",Context.MODE_PRIVATE).edit();
                // The key removed is "authorization" for version 2 and "authorizationSim"
                // otherwise, matching the version whose request just succeeded.
                editor.remove("authorization"+(Global.getInstance().version==2 ? "" : "Sim"));
                editor.apply();
                Global.getInstance().removeForActivity(Global.getInstance().activities.size()-1);
                startActivity(new Intent(LoginPasswordActivity.this,LoginActivity.class));
            }
            else{
                // Prefers the server's message. If there is no body, it assumes the old password
                // was wrong.
                Toast.makeText(LoginPasswordActivity.this,(response.body()==null ? getString(R.string.old_wrong) : response.body().message),Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // Network errors and timeouts both show time_out, and the screen stays open for
            // another try.
            Toast.makeText(LoginPasswordActivity.this,R.string.time_out,Toast.LENGTH_LONG).show();
        }
    };
}
