/*
 * Keeps the signed-in user's profile and credentials in one process-wide instance. initData fills
 * the profile from a JSON string, and setAuthorization stores the token and user id in memory and
 * in the "UserData" preferences. Both choose their parsing by the global version, 2 or 3. For
 * other versions initData changes nothing, and setAuthorization only saves the current values.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.regex.Pattern;

public class UserInfoModel {
    private static UserInfoModel instance;
    public String authorization;
    public int sysUserId;
    public String token;
    public String nickName = "";
    public String name;
    public String mobile = "";
    public String email = "";
    public String headPic = "";
    public String homeId = "";
    public String areaCode = "";
    public String country = "";

    /**
     * Created on first use and kept for the life of the process.
     */
    public static UserInfoModel getInstance() {
        if(instance == null) {
            synchronized (UserInfoModel.class) {
                instance = new UserInfoModel();
            }
        }
        return instance;
    }

    public void initData(String data) {
        if(Global.getInstance().version == 2) {
            // Parsed into a temporary model, then copied field by field; missing keys keep the
            // field defaults, such as "" for mobile.
            UserInfoModel model = new Gson().fromJson(data, UserInfoModel.class);
            nickName = model.nickName;
            homeId = model.homeId;
            token = model.token;
            email = model.email;
            name = model.name;
            mobile = model.mobile.isEmpty() ? "" : model.mobile;
            // areaCode must already be set; for example, areaCode "86" turns "86123" into "123",
            // while an empty areaCode leaves the number unchanged.
            if(mobile.startsWith(areaCode)) mobile = mobile.substring(areaCode.length());
            // A relative avatar path is turned into an address under the host's /api/ path.
            headPic = model.headPic.isEmpty() ? "" : NetworkManager.MAIN_HOST() + "/api/" + model.headPic;
        }
        else if(Global.getInstance().version == 3) {
            JSONObject object = JSONObject.parseObject(data);
            name = object.getString("username");
            // Falls back to the username when no nickname is given.
            nickName = object.containsKey("nickname") ? object.getString("nickname") : name;
            if(object.containsKey("mobile")) {
                String phone = object.getString("mobile");
                Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                if(pattern.matcher(phone).matches()) {
                    mobile = phone.startsWith(areaCode) ? phone.substring(areaCode.length()) : phone;
                    email = "";
                }
                else {
                    mobile = "";
                    email = phone;
                }
            }
            // An explicit email key overrides the email taken from the mobile field.
            if(object.containsKey("email")) email = object.getString("email");
            if(object.containsKey("avatar")) headPic = NetworkManager.MAIN_HOST() + "/" + object.getString("avatar");
        }
    }

    public void setAuthorization(Context context, BackDataModel backDataModel) {
        // For version 2 the payload itself is the token string.
        if(Global.getInstance().version == 2) authorization = backDataModel.data.toString();
        else if(Global.getInstance().version == 3) {
            LoginModel loginModel = new Gson().fromJson(backDataModel.data.toString(), LoginModel.class);
            sysUserId = loginModel.sysUserId;
            // Without a token key, authorization keeps its previous value, and that value is what
            // gets saved.
            if(loginModel.jwtAuthenticationDto.containsKey("token")) {
                authorization = loginModel.jwtAuthenticationDto.getString("token");
            }
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
        // Version 2 saves under "authorization" and other versions under "authorizationSim", so
        // each backend keeps its own token.
        editor.putString("authorization" + (Global.getInstance().version==2? "" : "Sim"), authorization);
        editor.putInt("sysUserId", sysUserId);
        editor.apply();
    }
}
