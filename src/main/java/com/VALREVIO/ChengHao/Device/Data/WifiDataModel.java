/*
 * Translates between the device's letter-keyed cloud property strings and the DeviceModel returned
 * by BluetoothManager. initializeWifiData reads each field of a PropertiesModel as hex numbers,
 * binary flag digits or "~"-separated text, and fills the model, rebuilding its grade and aroma
 * lists. writeWifiData works the other way: for each requested key it packs the matching model
 * fields into one string and sends all of them in a single "/thing/properties/set" request. Both
 * methods use the same field layouts, so changing a width in one needs the same change in the
 * other. aromaKey links timer keys N to Q with aroma positions 0 to 3.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.PropertiesModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Iot;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static members; the order of aromaKey is what ties each timer property to an aroma position
 * in both directions.
 */
public class WifiDataModel {

    /**
     * 定时数据对应属性值
     */
    public static String[] aromaKey = new String[]{"N", "O", "P", "Q"};

    /**
     * 解析数据
     */
    public static void initializeWifiData(PropertiesModel propertiesModel) {
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        // Both lists are emptied first so that a repeated parse rebuilds them instead of appending
        // a second set of grades or timers.
        deviceModel.getGradeModelList().clear();
        deviceModel.getAromaModelList().clear();
        deviceModel.setWifi(true);
        /* 开关 */
        if (!propertiesModel.A.value.isEmpty()) {
            // A: the first char is the power flag, and the second hex digit is expanded to three
            // binary digits read as lamp, demo and fan. For example "101" means lamp on, demo off
            // and fan on.
            deviceModel.getControlModel().onOff = propertiesModel.A.value.charAt(0) == '1';
            if (propertiesModel.A.value.length() > 1) {
                String controlStr = HexConver.hexadecimalToBinary(propertiesModel.A.value.substring(1, 2), 3);
                deviceModel.getControlModel().fan = controlStr.charAt(2) == '1'; // 风机
                deviceModel.getControlModel().demo = controlStr.charAt(1) == '1'; // 演示
                deviceModel.getControlModel().lamp = controlStr.charAt(0) == '1'; // 灯光

            }
        }
        if (!propertiesModel.B.value.isEmpty()) {
            // B has the form "type~name~label". With fewer than two parts the old values stay, and
            // a missing label becomes "".
            String[] typeNameLabel = propertiesModel.B.value.split("~");
            if (typeNameLabel.length >= 2) {
                deviceModel.setDeviceType(typeNameLabel[0]);
                deviceModel.setDeviceName(typeNameLabel[1]);
                deviceModel.setDeviceLabel(typeNameLabel.length > 2 ? typeNameLabel[2] : "");
            }
        }
        if (!propertiesModel.C.value.isEmpty()) {
            // C is read as hex and stored as a decimal string, so "1A" gives "26". Zero leaves the
            // image unchanged, and a non-hex value throws, which ends the whole parse.
            int imageId = Integer.parseInt(propertiesModel.C.value, 16);
            if (imageId > 0) deviceModel.setImageUrl(imageId + "");
        }
        // Only the chars after the first four are the lamp state in hex. writeWifiData fills those
        // four with two ui digits and "00".
        if (propertiesModel.E.value.length() > 4)
            deviceModel.getLampModel().state = Integer.parseInt(propertiesModel.E.value.substring(4), 16);
        int aromaCount = 0;
        // G needs at least 19 chars: a 2-digit max grade, four 4-digit times, then one aroma-count
        // digit. Without it aromaCount stays 0 and no aroma data is read.
        if (propertiesModel.G.value.length() > 18) {
            deviceModel.setMaxGrade(Integer.parseInt(propertiesModel.G.value.substring(0, 2), 16)); // 总沥油档位
            deviceModel.setCustomOnMin(Integer.parseInt(propertiesModel.G.value.substring(2, 6), 16)); // 工作时间
            deviceModel.setCustomOnMax(Integer.parseInt(propertiesModel.G.value.substring(6, 10), 16));
            deviceModel.setCustomOffMin(Integer.parseInt(propertiesModel.G.value.substring(10, 14), 16)); // 停止时间
            deviceModel.setCustomOffMax(Integer.parseInt(propertiesModel.G.value.substring(14, 18), 16));
            aromaCount = Integer.parseInt(propertiesModel.G.value.substring(18, 19), 16); // 香氛数量
            deviceModel.setManyAroma(aromaCount > 1);
        }
        if (!propertiesModel.H.value.isEmpty()) {
            // H is "pcb~equipment"; a value with no "~" changes neither version.
            String[] pcbEquipmentVersion = propertiesModel.H.value.split("~");
            if (pcbEquipmentVersion.length > 1) {
                deviceModel.setPCBVersion(pcbEquipmentVersion[0]);
                deviceModel.setEquipmentVersion(pcbEquipmentVersion[1]);
            }
        }
        if (propertiesModel.I.value.length() > 4) {
            // Chars 3 and 4 each expand to four flag bits. Chars 0 and 1 are read directly as '1'
            // flags.
            String uiStr = HexConver.hexadecimalToBinary(propertiesModel.I.value.substring(3, 4), 4);
            String showStr = HexConver.hexadecimalToBinary(propertiesModel.I.value.substring(4, 5), 4);
            deviceModel.setOil(propertiesModel.I.value.charAt(0) == '1'); // 沥油
            deviceModel.setCustom(propertiesModel.I.value.charAt(1) == '1'); // 是否自定义
            deviceModel.setFan(uiStr.charAt(3) == '1'); // 风机
            // A UI prefix of "10" selects "010" and "11" selects "100". Any other prefix keeps the
            // previous oil UI.
            if (uiStr.startsWith("10")) {
                deviceModel.setOilUI("010");
            } else if (uiStr.startsWith("11")) {
                deviceModel.setOilUI("100");
            }
            deviceModel.setLock(showStr.charAt(0) == '1'); // 锁
            deviceModel.getControlModel().show = showStr.charAt(1) == '1'; // 总控开关
            if (propertiesModel.I.value.length() > 6) {
                deviceModel.getLampModel().show = showStr.charAt(3) == '1'; // 灯光
                deviceModel.getLampModel().ui = Integer.parseInt(propertiesModel.I.value.substring(6, 8), 16); // 灯光样式
            }
        }
        // K holds 8 hex chars per grade for maxGrade grades, which may come from this parse's G or
        // be left from an earlier one. For example "001E003C" gives work 30 and pause 60. If K is
        // too short, no grades are built.
        if (!propertiesModel.K.value.isEmpty() &&
                propertiesModel.K.value.length() >= deviceModel.getMaxGrade() * 8) {
            for (int i = 0; i < deviceModel.getMaxGrade(); i++) {
                String itemData = propertiesModel.K.value.substring(i * 8, i * 8 + 8); // 沥油数据
                GradeModel gradeModel = new GradeModel();
                gradeModel.work = Integer.parseInt(itemData.substring(0, 4), 16);
                gradeModel.pause = Integer.parseInt(itemData.substring(4), 16);
                deviceModel.getGradeModelList().add(gradeModel);
            }
        }
        // The order must match aromaKey, so aroma i reads its timers from N, O, P or Q.
        String[] aromaTimeProperty = new String[]{
                propertiesModel.N.value, propertiesModel.O.value,
                propertiesModel.P.value, propertiesModel.Q.value};
        String[] aromaNames = propertiesModel.S.value.split("~");
        for (int i = 0; i < aromaCount; i++) {
            AromaModel aromaModel = deviceModel.getAromaModel(i);
            // J has 8 chars per aroma: total, then remainder. The length is checked against all
            // aromas, so a short J skips every aroma, not just the last.
            if (propertiesModel.J.value.length() >= aromaCount * 8) {
                String itemData = propertiesModel.J.value.substring(i * 8, i * 8 + 8); // 香氛总量数据
                aromaModel.total = Integer.parseInt(itemData.substring(0, 4), 16);
                aromaModel.remainder = Integer.parseInt(itemData.substring(4), 16);
            }
            if (propertiesModel.L.value.length() >= aromaCount) {
                // L gives one hex digit per aroma, expanded to two bits: fan first, then fog. This
                // matches the packing in writeWifiData.
                String fanFog = HexConver.hexadecimalToBinary(propertiesModel.L.value.substring(i, i + 1), 2);
                aromaModel.totalFog = fanFog.charAt(1) == '1';
                aromaModel.totalFan = fanFog.charAt(0) == '1';
            }
            // Each aroma has five 24-char timer slots. The property must hold all 120 chars, or no
            // timers are added. aroma and index are stored 1-based. Every timer goes into
            // allTimeList, but only visible ones go into showTimeList.
            for (int timerIndex = 0; timerIndex < 5; timerIndex++) {
                if (aromaTimeProperty[i].length() >= 24 * 5) {
                    String time = aromaTimeProperty[i].substring(timerIndex * 24, timerIndex * 24 + 24);
                    DeviceTimeModel timeModel = new DeviceTimeModel(time);
                    timeModel.aroma = i + 1;
                    timeModel.index = timerIndex + 1;
                    aromaModel.allTimeList.add(timeModel);
                    if (timeModel.show) aromaModel.showTimeList.add(timeModel);
                }
            }
            // 工作时间
            if (propertiesModel.R.value.length() >= aromaCount + 1)
                aromaModel.workTime = Integer.parseInt(propertiesModel.R.value.substring(i, i + 1), 16);
            // Names are matched by position. Missing names leave the aroma's current name.
            if (aromaNames.length > i) aromaModel.name = aromaNames[i];
            // a has 13 chars per aroma: a save flag, the fog amount in hundredths (4 hex), day (4
            // hex) and old oil amount (4 hex). For example "0096" gives 150/100 = 1.5.
            // dayCalculate runs only after these fields are set.
            if (propertiesModel.a.value.length() >= aromaCount * 13) {
                String fogData = propertiesModel.a.value.substring(i * 13, i * 13 + 13);
                aromaModel.save = fogData.charAt(0) == '1';
                aromaModel.fogAmount = Integer.parseInt(fogData.substring(1, 5), 16) / 100f;
                aromaModel.day = Integer.parseInt(fogData.substring(5, 9), 16);
                aromaModel.oldOilAmount = Integer.parseInt(fogData.substring(9, 13), 16);
                CalculateModel.dayCalculate(i);
            }
        }
    }

