// Stand-in for the Aliyun IoT SDK's provisioning status: a plain in-memory stand-in that lets the
// app's code run; the real SDK talks to the Aliyun IoT cloud.
package com.aliyun.alink.business.devicecenter.api.add;

public class ProvisionStatus {
    /** What provisioning is doing at the moment. */
    public final String message;

    ProvisionStatus(String message) {
        this.message = message;
    }
}
