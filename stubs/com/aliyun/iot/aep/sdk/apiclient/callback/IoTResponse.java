// Stand-in for the Aliyun IoT SDK's API response: a plain in-memory stand-in that lets the app's
// code run; the real SDK talks to the Aliyun IoT cloud. Code 200 is success; data is a fastjson
// value or a String, so its toString() is the JSON (or the plain id) the caller reads.
package com.aliyun.iot.aep.sdk.apiclient.callback;

public class IoTResponse {
    private final int code;
    private final Object data;
    private final String localizedMsg;

    public IoTResponse(int code, Object data, String localizedMsg) {
        this.code = code;
        this.data = data;
        this.localizedMsg = localizedMsg;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getLocalizedMsg() {
        return localizedMsg;
    }
}
