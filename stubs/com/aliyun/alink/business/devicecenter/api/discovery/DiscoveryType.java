// Stand-in for the Aliyun IoT SDK's discovery types: a plain in-memory stand-in that lets the app's
// code run; the real SDK talks to the Aliyun IoT cloud.
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    /** Devices waiting to be provisioned over Bluetooth LE. */
    BLE_ENROLLEE_DEVICE
}
