/*
 * Gson target for the version-3 login payload, read by setAuthorization.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import com.alibaba.fastjson.JSONObject;

public class LoginModel {
    public JSONObject jwtAuthenticationDto;
    public int sysUserId;
}
