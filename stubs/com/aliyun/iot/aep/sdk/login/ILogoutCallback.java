// Stand-in for the Aliyun IoT SDK's logout callback: a plain in-memory stand-in that lets the app's
// code run; the real SDK talks to the Aliyun IoT cloud.
package com.aliyun.iot.aep.sdk.login;

public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String message);
}
