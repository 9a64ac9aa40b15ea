// Stand-in for the Aliyun IoT SDK's request scheme: a plain in-memory stand-in that lets the app's
// code run; the real SDK talks to the Aliyun IoT cloud.
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Scheme {
    HTTPS
}
