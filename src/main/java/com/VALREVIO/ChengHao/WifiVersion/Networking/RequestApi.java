package com.VALREVIO.ChengHao.WifiVersion.Networking;

import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Backend requests. Version 2 (Wi-Fi) paths start with "api/", version 3 (cellular) paths with
 * "sim/". Some callers share one callback and tell the replies apart by how the URL ends, so the
 * last path segment of those requests must stay as it is (getInfo, updateHomeId, reg, register,
 * login, updateAvatar, upload, update, send, message, mailResetPwdCode, checkCode). Version 3
 * bodies are Body envelopes, declared as JSONObject because the name Body is taken by the
 * annotation here.
 */
public interface RequestApi {

    /* ---------- 版本2 账号 ---------- */

    /** data = token */
    @POST("api/user/login")
    Call<BackDataModel> login(@Body JSONObject body);

    /** 验证码登录 {account, code}; data = token */
    @POST("api/user/loginCode")
    Call<BackDataModel> loginCode(@Body JSONObject body);

    /** {account, name, password}; data = token */
    @POST("api/user/reg")
    Call<BackDataModel> reg(@Body JSONObject body);

    /** {account, code, type, password} */
    @POST("api/user/findPassword")
    Call<BackDataModel> findPassword(@Body JSONObject body);

    /** {account, type, pictureId, pictureCode}; data = {uuid} */
    @POST("api/sms/send")
    Call<BackDataModel> sendSMS(@Body JSONObject body, @HeaderMap JSONObject header);

    /** {account, code, type[, uuid]} */
    @POST("api/sms/checkCode")
    Call<BackDataModel> checkCode(@Body JSONObject body);

    /** data = {pictureId: Base64 PNG} */
    @GET("api/captcha/picture")
    Call<BackDataModel> picture();

    @GET("api/user/getInfo")
    Call<BackDataModel> getInfo(@Header("Authorization") String auth);

    @POST("api/user/updateHomeId")
    Call<BackDataModel> updateHomeId(@Body JSONObject body, @Header("Authorization") String auth);

    @POST("api/user/updateMobile")
    Call<BackDataModel> updateMobile(@Body JSONObject body, @Header("Authorization") String auth);

    @POST("api/user/updateEmail")
    Call<BackDataModel> updateEmail(@Body JSONObject body, @Header("Authorization") String auth);

    @POST("api/user/updateNickName")
    Call<BackDataModel> updateNickName(@Body JSONObject body, @Header("Authorization") String auth);

    @POST("api/user/updatePassword")
    Call<BackDataModel> updatePassword(@Body JSONObject body, @Header("Authorization") String auth);

    @Multipart
    @POST("api/user/updateAvatar")
    Call<BackDataModel> updateAvatar(@Part MultipartBody.Part file, @Header("Authorization") String auth);

    /** 注销账号 {name} */
    @POST("api/user/logout")
    Call<BackDataModel> logout(@Body JSONObject body);

    /* ---------- 版本2 设备（学习模块） ---------- */

    /** data = [device] */
    @GET("api/device/queryDevice")
    Call<BackDataModel> queryDevice(@Query("homeId") String homeId, @HeaderMap JSONObject header);

    /** {longitude, latitude, mac, name, pid} */
    @POST("api/device/bind")
    Call<BackDataModel> bindAliDevice(@Body JSONObject body, @HeaderMap JSONObject header);

    /** {mac, roomId} */
    @POST("api/device/update")
    Call<BackDataModel> deviceUpdate(@Body JSONObject body, @HeaderMap JSONObject header);

    /** [mac] */
    @POST("api/device/unbind")
    Call<BackDataModel> deviceUnbind(@Body JSONArray body, @HeaderMap JSONObject header);

    /** data = {key: value} */
    @GET("api/device/property")
    Call<BackDataModel> queryProperty(@Query("mac") String mac, @HeaderMap JSONObject header);

    /** {mac, propertyMap} */
    @POST("api/device/control")
    Call<BackDataModel> deviceControlGW(@Body JSONObject body, @HeaderMap JSONObject header);

    /* ---------- 版本3 账号 ---------- */

    /** data = LoginModel */
    @POST("sim/user/login")
    Call<BackDataModel> userLogin(@Body JSONObject body, @HeaderMap JSONObject header);

