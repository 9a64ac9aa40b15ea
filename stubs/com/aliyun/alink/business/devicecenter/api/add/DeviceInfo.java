// Stand-in for the Aliyun IoT SDK's DeviceInfo (a device found for provisioning): a plain in-memory
// stand-in that lets the app's code run; the real SDK talks to the Aliyun IoT cloud.
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {
    public String productKey;
    public String deviceName;
    public String productId;
    public String mac;
    public String linkType;
    /** Set by provisioning; the cloud binds the device to a user with it. */
    public String token;
}
