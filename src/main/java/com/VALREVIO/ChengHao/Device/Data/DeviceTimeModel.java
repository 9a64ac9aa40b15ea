/*
 * Models one scheduled run of the device (on and off times, weekday mask, grade and fan options)
 * and converts it between several forms: the Bluetooth reply frames 0x83 and 0x4a, a packed hex
 * string, a JSON object keyed per schedule, and outgoing Bluetooth frames. The byte constructor
 * does more than parse: it writes device-wide values into the shared DeviceModel held by
 * BluetoothManager and sends the next query, so each 0x83 reply drives the next step of a read-out
 * sequence. writeData picks the frame layout from the device's Bluetooth version. deleteTime
 * resets the schedule and then pushes it through the channel chosen by Global's version and the
 * manufacturer.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.content.Context;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.GwBleCtrl;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serializable with no custom hooks, so every public field, including the repeat string, takes
 * part in default serialization.
 */
public class DeviceTimeModel implements Serializable {
    //水箱编号
    public int aroma;
    //定时编号
    public int index;
    //定时开关
    public boolean timeOnOff;
    //风扇联动
    public boolean fan;
    //是否显示，用于控制页面显示
    public boolean show;
    //开启时
    public int hourOn;
    //开启分
    public int minuteOn;
    //关闭时
    public int hourOff;
    //关闭分
    public int minuteOff;
    //重复
    public String repeat;
    //档位
    public int grade;
    //是否自动调整浓度
    public boolean customGrade;
    //自动调整时浓度运行时间
    public int customWork;
    //自动调整时，浓度降低前，停止的时间
    public int customStop;

    /**
     * Leaves every field at its default; repeat stays null until set, and getRepeatString and
     * writeData both need it non-null.
     */
    public DeviceTimeModel() {
    }

