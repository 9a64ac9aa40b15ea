/*
 * Plain holder for a device's battery report: whether a battery is supported, a status code and a
 * percentage. The fields are public and also have accessors, so either route can change them, and
 * nothing checks their ranges.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

public class Battery {
    public boolean supportBattery;
    public int batteryStatus;
    public int batteryPercent;

    public Battery(boolean supportBattery, int batteryStatus, int batteryPercent) {
        this.supportBattery = supportBattery;
        this.batteryStatus = batteryStatus;
        this.batteryPercent = batteryPercent;
    }

    /**
     * Defaults describe a device without battery support, with status and percent both 0.
     */
    public Battery() {
        this.supportBattery = false;
        this.batteryStatus = 0;
        this.batteryPercent = 0;
    }

    public boolean isSupportBattery() {
        return supportBattery;
    }

    public void setSupportBattery(boolean supportBattery) {
        this.supportBattery = supportBattery;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }
}
