/*
 * Three Robolectric tests pin the account rules. The first checks that a Body nests its added
 * fields under "data", that the header builders give lang, Authorization and rc, and that the SMS
 * header carries an MD5 sign. The second checks that Global.getAccountType prefixes the area code
 * only to bare digits. The third runs UserInfoModel.initData and setAuthorization under versions 2
 * and 3, passed to AppTestSupport.resetApp, which read different JSON keys and store the token
 * under different preference keys.
 */
package com.VALREVIO.ChengHao.WifiVersion.Networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.VALREVIO.ChengHao.AppTestSupport;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.LanguageModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;

/** The rules the account screens rest on: the request envelope and headers, account detection, user data per version. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void bodyEnvelopeAndHeaders() throws Exception {
        AppTestSupport.resetApp(3);
        // Language index 1 is the one whose header lang is "de", as asserted below.
        Global.getInstance().languageModel = LanguageModel.getLanguageList().get(1);
        Body body = new Body();
        body.add("mobile", "+447700900123");
        JSONObject more = new JSONObject();
        more.put("password", "secret1");
        body.addAll(more);
        // Both sides are parsed before comparing, so key order in the serialized envelope does not
        // matter.
        assertEquals(JSON.parseObject("{\"appKey\":\"YOUR_APP_KEY\",\"version\":\"1.0\",\"data\":{\"mobile\":\"+447700900123\",\"password\":\"secret1\"}}"),
                JSON.parseObject(body.toJSONString()));

        // With an empty token headerObject carries only lang, while rcHeader still sends
        // Authorization as an empty string.
        UserInfoModel.getInstance().authorization = "";
        Global.getInstance().rc = "local";
        assertEquals("{\"lang\":\"de\"}", Body.headerObject().toJSONString());
        assertEquals(JSON.parseObject("{\"Authorization\":\"\",\"rc\":\"local\"}"), Body.rcHeader());
        UserInfoModel.getInstance().authorization = "tok";
        assertEquals("tok", Body.headerObject().getString("Authorization"));

        // The SMS sign is the MD5 of key, secret, timestamp and nonce as 32 hex digits, leading zeros kept.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // A sign's first hex digit is 0 one time in 16, so 300 draws miss it with odds of about
        // (15/16)^300, roughly 4 in a billion; padded proves the zero-padding case was actually
        // hit.
        boolean padded = false;
        for (int i = 0; i < 300; i++) {
            JSONObject sms = Body.headerSMS();
            String nonce = sms.getString("nonce"), sign = sms.getString("sign");
            assertTrue(nonce.matches("[A-Za-z0-9]{6}"));
            assertEquals("YOUR_SMS_APP_KEY", sms.getString("app-key"));
            // %032x pads the unsigned digest to 32 digits; BigInteger alone would drop leading
            // zeros and give a shorter string.
            String expected = String.format("%032x", new BigInteger(1, md5.digest(("YOUR_SMS_APP_KEY" + "YOUR_SMS_APP_SECRET" + sms.getLong("timestamp") + nonce).getBytes())));
            assertEquals(expected, sign);
            padded |= sign.startsWith("0");
        }
        assertTrue(padded);
    }

    @Test
    public void accountTypeAddsAreaCodeToPhoneNumbersOnly() {
        AppTestSupport.resetApp(2);
        UserInfoModel.getInstance().areaCode = "+44";
        // Only the all-digit input gains "+44"; one already starting with "+", an e-mail and a
        // name with letters come back unchanged.
        assertEquals("+447700900123", Global.getAccountType("7700900123"));
        assertEquals("+8613900000000", Global.getAccountType("+8613900000000"));
        assertEquals("ann@example.com", Global.getAccountType("ann@example.com"));
        assertEquals("ann_1", Global.getAccountType("ann_1"));
    }

    @Test
    public void userDataAndTokenPerVersion() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);

        AppTestSupport.resetApp(2);
        UserInfoModel user = UserInfoModel.getInstance();
        user.areaCode = "+44";
        user.initData("{\"name\":\"ann1\",\"nickName\":\"Ann\",\"mobile\":\"+447700900123\",\"email\":\"\",\"headPic\":\"\",\"homeId\":\"h1\",\"token\":\"t\"}");
        // The stored mobile loses the area code: "+447700900123" minus "+44" is "7700900123", and
        // the empty headPic stays empty.
        assertEquals("ann1 Ann 7700900123 h1 ", user.name + " " + user.nickName + " " + user.mobile + " " + user.homeId + " " + user.headPic);
        user.setAuthorization(context, answer("tok2"));
        assertEquals("tok2", user.authorization);
        assertEquals("tok2", prefs.getString("authorization", ""));

        AppTestSupport.resetApp(3);
        user = UserInfoModel.getInstance();
        user.areaCode = "+44";
        user.initData("{\"username\":\"ann1\",\"mobile\":\"+447700900123\",\"avatar\":\"upload/a.png\"}");
        // Under version 3 the name comes from "username", nickName falls back to it when
        // "nickname" is absent, and a relative avatar gets MAIN_HOST plus "/".
        assertEquals("ann1 ann1 7700900123  " + NetworkManager.MAIN_HOST() + "/upload/a.png",
                user.name + " " + user.nickName + " " + user.mobile + " " + user.email + " " + user.headPic);
        // An e-mail account arrives under "mobile".
        user.initData("{\"username\":\"ann1\",\"nickname\":\"Ann\",\"mobile\":\"ann@example.com\"}");
        // Email stays empty even though the mobile field holds an address.
        assertEquals("Ann  ann@example.com", user.nickName + " " + user.mobile + " " + user.email);
        // Version 3 finds the token nested under jwtAuthenticationDto and also takes sysUserId.
        user.setAuthorization(context, answer(JSON.parseObject("{\"sysUserId\":7,\"jwtAuthenticationDto\":{\"token\":\"tok3\"}}")));
        assertEquals("tok3 7", user.authorization + " " + user.sysUserId);
        assertEquals("tok3", prefs.getString("authorizationSim", ""));
        // The version 2 key still holds "tok2", so each version keeps its own stored token.
        assertEquals("tok2", prefs.getString("authorization", ""));
    }

    /**
     * Wraps data in a reply with code 200, the shape setAuthorization is given in both cases
     * above.
     */
    private static BackDataModel<Object> answer(Object data) {
        BackDataModel<Object> model = new BackDataModel<>();
        model.code = 200;
        model.data = data;
        return model;
    }
}
