/*
 * Holds the ambient-lamp state filled by IOTDataParse and sends it to the device in one of two
 * encodings: a raw 4-byte command, or a GW property frame.
 */
package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Device.Data.gw.Light;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.HexConver;

public class LampModel {
    public boolean show;//是否展示
    public int state;
    public int ui;

    /**
     * 蓝牙写入氛围灯
     */
    public void writeLamp() {
        // Command 0x31, then the UI type, a zero byte, and the state.
        byte[] sendBuffer = new byte[4];
        sendBuffer[0] = 0x31;
        sendBuffer[1] = (byte) ui;
        sendBuffer[3] = (byte) state;
        BluetoothManager.getInstance().writeData(sendBuffer, Contract.AK_CHARACTERISTIC_UUID);
    }

    /**
     * 指令集写入灯光
     */
    public void writeGwLamp() {
        // Builds a fresh property carrying only the light. It copies the light type from the
        // shared instance and derives on/off from state > 0.
        DevicePropertyLocal property = new DevicePropertyLocal();
        Light light = new Light();
        light.setType(DevicePropertyLocal.getInstance().getLight().getType());
        light.setSupportLight(true);
        light.setLightOn(state > 0);
        light.setStatus(state);
        property.setLight(light);
        byte[] sendBuffer = property.toByteArray();
        LogUtil.logDebug("Scent", "writeSwitch -> " + HexConver.bytesToString(sendBuffer));
        BluetoothManager.getInstance().writeGwData(sendBuffer, Contract.GW_WRITE_CHARACTERISTIC_UUID);
    }
}