    /** 验证码登录 {mobile, message}; data = LoginModel */
    @POST("sim/user/loginSMS")
    Call<BackDataModel> userLoginSMS(@Body JSONObject body, @HeaderMap JSONObject header);

    @POST("sim/user/register")
    Call<BackDataModel> userReg(@Body JSONObject body, @HeaderMap JSONObject header);

    @POST("sim/user/forgetPassword")
    Call<BackDataModel> forgetPassword(@Body JSONObject body, @HeaderMap JSONObject header);

    @POST("sim/captcha/picture")
    Call<BackDataModel> picture(@Body JSONObject body, @HeaderMap JSONObject header);

    /** 手机验证码 {pictureId, pictureCode, mobile} */
    @POST("sim/sms/message")
    Call<BackDataModel> regPhoneSMS(@Body JSONObject body, @HeaderMap JSONObject header);

    /** 邮箱验证码, data = the address */
    @POST("sim/sms/mailResetPwdCode")
    Call<BackDataModel> regEmailSMS(@Body JSONObject body, @HeaderMap JSONObject header);

    @POST("sim/user/info")
    Call<BackDataModel> userInfo(@Body JSONObject body, @HeaderMap JSONObject header);

    @POST("sim/user/updatePhone")
    Call<BackDataModel> updatePhone(@Body JSONObject body, @HeaderMap JSONObject header);

    @POST("sim/user/updateEmail")
    Call<BackDataModel> updateEmail(@Body JSONObject body, @HeaderMap JSONObject header);

    @POST("sim/user/updateNickname")
    Call<BackDataModel> updateNickNameSIM(@Body JSONObject body, @HeaderMap JSONObject header);

    @POST("sim/user/updatePassword")
    Call<BackDataModel> updatePasswordSIM(@Body JSONObject body, @HeaderMap JSONObject header);

    /** data = the stored image path */
    @Multipart
    @POST("sim/file/upload")
    Call<BackDataModel> uploadPhoto(@Part MultipartBody.Part file, @HeaderMap JSONObject header);

    /** {avatar} */
    @POST("sim/user/update")
    Call<BackDataModel> updatePhoto(@Body JSONObject body, @HeaderMap JSONObject header);

    @POST("sim/user/delete")
    Call<BackDataModel> deleteUser(@Body JSONObject body, @HeaderMap JSONObject header);

    /* ---------- 版本3 分组与设备 ---------- */

    /** data = {list: [{id, name, deviceCount}], deviceCount} */
    @POST("sim/group/list")
    Call<BackDataModel> deviceGroup(@Body JSONObject body, @HeaderMap JSONObject header);

    /** data = {id} */
    @POST("sim/group/create")
    Call<BackDataModel> createGroup(@Body JSONObject body, @HeaderMap JSONObject header);

    @POST("sim/group/edit")
    Call<BackDataModel> editGroup(@Body JSONObject body, @HeaderMap JSONObject header);

    @POST("sim/group/delete")
    Call<BackDataModel> deletedGroup(@Body JSONObject body, @HeaderMap JSONObject header);

    /** {mac, longitude, latitude}; data = {sno} */
    @POST("sim/device/bind")
    Call<BackDataModel> bindDevice(@Body JSONObject body, @HeaderMap JSONObject header);

    /** data = {records, total, current, size} */
    @POST("sim/device/list")
    Call<BackDataModel> groupDeviceList(@Body JSONObject body, @HeaderMap JSONObject header);

    /** data = {aliDeviceData, ...} */
    @POST("sim/device/detail")
    Call<BackDataModel> deviceDetail(@Body JSONObject body, @HeaderMap JSONObject header);

    /** {sno, attrs} */
    @POST("sim/device/control")
    Call<BackDataModel> deviceControl(@Body JSONObject body, @HeaderMap JSONObject header);

    /** {groupId, snos} */
    @POST("sim/device/move")
    Call<BackDataModel> moveDevice(@Body JSONObject body, @HeaderMap JSONObject header);

    @POST("sim/device/delete")
    Call<BackDataModel> deletedDevice(@Body JSONObject body, @HeaderMap JSONObject header);
}