    /**
     * The first byte selects the layout; any other first byte leaves all fields at their defaults.
     * str is read as two characters per byte, so substring(2, 4) is byte 1 and substring(12, 14)
     * is byte 6.
     */
    public DeviceTimeModel(byte[] byteArray) {
        DeviceModel model = BluetoothManager.getInstance().getDeviceModel();
        String str = HexConver.bytesToString(byteArray);
        switch (byteArray[0]) {
            // 0x83 exceeds the byte range, so it needs the cast to match; 0x4a below needs none.
            // This layout mirrors the 0x03 frame built by writeData, with bytes 8 to 14 carrying
            // device information.
            case (byte) 0x83:
                // Byte 1 packs the on flag in its top bit and the schedule number in the low four
                // bits, as writeData builds it; e.g. 0x13 gives "10011", which is on with index 3.
                timeOnOff = HexConver.hexadecimalToBinary(str.substring(2, 4), 5).charAt(0) == '1';
                index = Integer.parseInt(HexConver.hexadecimalToBinary(str.substring(2, 4), 5).substring(1), 2);
                hourOn = byteArray[2];
                minuteOn = byteArray[3];
                hourOff = byteArray[4];
                minuteOff = byteArray[5];
                repeat = HexConver.hexadecimalToBinary(str.substring(12, 14), 7);
                grade = byteArray[7];
                // Grade 0 marks automatic grade in this layout; writeData sends 0 when customGrade
                // is set.
                customGrade = grade == 0;
                // A schedule whose four time values are all zero is treated as empty and hidden.
                show = (hourOn != 0) || (minuteOn != 0) || (hourOff != 0) || (minuteOff != 0);
                // Custom timing is only in the longer frame, which needs at least 19 bytes;
                // byteToInt combines each byte pair.
                if (byteArray.length > 15) {
                    customWork = HexConver.byteToInt(byteArray[15], byteArray[16]);
                    customStop = HexConver.byteToInt(byteArray[17], byteArray[18]);
                }
                // Only the reply for schedule 1 carries device-wide data, which is copied into the
                // shared DeviceModel.
                if (index == 1) {
                    //设置设备信息
                    model.setMaxGrade(byteArray[8]);
                    // Flags come from the 8-character binary form of byte 9, counting from the
                    // left: position 6 is oil, 5 battery, 4 custom and 3 round battery.
                    model.setOil(HexConver.hexadecimalToBinary(str.substring(18, 20), 8).charAt(6) == '1');
                    model.setBattery(HexConver.hexadecimalToBinary(str.substring(18, 20), 8).charAt(5) == '1');
                    model.setCustom(HexConver.hexadecimalToBinary(str.substring(18, 20), 8).charAt(4) == '1');
                    model.setRoundBattery(HexConver.hexadecimalToBinary(str.substring(18, 20), 8).charAt(3) == '1');
                    model.setBatteryAmount(byteArray[14]);
                    AromaModel aromaModel = model.getAromaModel(0);
                    // Bytes 10-11 and 12-13 are each read as one 16-bit hex number into the first
                    // aroma model; e.g. "01F4" gives 500.
                    aromaModel.remainder = Integer.parseInt(str.substring(20, 24), 16);
                    aromaModel.total = Integer.parseInt(str.substring(24, 28), 16);
                }
                //发送查询下一定时
                if (index < 5) {
                    // The reply for schedule 1 sends the single byte 0x89 instead of asking for
                    // schedule 2. Replies for any other number below 5, including 0, ask for the
                    // next number with an 0x83 frame, so those replies chain up to number 5.
                    if (index == 1) {
                        //监听广播
                        byte[] monitor = new byte[1];
                        monitor[0] = (byte) 0x89;
                        BluetoothManager.getInstance().writeData(monitor, Contract.AK_CHARACTERISTIC_UUID);
                    } else {
                        //查询下一定时
                        byte[] nextTime = new byte[2];
                        nextTime[0] = (byte) 0x83;
                        nextTime[1] = (byte) (index + 1);
                        BluetoothManager.getInstance().writeData(nextTime, Contract.AK_CHARACTERISTIC_UUID);
                    }
                } else if (index == 5) {
                    //查询所有编号完毕，待查询随机浓度
                    if (model.isHidVersion()) {
                        //查询随机浓度
                        if (model.isCustom()) {
                            byte[] randomGrade = new byte[1];
                            randomGrade[0] = (byte) 0x84;
                            BluetoothManager.getInstance().writeData(randomGrade, Contract.AK_CHARACTERISTIC_UUID);
                        }
                    } else {
                        //查询剩余用量
                        byte[] val = new byte[1];
                        // Non-HID devices ask for the remaining amount next. HID devices ask for
                        // the random grade only when custom is set, and otherwise send nothing.
                        val[0] = (byte) 0x86;
                        BluetoothManager.getInstance().writeData(val, Contract.AK_CHARACTERISTIC_UUID);
                    }
                }
                break;
            // The 0x4a reply uses the same offsets as the 0x2a frame built by writeData; byte 2 is
            // not read.
            case 0x4a:
                aroma = byteArray[1];
                index = byteArray[5];
                // Byte 6 is read as a 3-character binary string holding fan, on flag and show,
                // from left to right.
                String timeState = HexConver.hexadecimalToBinary(str.substring(12, 14), 3);
                fan = (timeState.charAt(0) == '1');
                timeOnOff = (timeState.charAt(1) == '1');
                show = (timeState.charAt(2) == '1');
                hourOn = byteArray[7];
                minuteOn = byteArray[8];
                hourOff = byteArray[9];
                minuteOff = byteArray[10];
                repeat = HexConver.hexadecimalToBinary(str.substring(22, 24), 7);
                customGrade = byteArray[12] == 1;
                // Grade is kept at least 1, so a stored 0 reads back as 1.
                grade = Math.max(byteArray[13], 1);
                // Custom timing needs at least 18 bytes here, four more than the 14-byte short
                // frame.
                if (byteArray.length > 14) {
                    customWork = HexConver.byteToInt(byteArray[14], byteArray[15]);
                    customStop = HexConver.byteToInt(byteArray[16], byteArray[17]);
                }
                String workTotal = HexConver.hexadecimalToBinary(str.substring(6, 8), 2);
                // aroma is 1-based, and the tank model at aroma - 1 takes the two low bits of byte
                // 3 as totals and byte 4 as work time; with aroma 0 this index is -1.
                AromaModel aromaModel = model.getAromaModel(aroma - 1);
                aromaModel.totalFan = workTotal.charAt(0) == '1';
                aromaModel.totalFog = workTotal.charAt(1) == '1';
                aromaModel.workTime = byteArray[4];
                break;
        }
    }