    /**
     * 写入数据
     */
    public static void writeWifiData(List<String> params) {
        // Each requested key builds its own value. Unknown keys and empty values are skipped, so
        // only filled items are sent.
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        Map<Object, Object> items = new HashMap<>();
        for (String param : params) {
            StringBuilder value = new StringBuilder();
            if (param.equals("A")) { // 开关
                TotalControlModel controlModel = deviceModel.getControlModel();
                // Four flag bits (lock, lamp, demo, fan) become one hex digit after the power
                // digit. For example, power on with lamp and fan gives "1" plus binary 0101, which
                // is "15".
                StringBuffer flagBits = new StringBuffer();
                flagBits.append(controlModel.lock ? 1 : 0);
                flagBits.append(controlModel.lamp ? 1 : 0);
                flagBits.append(controlModel.demo ? 1 : 0);
                flagBits.append(controlModel.fan ? 1 : 0);
                value.append(controlModel.onOff ? 1 : 0);
                value.append(HexConver.binaryToHexadecimal(flagBits.toString(), 1));
            } else if (param.equals("B")) { // 名称
                // B is sent only when a name exists. The appended name is joined directly in front
                // of the stored name.
                if (!deviceModel.getDeviceName().isEmpty()) {
                    value.append(deviceModel.getDeviceType());
                    value.append("~");
                    value.append(deviceModel.getAppendName());
                    value.append(deviceModel.getDeviceName());
                    value.append("~");
                    value.append(deviceModel.getDeviceLabel());
                }
            } else if (param.equals("E")) { // 灯光
                value.append(HexConver.intToHexadecimal(deviceModel.getLampModel().ui, 2));
                value.append("00");
                // Laid out so that the parser's "skip four chars" finds the state: 2 ui digits,
                // then "00", then the state.
                value.append(HexConver.intToHexadecimal(deviceModel.getLampModel().state, 0));
            } else if (param.equals("J")) { // 香氛总量
                for (AromaModel aromaModel : deviceModel.getAromaModelList()) {
                    value.append(HexConver.intToHexadecimal(aromaModel.total, 4));
                    value.append(HexConver.intToHexadecimal(aromaModel.remainder, 4));
                }
            } else if (param.equals("L")) { // 风扇雾化
                for (AromaModel aromaModel : deviceModel.getAromaModelList()) {
                    String fanStr = aromaModel.totalFan ? "1" : "0";
                    String fogStr = aromaModel.totalFog ? "1" : "0";
                    value.append(HexConver.binaryToHexadecimal(fanStr.concat(fogStr), 1));
                }
            } else if (param.equals("N") || param.equals("O") ||
                    param.equals("P") || param.equals("Q")) { // 定时数据
                // The key's position in aromaKey picks the aroma. Each timer packs
                // 1+1+4+4+2+1+1+2+4+4 = 24 chars, the slot width the parser cuts. Times are
                // minutes since midnight, so 07:30 becomes 450, or "01C2".
                for (int i = 0; i < aromaKey.length; i++) {
                    if (aromaKey[i].equals(param)) {
                        for (DeviceTimeModel model : deviceModel.getAromaModelList().get(i).allTimeList) {
                            value.append(model.show ? 1 : 0);
                            value.append(model.timeOnOff ? 1 : 0);
                            value.append(HexConver.intToHexadecimal(model.hourOn * 60 + model.minuteOn, 4));
                            value.append(HexConver.intToHexadecimal(model.hourOff * 60 + model.minuteOff, 4));
                            value.append(HexConver.binaryToHexadecimal(model.repeat, 2));
                            value.append(model.fan ? 1 : 0);
                            value.append(model.customGrade ? 1 : 0);
                            value.append(HexConver.intToHexadecimal(model.grade, 2));
                            value.append(HexConver.intToHexadecimal(model.customWork, 4));
                            value.append(HexConver.intToHexadecimal(model.customStop, 4));
                        }
                        // The loop stops once the key is matched, so each key serializes only one
                        // aroma.
                        break;
                    }
                }
            } else if (param.equals("S")) { // 香味名称
                for (AromaModel aromaModel : deviceModel.getAromaModelList()) {
                    // A "~" goes before every aroma whose index is above 1, which gives the
                    // "a~b~c" form the parser splits.
                    if (aromaModel.index > 1) value.append("~");
                    value.append(aromaModel.name);
                }
            } else if (param.equals("U")) { // 时间
                String timeStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                // U packs the weekday as 0 to 6 (Calendar counts Sunday as 1), a 3-hex-digit year,
                // a 1-digit month (12 is "C"), then 2 digits each for day, hour, minute and
                // second: 13 chars in all.
                value.append(HexConver.intToHexadecimal(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, 1));
                value.append(HexConver.intToHexadecimal(Integer.parseInt(timeStr.substring(0, 4)), 3));
                value.append(HexConver.intToHexadecimal(Integer.parseInt(timeStr.substring(4, 6)), 1));
                value.append(HexConver.intToHexadecimal(Integer.parseInt(timeStr.substring(6, 8)), 2));
                value.append(HexConver.intToHexadecimal(Integer.parseInt(timeStr.substring(8, 10)), 2));
                value.append(HexConver.intToHexadecimal(Integer.parseInt(timeStr.substring(10, 12)), 2));
                value.append(HexConver.intToHexadecimal(Integer.parseInt(timeStr.substring(12, 14)), 2));
            } else if (param.equals("a")) { // 用量学习
                for (AromaModel aromaModel : deviceModel.getAromaModelList()) {
                    value.append(aromaModel.save ? 1 : 0);
                    // fogAmount is scaled back by 100 and rounded, the inverse of the parser's
                    // /100f, so 1.5 is sent as "0096". Four zeros fill the slot the parser reads
                    // as old oil amount.
                    value.append(HexConver.intToHexadecimal(Math.round(aromaModel.fogAmount * 100), 4));
                    value.append(HexConver.intToHexadecimal(aromaModel.day, 4));
                    value.append("0000");
                }
            }
            if (value.length() > 0) items.put(param, value.toString());
        }
        // If every value was empty, no request is made.
        if (!items.isEmpty()) {
            Map<String, Object> args = new HashMap<>();
            args.put("iotId", deviceModel.getIotId());
            args.put("items", items);
            Iot.request("/thing/properties/set", "1.0.5", args, new Iot.IotRequestCallback() {
                @Override
                public void onSuccessCallback(String data) {
                    // The last entry in Global's activity list is taken as the current screen. The
                    // success toast is skipped on the home screen and whenever the batch includes
                    // the clock key U.
                    AppCompatActivity activity = Global.getInstance()
                            .activities.get(Global.getInstance().activities.size() - 1);
                    if (!activity.getClass().toString().endsWith("HomeActivity")) {
                        if (!params.contains("U"))
                            Toast.makeText(activity, R.string.set_success, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailureCallback(int code, String message) {

                }
            });
        }
    }
}
