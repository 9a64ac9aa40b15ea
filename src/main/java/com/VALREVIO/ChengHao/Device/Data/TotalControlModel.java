/*
 * Holds the main switch flags and writes them to the device over Bluetooth. One path packs all
 * flags into a two-byte command sent to the AK characteristic. The others send a
 * DevicePropertyLocal that carries just one property to the GW characteristic. Callers set the
 * fields first and then call the matching write method.
 */
package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Device.Data.gw.WindSensing;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.HexConver;

public class TotalControlModel {

    public boolean show;
    public boolean lamp;
    public boolean lock;
    public boolean onOff;
    public boolean fan;
    public boolean demo; //演示模式
    public boolean windOnOff; //风感功能开关

    /**
     * 修改总开关蓝牙属性接口
     */
    public void writeTotalControl() {
        // Six bits, most significant first, are lock, lamp, a constant 1, demo, fan and onOff.
        // Lock, fan and on give "101011", which is 43, or 0x2B.
        StringBuffer bits = new StringBuffer()
                .append(lock ?1:0).append(lamp ?1:0).append(1).append(demo ?1:0)
                .append(fan ?1:0).append(onOff ?1:0);
        // The first byte 0x2d is the command; the second byte is the packed flag byte.
        byte[] bytes = new byte[] {(byte)0x2d, (byte)Integer.parseInt(bits.toString(), 2)};
        BluetoothManager.getInstance().writeData(bytes, Contract.AK_CHARACTERISTIC_UUID);
    }

    public void writeSwitch() {
        // A new property object per write means only the power state is set in this message.
        DevicePropertyLocal propertyLocal = new DevicePropertyLocal();
        propertyLocal.setOn(onOff);
        byte[] bytes = propertyLocal.toByteArray();
        LogUtil.logDebug("Scent", "writeSwitch -> " + HexConver.bytesToString(bytes));
        BluetoothManager.getInstance().writeGwData(bytes, Contract.GW_WRITE_CHARACTERISTIC_UUID);
    }

    public void writeLock() {
        DevicePropertyLocal propertyLocal = new DevicePropertyLocal();
        // The lock value is sent together with the support flag set to true.
        propertyLocal.setSupportLock(true);
        propertyLocal.setLock(lock);
        byte[] bytes = propertyLocal.toByteArray();
        LogUtil.logDebug("Scent", "writeLock -> " + HexConver.bytesToString(bytes));
        BluetoothManager.getInstance().writeGwData(bytes, Contract.GW_WRITE_CHARACTERISTIC_UUID);
    }

    public void writeWind() {
        DevicePropertyLocal propertyLocal = new DevicePropertyLocal();
        // Only the wind-sensing switch is sent, inside a new WindSensing object.
        WindSensing sensing = new WindSensing();
        sensing.setOnOff(windOnOff);
        propertyLocal.setWindSensing(sensing);
        byte[] bytes = propertyLocal.toByteArray();
        LogUtil.logDebug("Scent", "writeWind -> " + HexConver.bytesToString(bytes));
        BluetoothManager.getInstance().writeGwData(bytes, Contract.GW_WRITE_CHARACTERISTIC_UUID);
    }
}
