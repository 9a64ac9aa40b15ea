/*
 * Holds wind-sensing fragrance state as plain fields: whether the feature is supported, its on/off
 * switch, pairing status, wind status and battery level. The no-arg constructor leaves the
 * booleans false and the ints 0, while the other constructor sets all five at once. Pairing and
 * wind status are bare ints given no meaning here, and neither the constructor nor the setters
 * check any value range.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

/**
 * 风感香薰
 */
public class WindSensing {
    //风感香薰支持
    private boolean support;
    //风感香薰开关
    private boolean onOff;
    //配对状态
    private int pairingStatus;
    //风感状态
    private int windStatus;
    //风感电池电量
    private int battery;

    public WindSensing() {
    }

    public WindSensing(boolean support, boolean onOff, int pairingStatus, int windStatus, int battery) {
        this.support = support;
        this.onOff = onOff;
        this.pairingStatus = pairingStatus;
        this.windStatus = windStatus;
        this.battery = battery;
    }

    public boolean isSupport() {
        return support;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    public int getPairingStatus() {
        return pairingStatus;
    }

    public void setPairingStatus(int pairingStatus) {
        this.pairingStatus = pairingStatus;
    }

    public int getWindStatus() {
        return windStatus;
    }

    public void setWindStatus(int windStatus) {
        this.windStatus = windStatus;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }
}
