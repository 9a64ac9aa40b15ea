// Stand-in for the Aliyun IoT SDK's API callback: a plain in-memory stand-in that lets the app's
// code run; the real SDK talks to the Aliyun IoT cloud.
package com.aliyun.iot.aep.sdk.apiclient.callback;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public interface IoTCallback {
    void onFailure(IoTRequest request, Exception e);

    void onResponse(IoTRequest request, IoTResponse response);
}
