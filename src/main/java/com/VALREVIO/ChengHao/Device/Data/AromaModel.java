/*
 * Holds the state of one aroma channel and sends its switch settings to the device over Bluetooth.
 * totalFan and totalFog drive writeTotalOnOff for ak devices and writeFan for gw devices.
 * CalculateModel reads and writes the oil, fog and schedule fields when it estimates how many days
 * the remaining oil lasts.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.util.Log;

import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Device.Data.gw.Fan;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.HexConver;

import java.util.ArrayList;
import java.util.List;

public class AromaModel {
    /**
     * DeviceModel.getAromaModel sets this to the channel's position counted from 1, and it is sent
     * as the second byte of the switch command.
     */
    public int index;
    public String name = "";
    public boolean totalFan;
    public boolean totalFog;
    public float fogAmount;
    public int workTime;
    public boolean save;
    public int total;
    public int remainder;
    public int oldOilAmount;
    /**
     * CalculateModel.dayCalculate writes day and time as results and resets both to zero before
     * each estimate.
     */
    public int day;
    public float time;

    public List<DeviceTimeModel> allTimeList = new ArrayList<>();
    public List<DeviceTimeModel> showTimeList = new ArrayList<>();

    //写入风扇和雾化总开关
    public void writeTotalOnOff() {
        // The fan bit is high and the fog bit low, so fan on with fog off gives "10", which is
        // sent as 2.
        String binary = (totalFan ? "1" : "0") + (totalFog ? "1" : "0");
        byte[] data = new byte[5];
        data[0] = 0x2A;
        data[1] = (byte) index;
        data[2] = (byte) 0x02;
        data[3] = (byte) Integer.parseInt(binary, 2);
        BluetoothManager.getInstance().writeData(data, Contract.AK_CHARACTERISTIC_UUID);
    }

    //gw设备写入风扇
    public void writeFan() {
        DevicePropertyLocal local = DevicePropertyLocal.getInstance();
        if (local.getFan() == null) {
            Log.w("Scent", "writeFan -> not fan");
            return;
        }
        local.getFan().setCurrentLevel(totalFan ? 1 : 0);
        // The level is set on the shared fan object, but the bytes sent come from a new
        // DevicePropertyLocal that holds only this fan.
        Fan fan = local.getFan();
        fan.setCurrentLevel(totalFan ? 1 : 0);
        DevicePropertyLocal data = new DevicePropertyLocal();
        data.setFan(fan);
        byte[] sendBytes = data.toByteArray();
        LogUtil.logDebug("Scent", "writeFan -> " + HexConver.bytesToString(sendBytes));
        BluetoothManager.getInstance().writeGwData(sendBytes, Contract.GW_WRITE_CHARACTERISTIC_UUID);
    }

    /**
     * dayCalculate reads this list, not allTimeList.
     */
    public List<DeviceTimeModel> getShowTimeList() {
        return showTimeList;
    }

    public void setShowTimeList(List<DeviceTimeModel> showTimeList) {
        this.showTimeList = showTimeList;
    }
}
