/*
 * Turns device property reports, given as key-to-hex-string JSON, into fields on the shared
 * DeviceModel from BluetoothManager, and encodes chosen keys of that model back into one hex frame
 * to send. readDeviceProperty first flattens the version-1 nested layout, then decodes each known
 * key. Keys 15 and calendar oil are finished after the loop. writeDeviceProperty builds an "FF"
 * frame header followed by one item per key. It converts the frame to JSON and sends it either
 * encrypted over Bluetooth (version 1) or through the cloud control API. Reads can trigger writes:
 * calendar oil writes key 8 back, and a password reply sends key 10. The static workMode carries
 * the key-4 tail from a read to the next write.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.hutool.core.collection.CollectionUtil;

import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.gw.CustomizeGearModel;
import com.VALREVIO.ChengHao.Device.Data.gw.NozzleCustom;
import com.VALREVIO.ChengHao.Device.Data.gw.NozzleData;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.DataUtil;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IOTDataParse {

    /**
     * Whatever follows the time slots in the last key-4 report; writeDeviceProperty appends it
     * unchanged after the slots it re-encodes, so a write before any key-4 read sends no tail.
     */
    private static String workMode = "";

    /**
     * 读取设备属性，解析数据
     */
    public static void readDeviceProperty(JSONObject jsonObject) {
        // Version 1 delivers {"data":{"4":{"value":"..."}}}; this flattens it in place to
        // {"4":"..."} so the loop below sees the same key-to-string shape as other versions.
        if (Global.getInstance().version == 1) {
            if (jsonObject.containsKey("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject propertyMap = new JSONObject();
                for (String key : data.keySet()) {
                    JSONObject property = data.getJSONObject(key);
                    propertyMap.put(key, property.getString("value"));
                }
                jsonObject.clear();
                jsonObject.putAll(propertyMap);
            }
        }
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        String customData = "";
        for (String key : jsonObject.keySet()) {
            String value = jsonObject.getString(key);
            // A single character: "1" means on, anything else off.
            if (key.equals("1") && value.length() == 1) {// 设备开关 01
                deviceModel.getControlModel().show = true;
                deviceModel.getControlModel().onOff = value.equals("1");
            } else if (key.equals("2") && value.length() > 5) {//设备风扇 02
                deviceModel.setFan(true);
                StringBuilder fanValue = new StringBuilder(value.substring(4));
                if (fanValue.length() >= 2) {
                    int count = Integer.parseInt(value.substring(0, 2), 16);
                    for (int i = 0; i < count; i++) {
                        AromaModel aromaModel = deviceModel.getAromaModel(i);
                        aromaModel.totalFan = !fanValue.substring(0, 2).equals("00");
                        fanValue.delete(0, 2);
                    }
                }
            } else if (key.equals("3") && value.length() == 1) {//童锁 03
                deviceModel.setLock(true);
                deviceModel.getControlModel().lock = value.equals("1");
            } else if (key.equals("4")) {// 工作计划 04
                // The first 8 hex chars are a header whose last byte (chars 6-8) is the slot
                // count. Each slot is 7 bytes: flags, hour on, minute on, hour off, minute off,
                // one unused byte, grade.
                if (value.length() > 8) {
                    StringBuilder showTime = new StringBuilder(value);
                    int count = Integer.parseInt(value.substring(6, 8), 16);//时间段数量
                    showTime.delete(0, 8);
                    int j = 0;//索引
                    AromaModel aromaModel = deviceModel.getAromaModel(0);
                    // Both lists are rebuilt from scratch on each report, so slots removed on the
                    // device disappear here.
                    aromaModel.allTimeList.clear();
                    aromaModel.showTimeList.clear();
                    for (int i = 0; i < count && value.length() >= 14; i++) {
                        // Bit 7 of the flags byte is the slot's on/off switch, and the low 7 bits
                        // are the repeat days. For example 0x81 gives "10000001", which is on with
                        // repeat "0000001".
                        String modeRepeat = HexConver.hexadecimalToBinary(showTime.substring(0, 2), 8);
                        DeviceTimeModel timeModel = new DeviceTimeModel();
                        timeModel.aroma = 1;//默认一个喷头
                        timeModel.index = ++j;
                        timeModel.timeOnOff = modeRepeat.charAt(0) == '1';
                        timeModel.show = true;
                        timeModel.hourOn = Integer.parseInt(showTime.substring(2, 4), 16);
                        timeModel.minuteOn = Integer.parseInt(showTime.substring(4, 6), 16);
                        timeModel.hourOff = Integer.parseInt(showTime.substring(6, 8), 16);
                        timeModel.minuteOff = Integer.parseInt(showTime.substring(8, 10), 16);
                        timeModel.repeat = modeRepeat.substring(1);
                        // A grade byte of 0 marks a custom grade. The stored grade is then raised
                        // to 1 and customGrade is set, and writeDeviceProperty turns it back into
                        // 0 when encoding.
                        timeModel.grade = Math.max(Integer.parseInt(showTime.substring(12, 14), 16), 1);
                        timeModel.customGrade = Integer.parseInt(showTime.substring(12, 14), 16) == 0;
                        aromaModel.showTimeList.add(timeModel);
                        aromaModel.allTimeList.add(timeModel);
                        showTime.delete(0, 14);
                    }
                    workMode = showTime.toString();
                    // Pads allTimeList to at least five entries with blank placeholders, numbered
                    // after the real slots; these are not added to showTimeList.
                    while (aromaModel.allTimeList.size() < 5) {
                        DeviceTimeModel timeModel = new DeviceTimeModel();
                        timeModel.aroma = 1;//默认一个喷头
                        timeModel.index = aromaModel.allTimeList.size() + 1;
                        timeModel.grade = 1;
                        timeModel.repeat = "0000000";
                        aromaModel.allTimeList.add(timeModel);
                    }
                }
            } else if (key.equals("5") && !value.isEmpty()) {// 设备版本号 05
                // Expects exactly "PCB equipment" separated by one space; any other shape leaves
                // both versions unchanged.
                String[] versions = value.split(" ");
                if (versions.length == 2) {
                    deviceModel.setPCBVersion(versions[0]);
                    deviceModel.setEquipmentVersion(versions[1]);
                }
            } else if (key.equals("6")) {// 设备名称 06
                deviceModel.setDeviceName(value);
            } else if (key.equals("8") && value.length() > 1) {// 设备油量 08
                deviceModel.setOil(true);
                StringBuilder oil = new StringBuilder(value.substring(2));
                int count = Integer.parseInt("0" + value.charAt(1), 16);
                if (value.charAt(0) == '0') {//总油量
                    deviceModel.setOilUI("100");
                    int j = 0;
                    for (int i = 0; i < count && oil.length() >= 2; i++) {
                        AromaModel aromaModel = deviceModel.getAromaModel(j++);
                        aromaModel.total = 100;
                        // Percentage mode: one byte per aroma out of a fixed total of 100, with
                        // "E0" read as empty.
                        aromaModel.remainder = oil.substring(0, 2).equals("E0") ? 0 : Integer.parseInt(oil.substring(0, 2), 16);
                        oil.delete(0, 2);
                    }
                } else if (value.charAt(0) == '7') {//日历
                    deviceModel.setOilUI("010");
                    int j = 0;
                    boolean writeBack = false;
                    // Calendar mode: 12-byte records of total, old-bottle oil, remainder, fog
                    // (thousandths) and a 4-byte quantity. Records that don't fit in full are not
                    // read.
                    for (int i = 0; i < count && oil.length() >= 24; i++) {
                        int fog = Integer.parseInt(oil.substring(12, 16), 16);
                        int quality = Integer.parseInt(oil.substring(16, 24), 16);
                        float yield = quality / 3600f;
                        AromaModel aromaModel = deviceModel.getAromaModel(j++);
                        aromaModel.total = Integer.parseInt(oil.substring(0, 4), 16);
                        aromaModel.oldOilAmount = Integer.parseInt(oil.substring(4, 8), 16);
                        aromaModel.remainder = Integer.parseInt(oil.substring(8, 12), 16);
                        aromaModel.fogAmount = fog / 1000f;
                        oil.delete(0, 24);
                        //计算日历油量
                        int minusOil = Math.round(yield * aromaModel.fogAmount);//计划日减少的油量
                        // 只有最后一个装置的结果决定是否回写
                        writeBack = minusOil >= 1;
                        if (writeBack) {
                            aromaModel.remainder = Math.max(aromaModel.remainder - minusOil, 0);//不能小于0
                        }
                    }
                    if (writeBack) {
                        // Sends the reduced remainders back; the written record carries zero in
                        // the quantity field.
                        writeDeviceProperty(Collections.singletonList("8"));
                    }
                }
            } else if (key.equals("11") && value.length() > 3) {//氛围灯 11
                deviceModel.getLampModel().show = true;
                // The first byte is the lamp UI type; the state is read from the rest only when
                // the UI is 1.
                deviceModel.getLampModel().ui = Integer.parseInt(value.substring(0, 2), 16);
                if (deviceModel.getLampModel().ui == 1) {
                    deviceModel.getLampModel().state = Integer.parseInt(value.substring(2), 16);
                }
            } else if (key.equals("13") && value.length() > 1 && Global.getInstance().version == 1) {//验证密码
                // Both spellings are accepted, hex "A1" and its decimal 161, and likewise
                // "C1"/193. Success marks the password as checked (0) and pushes the phone clock
                // as key 10; any other value sets state 2.
                if (value.equals("A1") || value.equals("161")) {
                    deviceModel.setCheckPassword(0);
                    writeDeviceProperty(Collections.singletonList("10"));
                } else if (value.equals("C1") || value.equals("193")) {
                    BluetoothManager.getInstance().disconnect();
                } else {
                    deviceModel.setCheckPassword(2);
                }
            } else if (key.equals("14") && value.length() > 2) {//喷头挡位 14
                // maxGrade is taken from the header even when fewer grade records are present; the
                // loop stops at whatever full records exist.
                deviceModel.setMaxGrade(Integer.parseInt(value.substring(0, 2), 16));
                StringBuilder gradeValue = new StringBuilder(value.substring(2));
                // First byte is the grade count. Each grade is a 2-byte work time and a 2-byte
                // pause time. A new report replaces the grades read before.
                deviceModel.getGradeModelList().clear();
                for (int i = 0; i < deviceModel.getMaxGrade() && gradeValue.length() >= 8; i++) {
                    GradeModel model = new GradeModel();
                    model.work = Integer.parseInt(gradeValue.substring(0, 4), 16);
                    model.pause = Integer.parseInt(gradeValue.substring(4, 8), 16);
                    deviceModel.getGradeModelList().add(model);
                    gradeValue.delete(0, 8);
                }
            } else if (key.equals("15") && value.length() == 24) {//自定义 15 格式：运行时间+停止时间+最小运行时间+最大运行时间+最小停止时间+最大停止时间
                deviceModel.setCustom(true);
                customData = value.substring(0, 8);// 运行时间+停止时间
                deviceModel.setCustomOnMin(Integer.parseInt(value.substring(8, 12), 16));
                deviceModel.setCustomOnMax(Integer.parseInt(value.substring(12, 16), 16));
                deviceModel.setCustomOffMin(Integer.parseInt(value.substring(16, 20), 16));
                deviceModel.setCustomOffMax(Integer.parseInt(value.substring(20, 24), 16));
            } else if (key.equals("20") && !value.isEmpty()) {//自定义标签
                deviceModel.setShowLabel(true);
                StringBuilder label = new StringBuilder();
                // Collects byte pairs up to the first "00" terminator, dropping an odd trailing
                // char, then decodes them as UTF-8.
                for (int i = 0; i < value.length(); i += 2) {
                    if (i + 2 > value.length()) break;
                    String byteHex = value.substring(i, i + 2);
                    if (byteHex.equals("00")) break;
                    else label.append(byteHex);
                }
                if (label.length() > 0) {
                    byte[] labelData = HexConver.hexStringToByteArray(label.toString());
                    deviceModel.setDeviceLabel(new String(labelData, StandardCharsets.UTF_8));
                }
            } else if (key.equals("23") && !value.isEmpty()) { //指令集23 多杯喷头
                // Decoding and per-nozzle parsing are done in DataUtil. Nothing on the model
                // changes when no nozzles come back.
                byte[] valueBytes = HexConver.hexStringToByteArray(value);
                List<NozzleData> nozzles = DataUtil.handleNozzle(valueBytes);
                if (!CollectionUtil.isEmpty(nozzles)) {
                    deviceModel.setMultiNozzle(nozzles);
                    deviceModel.setModelNode(23);
                    deviceModel.setTotalNozzle(nozzles.size());
                    DataUtil.tran23ToDeviceModel();
                }
            } else if (key.equals("24") && !value.isEmpty()) {//指令集24 多杯喷头
                byte[] valueBytes = HexConver.hexStringToByteArray(value);
                // The first 9 bytes hold the custom-gear limits and the remaining bytes hold
                // per-nozzle data.
                CustomizeGearModel customizeGearModel = DataUtil.parse24CommCustomizeGear(Arrays.copyOfRange(valueBytes, 0, 9));
                List<NozzleCustom> nozzleCustoms = DataUtil.handleNozzleCustom(Arrays.copyOfRange(valueBytes, 9, valueBytes.length));
                if (!CollectionUtil.isEmpty(nozzleCustoms)) {
                    // getCurNozzle is 1-based, so the current nozzle's entry is at index curNozzle
                    // - 1.
                    NozzleCustom nozzleCustom = nozzleCustoms.get(BluetoothManager.getInstance().getDeviceModel().getCurNozzle() - 1);
                    customizeGearModel.setRunSeconds(nozzleCustom.getCommonWorkTime().getRunSeconds());
                    customizeGearModel.setPauseSeconds(nozzleCustom.getCommonWorkTime().getPauseSeconds());

                    deviceModel.setNozzleCustom(nozzleCustoms);
                    deviceModel.setCustomOnMin(customizeGearModel.getMinRunSeconds());
                    deviceModel.setCustomOnMax(customizeGearModel.getMaxRunSeconds());
                    deviceModel.setCustomOffMin(customizeGearModel.getMinPauseSeconds());
                    deviceModel.setCustomOffMax(customizeGearModel.getMaxPauseSeconds());
                    deviceModel.setCustom(true);
                    DataUtil.tran23ToDeviceModel();
                }
            }
        }
        if (!customData.isEmpty()) {
            // Applies key 15's work/stop times to every slot of every aroma, placeholders
            // included.
            for (AromaModel aromaModel : deviceModel.getAromaModelList()) {
                for (DeviceTimeModel timeModel : aromaModel.allTimeList) {
                    timeModel.customWork = Integer.parseInt(customData.substring(0, 4), 16);
                    timeModel.customStop = Integer.parseInt(customData.substring(4, 8), 16);
                }
            }
        }
        // Calendar oil mode only; recomputes each aroma's daily figures by index after all keys
        // are applied.
        if (deviceModel.getOilUI().equals("010")) {
            for (int i = 0; i < deviceModel.getAromaModelList().size(); i++) {
                deviceModel.getAromaModelList().get(i).totalFog = true;
                CalculateModel.dayCalculate(i);
            }
        }
    }

    /**
     * 修改设备属性
     */
    public static void writeDeviceProperty(List<String> list) {
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        // The frame starts with "FF" and a one-byte item count. Each item then starts with its key
        // as a 2-byte hex id, so key 11 is "000B" and key 20 is "0014".
        StringBuilder sendData = new StringBuilder("FF");
        sendData.append(HexConver.intToHexadecimal(list.size(), 2));
        for (String key : list) {
            StringBuilder itemValue = new StringBuilder();
            if (key.equals("1")) {
                // Keys 1 and 3 use a fixed marker and a single value byte with no length field.
                // The other items write a marker ("AF"/"BF") and a 2-byte length equal to the
                // item's hex char count halved.
                sendData.append("000101").append(deviceModel.getControlModel().onOff ? "01" : "00");
            } else if (key.equals("2")) {
                // Mirrors the key-2 read layout: aroma count, a constant second byte, then one
                // on/off byte per aroma.
                itemValue.append(HexConver.intToHexadecimal(deviceModel.getAromaModelList().size(), 2));
                itemValue.append("01");
                for (AromaModel aromaModel : deviceModel.getAromaModelList()) {
                    itemValue.append(aromaModel.totalFan ? "01" : "00");
                }
                sendData.append("0002AF").append(HexConver.intToHexadecimal(itemValue.length() / 2, 4)).append(itemValue);
            } else if (key.equals("3")) {
                sendData.append("000311").append(deviceModel.getControlModel().lock ? "01" : "00");
            } else if (key.equals("4")) { //注意：一管香配置
                // The header is written without its count because hidden slots are skipped. The
                // count is inserted at position 6 after the loop, which gives the 8-char header
                // the reader expects.
                itemValue.append("010000");
                int timeCount = 0;
                boolean revise = false;
                for (DeviceTimeModel timeModel : deviceModel.getAromaModel(0).showTimeList) {
                    if (!timeModel.isShow()) {
                        continue;
                    }
                    String repeatMode = (timeModel.timeOnOff ? "1" : "0") +
                            timeModel.repeat;
                    itemValue.append(HexConver.binaryToHexadecimal(repeatMode, 2));
                    itemValue.append(HexConver.intToHexadecimal(timeModel.hourOn, 2));
                    itemValue.append(HexConver.intToHexadecimal(timeModel.minuteOn, 2));
                    itemValue.append(HexConver.intToHexadecimal(timeModel.hourOff, 2));
                    itemValue.append(HexConver.intToHexadecimal(timeModel.minuteOff, 2));
                    // The constant "01" fills the byte the reader skips. The grade is sent as 0
                    // for custom-grade slots, which is the reverse of the read mapping.
                    itemValue.append("01").append(timeModel.customGrade ? "00" : HexConver.intToHexadecimal(timeModel.grade, 2));
                    if (timeModel.customGrade)//修改15自定义
                        revise = true;
                    timeCount++;
                }
                itemValue.insert(6, HexConver.intToHexadecimal(timeCount, 2));//插入时间段数量
                itemValue.append(workMode);

                // A custom-grade slot needs key 15 in the same frame, so the whole frame is
                // rebuilt with "15" added. The recursive list already contains "15", so it does
                // not recurse again.
                if (revise && !list.contains("15")) {//修改15自定义
                    List<String> modifyList = new ArrayList<>(list);
                    modifyList.add("15");
                    writeDeviceProperty(modifyList);
                    return;
                }
                sendData.append("0004AF").append(HexConver.intToHexadecimal(itemValue.length() / 2, 4));
                sendData.append(itemValue);
            } else if (key.equals("6")) {
                String name = deviceModel.getDeviceName();
                itemValue.append(HexConver.bytesToString(name.getBytes(StandardCharsets.UTF_8)));
                // Pads the name's hex to at least 32 chars (16 bytes); a longer name is sent at
                // full length.
                while (itemValue.length() < 32) {//固定十六位
                    itemValue.append("0");
                }
                sendData.append("0006BF").append(HexConver.intToHexadecimal(itemValue.length() / 2, 4));
                sendData.append(itemValue);
            } else if (key.equals("8")) {
                // Only calendar mode builds content; in any other oil mode the item is sent with
                // length 0.
                if (deviceModel.getOilUI().equals("010")) {//日历
                    itemValue.append("7").append(HexConver.intToHexadecimal(deviceModel.getAromaModelList().size(), 1));
                    for (AromaModel aromaModel : deviceModel.getAromaModelList()) {
                        // Fog goes back to thousandths and is capped at 65535 to fit two bytes;
                        // for example 1.5 becomes 1500.
                        int fogAmount = Math.round(aromaModel.fogAmount * 1000);
                        fogAmount = Math.min(fogAmount, 65535);
                        itemValue.append(HexConver.intToHexadecimal(aromaModel.total, 4));//原始总油量
                        itemValue.append(HexConver.intToHexadecimal(aromaModel.oldOilAmount, 4));//旧瓶剩余油量
                        itemValue.append(HexConver.intToHexadecimal(aromaModel.remainder, 4));//剩余油量
                        itemValue.append(HexConver.intToHexadecimal(fogAmount, 4));//雾化量
                        itemValue.append("00000000");
                    }
                }
                sendData.append("0008AF").append(HexConver.intToHexadecimal(itemValue.length() / 2, 4));
                sendData.append(itemValue);
            } else if (key.equals("10")) {
                // Sends the phone's clock as seven bytes: two-digit year, month, day, weekday,
                // hour, minute, second.
                String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                itemValue.append(HexConver.intToHexadecimal(Integer.parseInt(now.substring(2, 4)), 2));
                itemValue.append(HexConver.intToHexadecimal(Integer.parseInt(now.substring(4, 6)), 2));
                itemValue.append(HexConver.intToHexadecimal(Integer.parseInt(now.substring(6, 8)), 2));
                // Calendar numbers Sunday as 1, so the minus 1 sends Sunday as 0 and Monday as 1.
                itemValue.append(HexConver.intToHexadecimal(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, 2));//1-7星期天为1
                itemValue.append(HexConver.intToHexadecimal(Integer.parseInt(now.substring(8, 10)), 2));
                itemValue.append(HexConver.intToHexadecimal(Integer.parseInt(now.substring(10, 12)), 2));
                itemValue.append(HexConver.intToHexadecimal(Integer.parseInt(now.substring(12, 14)), 2));
                sendData.append("000A").append("AF").append(HexConver.intToHexadecimal(itemValue.length() / 2, 4));
                sendData.append(itemValue);
            } else if (key.equals("11")) {//氛围灯
                itemValue.append(HexConver.intToHexadecimal(deviceModel.getLampModel().ui, 2));
                if (deviceModel.getLampModel().ui == 1) {
                    itemValue.append(deviceModel.getLampModel().state > 0 ? "01" : "00");
                }
                sendData.append("000B");
                sendData.append("AF").append(HexConver.intToHexadecimal(itemValue.length() / 2, 4));
                sendData.append(itemValue);
            } else if (key.equals("15")) {//自定义
                // Work and stop times come from the first visible slot of aroma 0. With no slots
                // the item is sent empty.
                if (!deviceModel.getAromaModel(0).showTimeList.isEmpty()) {
                    DeviceTimeModel timeModel = deviceModel.getAromaModel(0).showTimeList.get(0);
                    /* 运行时间 + 停止时间 + 4位最小运行时间 + 4位最大运行时间 + 4位最小停止时间 + 4位最大停止时间 */
                    itemValue.append(HexConver.intToHexadecimal(timeModel.customWork, 4));
                    itemValue.append(HexConver.intToHexadecimal(timeModel.customStop, 4));
                    itemValue.append(HexConver.intToHexadecimal(deviceModel.getCustomOnMin(), 4));
                    itemValue.append(HexConver.intToHexadecimal(deviceModel.getCustomOnMax(), 4));
                    itemValue.append(HexConver.intToHexadecimal(deviceModel.getCustomOffMin(), 4));
                    itemValue.append(HexConver.intToHexadecimal(deviceModel.getCustomOffMax(), 4));
                }
                sendData.append("000F");
                sendData.append("AF").append(HexConver.intToHexadecimal(itemValue.length() / 2, 4));
                sendData.append(itemValue);
            } else if (key.equals("20")) {//自定义标签
                String label = deviceModel.getDeviceLabel();
                itemValue.append(HexConver.bytesToString(label.getBytes(StandardCharsets.UTF_8)));
                while (itemValue.length() < 32) {//固定十六位
                    itemValue.append("00");
                }
                sendData.append("0014");
                sendData.append("AF").append(HexConver.intToHexadecimal(itemValue.length() / 2, 4));
                sendData.append(itemValue);
            } else if (key.equals("23")) {//多杯喷头
                // The key-23 bytes come fully formed from DataUtil and are appended without the id
                // and length prefix.
                String tasksHex = DataUtil.get23String(DataUtil.transToTasks(deviceModel.getAromaModel(0).getShowTimeList()));
                LogUtil.logDebug("Scent", "23 byte:" + tasksHex);//每个喷头的任务列表
                sendData.append(tasksHex);
                // Overwrites the 4-char frame header with "FF0" plus list.size() + 1.
                sendData.replace(0, 4, "FF0" + (list.size() + 1));
            }
        }
        LogUtil.logDebug("Scent", "writeDeviceProperty value -> " + sendData);
        JSONObject jsonObject = HexConver.dpStringToJson(sendData.toString());
        LogUtil.logDebug("Scent", "writeDeviceProperty jsonObject -> " + jsonObject.toJSONString());
        // Nothing is sent when the frame converts to an empty JSON object.
        if (!jsonObject.isEmpty()) {
            if (Global.getInstance().version == 1) {
                JSONObject data = new JSONObject();
                // Version 1 wraps the items with a seconds timestamp and encrypts the result with
                // the device MAC before writing it to the GW characteristic.
                data.put("time", System.currentTimeMillis() / 1000L);
                data.put("data", jsonObject);
                byte[] sendBuffer = HexConver.dataEncrypt(data, deviceModel.getMac());
                BluetoothManager.getInstance().writeGwData(sendBuffer, Contract.GW_WRITE_CHARACTERISTIC_UUID);
            } else {
                // Cloud path: the newest activity in the list is used for toasts. Writes go out
                // only when the device status is 1; otherwise the user sees the offline message.
                AppCompatActivity activity = Global.getInstance().activities.get(Global.getInstance().activities.size() - 1);
                if (deviceModel.getStatus() == 1) {
                    JSONObject propertyMap = new JSONObject();
                    for (String key : jsonObject.keySet()) {
                        JSONObject value = jsonObject.getJSONObject(key);
                        // Flattens each {key:{"value":v}} item to key -> v for the propertyMap
                        // request field.
                        propertyMap.put(key, value.getString("value"));
                    }
                    if (!propertyMap.isEmpty()) {
                        JSONObject modelJson = new JSONObject();
                        modelJson.put("mac", deviceModel.getMac());
                        modelJson.put("propertyMap", propertyMap);
                        NetworkManager.getInstance().requestApi.deviceControlGW(modelJson, Body.rcHeader()).enqueue(new Callback<BackDataModel>() {
                            @Override
                            public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                                if (response.body() != null) {
                                    String content = response.body().code == 200 ?
                                            activity.getString(R.string.set_success) : response.body().message;
                                    // No toast is shown on the home screen or for a frame that
                                    // includes the key-10 time sync.
                                    if (!activity.getClass().toString().endsWith("HomeActivity")
                                            && !list.contains("10")) {
                                        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<BackDataModel> call, Throwable t) {
                            }
                        });
                    }
                } else {
                    Toast.makeText(activity, R.string.offline, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
