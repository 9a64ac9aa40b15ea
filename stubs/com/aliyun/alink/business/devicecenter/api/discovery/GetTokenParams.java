// Stand-in for the Aliyun IoT SDK's token request: a plain in-memory stand-in that lets the app's
// code run; the real SDK talks to the Aliyun IoT cloud.
package com.aliyun.alink.business.devicecenter.api.discovery;

public class GetTokenParams {
    public String productKey;
    public String deviceName;
}
