// Stand-in for the Aliyun IoT SDK's token listener (the SDK's own spelling): a plain in-memory
// stand-in that lets the app's code run; the real SDK talks to the Aliyun IoT cloud.
package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public interface IOnTokenGetListerner {
    void onSuccess(GetTokenResult result);

    void onFail(DCErrorCode errorCode);
}
