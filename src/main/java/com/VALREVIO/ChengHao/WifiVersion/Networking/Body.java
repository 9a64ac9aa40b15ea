/*
 * Wraps an outgoing request body and builds the header maps sent with it. A Body is a JSON object
 * holding "appKey", "version" and a nested "data" object, and add/addAll write only into that
 * nested object. The static helpers build separate header objects: the language and authorization
 * fields come from the Global language model and from UserInfoModel. headerSMS adds a random
 * nonce, a millisecond timestamp and an MD5 sign computed over both.
 */
package com.VALREVIO.ChengHao.WifiVersion.Networking;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Body extends JSONObject {
    /**
     * This same instance is put under "data" in the constructor, so later add/addAll calls change
     * what the body carries.
     */
    private final JSONObject data = new JSONObject();

    public Body() {
        put("appKey", "YOUR_APP_KEY");
        put("version", "1.0");
        put("data", data);
    }

    public void add(String key, Object value) {
        data.put(key, value);
    }

    /**
     * Copies each top-level key into data; a key already present is overwritten by the incoming
     * value.
     */
    public void addAll(JSONObject jsonObject) {
        for (String key : jsonObject.keySet()) {
            data.put(key, jsonObject.get(key));
        }
    }

    public static JSONObject headerObject() {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("lang", Global.getInstance().languageModel.fileName);

        // Authorization is only sent when non-empty here, while rcHeader always puts it.
        if (!UserInfoModel.getInstance().authorization.isEmpty()) {
            jsonObject.put("Authorization", UserInfoModel.getInstance().authorization);
        }
        return jsonObject;
    }

    public static JSONObject headerLanguage() {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("lang", Global.getInstance().languageModel.fileName);

        return jsonObject;
    }

    public static JSONObject rcHeader() {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("Authorization", UserInfoModel.getInstance().authorization);
        jsonObject.put("rc", Global.getInstance().rc);

        return jsonObject;
    }

    public static JSONObject headerSMS() {
        List<String> symbols = Arrays.asList("qwertyuiopasdfghjklzxcvbnm", "qwertyuiopasdfghjklzxcvbnm".toUpperCase(), "0123456789");
        long timestamp = new Date().getTime();
        StringBuilder nonce = new StringBuilder();
        Random random = new Random();
        // Each of the 6 nonce characters first picks one of the three groups with equal chance and
        // then a character in it, so a digit is chosen about one time in three even though digits
        // are the smallest group.
        for (int i = 0; i < 6; i++) {
            String sym = symbols.get(random.nextInt(symbols.size()));
            int index = random.nextInt(sym.length());
            nonce.append(sym.charAt(index));
        }

        // Key, secret, millisecond timestamp and nonce are joined with no separators; Locale.US
        // keeps the %d digits ASCII.
        String sign = String.format(Locale.US, "%s%s%d%s", "YOUR_SMS_APP_KEY", "YOUR_SMS_APP_SECRET", timestamp, nonce);
        StringBuilder signBuilder;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(sign.getBytes());
            // Signum 1 reads the digest as positive; toString(16) drops leading zeros, so the loop
            // pads to 32 hex digits (16 bytes), e.g. a digest starting 0x0a yields 31 digits and
            // gets one "0".
            BigInteger bigInt = new BigInteger(1, digest);
            signBuilder = new StringBuilder(bigInt.toString(16));
            while (signBuilder.length() < 32) {
                signBuilder.insert(0, "0");
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("app-key", "YOUR_SMS_APP_KEY");
        jsonObject.put("nonce", nonce);
        jsonObject.put("timestamp", timestamp);
        jsonObject.put("sign", signBuilder);
        return jsonObject;
    }
}
