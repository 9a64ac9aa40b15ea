// Stand-in for the Aliyun IoT SDK's LoginBusiness (sign-in to the IoT cloud with an auth code from
// the app's own account server): a plain in-memory stand-in that lets the app's code run; the real
// SDK talks to the Aliyun IoT cloud. The signed-in auth code is kept in memory; a missing code is
// refused. Callbacks come on the main thread.
package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;

public class LoginBusiness {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static String authCode;

    public static void authCodeLogin(final String code, final ILoginCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == null || code.isEmpty()) {
                    callback.onLoginFailed(401, "auth code is empty");
                } else {
                    authCode = code;
                    callback.onLoginSuccess();
                }
            }
        });
    }

    public static void logout(final ILogoutCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                authCode = null;
                callback.onLogoutSuccess();
            }
        });
    }
}
