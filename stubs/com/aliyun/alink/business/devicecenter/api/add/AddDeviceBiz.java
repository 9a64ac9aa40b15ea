// Stand-in for the Aliyun IoT SDK's AddDeviceBiz (Wi-Fi provisioning of a found device): a plain
// in-memory stand-in that lets the app's code run; the real SDK talks to the Aliyun IoT cloud. It
// provisions the DeviceInfo it was given: startAddDevice checks and prepares, toggleProvision hands
// over the Wi-Fi and reports the same DeviceInfo with a new bind token (failure when no Wi-Fi name
// is given). stopAddDevice ends the session; nothing is reported after it. Callbacks come on the
// main thread.
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.UUID;

public class AddDeviceBiz {
    private static final AddDeviceBiz instance = new AddDeviceBiz();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DeviceInfo deviceInfo;
    private IAddDeviceListener listener;

    public static AddDeviceBiz getInstance() {
        return instance;
    }

    public void setDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void startAddDevice(Context context, final IAddDeviceListener addDeviceListener) {
        listener = addDeviceListener;
        post(addDeviceListener, new Runnable() {
            @Override
            public void run() {
                if (deviceInfo == null) {
                    addDeviceListener.onPreCheck(false, new DCErrorCode("PRECHECK_FAILED", "no device to add"));
                    return;
                }
                addDeviceListener.onPreCheck(true, null);
                // 1: the device is ready and waits for the Wi-Fi name and password.
                addDeviceListener.onProvisionPrepare(1);
            }
        });
    }

    public void toggleProvision(final String ssid, final String password, int timeoutSeconds) {
        final IAddDeviceListener addDeviceListener = listener;
        final DeviceInfo provisioned = deviceInfo;
        if (addDeviceListener == null || provisioned == null) {
            return;
        }
        post(addDeviceListener, new Runnable() {
            @Override
            public void run() {
                addDeviceListener.onProvisioning();
                addDeviceListener.onProvisionStatus(new ProvisionStatus("sending Wi-Fi " + ssid + " to " + provisioned.deviceName));
                if (ssid == null || ssid.isEmpty()) {
                    addDeviceListener.onProvisionedResult(false, null, new DCErrorCode("PROVISION_FAILED", "Wi-Fi name is empty"));
                    return;
                }
                provisioned.token = UUID.randomUUID().toString().replace("-", "");
                addDeviceListener.onProvisionedResult(true, provisioned, null);
            }
        });
    }

    public void stopAddDevice() {
        listener = null;
    }

    /** Runs the step on the main thread unless the session it belongs to was stopped meanwhile. */
    private void post(final IAddDeviceListener session, final Runnable step) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == session) {
                    step.run();
                }
            }
        });
    }
}
