/*
 * Decodes device status frames received over Bluetooth into the shared DevicePropertyLocal
 * singleton, and builds the outgoing password frame. parseToDeviceLocal joins the received
 * fragments into one buffer. handleDataPoint then walks it as a series of data points, each a
 * 2-byte big-endian id followed by a body. Most bodies are a type byte (0xAF or 0xBF), a 2-byte
 * big-endian length and a payload; a few have fixed widths. Each case slices its payload and hands
 * it to a static helper such as parseLight, parseFixedGearModel or parseOil, then stores the
 * result through a property setter. Both parse entry points hold the same static lock, so only one
 * frame updates the singleton at a time.
 */
package com.VALREVIO.ChengHao.Other;

import android.util.Log;

import cn.hutool.core.collection.CollectionUtil;

import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.gw.Battery;
import com.VALREVIO.ChengHao.Device.Data.gw.CountDownModel;
import com.VALREVIO.ChengHao.Device.Data.gw.CustomizeGearModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Device.Data.gw.Fan;
import com.VALREVIO.ChengHao.Device.Data.gw.FixedGear;
import com.VALREVIO.ChengHao.Device.Data.gw.GearMode;
import com.VALREVIO.ChengHao.Device.Data.gw.LevelMode;
import com.VALREVIO.ChengHao.Device.Data.gw.Light;
import com.VALREVIO.ChengHao.Device.Data.gw.Mode;
import com.VALREVIO.ChengHao.Device.Data.gw.NozzleCustom;
import com.VALREVIO.ChengHao.Device.Data.gw.NozzleData;
import com.VALREVIO.ChengHao.Device.Data.gw.OilRemaining;
import com.VALREVIO.ChengHao.Device.Data.gw.QuickFragranceModel;
import com.VALREVIO.ChengHao.Device.Data.gw.Task;
import com.VALREVIO.ChengHao.Device.Data.gw.WindSensing;
import com.alibaba.ailabs.tg.utils.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BluetoothDataParser {
    private static final String TAG = "Scent";

    // 锁对象
    private static final Object lock = new Object();

    /**
     * mcu数据转换
     */
    public static void parseToDeviceLocal(List<byte[]> byteArrays) {
        // Java monitors are reentrant, so handleDataPoint can take the same lock again on this
        // thread. Another thread's frame waits until this whole merge, parse and log sequence has
        // finished.
        synchronized (lock) {
            // Fragments are concatenated in list order, so the caller must pass them in the order
            // they arrived.
            byte[] mergedArray = mergeByteArrays(byteArrays);

            LogUtil.logDebug(TAG, "parseToDeviceLocal data:" + HexConver.bytesToString(mergedArray));

            // Any exception thrown during parsing is logged and swallowed here. This includes a
            // dataType mismatch or a read past the end of a truncated buffer. Points parsed before
            // the failure keep their new values, and the points after it are not read.
            try {
                handleDataPoint(mergedArray);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logErr(TAG, "parseToDeviceLocal Error: " + e.getMessage());
            }

            // The state is logged even after a failed parse, so it may show a mix of old and new
            // values.
            LogUtil.logDebug(TAG, "parseToDeviceLocal deviceProperty:" + DevicePropertyLocal.getInstance().toString());
        }
    }

    /**
     * 循环读取数据点并处理
     */
    private static void handleDataPoint(byte[] data) {
        // Reenters the monitor already held by parseToDeviceLocal; a direct caller would also be
        // serialized by it.
        synchronized (lock) {
            // Parsing starts at offset 2, so the first two bytes of the merged buffer are never
            // read as data. encodePassword writes a header of the same width.
            int index = 2;

            int dataSize = data.length;

            DevicePropertyLocal property = DevicePropertyLocal.getInstance();
            // Each pass leaves index on the first byte of the next point id. The loop ends when
            // index reaches the buffer end, or returns early on an id above 30.
            while (index < dataSize) {
                int currentPoint = getFirstTwoBytesAsDecimal(data, index);
                boolean isCurrentPointOk = true;
                // An id above 30 ends parsing of the rest of the frame without throwing, so the
                // caller's catch block is not reached.
                if (currentPoint > 30) {
                    isCurrentPointOk = false;
                }
                if (!isCurrentPointOk) {
                    LogUtil.logErr(TAG, "handleDataPoint error currentPoint:" + currentPoint);
                    LogUtil.logErr(TAG, "handleDataPoint error currentIndex:" + index);
                    LogUtil.logErr(TAG, "handleDataPoint error currentByte:" + HexConver.bytesToString(new byte[]{data[index]}));
                    return;
                }

                // From here on, index points at the first byte of the point body, just past the
                // id.
                index = index + 2;
                LogUtil.logDebug(TAG, "handleDataPoint currentPoint:" + currentPoint);
                switch (currentPoint) {
                    // The body is two bytes: an unchecked leading byte and a value byte. Only the
                    // value 1 means on. For example, body 0xAF 0x01 sets on, and index advances by
                    // 2.
                    case 1:
                        // 开关机
                        int powerByte = data[index + 1] & 0xFF;
                        property.setOn(powerByte == 1);
                        // 获取下一个index
                        index = index + 1 + 1;
                        break;
                    // The type byte is not checked. The length sits at index+1 and index+2, and
                    // the fan fields are the first three payload bytes: index+3 is the size,
                    // index+4 the maximum level and index+5 the current level. index then moves by
                    // 1 + 2 + length, skipping any extra payload bytes.
                    case 2:
                        // 风扇
                        int fanSize = data[index + 3] & 0xFF;
                        int maxLevel = data[index + 4] & 0xFF;
                        int currentLevel = data[index + 5] & 0xFF;

                        Fan fan = new Fan(fanSize, maxLevel, currentLevel);
                        property.setFan(fan);

                        // 长度 int 占2个字节
                        index = index + 1;
                        int fanWindLength = getFirstTwoBytesAsDecimal(data, index);
                        // 获取下一个index
                        index = index + 2;
                        index = index + fanWindLength;
                        break;
                    // Uses the same two-byte layout as point 1. Receiving this point at all marks
                    // the lock as supported, whatever its value.
                    case 3:
                        // 儿童锁
                        property.setSupportLock(true);

                        byte lockByte = data[index + 1];
                        LogUtil.logDebug(TAG, "lockByte:" + HexConver.bytesToString(new byte[]{lockByte}));
                        property.setLock((lockByte & 0xFF) == 1);
                        Log.d(TAG, "isLock:" + property.isLock());

                        // 获取下一个index
                        index = index + 1 + 1;
                        break;
                    // After the type and length checks, index points at the payload start p. Here
                    // p+1 is the mode, p+3 the task count n, and p+4 onward holds n tasks of 7
                    // bytes each. Counting from the byte after the tasks, c = p+4+7n+1, come three
                    // countdown bytes, and the quick-mode bytes start at c+4. For example, n = 2
                    // gives tasks at p+4..p+17, countdown at p+19..p+21 and quick bytes at
                    // p+23..p+25.
                    case 4:
                        // 获取混合序列的dataType
                        int dataType = getFirstByteAsDecimal(data, index);

                        index = index + 1;
                        if (dataType != Integer.parseInt("AF", 16)) {
                            throw new IllegalArgumentException("模式数据点 dataType != AF");
                        }

                        // 获取混合序列的dataSize
                        int dataSize_mode = getFirstTwoBytesAsDecimal(data, index);
                        index = index + 2;

                        // 获取混合序列的mode
                        int mode = getFirstByteAsDecimal(data, index + 1);
                        Mode modeEnum = Mode.NONE;
                        switch (mode) {
                            case 0:
                                modeEnum = Mode.INTERVAL;
                                break;
                            case 1:
                                // 定时模式
                                int countDownStartIndex = getFirstByteAsDecimal(data, index + 3) * 7 + index + 4 + 1;
                                byte[] countDownByte = Arrays.copyOfRange(data, countDownStartIndex, countDownStartIndex + 3);
                                modeEnum = DataUtil.isCountDown(countDownByte) ? Mode.COUNT_DOWN : Mode.NONE;
                                break;
                            case 2:
                                // 快捷模式
                                modeEnum = Mode.QUICK_FRAGRANCE;
                                break;
                            default:
                                break;
                        }

                        // 解析间隔模式
                        int taskSize = getFirstByteAsDecimal(data, index + 3);

                        ArrayList<Task> tasks = new ArrayList<>();
                        // With no tasks, the result is an empty list. Otherwise handleIntervalMode
                        // reads the count again from p+3 and walks the 7-byte blocks.
                        if (taskSize == 0) {
                            tasks = new ArrayList<>(7);
                        } else {
                            tasks = handleIntervalMode(data, index + 3);
                        }

                        // 定时模式数据起始位置
                        int countDownIndex = index + 4 + taskSize * 7 + 1;
                        // Arrays.copyOfRange pads with zero bytes when the range runs past the
                        // buffer end, so a short payload gives zero fields instead of an exception
                        // here.
                        byte[] countDownBytes = Arrays.copyOfRange(data, countDownIndex, countDownIndex + 3);
                        // 解析定时模式
                        CountDownModel countDownModel = handleCountDown(countDownBytes);

                        // Reads the same byte that handleCountDown treats as power, the third
                        // countdown byte. 0 selects CustomizeGear; any other value selects
                        // FixedGear and is passed to its constructor.
                        int levelModeType = getFirstByteAsDecimal(data, countDownIndex + 2);
                        LevelMode levelModeEnum = levelModeType == 0 ? LevelMode.CustomizeGear : LevelMode.FixedGear;
                        // 解析手动档位
                        FixedGear manualGear = levelModeEnum == LevelMode.FixedGear ? new FixedGear(levelModeType) : new FixedGear();

                        // 快捷模式数据点字节数组
                        byte[] quickBytes = Arrays.copyOfRange(data, countDownIndex + 4, countDownIndex + 4 + 3);
                        // 解析快捷模式
                        QuickFragranceModel quickFragranceModel = handleQuickMode(quickBytes);

                        // The setters run only after every sub-parse has succeeded. An exception
                        // above therefore leaves all of these mode fields unchanged together.
                        property.setMode(modeEnum);
                        property.setLevelMode(levelModeEnum);
                        property.setTasks(tasks);
                        property.setCountDown(countDownModel);
                        property.setManualGear(manualGear);
                        property.setQuickFragrance(quickFragranceModel);
                        property.setPower(quickFragranceModel.getPower());

                        // 获取下一个index
                        index = index + dataSize_mode;
                        break;
                    // The payload is an ASCII string split at its first space into PCB and MCU
                    // versions. For example, "A1 B2" gives pcbVersion "A1" and mcuVersion "B2".
                    // Only a 0xBF type is accepted.
                    case 5:
                        // 版本信息 pcb mcu，dataType 0xBF
                        LogUtil.logDebug(TAG, "currentIndex" + index);
                        LogUtil.logDebug(TAG, "currentPoint" + currentPoint);
                        int dataType_version = getFirstByteAsDecimal(data, index);

                        index = index + 1;
                        if (dataType_version != Integer.parseInt("BF", 16)) {
                            throw new IllegalArgumentException("当前时间数据点 dataType!= AF");
                        }

                        // 获取混合序列的dataSize
                        int dataSize_version = getFirstTwoBytesAsDecimal(data, index);
                        index = index + 2;
                        // 获取数据
                        byte[] verData = Arrays.copyOfRange(data, index, index + dataSize_version);

                        // 解析版本
                        String protocol = new String(verData, StandardCharsets.US_ASCII);
                        // 获取下一个index
                        index = index + dataSize_version;

                        int spaceIndex = protocol.indexOf(' ');
                        // A string with no space leaves both stored versions unchanged.
                        if (spaceIndex == -1) {
                            break;
                        }
                        String pcbVersion = protocol.substring(0, spaceIndex);
                        String mcuVersion = protocol.substring(spaceIndex + 1);
                        LogUtil.logDebug(TAG, "pcbVersion: " + pcbVersion);
                        LogUtil.logDebug(TAG, "mcuVersion: " + mcuVersion);
                        property.setPcbVersion(pcbVersion);
                        property.setMcuVersion(mcuVersion);
                        break;
                    // Only a 0xBF type is accepted. At most the first 16 payload bytes are used;
                    // trailing zero bytes are trimmed, and the rest is decoded as UTF-8 and
                    // trimmed of whitespace.
                    case 6:
                        // 设备名称，dataType 0xBF
                        LogUtil.logDebug(TAG, "currentIndex:" + index);
                        LogUtil.logDebug(TAG, "currentPoint:" + currentPoint);
                        int dataType_name = getFirstByteAsDecimal(data, index);

                        index = index + 1;
                        if (dataType_name != Integer.parseInt("BF", 16)) {
                            throw new IllegalArgumentException("当前时间数据点 dataType!= BF");
                        }

                        // 获取混合序列的 dataSize
                        int dataSize_name = getFirstTwoBytesAsDecimal(data, index);

                        index = index + 2;
                        // 获取数据
                        byte[] nameBytes = Arrays.copyOfRange(data, index, index + dataSize_name);
                        LogUtil.logDebug(TAG, "verData: " + HexConver.bytesToString(nameBytes));

                        // 取出前16个字节
                        byte[] nameArray = nameBytes;
                        if (nameArray.length >= 16) {
                            nameArray = Arrays.copyOfRange(nameBytes, 0, 16);
                        }
                        LogUtil.logDebug(TAG, "nameArray: " + HexConver.bytesToString(nameArray));

                        // 去除末尾为0的字节
                        byte[] nameData = HexConver.trimTrailingZeros(nameArray);
                        LogUtil.logDebug(TAG, "nameData: " + HexConver.bytesToString(nameData));

                        // 解析名称
                        String name = new String(nameData, StandardCharsets.UTF_8);
                        // 获取下一个index
                        index = index + dataSize_name;

                        property.setName(name.trim());
                        LogUtil.logDebug(TAG, "name: " + name.trim());
                        break;
                    // These points are not stored; skipDataPoint checks for a 0xAF type and
                    // returns the offset after the payload.
                    case 7:
                    case 9:
                    case 10:
                        index = skipDataPoint(data, index, Integer.parseInt("AF", 16));
                        break;
                    // The type byte is skipped without being checked. The payload is passed
                    // unchanged to parseOil, which picks one of two layouts from its first byte.
                    case 8:
                        // 剩余油量
                        index = index + 1;

                        // 获取混合序列的 dataSize
                        int dataSize_oil = getFirstTwoBytesAsDecimal(data, index);
                        index = index + 2;

                        byte[] oilData = Arrays.copyOfRange(data, index, index + dataSize_oil);
                        LogUtil.logDebug(TAG, "oilData: " + HexConver.bytesToString(oilData));

                        // 解析剩余油量
                        OilRemaining oilRemaining = parseOil(oilData);

                        LogUtil.logDebug(TAG, "oil: " + oilRemaining.remainingPercent);
                        property.setOil(oilRemaining);
                        // 获取下一个index
                        index = index + dataSize_oil;
                        break;
                    // Only the first two payload bytes are read, as type and status, even if the
                    // declared length is larger. A shorter payload is padded with zeros by
                    // copyOfRange, so parseLight always gets two bytes.
                    case 11:
                        // 灯
                        LogUtil.logDebug(TAG, "currentIndex" + index);
                        LogUtil.logDebug(TAG, "currentPoint" + currentPoint);
                        int dataType_light = getFirstByteAsDecimal(data, index);

                        index = index + 1;
                        if (dataType_light != Integer.parseInt("AF", 16)) {
                            throw new IllegalArgumentException("当前时间数据点 dataType!= AF");
                        }

                        // 获取混合序列的dataSize
                        int dataSize_light = getFirstTwoBytesAsDecimal(data, index);

                        index = index + 2;
                        // 获取数据，固定2个字节
                        byte[] lightData = Arrays.copyOfRange(data, index, index + 2);
                        // 解析灯
                        Light light = parseLight(lightData);

                        property.setLight(light);

                        // 获取下一个index
                        index = index + dataSize_light;
                        break;
                    // The type byte is read but not checked or used. Payload byte 0 is the status
                    // and byte 1 the percentage, both unsigned. The Battery is always created with
                    // its first argument true.
                    case 12:
                        // 电池
                        byte batteryDataType = data[index];
                        index = index + 1;

                        // 获取混合序列的dataSize
                        int dataSize_battery = getFirstTwoBytesAsDecimal(data, index);
                        index = index + 2;

                        int batteryStatus = data[index] & 0xFF;
                        int batteryPercent = data[index + 1] & 0xFF;
                        Battery battery = new Battery(true, batteryStatus, batteryPercent);

                        // 获取下一个index
                        index = index + dataSize_battery;
                        property.setBattery(battery);
                        break;
                    // The 2-byte length is present only when the type byte is 0xAF. With any other
                    // type, the value byte follows the type directly and the size defaults to 1.
                    // For example, AF 00 01 A1 sets passwordCorrect to true and password to the
                    // hex text of 0xA1, and moves index by 4.
                    case 13:
                        // 密码校验结果，0xA1 正确 其它错误
                        // 获取混合序列的dataType
                        int dataType_password = getFirstByteAsDecimal(data, index);
                        index = index + 1;
                        int dataSize_password = 1;
                        if (dataType_password == Integer.parseInt("AF", 16)) {
                            // 获取混合序列的dataSize
                            dataSize_password = getFirstTwoBytesAsDecimal(data, index);
                            index = index + 2;
                        }
                        // Only the first value byte is checked and stored, whatever the declared
                        // size.
                        byte[] passwordData = Arrays.copyOfRange(data, index, index + 1);

                        property.setPasswordCorrect(passwordData[0] == (byte) 0xa1);

                        String password = HexConver.bytesToString(passwordData);

                        LogUtil.logInfo(TAG, "password:" + password);
                        property.setPassword(password);

                        // 获取下一个index
                        index = index + dataSize_password;
                        break;
                    // The payload is a count byte followed by 4-byte run/pause pairs, decoded by
                    // parseFixedGearModel. A malformed list is stored as an empty list.
                    case 14:
                        // 固定档位
                        // 获取混合序列的dataType
                        int dataType_fixed = getFirstByteAsDecimal(data, index);

                        index = index + 1;
                        if (dataType_fixed != Integer.parseInt("AF", 16)) {
                            throw new IllegalArgumentException("当前时间数据点 dataType != AF");
                        }

                        // 获取混合序列的dataSize
                        int dataSize_fixed = getFirstTwoBytesAsDecimal(data, index);

                        index = index + 2;
                        // 获取数据
                        byte[] fixedData = Arrays.copyOfRange(data, index, index + dataSize_fixed);
                        // 解析固定档位
                        List<GearMode> fixedGearModels = parseFixedGearModel(fixedData);

                        property.setFixedGear(fixedGearModels);

                        // 获取下一个index
                        index = index + dataSize_fixed;
                        break;
                    // The payload goes to parseCustomizeGearModel, which fills only the fields its
                    // length covers.
                    case 15:
                        // 自定义档位
                        // 获取混合序列的dataType
                        int dataType_custom = getFirstByteAsDecimal(data, index);

                        index = index + 1;
                        if (dataType_custom != Integer.parseInt("AF", 16)) {
                            throw new IllegalArgumentException("当前时间数据点 dataType != AF");
                        }

                        // 获取混合序列的dataSize
                        int dataSize_custom = getFirstTwoBytesAsDecimal(data, index);

                        index = index + 2;
                        // 获取数据
                        byte[] customData = Arrays.copyOfRange(data, index, index + dataSize_custom);
                        // 解析自定义档位
                        CustomizeGearModel customizeGearModel = parseCustomizeGearModel(customData);

                        property.setCustomizeGear(customizeGearModel);

                        // 获取下一个index
                        index = index + dataSize_custom;
                        break;
                    // The body is a fixed 2 bytes and is not read.
                    case 16:
                        // 获取下一个index
                        index = index + 1 + 1;
                        break;
                    // The body is a fixed 6 bytes and is not read.
                    case 17:
                        // 获取下一个index
                        index = index + 6;
                        break;
                    case 18:
                        // This point is skipped in the same way as 7, 9 and 10, but expects a 0xBF
                        // type.
                        index = skipDataPoint(data, index, Integer.parseInt("BF", 16));
                        break;
                    // Any type byte is accepted; only the length is used, to move to the next
                    // point.
                    case 19:
                        // 跳过dataType，不做校验
                        index = index + 1;
                        int dataSize_skip = getFirstTwoBytesAsDecimal(data, index);
                        index = index + 2;
                        // 获取下一个index
                        index = index + dataSize_skip;
                        break;
                    // Decoded like the device name in point 6: at most 16 bytes, trailing zeros
                    // trimmed, UTF-8, then whitespace trimmed. It expects a 0xAF type rather than
                    // 0xBF.
                    case 20:
                        // 备注
                        // 获取混合序列的dataType
                        LogUtil.logDebug(TAG, "currentIndex:" + index);
                        LogUtil.logDebug(TAG, "currentPoint:" + currentPoint);
                        int dataType_remark = getFirstByteAsDecimal(data, index);

                        index = index + 1;
                        if (dataType_remark != Integer.parseInt("AF", 16)) {
                            throw new IllegalArgumentException("备注数据点 dataType!= AF");
                        }

                        // 获取混合序列的dataSize
                        int dataSize_remark = getFirstTwoBytesAsDecimal(data, index);

                        index = index + 2;
                        // 获取数据
                        byte[] remarkBytes = Arrays.copyOfRange(data, index, index + dataSize_remark);
                        LogUtil.logDebug(TAG, "remarkData: " + HexConver.bytesToString(remarkBytes));

                        // 取出前16个字节
                        byte[] remarkArray = remarkBytes;
                        if (remarkArray.length >= 16) {
                            remarkArray = Arrays.copyOfRange(remarkBytes, 0, 16);
                        }
                        LogUtil.logDebug(TAG, "remarkArray: " + HexConver.bytesToString(remarkArray));

                        // 去除末尾为0的字节
                        byte[] remarkData = HexConver.trimTrailingZeros(remarkArray);
                        LogUtil.logDebug(TAG, "nameData: " + HexConver.bytesToString(remarkData));

                        // 解析备注
                        String remark = new String(remarkData, StandardCharsets.UTF_8);
                        if (StringUtils.isEmpty(remark)) {
                            remark = "";
                        }
                        // 获取下一个index
                        index = index + dataSize_remark;

                        property.setRemark(remark.trim());
                        LogUtil.logDebug(TAG, "remark: " + remark.trim());
                        break;
                    // Payload byte 1 is the nozzle count, and the whole payload is decoded by
                    // DataUtil.handleNozzle. The entry for the currently selected nozzle is copied
                    // into the top-level mode fields, so code that reads those fields sees that
                    // nozzle. getCurNozzle is treated as 1-based: 1 selects list element 0.
                    case 23:
                        // 多气瓶数据
                        LogUtil.logDebug(TAG, "currentIndex:" + index);
                        LogUtil.logDebug(TAG, "currentPoint:" + currentPoint);
                        int dataType_multiNozzle = getFirstByteAsDecimal(data, index);

                        index = index + 1;
                        if (dataType_multiNozzle != Integer.parseInt("AF", 16)) {
                            throw new IllegalArgumentException("23号数据点 dataType!= AF");
                        }

                        // 获取混合序列的dataSize
                        int dataSize_multiNozzle = getFirstTwoBytesAsDecimal(data, index);
                        index = index + 2;

                        int totalNozzle = getFirstByteAsDecimal(data, index + 1);
                        List<NozzleData> nozzleDataList = DataUtil.handleNozzle(Arrays.copyOfRange(data, index, index + dataSize_multiNozzle));
                        // An empty nozzle list leaves all of these fields unchanged, including
                        // totalNozzle and modelNode.
                        if (!CollectionUtil.isEmpty(nozzleDataList)) {
                            // 取当前气瓶的数据
                            NozzleData nozzleData = nozzleDataList.get(BluetoothManager.getInstance().getDeviceModel().getCurNozzle() - 1);
                            property.setTotalNozzle(totalNozzle);
                            property.setModelNode(23);
                            property.setMode(nozzleData.getMode());
                            property.setLevelMode(nozzleData.getLevelMode());
                            property.setTasks(nozzleData.getTasks());
                            property.setCountDown(nozzleData.getCountDown());
                            property.setManualGear(nozzleData.getManualGear());
                            property.setQuickFragrance(nozzleData.getQuickFragrance());
                            property.setPower(nozzleData.getQuickFragrance().getPower());
                            property.setMultiNozzle(nozzleDataList);
                        }

                        // 获取下一个index
                        index = index + dataSize_multiNozzle;
                        break;
                    // The first 9 payload bytes are the shared customized gear. The bytes from
                    // there to the end of the declared payload are per-nozzle entries.
                    case 24:
                        // 气瓶定制档位
                        LogUtil.logDebug(TAG, "currentIndex:" + index);
                        LogUtil.logDebug(TAG, "currentPoint:" + currentPoint);
                        int dataType_nozzle_custom = getFirstByteAsDecimal(data, index);

                        index = index + 1;
                        if (dataType_nozzle_custom != Integer.parseInt("AF", 16)) {
                            throw new IllegalArgumentException("24号数据点 dataType!= AF");
                        }

                        // 获取混合序列的dataSize
                        int dataSize_nozzle_custom = getFirstTwoBytesAsDecimal(data, index);
                        index = index + 2;

                        getFirstByteAsDecimal(data, index + 1);
                        // 前9个字节为自定义档位，其余为各气瓶定制档位
                        int customizeGearEnd = index + 9;
                        CustomizeGearModel nozzleCustomizeGear = DataUtil.parse24CommCustomizeGear(Arrays.copyOfRange(data, index, customizeGearEnd));

                        // 获取下一个index
                        index = index + dataSize_nozzle_custom;
                        List<NozzleCustom> nozzleCustoms = DataUtil.handleNozzleCustom(Arrays.copyOfRange(data, customizeGearEnd, index));
                        // The selected nozzle's run and pause seconds replace those in the shared
                        // gear before it is stored. An empty list stores neither value.
                        if (!CollectionUtil.isEmpty(nozzleCustoms)) {
                            // 取当前气瓶的定制档位
                            NozzleCustom currentNozzleCustom = nozzleCustoms.get(BluetoothManager.getInstance().getDeviceModel().getCurNozzle() - 1);
                            nozzleCustomizeGear.setRunSeconds(currentNozzleCustom.getCommonWorkTime().getRunSeconds());
                            nozzleCustomizeGear.setPauseSeconds(currentNozzleCustom.getCommonWorkTime().getPauseSeconds());
                            property.setCustomizeGear(nozzleCustomizeGear);
                            property.setNozzleCustom(nozzleCustoms);
                        }
                        break;
                    // Only a 0xAF type is accepted. The payload goes to parseWindSensing, which
                    // returns a default object when it has fewer than 5 bytes.
                    case 28:
                        // 风感信号
                        // 获取混合序列的dataType
                        int dataType_wind = getFirstByteAsDecimal(data, index);

                        index = index + 1;
                        if (dataType_wind != Integer.parseInt("AF", 16)) {
                            throw new IllegalArgumentException("风感信号数据点 dataType != AF");
                        }

                        // 获取混合序列的dataSize
                        int dataSize_wind = getFirstTwoBytesAsDecimal(data, index);

                        index = index + 2;
                        // 获取数据
                        byte[] windData = Arrays.copyOfRange(data, index, index + dataSize_wind);
                        // 解析风感
                        WindSensing windSensing = parseWindSensing(windData);

                        property.setWindSensing(windSensing);

                        // 获取下一个index
                        index = index + dataSize_wind;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 解析灯
     *
     * @param lightData
     * @return
     */
    public static Light parseLight(byte[] lightData) {
        // 1 Byte 灯类型
        // 1 Byte 灯开关状况

        // 检查数据长度
        if (lightData == null || lightData.length < 2) {
            throw new IllegalArgumentException("数据长度不足，至少需要2个字节");
        }

        // 创建Light对象并解析每个字节
        Light light = new Light();

        // Every decoded payload marks the light as supported, whatever its type or status.
        light.setSupportLight(true);

        int type = lightData[0] & 0xFF;
        int status = lightData[1] & 0xFF;

        light.setType(type);
        light.setStatus(status);

        // Type 1 is on only for status 1, and type 3 is on for status 1 or 2. Every other type is
        // off. The raw type and status are stored as well.
        switch (type) {
            case 1:
                light.setLightOn(status == 1);
                break;
            case 3:
                // 状态 1 或 2 视为开启
                light.setLightOn(status == 1 || status == 2);
                break;
            case 0:
            case 2:
            case 4:
            default:
                light.setLightOn(false);
                break;
        }

        return light;
    }

    /**
     * 解析固定档位模型
     *
     * @param modelData
     * @return
     */
    public static List<GearMode> parseFixedGearModel(byte[] modelData) {
        if (modelData == null || modelData.length == 0) {
            return new ArrayList<>();
        }

        // Byte 0 is the entry count. Each entry is 4 bytes: run seconds and pause seconds, both
        // 2-byte big-endian. For example, 01 00 3C 00 78 gives one GearMode with run 60 and pause
        // 120.
        int count = modelData[0] & 0xFF;

        // 验证数据长度是否符合预期
        int expectedLength = 1 + count * 4; // 1字节长度 + 每个4字节对象
        // A payload too short for the declared count returns an empty list instead of a partial
        // one. Bytes after the last entry are ignored.
        if (modelData.length < expectedLength) {
            LogUtil.logDebug(TAG, "Invalid byte array length: expected at least " + expectedLength + ", got " + modelData.length);
            return new ArrayList<>();
        }

        List<GearMode> gearModels = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            int baseIndex = 1 + i * 4;

            // 验证chunk是否完整
            if (baseIndex + 4 > modelData.length) {
                LogUtil.logDebug(TAG, "Warning: Skipping invalid chunk at index " + i +
                        " (start=" + baseIndex + ")");
                continue;
            }

            try {
                int runSeconds = ((modelData[baseIndex] & 0xFF) << 8) | (modelData[baseIndex + 1] & 0xFF);
                int pauseSeconds = ((modelData[baseIndex + 2] & 0xFF) << 8) | (modelData[baseIndex + 3] & 0xFF);
                gearModels.add(new GearMode(runSeconds, pauseSeconds));
            } catch (Exception e) {
                LogUtil.logDebug(TAG, "Error parsing chunk at index " + i + ": " + e.getMessage());
            }
        }

        return gearModels;
    }

    /**
     * 解析风感信号
     *
     * @param modelData
     * @return
     */
    public static WindSensing parseWindSensing(byte[] modelData) {
        // Fewer than 5 bytes gives a default WindSensing. Supported means any non-zero byte 0, and
        // enabled means exactly 1. Pairing status, wind status and battery are single bytes, 0 to
        // 255.
        if (modelData == null || modelData.length < 5) {
            return new WindSensing();
        }
        boolean supported = (modelData[0] & 0xFF) > 0;
        boolean enabled = (modelData[1] & 0xFF) == 1;
        int pairingStatus = modelData[2] & 0xFF;
        int windStatus = modelData[3] & 0xFF;
        int battery = modelData[4] & 0xFF;
        // Bytes after the fifth are ignored.
        return new WindSensing(supported, enabled, pairingStatus, windStatus, battery);
    }

    /**
     * 解析自定义档位模型
     *
     * @param modelData Byte 数组
     * @return 解析后的模型对象
     */
    public static CustomizeGearModel parseCustomizeGearModel(byte[] modelData) {
        if (modelData == null || modelData.length == 0) {
            return new CustomizeGearModel();
        }
        // Run, pause and the shortest run are required, at offsets 0, 2 and 4. Each is 2 bytes,
        // big-endian.
        if (modelData.length < 6) {
            LogUtil.logDebug(TAG, "Invalid byte array: expected at least 6 bytes, got " + modelData.length);
            return new CustomizeGearModel();
        }


        int runSeconds = getFirstTwoBytesAsDecimal(modelData, 0);
        int pauseSeconds = getFirstTwoBytesAsDecimal(modelData, 2);
        int minRunSeconds = getFirstTwoBytesAsDecimal(modelData, 4);
        int maxRunSeconds = 0;
        int minPauseSeconds = 0;
        // The optional fields are read only when the length reaches 8, 10 or 12; otherwise they
        // are 0.
        if (modelData.length >= 8) {
            maxRunSeconds = getFirstTwoBytesAsDecimal(modelData, 6);
        }
        if (modelData.length >= 10) {
            minPauseSeconds = getFirstTwoBytesAsDecimal(modelData, 8);
        }
        int maxPauseSeconds = 0;
        if (modelData.length >= 12) {
            maxPauseSeconds = getFirstTwoBytesAsDecimal(modelData, 10);
        }
        // For example, a 10-byte payload sets everything up to minPauseSeconds and leaves
        // maxPauseSeconds at 0.
        return new CustomizeGearModel(runSeconds, pauseSeconds, minRunSeconds, maxRunSeconds, minPauseSeconds, maxPauseSeconds);
    }

    /**
     * 从指定位置读取两个字节（高位在前）并转换为十进制数
     *
     * @param data  输入的byte数组
     * @param index 起始位置
     * @return 两个字节对应的十进制数
     */
    public static int getFirstTwoBytesAsDecimal(byte[] data, int index) {
        // The value is big-endian and unsigned, from 0 to 65535. For example, 0x01 0x2C gives 300.
        // Reading index+1 past the buffer end throws ArrayIndexOutOfBoundsException.
        int highByte = (data[index] & 0xFF) << 8;
        int lowByte = data[index + 1] & 0xFF;
        // 获取整数
        return lowByte | highByte;
    }

    /**
     * 合并多个字节数组
     *
     * @param byteArrays 要合并的字节数组列表
     * @return 合并后的字节数组
     */
    public static byte[] mergeByteArrays(List<byte[]> byteArrays) {
        // An empty list gives an empty array. Every element must be non-null, because its length
        // is read.
        int totalSize = 0;

        // 计算总长度
        for (byte[] array : byteArrays) {
            totalSize += array.length;
        }

        // 创建结果数组
        byte[] mergedArray = new byte[totalSize];

        // 复制数据到结果数组
        int currentPos = 0;
        for (byte[] array : byteArrays) {
            System.arraycopy(array, 0, mergedArray, currentPos, array.length);
            currentPos += array.length;
        }

        return mergedArray;
    }

    /**
     * 将 ByteArray 指定位置的一个字节转换为十进制数
     *
     * @param data ByteArray
     * @return 该字节对应的十进制数
     */
    public static int getFirstByteAsDecimal(byte[] data, int index) {
        // This check rejects only empty arrays. An index past the end still throws
        // ArrayIndexOutOfBoundsException on the read below. For example, 0xAF returns 175, not
        // -81.
        if (data.length < 1) {
            throw new IllegalArgumentException("ByteArray must contain at least one byte");
        }
        // Byte 默认是有符号的，需要转换为无符号：0~255
        return data[index] & 0xFF;
    }

    /**
     * 解析间隔模式
     *
     * @param data       输入的byte数组
     * @param startIndex 间隔次数所在位置
     */
    public static ArrayList<Task> handleIntervalMode(byte[] data, int startIndex) {
        // 1byte 间隔次数
        int count = getFirstByteAsDecimal(data, startIndex);

        // Tasks start right after the count byte and are read back to back, 7 bytes each.
        int index = startIndex + 1;

        ArrayList<Task> tasks = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // copyOfRange pads a block that runs past the buffer end with zeros, so a short last
            // task gets zero fields instead of throwing.
            byte[] taskByte = Arrays.copyOfRange(data, index, index + 7);
            tasks.add(makeInterval(taskByte));
            index = index + 7;
        }
        return tasks;
    }

    /**
     * 解析间隔
     * taskByte：数组长度为7的byte数组
     *
     * @param taskByte
     */
    public static Task makeInterval(byte[] taskByte) {
        // 1byte 启用状态
        byte flags = taskByte[0];

        // 最高位(第7位)作为独立状态
        boolean isEnabled = ((flags >> 7) & 1) == 1;
        // 低7位按倒序存放
        Boolean[] days = new Boolean[7];
        // Bit 7 is the enable flag. Bits 0 to 6 are stored reversed: days[6] is bit 0 and days[0]
        // is bit 6. For example, 0x85 is enabled, with days[6] and days[4] true.
        for (int i = 0; i <= 6; i++) {
            days[6 - i] = ((flags >> i) & 1) == 1;
        }

        // The remaining six bytes are each read unsigned, 0 to 255, and passed on without range
        // checks.
        int startHour = taskByte[1] & 0xFF;
        int startMinute = taskByte[2] & 0xFF;
        int endHour = taskByte[3] & 0xFF;
        int endMinute = taskByte[4] & 0xFF;
        int spray = taskByte[5] & 0xFF;
        int power = taskByte[6] & 0xFF;

        return new Task(isEnabled, days, startHour, startMinute, endHour,
                endMinute, spray, power);
    }

    /**
     * 处理定时模式
     *
     * @param data
     */
    public static CountDownModel handleCountDown(byte[] data) {
        CountDownModel countDownModel;
        // Whether the bytes count as a countdown is decided by DataUtil.isCountDown. If they do,
        // they are read as hour, minute and power, and the third constructor argument is always 0;
        // if not, a default model is returned.
        if (DataUtil.isCountDown(data)) {
            int hour = data[0] & 0xFF;
            int minute = data[1] & 0xFF;
            int power = data[2] & 0xFF;

            countDownModel = new CountDownModel(hour, minute, 0, power);
        } else {
            countDownModel = new CountDownModel();
        }
        return countDownModel;
    }

    /**
     * 处理快捷模式
     *
     * @param data
     */
    public static QuickFragranceModel handleQuickMode(byte[] data) {
        // 1 Byte 快捷档位
        // 1 Byte 快捷配比
        // 1 Byte 开关 0关 1开
        // Needs at least 3 bytes: gear, ratio and switch. Only a switch value of 1 turns the power
        // on.
        int gear = data[0] & 0xFF;
        int ratio = data[1] & 0xFF;
        int powerInt = data[2] & 0xFF;

        // Any switch value other than 1, including 2, gives power off.
        return new QuickFragranceModel(gear, ratio, powerInt == 1, 1);
    }

    /**
     * 跳过数据点
     *
     * @param data
     * @param currentIndex
     * @param expectedDataType
     * @return
     */
    private static int skipDataPoint(byte[] data, int currentIndex, Integer expectedDataType) {
        LogUtil.logDebug(TAG, "skipDataPoint currentIndex: " + currentIndex);

        LogUtil.logDebug(TAG, "skipDataPoint currentByte: " + HexConver.bytesToString(new byte[]{data[currentIndex]}));

        // 获取混合序列的dataType
        int dataType = getFirstByteAsDecimal(data, currentIndex);

        currentIndex = currentIndex + 1;
        // A null expectedDataType turns off the type check. A mismatch throws, and
        // parseToDeviceLocal catches and logs the exception.
        if (expectedDataType != null && dataType != expectedDataType) {
            LogUtil.logErr(TAG, "模式数据点" + currentIndex + " 为空");
            throw new IllegalArgumentException("模式数据点 dataType");
        }

        // 获取混合序列的dataSize
        int dataSize = getFirstTwoBytesAsDecimal(data, currentIndex);
        LogUtil.logDebug(TAG, "skipDataPoint currentIndex: " + currentIndex + ";dataSize: " + dataSize);
        currentIndex = currentIndex + 2;

        // 跳过数据
        currentIndex = currentIndex + dataSize;
        return currentIndex;
    }

    /**
     * 解析剩余油量
     *
     * @param data 输入的byte数组
     * @return 解析后的剩余油量，数据无效时返回 null
     */
    public static OilRemaining parseOil(byte[] data) {
        if (data == null || data.length < 1) {
            LogUtil.logErr(TAG, "Invalid data format");
            return null;
        }

        OilRemaining result = new OilRemaining();
        // 检查第一个字节是否在 0x71~0x7F 范围内
        int firstByte = data[0] & 0xFF;
        // A first byte from 0x71 to 0x7F selects the calculated layout; every other value is read
        // as a real-time count.
        if (firstByte >= 0x71 && firstByte <= 0x7F) {
            parseCalculatedType(data, result);
        } else {
            parseRealTimeType(data, result);
        }
        return result;
    }

    private static void parseCalculatedType(byte[] data, OilRemaining result) {
        // The low nibble of byte 0 is the count, so 0x73 gives 3. The fixed offsets run up to byte
        // 12, so a payload shorter than 9 bytes throws on the reads below.
        result.type = 1; // 第一种类型

        // 解析 count
        result.count = data[0] & 0x0F;

        // 解析 capacity
        result.capacity = HexConver.byteToInt(data[1], data[2]);

        // 解析 lastRemaining
        result.lastRemaining = HexConver.byteToInt(data[3], data[4]);

        // 解析 remainingPercent
        result.remainingPercent = HexConver.byteToInt(data[5], data[6]);

        // 解析 atomization
        result.atomization = HexConver.byteToInt(data[7], data[8]);

        // 解析 workTime
        result.workTime = HexConver.byteArrayToInt(Arrays.copyOfRange(data, 9, 13));

        LogUtil.logDebug(TAG, "result.workTime:" + result.workTime);
    }

    private static void parseRealTimeType(byte[] data, OilRemaining result) {
        result.type = 0; // 第二种类型
        result.count = data[0] & 0xFF;

        // 解析剩余量
        result.remaining = new ArrayList<>();
        // Reads at most count values, one byte each, and stops early at the end of the data. Each
        // byte is divided by 100; for example, 0x32 becomes 0.5.
        for (int i = 1; i < data.length && result.remaining.size() < result.count; i++) {
            result.remaining.add((data[i] & 0xFF) / 100f);
        }
    }

    /**
     * 编码密码
     *
     * @param password
     * @return
     */
    public static byte[] encodePassword(String password) {
        // With a non-empty password, the frame is the 2-byte header, then point id 0x000D, type
        // 0xAF, length 0x0005, the byte 0xC0 and the ASCII password bytes. The length field stays
        // 5 whatever the password length.
        List<byte[]> byteArrays = new ArrayList<>();
        int itemCount = 0;
        if (password != null && !password.isEmpty()) {
            itemCount = 1;

            byteArrays.add(new byte[]{0x00, 0x0D, (byte) 0xAF, 0x00, 0x05, (byte) 0xc0});
            byteArrays.add(password.getBytes(StandardCharsets.US_ASCII));
        }
        // The header goes in first so it comes before the point. A null or empty password gives
        // only the header, 0xFF 0x00.
        byteArrays.add(0, new byte[]{(byte) 0xff, (byte) itemCount});

        return mergeByteArrays(byteArrays);

    }
}
