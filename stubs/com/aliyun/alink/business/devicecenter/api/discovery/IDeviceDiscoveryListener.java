// Stand-in for the Aliyun IoT SDK's discovery listener: a plain in-memory stand-in that lets the
// app's code run; the real SDK talks to the Aliyun IoT cloud.
package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.List;

public interface IDeviceDiscoveryListener {
    void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list);
}