    //字符串数据解析
    public DeviceTimeModel(String data) {
        // data needs at least 24 characters. Chars 0 and 1 hold the show and on flags, then come
        // start and stop as 4-digit hex minute counts and the repeat byte in hex. Chars 12 and 13
        // hold the fan and custom-grade flags, followed by grade, work and pause in hex. aroma and
        // index are not set.
        int startMinutes = Integer.parseInt(data.substring(2, 6), 16);
        int stopMinutes = Integer.parseInt(data.substring(6, 10), 16);
        show = data.charAt(0) == '1';
        timeOnOff = data.charAt(1) == '1';
        // Minutes since midnight are split into hour and minute; e.g. "01E0" is 480, which gives
        // 8:00.
        hourOn = startMinutes / 60;
        minuteOn = startMinutes % 60;
        hourOff = stopMinutes / 60;
        minuteOff = stopMinutes % 60;
        repeat = HexConver.hexadecimalToBinary(data.substring(10, 12), 7);
        fan = data.charAt(12) == '1';
        customGrade = data.charAt(13) == '1';
        grade = Integer.parseInt(data.substring(14, 16), 16);
        customWork = Integer.parseInt(data.substring(16, 20), 16);
        customStop = Integer.parseInt(data.substring(20, 24), 16);
    }

    //解析设备定时数据
    public static List<DeviceTimeModel> deviceWorkTime(JSONObject jsonObject) {
        // Builds one model per schedule number, taken from the second character of each key. Keys
        // therefore need at least two characters with a digit from 1 to 9 there; a 0 makes
        // list.get(-1) fail.
        List<DeviceTimeModel> list = new ArrayList<>();
        for (String key : jsonObject.keySet()) {
            int index = Integer.parseInt(key.substring(1, 2));
            // Pads the list with blank models numbered in order, so slot index - 1 exists whatever
            // order keySet yields. Numbers with no keys of their own stay blank, with repeat null.
            while (list.size() < index) {
                DeviceTimeModel model = new DeviceTimeModel();
                model.setIndex(list.size() + 1);
                list.add(model);
            }
            DeviceTimeModel model = list.get(index - 1);
            int val = jsonObject.getIntValue(key);
            // The key's suffix picks the field; keys matching no suffix are ignored but still pad
            // the list.
            if (key.endsWith("Display")) {
                model.setShow(val == 1);
            } else if (key.endsWith("OnOff")) {
                model.setTimeOnOff(val == 1);
            } else if (key.endsWith("Start")) {
                // Start and Stop values are minutes since midnight; e.g. 570 gives 9:30.
                model.setHourOn(val / 60);
                model.setMinuteOn(val % 60);
            } else if (key.endsWith("Stop")) {
                model.setHourOff(val / 60);
                model.setMinuteOff(val % 60);
            } else if (key.endsWith("Week")) {
                // The Week value becomes a 7-character binary string, the form getRepeatString and
                // writeData read.
                model.setRepeat(HexConver.intToBinary(val, 7));
            } else if (key.endsWith("Fan")) {
                model.setFan(val == 1);
            } else if (key.endsWith("GradeMode")) {
                model.setCustomGrade(val == 1);
            } else if (key.endsWith("Grade")) {
                model.setGrade(val);
            } else if (key.endsWith("CustomWorking")) {
                model.setCustomWork(val);
            } else if (key.endsWith("CustomPause")) {
                model.setCustomStop(val);
            }
        }
        return list;
    }

