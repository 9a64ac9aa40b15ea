/*
 * Changes or adds the user's phone number or e-mail, picked by the boolean extra "phone", through
 * an SMS or e-mail code. The flow branches on Global's version 2 or 3. onClick builds the code
 * request or the submit request and enqueues it. One shared callback then tells the replies apart
 * by the end of the request URL: it starts a 300-second countdown on the code button, switches the
 * screen to entering a new value, or finishes the change. The fields seconds, uuid and type carry
 * state between these steps, and timer must exist before any code reply arrives.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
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

public class ChangeContactActivity extends BaseActivity implements View.OnClickListener {
    private TextView phoneText;
    private EditViewLayout phoneEdit;
    private EditText codeEdit;
    private Button smsButton;

    /**
     * seconds is the countdown left on the code button, driven by timer. type is sent to the
     * server in version 2 and is only ever set to 4 or 5 there.
     */
    private int seconds=0,type;
    private Timer timer;
    /**
     * True when the screen edits the phone number and false for e-mail. It is read from the intent
     * once and picks hints, toasts and endpoints everywhere else.
     */
    private boolean phone;
    /**
     * Data from a successful reply whose URL ends in "send". Version-2 submits are refused while
     * it is null, and every key in it is merged into the submit request.
     */
    private JSONObject uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_contact);

        initializeAppearance();
        initializeDatasource();
        // Created after the views are set up. It is only used once a code reply arrives, which
        // cannot happen before onCreate returns.
        timer=new Timer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any countdown still running so its tasks no longer touch this screen's views.
        timer.cancel();
    }

    private void initializeAppearance(){
        phoneText=findViewById(R.id.text_phone);
        phoneEdit=findViewById(R.id.edit_phone);
        codeEdit=((EditViewLayout)findViewById(R.id.edit_code)).editText;
        smsButton=findViewById(R.id.button_sms);

        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        smsButton.setOnClickListener(this);
        findViewById(R.id.button_submit).setOnClickListener(this);
    }
    private void initializeDatasource(){
        // Defaults to false, so an intent without the extra edits the e-mail address.
        phone=getIntent().getBooleanExtra("phone",false);
        titleView.setTitleText(phone ? R.string.phone_number : R.string.email);

        if(Global.getInstance().version==2){
            UserInfoModel infoModel=UserInfoModel.getInstance();

            if(phone){
                // type is 4 when no value is stored yet and 5 when one exists. For example, an
                // empty mobile gives 4 and an input hint; "13800000000" gives 5 and fills both the
                // label and the edit with it.
                type=infoModel.mobile.length()==0?4:5;

                if(type==4){
                    phoneEdit.editText.setHint(R.string.input_phone);
                }
                else{
                phoneText.setText(infoModel.mobile);
                phoneEdit.editText.setText(infoModel.mobile);
                }
            }
            else{
              type=infoModel.email.length()==0?4:5;

                if(type==4){
                    phoneEdit.editText.setHint(R.string.input_email);
                }
                else{
                    phoneText.setText(infoModel.email);
                    phoneEdit.editText.setText(infoModel.email);
                }
            }

            // With an existing value the edit is hidden but still holds that value. A submit then
            // goes to checkCode to verify the current contact before a new one can be typed.
            if(type==5){
                phoneEdit.setVisibility(View.INVISIBLE);
            }

        }
        else if(Global.getInstance().version==3)
            phoneEdit.editText.setHint(phone ? R.string.new_phone : R.string.new_email);
    }

    @Override
    public void onClick(View view) {
        // Read once for both buttons. In the hidden-edit case it is the current contact, not a new
        // one.
        final String account=phoneEdit.editText.getText().toString();

        if(view.getId()==R.id.button_sms){
            if(account.isEmpty()){
                Toast.makeText(this,phone ? R.string.wrong_phone : R.string.wrong_email,Toast.LENGTH_LONG).show();
                return;
            }

            // Version 2 always passes through VerifyDialog. Its body's "data" object is merged
            // into the code request next to account and type.
            if(Global.getInstance().version==2){
                VerifyDialog dialog=new VerifyDialog(this, new VerifyDialog.VerifyDialogListener() {
                    @Override
                    public void onVerifyListener(Body body) {
                        // Disabled before the request; only the countdown or a failed request
                        // re-enables it.
                        smsButton.setClickable(false);
                        JSONObject object=new JSONObject();
                        object.put("account",Global.getAccountType(account));
                        object.put("type",type);
                        object.putAll(body.getJSONObject("data"));

                        NetworkManager.getInstance().requestApi.sendSMS(object,Body.headerSMS()).enqueue(callback);
                    }
                });

                dialog.show();
            }
            else if(Global.getInstance().version==3){
                if(phone){
                    VerifyDialog dialog=new VerifyDialog(this, new VerifyDialog.VerifyDialogListener() {
                        @Override
                        public void onVerifyListener(Body body) {
                            smsButton.setClickable(false);
                            body.add("mobile",Global.getAccountType(account));

                            NetworkManager.getInstance().requestApi.regPhoneSMS(body,Body.headerObject()).enqueue(callback);
                        }
                    });

                    dialog.show();
                }
                else{
                    // The version-3 e-mail code request skips the verification dialog and sends
                    // the address alone under "data".
                    smsButton.setClickable(false);
                    Body body=new Body();
                    body.put("data",account);
                    NetworkManager.getInstance().requestApi.regEmailSMS(body,Body.headerObject()).enqueue(callback);
                }
            }

        }
        else if(view.getId()==R.id.button_submit){

            // Both versions require exactly six characters in the code and a non-empty account
            // before any request is built. "12345" or an empty field only shows sms_mistake.
            if(codeEdit.getText().toString().length()!=6 || account.isEmpty()){
                Toast.makeText(this,R.string.sms_mistake,Toast.LENGTH_LONG).show();
                return;
            }

            if(Global.getInstance().version==2){

                if(uuid!=null){
                    JSONObject object=new JSONObject();
                    object.put("account",Global.getAccountType(account));
                    object.put("code",codeEdit.getText().toString());
                    object.put("type",type);
                    object.putAll(uuid);

                    // The edit's visibility marks the step: while it is invisible, the old contact
                    // is checked; once checkCode succeeds it becomes visible and the next submit
                    // updates to the new value.
                    if(phoneEdit.getVisibility()==View.INVISIBLE){
                       NetworkManager.getInstance().requestApi.checkCode(object).enqueue(callback);
                    }
                    else{
                        if(phone)
                            NetworkManager.getInstance().requestApi.updateMobile(object, UserInfoModel.getInstance().authorization).enqueue(callback);
                        else
                            NetworkManager.getInstance().requestApi.updateEmail(object, UserInfoModel.getInstance().authorization).enqueue(callback);
                    }

                }
                else{
                    Toast.makeText(this,R.string.sms_mistake,Toast.LENGTH_LONG).show();
                }

            }
            else if(Global.getInstance().version==3){
                // Version 3 sends the password saved under "UserDataSim", or an empty string if
                // none is stored, together with the code and the old and new contact.
                SharedPreferences preferences=getSharedPreferences("UserDataSim", Context.MODE_PRIVATE);
                Body body=new Body();
                body.add("password",preferences.getString("password",""));
                body.add("newCode",codeEdit.getText().toString());

                if(phone){
                    // Only the phone path passes the old and new values through
                    // Global.getAccountType; e-mail addresses are sent as typed.
                    body.add("oldMobile",Global.getAccountType(UserInfoModel.getInstance().mobile));
                    body.add("newMobile",Global.getAccountType(account));

                    NetworkManager.getInstance().requestApi.updatePhone(body,Body.headerObject()).enqueue(callback);
                }
                else{
                   body.add("oldEmail",UserInfoModel.getInstance().email);
                   body.add("newEmail",account);

                    NetworkManager.getInstance().requestApi.updateEmail(body,Body.headerObject()).enqueue(callback);
                }
            }
        }
    }

    /**
     * Shared by every request on this screen. It stays a field so onClick's anonymous dialog
     * listeners can enqueue with it.
     */
    private final Callback<BackDataModel> callback=new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // The URL is the only thing that tells which request this reply belongs to, so each
            // branch matches on how it ends.
            String urlStr=call.request().url().toString();

            if(response.body()!=null && response.body().code==200){
                // The three code-request URL endings all start the countdown, but only "send"
                // supplies the uuid used later by version-2 submits.
                if(urlStr.endsWith("send") || urlStr.endsWith("message") || urlStr.endsWith("mailResetPwdCode")){
                if(urlStr.endsWith("send"))
                uuid=response.body().getJSONData();

                // onDestroy has cancelled the timer when the screen was left before this reply.
                if(isDestroyed())
                    return;

                // The task runs at once and then every 1000 ms, each tick posted to the UI thread.
                // The first tick shows "299s", and after 300 ticks seconds reaches 0 and the
                // button is restored.
                seconds=300;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                seconds--;

                                if(seconds>0)
                                    smsButton.setText(seconds+"s");
                                else{
                                    smsButton.setClickable(true);
                                    smsButton.setText(R.string.sms_code);
                                    // This cancel() belongs to the enclosing TimerTask, so only
                                    // this countdown stops and the shared timer stays usable for
                                    // the next code.
                                    cancel();
                                }
                            }
                        });
                    }
                },0,1000);

                }
                else if(urlStr.endsWith("checkCode")){
                    // Setting seconds to 0 ends any running countdown on its next tick: 0 becomes
                    // -1, which is not above 0, so that tick re-enables the button and cancels the
                    // task.
                    seconds=0;
                    codeEdit.setText("");
                    smsButton.setText(R.string.sms_code);
                    smsButton.setClickable(true);

                    phoneText.setVisibility(View.INVISIBLE);
                    phoneEdit.setVisibility(View.VISIBLE);
                    phoneEdit.editText.setText("");
                    phoneEdit.editText.setHint(phone ? R.string.new_phone : R.string.new_email);
                }
                else{
                    // In version 2 the new value is copied into UserInfoModel before leaving with
                    // leftButtonClick. In version 3 removeForActivity gets the last index of
                    // Global's activity list and LoginActivity is started, so the user signs in
                    // again.
                    if(Global.getInstance().version==2){
                          if(phone)
                              UserInfoModel.getInstance().mobile=phoneEdit.editText.getText().toString();
                          else
                              UserInfoModel.getInstance().email=phoneEdit.editText.getText().toString();

                        leftButtonClick();
                    }
                    else if(Global.getInstance().version==3){
                        Global.getInstance().removeForActivity(Global.getInstance().activities.size()-1);
                        startActivity(new Intent(ChangeContactActivity.this,LoginActivity.class));
                    }
                }
            }
            else{
                // A failed code request ("send", "message" or "mailResetPwdCode") re-enables the
                // button here.
                if(urlStr.endsWith("send") || urlStr.endsWith("message") || urlStr.endsWith("mailResetPwdCode"))
                    smsButton.setClickable(true);

                // With no parsed body the HTTP status message is shown; otherwise the server's own
                // message is.
                Toast.makeText(ChangeContactActivity.this,response.body()==null ? response.message() : response.body().message,Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            String urlStr=call.request().url().toString();
            // The same URL endings as a successful code request decide whether the button, locked
            // before sending, is unlocked again.
            if(urlStr.endsWith("send") || urlStr.endsWith("message") || urlStr.endsWith("mailResetPwdCode"))
                smsButton.setClickable(true);

            Toast.makeText(ChangeContactActivity.this,R.string.time_out,Toast.LENGTH_LONG).show();
        }
    };
}
