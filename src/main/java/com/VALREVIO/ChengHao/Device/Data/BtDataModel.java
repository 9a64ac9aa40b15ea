/*
 * Converts between the scent device's Bluetooth packets and the app's shared DeviceModel, which
 * every method reaches through the BluetoothManager singleton. readBluetoothData(byte[]) guards
 * each incoming packet and hands it to parseBluetoothData. That method branches on the first byte,
 * writes the decoded fields into the model and, for several packets, writes a follow-up request or
 * an acknowledgement back to the device. The parameterless readBluetoothData fills the same model
 * from the DevicePropertyLocal snapshot instead of from packets. The write methods go the other
 * way: they build command bytes from the model, and some send them at once while others return
 * them to the caller. The Bluetooth version stored while parsing the 0x8F reply decides which byte
 * layout most later commands use.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.util.Log;

import cn.hutool.core.collection.CollectionUtil;

import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.gw.CustomizeGearModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Device.Data.gw.GearMode;
import com.VALREVIO.ChengHao.Device.Data.gw.NozzleCustom;
import com.VALREVIO.ChengHao.Device.Data.gw.OilRemaining;
import com.VALREVIO.ChengHao.Device.Data.gw.Task;
import com.VALREVIO.ChengHao.Device.Data.gw.WorkTime;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.DataUtil;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BtDataModel {

    private static final String TAG = "Scent";

    /**
     * 读取本地设备属性数据
     */
    public static void readBluetoothData() {
        // Builds the model from DevicePropertyLocal rather than from packets. It sets the version
        // strings first, then one timer entry per stored task, then lock, wind, fan, custom-range
        // and fixed-gear settings, and finally pads the timer list to five entries.
        DevicePropertyLocal devicePropertyLocal = DevicePropertyLocal.getInstance();
        List<Task> taskList = devicePropertyLocal.getTasks();
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();

        // 更新DeviceModel对象的数据
        AromaModel aromaModel = deviceModel.getAromaModel(0);
        // A missing PCB or MCU version sets hidVersion and leaves the model's stored version
        // strings untouched.
        if (devicePropertyLocal.getPcbVersion() == null || devicePropertyLocal.getMcuVersion() == null) {
            deviceModel.setHidVersion(true);
        } else {
            deviceModel.setHidVersion(false);
            deviceModel.setPCBVersion(devicePropertyLocal.getPcbVersion());
            deviceModel.setEquipmentVersion(devicePropertyLocal.getMcuVersion());
        }

        // Returning here skips the timers and also the nozzle, lock, wind, fan, gear and padding
        // steps below, so a snapshot without tasks leaves those model fields as they were.
        if (taskList == null || taskList.isEmpty()) {
            LogUtil.logInfo(TAG, "tasks is null");
            return;
        }

        // Both lists are cleared so the tasks replace earlier entries; showTimeList holds those
        // allTimeList entries whose show flag is set.
        aromaModel.showTimeList.clear();
        aromaModel.allTimeList.clear();
        for (int i = 0; i < taskList.size(); i++) {
            Task task = taskList.get(i);
            DeviceTimeModel deviceTimeModel = new DeviceTimeModel();
            // Every stored task goes to aroma 1 (aroma model 0), and index is 1-based, which
            // matches the index - 1 lookups below.
            deviceTimeModel.aroma = 1;
            deviceTimeModel.index = i + 1;
            deviceTimeModel.show = true;
            deviceTimeModel.hourOn = task.getStartHour();
            deviceTimeModel.minuteOn = task.getStartMinute();
            deviceTimeModel.hourOff = task.getEndHour();
            deviceTimeModel.minuteOff = task.getEndMinute();
            deviceTimeModel.grade = task.getPower();
            deviceTimeModel.repeat = DataUtil.convertBooleanToString(task.getDays());
            deviceTimeModel.timeOnOff = task.isEnabled();
            // A task power of 0 marks the entry as using the custom run and pause times instead of
            // a fixed gear.
            deviceTimeModel.customGrade = task.getPower() == 0;

            // For model node 23 the custom times come per task from the current nozzle's list, and
            // getCurNozzle is treated as 1-based. For example, current nozzle 2 selects list
            // element 1, and task i takes that nozzle's work time i only if the list has that many
            // entries. Otherwise every task shares the single customizeGear run and pause values.
            if (devicePropertyLocal.getModelNode() == 23) {
                // 定制化档位时间
                NozzleCustom nozzleCustom = CollectionUtil.isEmpty(devicePropertyLocal.getNozzleCustom()) ? null : devicePropertyLocal.getNozzleCustom().get(devicePropertyLocal.getCurNozzle() - 1);
                if (nozzleCustom != null && i < nozzleCustom.getCustomWorkTime().size()) {
                    WorkTime workTime = nozzleCustom.getCustomWorkTime().get(i);
                    deviceTimeModel.customWork = workTime.getRunSeconds();
                    deviceTimeModel.customStop = workTime.getPauseSeconds();
                }
            } else {
                if (devicePropertyLocal.getCustomizeGear() != null) {
                    deviceTimeModel.customWork = devicePropertyLocal.getCustomizeGear().getRunSeconds();
                    deviceTimeModel.customStop = devicePropertyLocal.getCustomizeGear().getPauseSeconds();
                }
            }

            // An index past the list end is appended. An index that already exists is replaced,
            // but the new entry keeps the custom work and stop values of the entry it replaces.
            if (aromaModel.allTimeList.size() < deviceTimeModel.index) {
                aromaModel.allTimeList.add(deviceTimeModel);
                if (deviceTimeModel.show) aromaModel.showTimeList.add(deviceTimeModel);
            } else {
                if (aromaModel.allTimeList.get(deviceTimeModel.index - 1) != null) {
                    DeviceTimeModel oldTimeModel = aromaModel.allTimeList.get(deviceTimeModel.index - 1);
                    deviceTimeModel.customWork = oldTimeModel.customWork;
                    deviceTimeModel.customStop = oldTimeModel.customStop;
                }
                aromaModel.allTimeList.set(deviceTimeModel.index - 1, deviceTimeModel);
                aromaModel.showTimeList.add(deviceTimeModel);
            }
            // The day calculation for aroma 0 runs after each task only when the oil UI string is
            // "010"; with the constant first, a null oil UI just yields false.
            if (!aromaModel.showTimeList.isEmpty()) {
                if ("010".equals(deviceModel.getOilUI())) {
                    CalculateModel.dayCalculate(deviceTimeModel.aroma - 1);
                }
            }
        }

        // A non-empty multi-nozzle list sets model node 23 on the model, whatever node the
        // snapshot reported.
        if (!CollectionUtil.isEmpty(devicePropertyLocal.getMultiNozzle())) {
            deviceModel.setModelNode(23);
            deviceModel.setTotalNozzle(devicePropertyLocal.getTotalNozzle());
            deviceModel.setMultiNozzle(devicePropertyLocal.getMultiNozzle());
        }

        CustomizeGearModel customizeGearModel = devicePropertyLocal.getCustomizeGear();

        // Only the presence of the lock support value is tested here; when it is present, the lock
        // state is copied and the lock feature is switched on.
        if (devicePropertyLocal.isSupportLock() != null) {
            deviceModel.getControlModel().lock = devicePropertyLocal.isLock();
            deviceModel.setLock(true);
        }

        if (devicePropertyLocal.getWindSensing() != null) {
            deviceModel.setShowWind(true);
            deviceModel.getControlModel().windOnOff = devicePropertyLocal.getWindSensing().isOnOff();
        }

        if (devicePropertyLocal.getFan() != null) {
            // The fan counts as on when its current level is above zero.
            deviceModel.getControlModel().fan = devicePropertyLocal.getFan().getCurrentLevel() > 0;
            deviceModel.setFan(true);
        }

        if (customizeGearModel != null) {
            deviceModel.setCustomOnMin(customizeGearModel.getMinRunSeconds());
            deviceModel.setCustomOnMax(customizeGearModel.getMaxRunSeconds());
            deviceModel.setCustomOffMin(customizeGearModel.getMinPauseSeconds());
            deviceModel.setCustomOffMax(customizeGearModel.getMaxPauseSeconds());
        }

        List<GearMode> fixedGearList = devicePropertyLocal.getFixedGear();
        if (fixedGearList != null && !fixedGearList.isEmpty()) {
            // Each fixed gear becomes one GradeModel appended to the model's grade list, and the
            // gear count becomes the max grade, so three gears set max grade 3. With no gears the
            // max grade is 1. The grade list is appended to, not cleared, here.
            deviceModel.setMaxGrade(fixedGearList.size());
            for (GearMode gearMode : fixedGearList) {
                GradeModel gradeModel = new GradeModel();
                gradeModel.work = gearMode.getRun();
                gradeModel.pause = gearMode.getPause();
                deviceModel.getGradeModelList().add(gradeModel);
            }
        } else {
            deviceModel.setMaxGrade(1);
        }

        if (aromaModel.allTimeList == null) {
            aromaModel.allTimeList = new ArrayList<>();
        }

        // Pads allTimeList to at least five entries. With three tasks, entries with index 4 and 5
        // are added, each cleared and with show false, so they never enter showTimeList.
        int timeSize = aromaModel.allTimeList.size();
        if (5 > timeSize) {
            for (int i = timeSize; i < 5; i++) {
                //显示闹钟时间
                DeviceTimeModel timeModel = new DeviceTimeModel();
                timeModel.clear();
                timeModel.aroma = 1;
                timeModel.show = false;
                timeModel.index = i + 1;//序号从1开始
                aromaModel.allTimeList.add(timeModel);
            }
        }
    }

    public static void readBluetoothData(byte[] data) {
        // Null or empty packets are only logged. Parsing reads fixed offsets, so a packet shorter
        // than its branch expects throws an array or string IndexOutOfBoundsException. A bad
        // number throws NumberFormatException, which is an IllegalArgumentException. Both are
        // caught here and logged with the packet in hex, and the packet is dropped. Model fields
        // set before the throw keep their new values.
        if (data == null || data.length == 0) {
            LogUtil.logInfo(TAG, "readBluetoothData -> empty packet");
            return;
        }
        try {
            parseBluetoothData(data);
        } catch (IndexOutOfBoundsException | IllegalArgumentException ex) {
            LogUtil.logErr(TAG, "readBluetoothData -> malformed packet: " + HexConver.bytesToString(data));
        }
    }

    private static void parseBluetoothData(byte[] data) {
        // str holds two hex digits per byte, so hex offsets are double the byte offsets:
        // substring(2, 6) covers bytes 1 and 2, and substring(26, 28) covers byte 13.
        String str = HexConver.bytesToString(data);
        BluetoothManager bluetoothManager = BluetoothManager.getInstance();
        DeviceModel deviceModel = bluetoothManager.getDeviceModel();

        // The 0x8F reply starts over: the aroma and grade lists are cleared, then the Bluetooth
        // version and the check value are derived. The branches below set the check value to 0 for
        // a known product key, 1 for an unknown one and 3 for a version 3 reply that is too short.
        if (data[0] == (byte) 0x8F) {
            deviceModel.getAromaModelList().clear();
            deviceModel.getGradeModelList().clear();
            List<String> productKeys = Arrays.asList("OK", "HL", "BA", "RA", "AA", "AR", "MD", "YS");
            // Up to eleven bytes after the opcode are read as text. A reply longer than two
            // characters carries a version at characters 4 to 6, parsed as a double. A reply of at
            // most two characters means version 2, with the hid flag set.
            String replyText = new String(Arrays.copyOfRange(data, 1, Math.min(12, data.length)), StandardCharsets.UTF_8);
            if (!replyText.equals("ERROR")) {
                if (replyText.length() > 2) {
                    deviceModel.setBlueVersion(Double.parseDouble(replyText.substring(4, 7)));
                } else {
                    deviceModel.setHidVersion(true);
                    deviceModel.setBlueVersion(2);
                }
            } else {
                // An ERROR reply leaves the stored version as it was and sets the check value to 2
                // before the version branches below run.
                deviceModel.setCheckPassword(2);
            }


            // Version 2 checks the first two reply characters against the product key list;
            // version 3 checks characters 7 and 8 instead, after reading the feature bits.
            if (deviceModel.getBlueVersion() == 2) {
                deviceModel.setCheckPassword(productKeys.contains(replyText.substring(0, 2)) ? 0 : 1);
            } else if (deviceModel.getBlueVersion() == 3) {
                if (data.length > 8) {
                    replyText = replyText.substring(7, 9);
                    //解析设备显示
                    String bits = HexConver.hexadecimalToBinary(str.substring(26, 28), 8);
                    deviceModel.setOil(bits.charAt(7) == '1');
                    deviceModel.setBattery(bits.charAt(6) == '1');
                    deviceModel.setCustom(bits.charAt(5) == '1');
                    deviceModel.setManyAroma(bits.charAt(4) == '1');
                    deviceModel.setFan(bits.charAt(3) == '1');
                    deviceModel.setRoundBattery(bits.charAt(0) == '1');
                    //解析油版显示
                    if (data.length > 14) {
                        // Byte 14 gives the oil UI as its low three bits, so 0x02 gives "010" and
                        // 0x03 gives "011". Bit 4 shows the lamp, bit 6 shows the control panel,
                        // and bit 7 sets the reply flag that every ack below depends on.
                        bits = HexConver.hexadecimalToBinary(str.substring(28, 30), 8);
                        deviceModel.setOilUI(bits.substring(5));
                        deviceModel.getLampModel().show = bits.charAt(3) == '1';
                        deviceModel.getControlModel().show = bits.charAt(1) == '1';
                        deviceModel.setReply(bits.charAt(0) == '1');
                    }
                    if (data.length > 17) {
                        // Byte 17, when present, is stored as the lamp UI value.
                        deviceModel.getLampModel().ui = data[17];
                    }
                    //解析品牌
                    deviceModel.setCheckPassword(productKeys.contains(replyText) ? 0 : 1);
                } else {
                    // A version 3 reply of nine bytes or fewer sets the check value to 3 and skips
                    // the feature bytes.
                    deviceModel.setCheckPassword(3);
                }
            }
        } else if (data[0] == (byte) 0x81) {
            // The name starts at byte 2. After it is stored, the label is requested with 0x85, and
            // the 0x85 handler requests timers with 0x83 once the last label chunk arrives. So one
            // 0x81 reply leads to name, label and timer reads in that order.
            deviceModel.setDeviceName(new String(Arrays.copyOfRange(data, 2, data.length), StandardCharsets.UTF_8));
            //写入获取设备备注的指令
            bluetoothManager.writeData(new byte[]{(byte) 0x85}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == (byte) 0x83 || data[0] == (byte) 0x4A) {
            // 0x83 and 0x4A both carry one timer, decoded by the DeviceTimeModel constructor. Its
            // aroma and index are 1-based, so aroma 1, index 3 lands in aroma model 0 at list
            // position 2.
            DeviceTimeModel receivedTimeModel = new DeviceTimeModel(data);
            AromaModel aromaModel = deviceModel.getAromaModel(receivedTimeModel.aroma - 1);
            // An index past the list end is appended. Otherwise the entry is replaced and
            // showTimeList is rebuilt from all entries in order, so it stays the shown subset of
            // allTimeList.
            if (aromaModel.allTimeList.size() < receivedTimeModel.index) {
                aromaModel.allTimeList.add(receivedTimeModel);
                if (receivedTimeModel.show) aromaModel.showTimeList.add(receivedTimeModel);
            } else {
                aromaModel.showTimeList.clear();
                aromaModel.allTimeList.set(receivedTimeModel.index - 1, receivedTimeModel);
                for (DeviceTimeModel timeModel : aromaModel.allTimeList) {
                    if (timeModel.show) aromaModel.showTimeList.add(timeModel);
                }
            }
            // Days for this timer's aroma are recalculated only when the oil UI is "010".
            if (!aromaModel.showTimeList.isEmpty())
                if (deviceModel.getOilUI().equals("010")) {
                    CalculateModel.dayCalculate(receivedTimeModel.aroma - 1);
                }
            // Only 0x4A timers are acknowledged, with 0xCA followed by the aroma and index; 0x83
            // gets no ack.
            if (data[0] == (byte) 0x4A && deviceModel.isReply()) {
                bluetoothManager.writeData(new byte[]{(byte) 0xCA, (byte) receivedTimeModel.aroma, (byte) receivedTimeModel.index}, Contract.AK_CHARACTERISTIC_UUID);
            }
        } else if (data[0] == (byte) 0x84) {
            //读取自定义工作时间范围
            deviceModel.setCustomOnMin(Integer.parseInt(str.substring(2, 6), 16));
            // Each limit is a 16-bit big-endian value: bytes 1 to 2 give on-min, 3 to 4 on-max, 5
            // to 6 off-min and 7 to 8 off-max. Bytes 00 0A give 10.
            deviceModel.setCustomOnMax(Integer.parseInt(str.substring(6, 10), 16));
            deviceModel.setCustomOffMin(Integer.parseInt(str.substring(10, 14), 16));
            deviceModel.setCustomOffMax(Integer.parseInt(str.substring(14, 18), 16));
        } else if (data[0] == (byte) 0x85) {
            //读取设备备注，首位为1表示第一包
            String binary = HexConver.hexadecimalToBinary(str.substring(2, 4), 8);
            // The control byte's top bit marks the first chunk, which replaces the label, and
            // later chunks append to it. Its low seven bits carry the count that writeDeviceLabel
            // encodes the same way, and a count of 16 or less is taken as the last chunk, which
            // triggers the 0x83 0x02 timer request. For example, control 0x85 is a first chunk
            // with count 5, which also ends the label.
            if (binary.charAt(0) == '1') {
                deviceModel.setDeviceLabel(new String(Arrays.copyOfRange(data, 2, data.length), StandardCharsets.UTF_8));
            } else {
                deviceModel.setDeviceLabel(deviceModel.getDeviceLabel()
                        + new String(Arrays.copyOfRange(data, 2, data.length), StandardCharsets.UTF_8));
            }
            if (Integer.parseInt(binary.substring(1, 8), 2) <= 16) {
                bluetoothManager.writeData(new byte[]{(byte) 0x83, 0x02}, Contract.AK_CHARACTERISTIC_UUID);
            }
        } else if (data[0] == (byte) 0x86) {
            // The PCB version reply triggers the 0x88 equipment version request. That reply
            // requests the custom work range with 0x84 only when the custom feature bit was set by
            // the 0x8F packet.
            deviceModel.setPCBVersion(new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8));
            bluetoothManager.writeData(new byte[]{(byte) 0x88}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == (byte) 0x88) {
            deviceModel.setEquipmentVersion(new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8));
            if (deviceModel.isCustom()) {
                BluetoothManager.getInstance().writeData(new byte[]{(byte) 0x84}, Contract.AK_CHARACTERISTIC_UUID);
            }
        } else if (data[0] == (byte) 0x89) {
            // A two-byte packet carries a type code: 1 to 8 picks from the table, so 3 gives
            // SA250. Any other code, including values above 127 that read as negative bytes, gives
            // an empty type. A longer packet carries the type as text.
            if (data.length == 2) {
                byte typeCode = data[1];
                String[] types = new String[]{"A1", "A501", "SA100", "SA250", "SA600", "AE103", "AE105", "AE106"};
                deviceModel.setDeviceType(typeCode >= 1 && typeCode <= 8 ? types[typeCode - 1] : "");
            } else {
                deviceModel.setDeviceType(new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8));
            }

            // The three listed types set oil UI "011", replacing the value taken from the 0x8F
            // feature byte.
            String[] oilUiTypes = new String[]{"A306S", "A306M", "A306L"};
            for (String item : oilUiTypes) {
                if (deviceModel.getDeviceType().equals(item)) {
                    deviceModel.setOilUI("011");
                    break;
                }
            }
        } else if (data[0] == (byte) 0x8D) {
            // Battery is byte 3, and the remainder of aroma 0 is the 16-bit value in bytes 1 and
            // 2.
            deviceModel.setBatteryAmount(data[3]);
            deviceModel.getAromaModel(0).remainder = Integer.parseInt(str.substring(2, 6), 16);
        } else if (data[0] == (byte) 0x41) {
            // For every handled opcode from 0x41 to 0x51, the ack is the opcode with its top bit
            // set (0x41 gives 0xC1, 0x50 gives 0xD0). It is sent only when the reply flag from
            // byte 14 of the 0x8F packet is set.
            if (deviceModel.isReply())
                bluetoothManager.writeData(new byte[]{(byte) 0xC1}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == (byte) 0x42) {//读取设备名称
            deviceModel.setDeviceName(new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8));
            if (deviceModel.isReply())
                bluetoothManager.writeData(new byte[]{(byte) 0xC2}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == (byte) 0x43) {//读取用户机身昵称
            deviceModel.setDeviceLabel(new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8));
            if (deviceModel.isReply())
                bluetoothManager.writeData(new byte[]{(byte) 0xC3}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == (byte) 0x44) {//读取pcb及软件版本号
            // Bytes 1 to 16 hold the PCB version and the rest hold the equipment version;
            // removeVainChar strips the zero padding from both.
            deviceModel.setPCBVersion(removeVainChar(new String(Arrays.copyOfRange(data, 1, 17), StandardCharsets.UTF_8)));
            deviceModel.setEquipmentVersion(removeVainChar(new String(Arrays.copyOfRange(data, 17, data.length), StandardCharsets.UTF_8)));
            if (deviceModel.isReply())
                bluetoothManager.writeData(new byte[]{(byte) 0xC4}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == (byte) 0x45) {//读取机身型号
            deviceModel.setDeviceType(new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8));

            // Listed types show the control panel; other types keep the value set from the 0x8F
            // packet.
            String[] controlTypes = new String[]{"A310", "NAS500", "NAS052", "BA106"};
            for (String item : controlTypes) {
                if (deviceModel.getDeviceType().equals(item)) {
                    deviceModel.getControlModel().show = true;
                    break;
                }
            }
            if (deviceModel.isReply())
                bluetoothManager.writeData(new byte[]{(byte) 0xC5}, Contract.AK_CHARACTERISTIC_UUID);

        } else if (data[0] == (byte) 0x46) {
            //读取工作设置
            deviceModel.setMaxGrade(data[1]);
            // Byte 1 is the max grade, followed by four 16-bit limits in bytes 2 to 9, one byte
            // later than in the 0x84 layout.
            deviceModel.setCustomOnMin(Integer.parseInt(str.substring(4, 8), 16));
            deviceModel.setCustomOnMax(Integer.parseInt(str.substring(8, 12), 16));
            deviceModel.setCustomOffMin(Integer.parseInt(str.substring(12, 16), 16));
            deviceModel.setCustomOffMax(Integer.parseInt(str.substring(16, 20), 16));
            if (deviceModel.isReply())
                bluetoothManager.writeData(new byte[]{(byte) 0xC6}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == (byte) 0x47) {
            //获取档位设置
            for (int i = 2; i < str.length(); i += 8) {

                // Each grade is four bytes after the opcode, work then pause, each 16-bit, so
                // bytes 00 0A 00 1E give work 10 and pause 30. The grade list is only cleared in
                // the 0x8F branch, so a repeated 0x47 adds the grades again.
                String gradeHex = str.substring(i, i + 8);
                GradeModel gradeModel = new GradeModel();
                gradeModel.work = Integer.parseInt(gradeHex.substring(0, 4), 16);
                gradeModel.pause = Integer.parseInt(gradeHex.substring(4), 16);
                deviceModel.getGradeModelList().add(gradeModel);
            }
            if (deviceModel.isReply())
                bluetoothManager.writeData(new byte[]{(byte) 0xC7}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == 0x48) {
            //获取香薰名称
            byte[] oilNames = Arrays.copyOfRange(data, 1, data.length);
            // Names come in 16-byte slots, with slot j naming aroma j, and the zero padding is
            // stripped. If the payload is not a multiple of 16, copyOfRange pads the last slot
            // with zeros.
            for (int i = 0, j = 0; i < oilNames.length; i += 16, j++) {
                String oilName = new String(Arrays.copyOfRange(oilNames, i, i + 16), StandardCharsets.UTF_8);
                deviceModel.getAromaModel(j).name = removeVainChar(oilName);
            }
            if (deviceModel.isReply())
                bluetoothManager.writeData(new byte[]{(byte) 0xc8}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == (byte) 0x4B) {
            // Byte 1 is the battery. From byte 2 each aroma has four bytes, total then remainder,
            // so aroma 1's record starts at byte 6.
            deviceModel.setBatteryAmount(data[1]);
            for (int i = 4, j = 0; i < str.length(); j++, i += 8) {
                String record = str.substring(i, i + 8);
                AromaModel aromaModel = deviceModel.getAromaModel(j);
                aromaModel.total = Integer.parseInt(record.substring(0, 4), 16);
                aromaModel.remainder = Integer.parseInt(record.substring(4, 8), 16);
            }
            if (deviceModel.isReply())
                bluetoothManager.writeData(new byte[]{(byte) 0xCB}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == (byte) 0x4C) {
            if (deviceModel.isReply())
                bluetoothManager.writeData(new byte[]{(byte) 0xCC}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == (byte) 0x4D) {
            //总控制开关
            String bits = HexConver.hexadecimalToBinary(str.substring(2, 4), 8);
            // The bits of byte 1, with bit 0 rightmost, are: bit 0 power, bit 1 fan, bit 2 demo,
            // bit 4 lamp, bit 5 lock. Bits 3, 6 and 7 are ignored.
            deviceModel.getControlModel().onOff = bits.charAt(7) == '1';
            deviceModel.getControlModel().fan = bits.charAt(6) == '1';
            deviceModel.getControlModel().demo = bits.charAt(5) == '1';
            deviceModel.getControlModel().lamp = bits.charAt(3) == '1';
            deviceModel.getControlModel().lock = bits.charAt(2) == '1';

            if (deviceModel.isReply())
                bluetoothManager.writeData(new byte[]{(byte) 0xCD}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == (byte) 0x4E) {
            if (deviceModel.isReply())
                bluetoothManager.writeData(new byte[]{(byte) 0xCE}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == (byte) 0x50) {

            // Each aroma has a 7-byte record starting at byte 1: a save byte (01 means save), a
            // 16-bit cycle, a 16-bit day value and a 16-bit old oil amount. The cycle divided by
            // 100 is the fog amount, so 0x00FA = 250 gives 2.5. Days are recalculated for each
            // aroma right after its record is stored.
            for (int i = 2, j = 0; i < str.length(); j++, i += 14) {
                String oilStr = str.substring(i, i + 14);
                int cycle = Integer.parseInt(oilStr.substring(2, 6), 16);
                AromaModel aromaModel = deviceModel.getAromaModel(j);
                aromaModel.save = oilStr.startsWith("01");
                aromaModel.fogAmount = cycle / 100.0f;
                aromaModel.day = Integer.parseInt(oilStr.substring(6, 10), 16);
                aromaModel.oldOilAmount = Integer.parseInt(oilStr.substring(10, 14), 16);
                CalculateModel.dayCalculate(j);
            }
            if (deviceModel.isReply())
                bluetoothManager.writeData(new byte[]{(byte) 0xD0}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == (byte) 0x51) {
            // Byte 3 holds the lamp state; bytes 1 and 2 are not read.
            deviceModel.getLampModel().state = data[3];
            if (deviceModel.isReply())
                bluetoothManager.writeData(new byte[]{(byte) 0xD1}, Contract.AK_CHARACTERISTIC_UUID);
        } else if (data[0] == (byte) 0x52) {
            // The layout follows the global version, not the model's Bluetooth version. Version 2
            // expects three comma-separated fields (MAC, product key, product name) and
            // disconnects on any other count. Version 3 takes the whole payload as the MAC.
            if (Global.getInstance().version == 2) {
                String[] fields = new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8).split(",");
                if (fields.length == 3) {
                    deviceModel.setMac(fields[0]);
                    deviceModel.setProductKey(fields[1]);
                    deviceModel.setProductName(fields[2]);
                } else {
                    bluetoothManager.disconnect();
                }
            } else if (Global.getInstance().version == 3) {
                deviceModel.setMac(new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8));
            }

        }
    }

    /**
     * 写入本地时间
     */
    public static void writeTime() {
        //获取时间
        String time = new SimpleDateFormat("yyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        // The first byte is 0x02 for Bluetooth version 2 and 0x21 otherwise. Next comes the
        // weekday with Sunday as 0, since Calendar counts Sunday as 1. Then come two-digit year,
        // month, day, hour, minute and second, each as its decimal value in one byte, so 14:05:09
        // ends with bytes 14, 5, 9.
        byte[] command = new byte[]{
                (byte) (BluetoothManager.getInstance().getDeviceModel().getBlueVersion() == 2 ? 0x02 : 0x21),
                (byte) (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1),
                (byte) Integer.parseInt(time.substring(0, 2)),
                (byte) Integer.parseInt(time.substring(2, 4)),
                (byte) Integer.parseInt(time.substring(4, 6)),
                (byte) Integer.parseInt(time.substring(6, 8)),
                (byte) Integer.parseInt(time.substring(8, 10)),
                (byte) Integer.parseInt(time.substring(10, 12))
        };
        //写入数据
        BluetoothManager.getInstance().writeData(command, Contract.AK_CHARACTERISTIC_UUID);
    }

    /**
     * 构建设备名称命令集
     *
     * @return 命令集
     */
    public static byte[] writeDeviceName() {
        // Version 2 builds 0x01, a length byte, then the bytes of the prefix plus the name.
        // Version 3 builds 0x22 and the same bytes, and any other version returns null. The length
        // byte subtracts the prefix's character count from the byte count, so a 2-character ASCII
        // prefix and a 5-character ASCII name give 7 bytes and length 5, in a 9-byte command.
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        byte[] nameBytes = (deviceModel.getAppendName() + deviceModel.getDeviceName()).getBytes(StandardCharsets.UTF_8);
        byte[] command = null;
        if (deviceModel.getBlueVersion() == 2) {
            command = new byte[nameBytes.length + 2];
            command[0] = 0x01;
            command[1] = (byte) (nameBytes.length - deviceModel.getAppendName().length());
            System.arraycopy(nameBytes, 0, command, 2, nameBytes.length);
        } else if (deviceModel.getBlueVersion() == 3) {
            command = new byte[nameBytes.length + 1];
            command[0] = 0x22;
            System.arraycopy(nameBytes, 0, command, 1, nameBytes.length);
        }
        return command;
    }

    /**
     * 构建备注命令集
     *
     * @return 命令集
     */
    public static List<byte[]> writeDeviceLabel() {
        List<byte[]> list = new ArrayList<>();
        String binary;
        byte[] command;
        byte[] labelBytes;
        int length;
        // Version 2 splits the label into chunks of at most 16 bytes, each built as 0x05, a
        // control byte and the data. The first chunk's control byte is 0x80 plus the total length;
        // later ones carry, in seven bits, the bytes still to send. A 40-byte label gives controls
        // 0xA8 (first, 40), 0x18 (24 left) and 0x08 for the last 8 bytes. A 10-byte label gives
        // one packet with 0x8A. These are the counts the 0x85 handler reads back.
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        labelBytes = deviceModel.getDeviceLabel().getBytes(StandardCharsets.UTF_8);
        if (deviceModel.getBlueVersion() == 2) {
            if (labelBytes.length > 0) {
                for (int i = 0, j; i < labelBytes.length / 16; i++) {
                    command = new byte[18];
                    j = labelBytes.length - (16 * i);
                    //组合控制码
                    if (i == 0) {
                        binary = "1" + HexConver.intToBinary(labelBytes.length, 7);
                    } else {
                        binary = "0" + HexConver.intToBinary(j, 7);
                    }
                    command[0] = (byte) 0x05;
                    command[1] = (byte) Integer.parseInt(binary, 2);
                    //赋值字符串
                    System.arraycopy(labelBytes, i * 16, command, 2, 16);
                    list.add(command);
                }
                if (labelBytes.length % 16 > 0) {
                    length = labelBytes.length % 16;
                    command = new byte[length + 2];
                    //组合控制码
                    if (labelBytes.length > 16) {
                        binary = "0" + HexConver.intToBinary(labelBytes.length % 16, 7);
                    } else {
                        binary = "1" + HexConver.intToBinary(labelBytes.length, 7);
                    }
                    command[0] = (byte) 0x05;
                    command[1] = (byte) Integer.parseInt(binary, 2);
                    //赋值字符串
                    System.arraycopy(labelBytes, labelBytes.length - length, command, 2, length);
                    list.add(command);
                }
            } else {
                // An empty label still yields one packet, a first chunk with count 0.
                command = new byte[]{0x05, (byte) 0x80};
                list.add(command);
            }
        } else if (deviceModel.getBlueVersion() == 3) {
            // Version 3 puts the whole label in one 0x23 packet; other versions return an empty
            // list.
            command = new byte[labelBytes.length + 1];
            command[0] = 0x23;
            System.arraycopy(labelBytes, 0, command, 1, labelBytes.length);
            list.add(command);
        }
        return list;
    }

    /**
     * 构建油名称
     *
     * @return 写入命令集
     */
    public static byte[] writeOilName() {
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        // The command is the opcode byte 0x28, then one 16-byte slot per aroma with its UTF-8 name
        // at the slot start. Shorter names leave zero bytes, which the 0x48 parser strips with
        // removeVainChar.
        byte[] command = new byte[deviceModel.getAromaModelList().size() * 16 + 1];
        command[0] = 0x28;
        for (int i = 0; i < deviceModel.getAromaModelList().size(); i++) {
            byte[] nameBytes = deviceModel.getAromaModel(i).name.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(nameBytes, 0, command, i * 16 + 1, nameBytes.length);
        }
        return command;
    }

    /**
     * 构建油量
     * 2版：0d 01 02 33(电池)
     * 3版：2b 33(电池) 01 02 00 fa(香油)
     *
     * @return 命令集
     */
    public static byte[] writeOilAmount() {
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        byte[] command;
        if (deviceModel.getBlueVersion() == 2) {
            AromaModel aromaModel = deviceModel.getAromaModelList().get(0);
            // Values are split big-endian by /256 and %256, so a remainder of 250 gives 0x00 0xFA.
            // Version 2 sends only aroma 0's remainder and the battery. Version 3 sends the
            // battery, then total and remainder for each aroma. Other versions return null.
            command = new byte[]{0xd, (byte) (aromaModel.remainder / 256), (byte) (aromaModel.remainder % 256), (byte) deviceModel.getBatteryAmount()};
        } else if (deviceModel.getBlueVersion() == 3) {
            command = new byte[deviceModel.getAromaModelList().size() * 4 + 2];
            command[0] = 0x2b;
            command[1] = (byte) deviceModel.getBatteryAmount();
            for (int i = 0; i < deviceModel.getAromaModelList().size(); i++) {
                AromaModel aromaModel = deviceModel.getAromaModel(i);
                byte[] oilByte = new byte[]{
                        (byte) (aromaModel.total / 256), (byte) (aromaModel.total % 256),
                        (byte) (aromaModel.remainder / 256), (byte) (aromaModel.remainder % 256),
                };
                System.arraycopy(oilByte, 0, command, i * 4 + 2, oilByte.length);
            }
        } else {
            command = null;
        }
        return command;
    }

    /**
     * 构建油量及油量计算命令集
     */
    public static List<byte[]> writeOilCalculate() {
        List<byte[]> list = new ArrayList<>();
        list.add(writeOilAmount());
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        // The list holds the oil amount command first and this 0x30 command second. Each aroma
        // gets a 7-byte slot from byte 1, in the layout the 0x50 parser reads: fog amount times
        // 100 at slot offsets 1 to 2 and the day at 3 to 4. Each value is a 4-digit hex string
        // split into two bytes, so fog 2.5 gives 250, then "00FA", then 0x00 0xFA. The save byte
        // and the old oil bytes stay zero.
        byte[] command = new byte[deviceModel.getAromaModelList().size() * 7 + 1];
        command[0] = 0x30;
        for (int i = 0; i < deviceModel.getAromaModelList().size(); i++) {
            String fogAmountHex, dayHex;
            AromaModel aromaModel = deviceModel.getAromaModelList().get(i);
            fogAmountHex = HexConver.intToHexadecimal(Math.round(aromaModel.fogAmount * 100), 4);
            dayHex = HexConver.intToHexadecimal(aromaModel.day, 4);
            command[i * 7 + 2] = (byte) Integer.parseInt(fogAmountHex.substring(0, 2), 16);
            command[i * 7 + 3] = (byte) Integer.parseInt(fogAmountHex.substring(2), 16);
            command[i * 7 + 4] = (byte) Integer.parseInt(dayHex.substring(0, 2), 16);
            command[i * 7 + 5] = (byte) Integer.parseInt(dayHex.substring(2), 16);
        }
        list.add(command);
        return list;
    }

    /**
     * 网关版:写入-查询重置油量清零
     */
    public static void writeGwOilReCal() {

        try {
            DevicePropertyLocal devicePropertyLocal = DevicePropertyLocal.getInstance();
            OilRemaining oil = devicePropertyLocal.getOil();

            // Without an oil record of type 1, only the current time is sent, in a fresh property
            // object.
            if (devicePropertyLocal.getOil() == null || oil.type != 1) {
                Log.w(TAG, "writeGwOilReCal -> not oil option");
                DevicePropertyLocal devicePropertyTx = new DevicePropertyLocal();
                devicePropertyTx.setCurrentTime(Calendar.getInstance());
                byte[] bytes = devicePropertyTx.toByteArray();
                LogUtil.logDebug(TAG, "writeGwOilReCal -> " + HexConver.bytesToString(bytes));
                BluetoothManager.getInstance().writeGwData(bytes, Contract.GW_WRITE_CHARACTERISTIC_UUID);
                return;
            }

            DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
            AromaModel aromaModel = deviceModel.getAromaModel(0);

            // The remaining amount drops by the work time over 3600 times the fog amount, rounded
            // and clamped at zero. Remainder 100, work time 7200 and fog amount 2.5 give 100 − 2 ×
            // 2.5 = 95. Atomization is the fog amount times 1000, so 2.5 becomes 2500.
            int remaining = (int) Math.round(aromaModel.remainder - ((double) oil.workTime / 3600) * aromaModel.fogAmount);
            oil.remainingPercent = Math.max(remaining, 0);
            oil.atomization = Math.round(aromaModel.fogAmount * 1000);

            Log.w(TAG, "writeGwOilReCal -> oil.workTime:" + oil.workTime);
            Log.w(TAG, "writeGwOilReCal -> oil.fogAmount:" + aromaModel.fogAmount);
            Log.w(TAG, "writeGwOilReCal -> oil.lastRemaining:" + oil.lastRemaining);
            Log.w(TAG, "writeGwOilReCal -> remaining:" + remaining);

            // The outgoing object carries only the oil record and the current time. Any exception
            // in this method is caught and only its message is logged.
            DevicePropertyLocal devicePropertyTx = new DevicePropertyLocal();
            devicePropertyTx.setOil(oil);
            oil.calRemaining();
            devicePropertyTx.setCurrentTime(Calendar.getInstance());
            byte[] bytes = devicePropertyTx.toByteArray();

            LogUtil.logDebug(TAG, "writeGwOilReCal -> " + HexConver.bytesToString(bytes));
            BluetoothManager.getInstance().writeGwData(bytes, Contract.GW_WRITE_CHARACTERISTIC_UUID);

        } catch (Exception ex) {
            LogUtil.logErr(TAG, ex.getMessage());
        }
    }

    /**
     * 网关版：写入 - 油量剩余
     */
    public static void writeGwOilCalculate(boolean isOn) {

        DevicePropertyLocal devicePropertyLocal = DevicePropertyLocal.getInstance();
        OilRemaining oil = devicePropertyLocal.getOil();

        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();

        // Without an oil record, only a call with isOn true sends anything: the device name and,
        // when the label is shown, the remark.
        if (devicePropertyLocal.getOil() == null) {
            Log.w(TAG, "writeGwOilCalculate -> not oil option");
            if (isOn) {
                DevicePropertyLocal devicePropertyTx = new DevicePropertyLocal();
                devicePropertyTx.setName(deviceModel.getDeviceName());
                if (deviceModel.isShowLabel()) {
                    devicePropertyTx.setRemark(deviceModel.getDeviceLabel());
                }
                byte[] bytes = devicePropertyTx.toByteArray();
                LogUtil.logDebug(TAG, "writeGwOilReCal -> " + HexConver.bytesToString(bytes));
                BluetoothManager.getInstance().writeGwData(bytes, Contract.GW_WRITE_CHARACTERISTIC_UUID);
            }

            return;
        }

        DevicePropertyLocal devicePropertyTx = new DevicePropertyLocal();
        AromaModel aromaModel = deviceModel.getAromaModel(0);

        // The oil record returned by getOil is changed in place: remaining percent takes aroma 0's
        // remainder, and atomization takes the fog amount times 1000. When isOn is false, the
        // remainder is also saved as lastRemaining and no name or remark is sent. Unlike
        // writeGwOilReCal, this method catches no exceptions.
        oil.remainingPercent = aromaModel.remainder;
        oil.atomization = Math.round(aromaModel.fogAmount * 1000);

        if (isOn) {
            devicePropertyTx.setName(deviceModel.getDeviceName());
            if (deviceModel.isShowLabel()) {
                devicePropertyTx.setRemark(deviceModel.getDeviceLabel());
            }
        } else {
            oil.lastRemaining = oil.remainingPercent;
        }

        devicePropertyTx.setOil(oil);
        byte[] bytes = devicePropertyTx.toByteArray();

        LogUtil.logDebug(TAG, "oil.lastRemaining -> " + oil.lastRemaining);
        LogUtil.logDebug(TAG, "oil.remainingPercent -> " + oil.remainingPercent);
        LogUtil.logDebug(TAG, "oil.atomization -> " + oil.atomization);
        LogUtil.logDebug(TAG, "writeGwOilCalculate -> " + HexConver.bytesToString(bytes));

        BluetoothManager.getInstance().writeGwData(bytes, Contract.GW_WRITE_CHARACTERISTIC_UUID);

    }

    /**
     * 写入WiFi信息
     */
    public static void writeWiFiInfo(String wiFiName) {
        //转换数据
        byte[] nameBytes = wiFiName.getBytes(StandardCharsets.UTF_8);
        // The command is 0x32 followed by the name's UTF-8 bytes, written at once to the same
        // characteristic as the other non-gateway commands.
        byte[] command = new byte[nameBytes.length + 1];
        command[0] = 0x32;
        System.arraycopy(nameBytes, 0, command, 1, nameBytes.length);

        BluetoothManager.getInstance().writeData(command, Contract.AK_CHARACTERISTIC_UUID);
    }

    /**
     * 清空空白字符
     *
     * @param str 字符串
     * @return 转换后字符串
     */
    private static String removeVainChar(String str) {
        // At the first zero character, every zero character becomes a space and then every space
        // is removed. So "AB\0\0" becomes "AB", and a space inside the text is removed as well. A
        // string without zero characters is returned unchanged.
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '\0') {
                str = str.replace(str.charAt(i), ' ').replace(" ", "");
                break;
            }
        }
        return str;
    }

}