    //发送数据
    public void writeData() {
        // Only Bluetooth versions 2.0 and 3.0 produce a frame; any other version sends nothing.
        // repeat must be a binary string, as Integer.parseInt with radix 2 throws otherwise.
        DeviceModel model = BluetoothManager.getInstance().getDeviceModel();
        if (model.getBlueVersion() == 2.0) {
            String onOff = (timeOnOff ? "1" : "0") + HexConver.intToBinary(index, 4);
            byte[] byteArray;
            // Custom devices get the 19-byte frame, with work and pause times in bytes 15 to 18;
            // bytes 8 to 14 stay zero in both sizes.
            if (model.isCustom())
                byteArray = new byte[19];
            else
                byteArray = new byte[15];
            byteArray[0] = 0x03;
            byteArray[1] = (byte) Integer.parseInt(onOff, 2);
            byteArray[2] = (byte) hourOn;
            byteArray[3] = (byte) minuteOn;
            byteArray[4] = (byte) hourOff;
            byteArray[5] = (byte) minuteOff;
            byteArray[6] = (byte) Integer.parseInt(repeat, 2);
            byteArray[7] = (byte) (customGrade ? 0 : grade);
            if (model.isCustom()) {
                // 16-bit values go high byte first; e.g. 300 gives 1 and 44.
                byteArray[15] = (byte) (customWork / 256);
                byteArray[16] = (byte) (customWork % 256);
                byteArray[17] = (byte) (customStop / 256);
                byteArray[18] = (byte) (customStop % 256);
            }

            BluetoothManager.getInstance().writeData(byteArray, Contract.AK_CHARACTERISTIC_UUID);
        } else if (BluetoothManager.getInstance().getDeviceModel().getBlueVersion() == 3.0) {
            // Uses the tank model at aroma - 1, so aroma must be at least 1. The tank's totals and
            // work time are sent back unchanged along with the schedule.
            AromaModel aromaModel = BluetoothManager.getInstance().getDeviceModel().getAromaModel(aroma - 1);
            String workTotal = (aromaModel.totalFan ? "1" : "0") + (aromaModel.totalFog ? "1" : "0");
            // Fan, on and show bits run from high to low; e.g. fan and on with show off is "110",
            // which is 6.
            String timeState = (fan ? "1" : "0") + (timeOnOff ? "1" : "0") + (show ? "1" : "0");
            byte[] byteArray;
            if (model.isCustom()) {
                byteArray = new byte[18];
                byteArray[14] = (byte) (customWork / 256);
                byteArray[15] = (byte) (customWork % 256);
                byteArray[16] = (byte) (customStop / 256);
                byteArray[17] = (byte) (customStop % 256);
            } else {
                byteArray = new byte[14];
            }
            // The 18-byte custom frame already holds work and pause times in bytes 14 to 17 before
            // the shared header and fields are filled in here.
            byteArray[0] = 0x2a;
            byteArray[1] = (byte) aroma;
            byteArray[2] = 0x02;
            byteArray[3] = (byte) Integer.parseInt(workTotal, 2);
            byteArray[4] = (byte) aromaModel.workTime;
            byteArray[5] = (byte) index;
            byteArray[6] = (byte) Integer.parseInt(timeState, 2);
            byteArray[7] = (byte) hourOn;
            byteArray[8] = (byte) minuteOn;
            byteArray[9] = (byte) hourOff;
            byteArray[10] = (byte) minuteOff;
            byteArray[11] = (byte) Integer.parseInt(repeat, 2);
            byteArray[12] = (byte) (customGrade ? 1 : 0);
            byteArray[13] = (byte) grade;

            BluetoothManager.getInstance().writeData(byteArray, Contract.AK_CHARACTERISTIC_UUID);
        }
    }

    /**
     * Empties the time range, mask and flags locally and sends nothing. index, aroma, grade, fan
     * and custom timing are kept.
     */
    public void clear() {
        timeOnOff = false;
        show = false;
        hourOn = 0;
        minuteOn = 0;
        hourOff = 0;
        minuteOff = 0;
        repeat = "0000000";
    }

