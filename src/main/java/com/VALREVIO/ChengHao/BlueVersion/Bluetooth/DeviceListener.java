/*
 * Callbacks for scanning, connection state and device data. Each has an empty default, so
 * implementers override only what they need.
 */
package com.VALREVIO.ChengHao.BlueVersion.Bluetooth;

import com.VALREVIO.ChengHao.Device.Data.DeviceModel;

import java.util.UUID;

public interface DeviceListener {
    default void deviceDataChangeListener(Object deviceData,UUID uuid) {

    }

    default void deviceConnectStateListener(boolean connectStatus) {

    }

    default void scanDeviceListener(DeviceModel deviceModel){

    }
}
