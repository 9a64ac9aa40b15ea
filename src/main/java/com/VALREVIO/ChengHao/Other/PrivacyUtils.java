package com.VALREVIO.ChengHao.Other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 隐私政策同意状态，保存在 "appData" 中
 */
public class PrivacyUtils {

    private static final String KEY_PRIVACY_AGREED = "privacyAgreed";

    public static boolean isPrivacyAgreed(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public static void setPrivacyAgreed(Context context, boolean agreed) {
        SharedPreferences sp = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply();
    }
}
