/*
 * Light state read by DevicePropertyLocal, where type decides how toByteArray encodes it and
 * tranToDeviceInfoModel copies supportLight, status and type into a LampModel.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

public class Light {
    boolean supportLight = false;

    boolean lightOn = false;

    int type;
    int status;

    /**
     * This constructor leaves type and status at 0.
     */
    public Light(boolean supportLight, boolean lightOn) {
        this.supportLight = supportLight;
        this.lightOn = lightOn;
    }

    public Light() {
    }

    public boolean isSupportLight() {
        return supportLight;
    }

    public void setSupportLight(boolean supportLight) {
        this.supportLight = supportLight;
    }

    public boolean isLightOn() {
        return lightOn;
    }

    public void setLightOn(boolean lightOn) {
        this.lightOn = lightOn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