    /**
     * Does the same reset as clear, and does it first because writeData and the other senders read
     * these fields.
     */
    public void deleteTime() {
        timeOnOff = false;
        show = false;
        hourOn = 0;
        minuteOn = 0;
        hourOff = 0;
        minuteOff = 0;
        repeat = "0000000";

        DeviceModel model = BluetoothManager.getInstance().getDeviceModel();
        // Global's version picks the channel. For manufacturer "gw" every version writes property
        // "4", except version 1 without wifi, which goes through GwBleCtrl. For other
        // manufacturers, version 1 sends the Bluetooth frame, 2 the wifi data and 3 the SIM data
        // for this tank's key.
        if (Global.getInstance().version == 1) {
            if ("gw".equals(model.getMf())) {
                if (model.isWifi()) {
                    IOTDataParse.writeDeviceProperty(Collections.singletonList("4"));
                } else {
                    GwBleCtrl.ctrlTasksAndPower();
                }
            } else {
                writeData();
            }
        } else if (Global.getInstance().version == 2) {
            if ("gw".equals(model.getMf())) {
                IOTDataParse.writeDeviceProperty(Collections.singletonList("4"));
            } else {
                WifiDataModel.writeWifiData(Collections.singletonList(WifiDataModel.aromaKey[aroma - 1]));
            }
        } else if (Global.getInstance().version == 3) {
            if ("gw".equals(model.getMf())) {
                IOTDataParse.writeDeviceProperty(Collections.singletonList("4"));
            } else {
                SIMDataModel.writeSIMData(Collections.singletonList(WifiDataModel.aromaKey[aroma - 1]));
            }
        }

        // After sending, devices with oil UI "010" recalculate the daily figure for this tank.
        if ("010".equals(model.getOilUI())) {
            CalculateModel.dayCalculate(aroma - 1);
        }
    }

    //定时时间段
    public String getTimeString() {
        // "00" pads each part to two digits; e.g. 7, 5, 22, 0 gives "07:05 - 22:00".
        DecimalFormat df = new DecimalFormat("00");
        return df.format(hourOn) + ":" + df.format(minuteOn) + " - " + df.format(hourOff) + ":" + df.format(minuteOff);
    }

    //重复
    public String getRepeatString(Context context) {
        // The rightmost character of repeat maps to the first resource (sun), and the leftmost of
        // a 7-character string maps to sat. A string longer than 7 overruns the array.
        StringBuilder str = new StringBuilder();
        int[] repeatIds = {R.string.sun, R.string.mon, R.string.tue,
                R.string.wed, R.string.thur, R.string.fri, R.string.sat};
        for (int i = 0; i < repeat.length(); i++) {
            if (repeat.charAt(repeat.length() - 1 - i) == '1') {
                str.append(context.getText(repeatIds[i]));
                // e.g. "0100001" yields the sun and fri texts, each followed by a space; only a
                // sat entry is followed by none.
                if (i < repeat.length() - 1) {
                    str.append(" ");
                }
            }
        }
        return str.toString();
    }

    public int getAroma() {
        return aroma;
    }

    public void setAroma(int aroma) {
        this.aroma = aroma;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isTimeOnOff() {
        return timeOnOff;
    }

    public void setTimeOnOff(boolean timeOnOff) {
        this.timeOnOff = timeOnOff;
    }

    public boolean isFan() {
        return fan;
    }

    public void setFan(boolean fan) {
        this.fan = fan;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getHourOn() {
        return hourOn;
    }

    public void setHourOn(int hourOn) {
        this.hourOn = hourOn;
    }

    public int getMinuteOn() {
        return minuteOn;
    }

    public void setMinuteOn(int minuteOn) {
        this.minuteOn = minuteOn;
    }

    public int getHourOff() {
        return hourOff;
    }

    public void setHourOff(int hourOff) {
        this.hourOff = hourOff;
    }

    public int getMinuteOff() {
        return minuteOff;
    }

    public void setMinuteOff(int minuteOff) {
        this.minuteOff = minuteOff;
    }

    public String getRepeat() {
        return repeat;
    }

    /**
     * Expects a binary string, normally 7 characters long, whose rightmost character stands for
     * the sun entry.
     */
    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public boolean isCustomGrade() {
        return customGrade;
    }

    public void setCustomGrade(boolean customGrade) {
        this.customGrade = customGrade;
    }

    public int getCustomWork() {
        return customWork;
    }

    public void setCustomWork(int customWork) {
        this.customWork = customWork;
    }

    public int getCustomStop() {
        return customStop;
    }

    public void setCustomStop(int customStop) {
        this.customStop = customStop;
    }

}
