/*
 * Holds shared Bluetooth Low Energy constants: service and characteristic UUIDs for two device
 * families tagged "ak" and "gw", a descriptor UUID, and a list of device names filled once when
 * the class loads.
 */
package com.VALREVIO.ChengHao.Other;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Contract {
    // service and characteristic UUIDs
    public static final UUID AK_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID AK_CHARACTERISTIC_UUID = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    /**
     * The gw family uses separate read and write characteristics, plus a second service pair for
     * Wi-Fi, all built on the standard Bluetooth base UUID.
     */
    public static final UUID GW_SERVICE_UUID = UUID.fromString("0000ee01-0000-1000-8000-00805f9b34fb");
    public static final UUID GW_READ_CHARACTERISTIC_UUID = UUID.fromString("0000ee02-0000-1000-8000-00805f9b34fb");
    public static final UUID GW_WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000ee03-0000-1000-8000-00805f9b34fb");
    public static final UUID GW_WIFI_SERVICE_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID GW_WIFI_READ_CHARACTERISTIC_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID GW_WIFI_WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");


    /**
     * 0x2902 is the standard Client Characteristic Configuration Descriptor, which controls
     * notifications on a characteristic.
     */
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // manufacturer
    public static final String MF_AK = "ak";
    public static final String MF_GW = "gw";

    // pure device name
    public static final List<String> PURE_DEVICE_NAME = new ArrayList<>();

    static {
        // Added in the static initializer, so this name is in the list before any caller reads it.
        PURE_DEVICE_NAME.add("BOMIDI_AD02");
    }
}
