// Stand-in for the Aliyun IoT SDK's LocalDeviceMgr (finding devices nearby, getting a device's bind
// token): a plain in-memory stand-in that lets the app's code run; the real SDK talks to the Aliyun
// IoT cloud. Discovery reports the devices handed in through setNearbyDevices (nobody hands any in
// a plain run, so nothing is found); getDeviceToken gives a new token for a named device. Callbacks
// come on the main thread.
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr instance = new LocalDeviceMgr();
    private static final Map<DiscoveryType, List<DeviceInfo>> nearbyDevices = new EnumMap<>(DiscoveryType.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EnumSet<DiscoveryType> discoveryTypes;
    private IDeviceDiscoveryListener discoveryListener;

    public static LocalDeviceMgr getInstance() {
        return instance;
    }

    /**
     * The devices that discovery of this type finds from now on (null or empty: none). They are
     * reported at once when such a discovery is running. For tests and launchers.
     */
    public static void setNearbyDevices(DiscoveryType type, List<DeviceInfo> devices) {
        nearbyDevices.put(type, devices == null ? new ArrayList<DeviceInfo>() : new ArrayList<>(devices));
        if (instance.discoveryListener != null && instance.discoveryTypes.contains(type)) {
            instance.report(instance.discoveryListener, type);
        }
    }

    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params, IDeviceDiscoveryListener listener) {
        discoveryTypes = EnumSet.copyOf(types);
        discoveryListener = listener;
        for (DiscoveryType type : types) {
            report(listener, type);
        }
    }

    public void stopDiscovery() {
        discoveryListener = null;
    }

    public void getDeviceToken(Context context, final GetTokenParams params, final IOnTokenGetListerner listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (params.productKey == null || params.productKey.isEmpty()
                        || params.deviceName == null || params.deviceName.isEmpty()) {
                    listener.onFail(new DCErrorCode("GET_TOKEN_FAILED", "productKey and deviceName are required"));
                    return;
                }
                GetTokenResult result = new GetTokenResult();
                result.token = UUID.randomUUID().toString().replace("-", "");
                listener.onSuccess(result);
            }
        });
    }

    /** Reports the nearby devices of this type, if any, while the discovery is still running. */
    private void report(final IDeviceDiscoveryListener listener, final DiscoveryType type) {
        final List<DeviceInfo> devices = nearbyDevices.get(type);
        if (devices == null || devices.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (discoveryListener == listener) {
                    listener.onDeviceFound(type, new ArrayList<>(devices));
                }
            }
        });
    }
}
