/*
 * Converts between the device's nozzle schedule byte layouts and the app's models, in both
 * directions. handleNozzle decodes the type-23 nozzle records and handleNozzleCustom decodes the
 * type-24 per-nozzle custom run/pause records into NozzleData and NozzleCustom lists.
 * tran23ToDeviceModel projects the current nozzle's tasks, held in the DeviceModel that
 * BluetoothManager.getInstance() returns, into the display rows of aroma model 0. transToTasks and
 * toWorkTimeList turn edited rows back into tasks and work times, and get23String and getBle24Data
 * serialize them again. getCurNozzle() is 1-based throughout, and the static lastCallTime is the
 * only state of the class's own.
 */
package com.VALREVIO.ChengHao.Other;

import android.util.Log;

import cn.hutool.core.collection.CollectionUtil;

import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.gw.CountDownModel;
import com.VALREVIO.ChengHao.Device.Data.gw.CustomizeGearModel;
import com.VALREVIO.ChengHao.Device.Data.gw.FixedGear;
import com.VALREVIO.ChengHao.Device.Data.gw.LevelMode;
import com.VALREVIO.ChengHao.Device.Data.gw.Mode;
import com.VALREVIO.ChengHao.Device.Data.gw.NozzleCustom;
import com.VALREVIO.ChengHao.Device.Data.gw.NozzleData;
import com.VALREVIO.ChengHao.Device.Data.gw.QuickFragranceModel;
import com.VALREVIO.ChengHao.Device.Data.gw.Task;
import com.VALREVIO.ChengHao.Device.Data.gw.WorkTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DataUtil {

    /**
     * Timestamp of the last call allow() accepted; read and written only under the class lock.
     */
    private static long lastCallTime = 0;
    private static final long INTERVAL_MS = 500;

    /**
     * Only the exact prefix 100, 0 counts as "no count-down", and that is the prefix
     * buildNozzleByteArray writes. So [100,0,0,3] gives false while [0,2,30,1] gives true. The
     * array must hold at least two bytes.
     */
    public static boolean isCountDown(byte[] model){
        int firstByte = model[0] & 0xFF;
        int secondByte = model[1] & 0xFF;

        if (!(firstByte == 100 && secondByte == 0)){
            return true;
        }
        return false;
    }

    /**
     * Each byte becomes two lowercase hex digits, because %02x on a byte formats it as unsigned.
     * For example {0x0A, (byte)0xFF} gives "0aff", and an empty array gives "".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            hex.append(String.format("%02x", bytes[i]));
        }
        return hex.toString();
    }

    /**
     * Builds a 12-byte frame: five fixed prefix bytes, then seven date-time bytes. The year is
     * stored as an offset from 2000, the month is 1-based and Sunday is day 0. For example,
     * Wednesday 2024-03-06 14:05:09 becomes the tail 24,3,6,3,14,5,9.
     */
    public static byte[] toHexByteArray(Calendar cal) {
        return new byte[]{
                (byte) 0x00, (byte) 0x0A, (byte) 0xAF, (byte) 0x00,
                (byte) 0x07,
                (byte) (cal.get(Calendar.YEAR) - 2000),
                (byte) (cal.get(Calendar.MONTH) + 1),
                (byte) cal.get(Calendar.DAY_OF_MONTH),
                (byte) (cal.get(Calendar.DAY_OF_WEEK) - 1),
                (byte) cal.get(Calendar.HOUR_OF_DAY),
                (byte) cal.get(Calendar.MINUTE),
                (byte) cal.get(Calendar.SECOND)
        };
    }

    /**
     * Element i sets character i, so {true,false,true} gives "1010000". Null or false elements and
     * anything past the seventh stay '0'.
     */
    public static String convertBooleanToString(Boolean[] bools) {
        StringBuilder sb = new StringBuilder("0000000");
        for (int i = 0; i < bools.length && i < 7; i++) {
            if (Boolean.TRUE.equals(bools[i])) {
                sb.setCharAt(i, '1');
            }
        }
        return sb.toString();
    }

    /**
     * Returns seven falses when the string is null or shorter than seven characters. Characters
     * past the seventh are ignored.
     */
    public static Boolean[] convertStringToBoolean(String str) {
        Boolean[] bools = new Boolean[7];
        Arrays.fill(bools, false);

        if (str == null || str.length() < 7) {
            return bools;
        }

        for (int i = 0; i < 7; i++) {
            // The mapping is reversed: character 0 goes to element 6. So "1000000" sets only
            // bools[6].
            bools[6 - i] = str.charAt(i) == '1';
        }

        return bools;
    }

    /**
     * Produces the same seven date-time fields as the tail of toHexByteArray, without the
     * five-byte prefix.
     */
    public static byte[] calendarToByteArray(Calendar calendar) {
        byte[] byteArray = new byte[7];
        byteArray[0] = (byte)(calendar.get(Calendar.YEAR) % 100); // 后两位
        byteArray[1] = (byte)(calendar.get(Calendar.MONTH) + 1); // Calendar.MONTH是从0开始的，所以需要加1
        byteArray[2] = (byte)calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        byteArray[3] = (byte)(dayOfWeek - 1); // Calendar.DAY_OF_WEEK是周日为1，所以需要减1
        byteArray[4] = (byte)calendar.get(Calendar.HOUR_OF_DAY);
        byteArray[5] = (byte)calendar.get(Calendar.MINUTE);
        byteArray[6] = (byte)calendar.get(Calendar.SECOND);
        return byteArray;
    }

    /**
     * Process-wide throttle that accepts at most one call per 500 ms. Rejected calls leave the
     * timestamp alone, so calls at 0, 400 and 800 ms return true, false, true.
     */
    public static boolean allow() {
        synchronized (DataUtil.class) {
            long now = System.currentTimeMillis();
            if (now - lastCallTime < INTERVAL_MS) {
                return false;
            }
            lastCallTime = now;
            return true;
        }
    }

    /**
     * Starts at index 1, so byte 0 of the payload is never read as part of a nozzle record.
     */
    public static List<NozzleData> handleNozzle(byte[] byteArray) {
        return handleNozzle(byteArray, 1, new ArrayList<>());
    }

    /**
     * Each nozzle record is [on flag][mode][task count n][n six-byte tasks][four count-down
     * bytes][two quick-fragrance bytes], which is 9 + 6n bytes. The method parses one record,
     * appends it to the list it was given, and recurses on the rest. For a record at index 1 with
     * one task, the tasks sit at 4..9, the count-down at 10..13, the quick bytes at 14..15, and
     * the next record starts at 16.
     */
    public static List<NozzleData> handleNozzle(byte[] byteArray, int index, List<NozzleData> nozzleDataList) {
        // Stops once fewer than three bytes remain, since no on/mode/count header fits.
        if (index + 2 >= byteArray.length) {
            return nozzleDataList;
        }
        Log.d("Scent", "23号数据, handleNozzle index=" + index + " : " + HexConver.bytesToString(byteArray));
        // Only the value 1 means on; any other byte means off.
        boolean isOpen = (byteArray[index] & 0xFF)==1;
        Mode mode = Mode.NONE;
        int modeByte =  byteArray[++index] & 0xFF;
        // Mode byte values other than 0, 1 and 2 leave the mode as NONE.
        switch (modeByte) {
            case 0:
                mode = Mode.INTERVAL;
                break;
            case 1:
                // Look ahead past the task block to the count-down bytes
                int countDownTaskLength = byteArray[index + 1] & 0xFF;
                // The count-down block follows the count byte and the tasks. With n = 2 and the
                // mode byte at 2, it starts at 2 + 1 + 13 = 16. If that block begins with 100, 0,
                // mode 1 is read as NONE instead of COUNT_DOWN.
                int countDownDataLength = countDownTaskLength * 6 + 1;
                int countDownStart = index + 1 + countDownDataLength;
                mode = isCountDown( copyRange(byteArray, countDownStart, 4)) ?  Mode.COUNT_DOWN : Mode.NONE;
                break;
            case 2:
                mode = Mode.QUICK_FRAGRANCE;
                break;
        }

        int taskSize = byteArray[++index] & 0xFF;
        ArrayList<Task> taskList = new ArrayList<>();
        if (taskSize != 0) {
            Log.d("Scent", "taskSize = " + taskSize);
            // handle23IntervalMode reads the count again at this same index, so index still points
            // at the count byte.
            taskList = handle23IntervalMode(byteArray, index);
        }
        // Skips the count byte and the six-byte tasks to land on the count-down block.
        index += taskSize * 6 + 1;
        CountDownModel countDownModel = handle23CountDown(copyRange(byteArray, index, 4));
        index += 4;
        QuickFragranceModel quickFragranceModel = handle23QuickMode(copyRange(byteArray, index, 2), mode);
        NozzleData nozzleData;
        // The fourth count-down byte doubles as the gear. Zero selects the custom gear, and any
        // other value becomes the fixed gear level.
        LevelMode levelMode = countDownModel.getPower() == 0 ? LevelMode.CustomizeGear : LevelMode.FixedGear;
        FixedGear fixedGear = levelMode == LevelMode.FixedGear ? new FixedGear(countDownModel.getPower()) : new FixedGear();
        nozzleData = new NozzleData(isOpen, mode, taskSize, taskList, countDownModel, quickFragranceModel, levelMode, fixedGear);
        nozzleDataList.add(nozzleData);
        index += 2;
        // copyRange zero-fills reads past the end, so a truncated final record still yields a
        // NozzleData with zeros instead of throwing.
        if (index < byteArray.length){
            return handleNozzle(byteArray, index, nozzleDataList);
        }else {
            return nozzleDataList;
        }
    }

    /**
     * Reads the count byte at start, then one six-byte Task per count. The returned list has
     * exactly that many entries, zero-filled where the array runs short.
     */
    private static ArrayList<Task> handle23IntervalMode(byte[] model, int start){
        int taskSize = BluetoothDataParser.getFirstByteAsDecimal(model,start);
        start += 1;
        List<Task> taskList = new ArrayList<>();
        for (int j = 0; j < taskSize; j++) {
            taskList.add(make23Interval(copyRange(model, start, 6)));
            start += 6;
        }
        return new ArrayList<>(taskList);
    }

    /**
     * Always returns a new array of the requested length. Bytes outside src stay 0, and a start
     * outside src gives all zeros.
     */
    private static byte[] copyRange(byte[] src, int from, int length) {
        byte[] out = new byte[length];
        if (from >= 0 && from < src.length) {
            System.arraycopy(src, from, out, 0, Math.min(length, src.length - from));
        }
        return out;
    }

    /**
     * Byte 0 packs the enabled flag in bit 7 and the weekdays in bits 0..6. Byte 5 is the power,
     * where 0 is treated elsewhere as custom gear. Spray is always set to 1.
     */
    private static Task make23Interval(byte[] model){
        boolean state =((model[0] >> 7) & 1) == 1;
        Boolean[] repeat = new Boolean[7];
        for (int i = 0; i <= 6; i++) {
            // Bit i goes to repeat[6 - i], so 0x81 gives enabled with only repeat[6] set.
            repeat[6 - i] = ((model[0] >> i) & 1) == 1;
        }
        int startHour = model[1] & 0xFF;
        int startMinute = model[2] & 0xFF;
        int offHour = model[3] & 0xFF;
        int offMinute = model[4] & 0xFF;
        int power = model[5] & 0xFF;
        int spray = 1;
        return new Task(state, repeat, startHour, startMinute, offHour, offMinute, spray, power);

    }
    /**
     * Each of the four bytes is read unsigned, 0..255: days, hours, minutes, then power.
     */
    private static CountDownModel handle23CountDown(byte[] model){
        Log.d("Scent", "handle23CountDown: " + HexConver.bytesToString(model));
        int day = model[0] & 0xFF;
        int hour = model[1] & 0xFF;
        int minute = model[2] & 0xFF;
        int power = model[3] & 0xFF;
        return new CountDownModel(day, hour, minute, power);
    }
    /**
     * Run and close seconds are single unsigned bytes, so each ranges from 0 to 255. The quick
     * flag comes from the already-decoded mode, not from these bytes.
     */
    private static QuickFragranceModel handle23QuickMode(byte[] model, Mode mode){
        int runSeconds = model[0] & 0xFF;
        int closeSeconds = model[1] & 0xFF;
        boolean isQuickMode = mode == Mode.QUICK_FRAGRANCE;
        int spray = 1;
        return new QuickFragranceModel(runSeconds, closeSeconds, isQuickMode, spray);
    }

    /**
     * Reads four 16-bit values at offsets 1, 3, 5 and 7 and skips byte 0. That matches
     * getBle24Data, which puts the nozzle count byte before the eight gear bytes.
     */
    public static CustomizeGearModel parse24CommCustomizeGear(byte[] byteArray) {
        if (byteArray == null || byteArray.length == 0) {
            return new CustomizeGearModel();
        }
        // Any array of one to eight bytes also falls back to a default model rather than partially
        // filling one.
        if (byteArray.length < 9) {
            System.out.println("Invalid byte array: expected at least 4 bytes, got " + byteArray.length);
            return new CustomizeGearModel();
        }

        CustomizeGearModel model = new CustomizeGearModel();
        int minRunSeconds = BluetoothDataParser.getFirstTwoBytesAsDecimal(byteArray, 1);
        int maxRunSeconds = BluetoothDataParser.getFirstTwoBytesAsDecimal(byteArray, 3);
        int minPauseSeconds = BluetoothDataParser.getFirstTwoBytesAsDecimal(byteArray, 5);
        int maxPauseSeconds = BluetoothDataParser.getFirstTwoBytesAsDecimal(byteArray, 7);
        model.setMinRunSeconds(minRunSeconds);
        model.setMaxRunSeconds(maxRunSeconds);
        model.setMinPauseSeconds(minPauseSeconds);
        model.setMaxPauseSeconds(maxPauseSeconds);

        return model;
    }

    /**
     * Unlike handleNozzle, records here start at index 0.
     */
    public static List<NozzleCustom> handleNozzleCustom(byte[] byteArray) {
        return handleNozzleCustom(byteArray, 0, new ArrayList<>());
    }
    /**
     * Each record is [count n][n run/pause pairs of two bytes each][common run/pause pair], which
     * is 1 + 4n + 4 bytes. For n = 1 starting at 0, it consumes 0..8 and recurses at 9.
     */
    private static List<NozzleCustom> handleNozzleCustom(byte[] byteArray, int index,List<NozzleCustom> nozzleCustomList) {
        if (byteArray == null || index < 0 || index >= byteArray.length) {
            return nozzleCustomList;
        }
        Log.d("Scent", "24号数据, handleNozzleCustom index=" + index + " : " + HexConver.bytesToString(byteArray));
        int customWorkTimeSize = BluetoothDataParser.getFirstByteAsDecimal(byteArray, index);
        index += 1;
        // Requires the whole remainder of the record, n pairs plus the common pair, to fit before
        // reading; otherwise parsing stops with what was collected so far.
        if (customWorkTimeSize < 0 || index + (customWorkTimeSize + 1) * 4 > byteArray.length) {
            return nozzleCustomList;
        }
        List<WorkTime> workTimeList = new ArrayList<>();
        for (int j = 0; j < customWorkTimeSize; j++) {
            int runSeconds = BluetoothDataParser.getFirstTwoBytesAsDecimal(byteArray,index);
            index += 2;
            int pauseSeconds = BluetoothDataParser.getFirstTwoBytesAsDecimal(byteArray,index);
            index += 2;
            WorkTime workTime = new WorkTime(runSeconds, pauseSeconds);
            workTimeList.add(workTime);
        }

        // The pair after the per-slot list is the nozzle's common work time.
        int runSeconds = BluetoothDataParser.getFirstTwoBytesAsDecimal(byteArray,index);
        index += 2;
        int pauseSeconds = BluetoothDataParser.getFirstTwoBytesAsDecimal(byteArray,index);

        index += 2;
        WorkTime commonWorkTime = new WorkTime(runSeconds, pauseSeconds);
        NozzleCustom nozzleCustom = new NozzleCustom(workTimeList, commonWorkTime);
        nozzleCustomList.add(nozzleCustom);
        if (index < byteArray.length){
            return handleNozzleCustom(byteArray, index, nozzleCustomList);
        }else {
            return nozzleCustomList;
        }
    }

    /**
     * Gives 1 for the count byte plus 9 + 6n per nozzle, which is the record size handleNozzle
     * walks. For nozzles with 1 and 0 tasks it gives 1 + 15 + 9 = 25. Null task lists count as
     * zero tasks.
     */
    public static int totalNozzle23Size(List<NozzleData> nozzleDataList) {
        int total = 1;

        for (NozzleData item : nozzleDataList) {
            total += 3 + 4 + 2;
            int taskCount = item.getTasks() == null ? 0 : item.getTasks().size();
            total += 6 * taskCount;
        }
        return total;
    }

    /**
     * Gives 9 for the count byte and the eight gear bytes, plus 1 + 4 + 4n per nozzle. That equals
     * the byte count getBle24Data emits after its two-byte length. For example, one nozzle with
     * two work times gives 22.
     */
    public static int totalNozzle24Size(List<NozzleCustom> nozzleCustomList) {
        int totalSize = 9;
        for (NozzleCustom item : nozzleCustomList) {
            totalSize += 1 + 4;
            int workTimeSize = item.getCustomWorkTime().size();
            totalSize += 4 * workTimeSize;
        }
        return totalSize;
    }

    /**
     * Emits [task count][six bytes per task][100, 0, 0, gear]. There is no on/mode prefix and
     * there are no quick-fragrance bytes. All values are cast to a byte, so only their low eight
     * bits survive.
     */
    public static byte[] buildNozzleByteArray(List<Task> taskList, LevelMode levelMode, FixedGear fixedGear) {
        List<byte[]> blocks = new ArrayList<>();

        blocks.add(new byte[]{(byte) taskList.size()});

        for (Task item : taskList) {
            Boolean[] boolValues = item.getDays();
            int state = 0;
            if(item.isEnabled()){
                state = 0x1 << 7;
            }

            // days[i] sets bit i, so an enabled task with days[0] and days[2] set encodes as 0x85.
            for (int i = 0; i < boolValues.length; i++) {
                if (boolValues[i] != null && boolValues[i]) {
                    state |= (1 << i);
                }
            }

            // An end hour of 24 is sent as 0, because a single hour byte here uses 0..23.
            int stopHour = item.getEndHour() == 24 ? 0 : item.getEndHour();

            blocks.add(new byte[]{
                    (byte) state,
                    (byte) item.getStartHour(),
                    (byte) item.getStartMinute(),
                    (byte) stopHour,
                    (byte) item.getEndMinute(),
                    (byte) item.getPower()
            });
        }

        // Because this block starts with 100, 0, the parser reads it as no count-down. The gear
        // byte is written only for a fixed gear, and 0 marks the custom gear.
        blocks.add(new byte[]{100, 0, 0, levelMode == LevelMode.FixedGear ? (byte) fixedGear.getGear() : 0x00});
        blocks.add(new byte[]{});

        int totalLength = 0;
        for (byte[] b : blocks) {
            totalLength += b.length;
        }

        byte[] result = new byte[totalLength];
        int offset = 0;
        for (byte[] b : blocks) {
            System.arraycopy(b, 0, result, offset, b.length);
            offset += b.length;
        }

        return result;
    }

    /**
     * When one side is null or empty, the other array itself is returned rather than a copy, and
     * two nulls give null.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null || a.length == 0) return b;
        if (b == null || b.length == 0) return a;

        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Produces eight bytes, each value high byte first, with no count prefix. For example, a
     * minimum run of 300 gives 0x01, 0x2C.
     */
    public static byte[] to24CustomizeGearByteArray(CustomizeGearModel model) {
        List<Byte> bytesList = new ArrayList<>();
        putInt16(bytesList, model.getMinRunSeconds());
        putInt16(bytesList, model.getMaxRunSeconds());
        putInt16(bytesList, model.getMinPauseSeconds());
        putInt16(bytesList, model.getMaxPauseSeconds());
        byte[] result = new byte[bytesList.size()];
        for (int i = 0; i < bytesList.size(); i++) {
            result[i] = bytesList.get(i);
        }
        return result;
    }

    /**
     * Writes, per nozzle, the same count/pairs/common layout handleNozzleCustom reads. The count
     * is one byte, so more than 255 slots wraps. An empty list gives an empty array.
     */
    public static byte[] toNozzleCustomByteArray(List<NozzleCustom> nozzleCustomList) {
        List<Byte> bytesList = new ArrayList<>();
        for (NozzleCustom item : nozzleCustomList) {
            bytesList.add((byte) item.getCustomWorkTime().size());

            for (WorkTime itemWorkTime : item.getCustomWorkTime()) {
                putInt16(bytesList, itemWorkTime.getRunSeconds());
                putInt16(bytesList, itemWorkTime.getPauseSeconds());
            }

            putInt16(bytesList, item.getCommonWorkTime().getRunSeconds());
            putInt16(bytesList, item.getCommonWorkTime().getPauseSeconds());
        }
        byte[] result = new byte[bytesList.size()];
        for (int i = 0; i < bytesList.size(); i++) {
            result[i] = bytesList.get(i);
        }
        return result;
    }

    /**
     * Keeps only the low 16 bits, high byte first, so 70000 is written as 0x11, 0x70 and -1 as
     * 0xFF, 0xFF.
     */
    private static void putInt16(List<Byte> byteList, int value) {
        byteList.add((byte) ((value >> 8) & 0xFF));
        byteList.add((byte) (value & 0xFF));
    }

    /**
     * Rebuilds aroma model 0's row lists from the current nozzle's tasks. getCurNozzle() must be
     * at least 1 and within the multi-nozzle list.
     */
    public static void tran23ToDeviceModel() {
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        NozzleData nozzleData = deviceModel.getMultiNozzle().get(deviceModel.getCurNozzle() -1);
        List<NozzleCustom> nozzleCustomList = deviceModel.getNozzleCustom();
        List<Task> tasks = nozzleData.getTasks();
        AromaModel aromaModel = deviceModel.getAromaModel(0);
        // With no tasks the existing rows are left untouched and only a log line is written.
        if (tasks != null && !tasks.isEmpty()){
            aromaModel.showTimeList.clear();
            aromaModel.allTimeList.clear();
            for (int j = 0; j < tasks.size(); j++) {
                Task task = tasks.get(j);
                DeviceTimeModel timeModel = new DeviceTimeModel();
                timeModel.aroma = 1;
                timeModel.index = j + 1;
                // A task whose start and end are all zero is kept in allTimeList but hidden from
                // showTimeList.
                timeModel.show = task.getEndHour() != 0 || task.getEndMinute() != 0
                        || task.getStartHour() != 0 || task.getStartMinute() != 0;
                timeModel.hourOn = task.getStartHour();
                timeModel.minuteOn = task.getStartMinute();
                timeModel.hourOff = task.getEndHour();
                timeModel.minuteOff = task.getEndMinute();
                timeModel.grade = task.getPower();
                timeModel.repeat = DataUtil.convertBooleanToString(task.getDays());
                timeModel.timeOnOff = task.isEnabled();
                timeModel.customGrade = task.getPower() == 0;
                // Custom run/pause seconds come from the current nozzle's custom record at the
                // same position j, when that slot exists.
                if (!CollectionUtil.isEmpty(nozzleCustomList)){
                    NozzleCustom nozzleCustom = nozzleCustomList.get(deviceModel.getCurNozzle() -1);
                    if (j < nozzleCustom.getCustomWorkTime().size()){
                        WorkTime workTime = nozzleCustom.getCustomWorkTime().get(j);
                        timeModel.customWork = workTime.getRunSeconds();
                        timeModel.customStop = workTime.getPauseSeconds();
                    }
                }
                if (aromaModel.allTimeList.size() < timeModel.index) {
                    aromaModel.allTimeList.add(timeModel);
                    if (timeModel.show) {
                        aromaModel.showTimeList.add(timeModel);
                    }
                } else {
                    if (aromaModel.allTimeList.get(timeModel.index - 1) != null) {
                        DeviceTimeModel oldTimeModel = aromaModel.allTimeList.get(timeModel.index - 1);
                        timeModel.customWork = oldTimeModel.customWork;
                        timeModel.customStop = oldTimeModel.customStop;
                    }

                    aromaModel.allTimeList.set(timeModel.index - 1, timeModel);
                    aromaModel.showTimeList.add(timeModel);
                }

                if (!aromaModel.showTimeList.isEmpty() && "010".equals(deviceModel.getOilUI())) {
                    CalculateModel.dayCalculate(timeModel.aroma - 1);
                }
            }

            if (aromaModel.allTimeList == null) {
                aromaModel.allTimeList = new ArrayList<>();
            }
            int len = aromaModel.allTimeList.size();
            // Pads allTimeList to five rows with cleared, hidden placeholders. With two tasks,
            // rows 3, 4 and 5 are added.
            if (5 > len) {
                for (int j = len; j < 5; j++) {
                    DeviceTimeModel timeModel = new DeviceTimeModel();
                    timeModel.clear();
                    timeModel.aroma = 1;
                    timeModel.show = false;
                    timeModel.index = j + 1;
                    aromaModel.allTimeList.add(timeModel);
                }
            }
        }else {
            LogUtil.logInfo("Scent", "tasks is null");
        }
    }

    /**
     * Builds the type-23 payload from the given tasks for the current nozzle plus the other stored
     * nozzle. It is laid out as [two-byte total][nozzle count][nozzle blocks], followed by the
     * type-24 data when any task uses the custom gear. The result is returned through
     * HexConver.bytesToString.
     */
    public static String get23String(List<Task> tasks) {
        List<byte[]> byteList = new ArrayList<>();
        byteList.add(new byte[]{});
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        int index = deviceModel.getCurNozzle() - 1;
        // Only two nozzles are handled: index 1 pairs with 0, and every other index pairs with 1.
        int otherIndex = index == 1 ? 0 : 1;
        List<NozzleData> nozzleDataList = deviceModel.getMultiNozzle();
        NozzleData curNozzle = null;
        NozzleData otherNozzle = null;
        if (nozzleDataList != null) {
            curNozzle = (index >= 0 && index < nozzleDataList.size()) ? nozzleDataList.get(index) : null;
            otherNozzle = otherIndex < nozzleDataList.size() ? nozzleDataList.get(otherIndex) : null;
        }
        if (curNozzle != null){
            // The tasks are stored into the shared model before totalNozzle23Size runs, so the
            // length field counts the new tasks.
            curNozzle.setTasks(tasks);
        }

        boolean hasCustomGear = false;
        for (Task item : tasks) {
            if(item.getPower()==0){
                hasCustomGear = true;
            }
        }
        // The length comes from totalNozzle23Size over the stored nozzles, not from the byte
        // blocks built below.
        byteList.add(GwBleCtrl.toTwoBytes(totalNozzle23Size(deviceModel.getMultiNozzle())));
        byteList.add(new byte[]{ (byte) nozzleDataList.size()});
        byte[] currentNozzleBytes = concat(new byte[]{ }, buildNozzleByteArray(tasks, curNozzle.getLevelMode(),curNozzle.getManualGear()));
        byte[] otherNozzleBytes = null;
        if (otherNozzle != null){
            // Modes map INTERVAL to 0, COUNT_DOWN to 1 and QUICK_FRAGRANCE to 2; any other mode is
            // also sent as 1.
            int modeValue =  otherNozzle.getMode() == Mode.INTERVAL ? 0 : otherNozzle.getMode() == Mode.COUNT_DOWN ? 1 : otherNozzle.getMode() == Mode.QUICK_FRAGRANCE ? 2 : 1;
            byte[] otherModeBytes = new byte[]{
                    otherNozzle.isOn()  ?  (byte) 0x1 : 0x00, // state
                    (byte) modeValue
            };
            otherNozzleBytes = concat(otherModeBytes, buildNozzleByteArray(otherNozzle.getTasks(), otherNozzle.getLevelMode(),otherNozzle.getManualGear()));
        }

        // Blocks are ordered by nozzle number, so nozzle 1's block always comes first.
        if (otherNozzleBytes != null){
            if (index == 0){
                byteList.add(currentNozzleBytes);
                byteList.add(otherNozzleBytes);
            }else {
                byteList.add(otherNozzleBytes);
                byteList.add(currentNozzleBytes);
            }
        }else {
            byteList.add(currentNozzleBytes);
        }

        // A task with power 0 uses the custom gear, so the per-nozzle run/pause data is appended.
        if(hasCustomGear){
            byteList.addAll(getBle24Data());
        }
        return HexConver.bytesToString(BluetoothDataParser.mergeByteArrays(byteList));
    }

    /**
     * Returns the blocks [two-byte total][count][eight gear bytes][per-nozzle custom records]. The
     * list is empty when there is no device model, no custom list, or the current nozzle has no
     * custom record.
     */
    public static List<byte[]> getBle24Data() {
        List<byte[]> byteList = new ArrayList<>();
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        if(deviceModel == null) {
            return Collections.emptyList();
        }
        int index = deviceModel.getCurNozzle() - 1;
        List<NozzleCustom> nozzleCustomList = deviceModel.getNozzleCustom();
        if (nozzleCustomList == null || nozzleCustomList.isEmpty()) {
            return Collections.emptyList();
        }

        if (index >= 0 && index < nozzleCustomList.size()) {
            AromaModel aromaModel = BluetoothManager.getInstance().getDeviceModel().getAromaModelList().get(0);
            NozzleCustom nozzleCustom = nozzleCustomList.get(index);
            // Before encoding, this overwrites the current nozzle's work times with one entry per
            // visible row of aroma model 0, in row order.
            nozzleCustom.setCustomWorkTime(toWorkTimeList(aromaModel.showTimeList));
            // Computed after the overwrite above, so the total reflects the new work-time count.
            int totalSize = DataUtil.totalNozzle24Size(nozzleCustomList);
            List<byte[]> nozzle24List = new ArrayList<>();
            nozzle24List.add(new byte[]{ (byte) nozzleCustomList.size()});
            CustomizeGearModel customizeGear = new CustomizeGearModel();
            customizeGear.setMinRunSeconds(deviceModel.getCustomOnMin());
            customizeGear.setMaxRunSeconds(deviceModel.getCustomOnMax());
            customizeGear.setMinPauseSeconds(deviceModel.getCustomOffMin());
            customizeGear.setMaxPauseSeconds(deviceModel.getCustomOffMax());
            nozzle24List.add(DataUtil.to24CustomizeGearByteArray(customizeGear));
            nozzle24List.add(DataUtil.toNozzleCustomByteArray(nozzleCustomList));

            byteList.add(new byte[]{ });
            byteList.add(GwBleCtrl.toTwoBytes(totalSize));
            byteList.addAll(nozzle24List);
            return byteList;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Only non-null rows with show set become tasks, so hidden rows are dropped and later tasks
     * shift down. A custom-grade row yields power 0; otherwise power comes from its grade.
     */
    public static List<Task> transToTasks(List<DeviceTimeModel> timeModels) {
        List<Task> tasks = new ArrayList<>();
        for (int i = 0; i < timeModels.size(); i++) {
            DeviceTimeModel model = timeModels.get(i);
            if (model != null && model.isShow()) {
                Task task = new Task();
                task.setEnabled(model.isTimeOnOff());
                task.setDays(convertStringToBoolean(model.getRepeat()));
                task.setStartHour(model.getHourOn());
                task.setStartMinute(model.getMinuteOn());
                task.setEndHour(model.getHourOff());
                task.setEndMinute(model.getMinuteOff());
                if (model.isCustomGrade()) {
                    task.setPower(0);
                } else {
                    task.setPower(model.getGrade());
                }
                task.setSpray(1);
                // When the model node is 23, this also writes the row's custom run/pause into the
                // current nozzle's work time at position i. Here i is the row's index in the input
                // list, hidden rows included.
                if (model.isCustomGrade() ){
                    DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
                    if(deviceModel.getModelNode() == 23) {
                        if (!CollectionUtil.isEmpty(deviceModel.getNozzleCustom())) {
                            NozzleCustom nozzleCustom = deviceModel.getNozzleCustom().get(deviceModel.getCurNozzle() - 1);
                            if(i < nozzleCustom.getCustomWorkTime().size()){
                                WorkTime workTime = nozzleCustom.getCustomWorkTime().get(i);
                                workTime.setRunSeconds(model.customWork);
                                workTime.setPauseSeconds(model.customStop);
                            }
                        }
                    }
                }
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * Produces one WorkTime per row, custom grade or not, copying customWork and customStop. A
     * null or empty list gives an empty list.
     */
    public static List<WorkTime> toWorkTimeList(List<DeviceTimeModel>  timeModels) {
        List<WorkTime> workTimeList = new ArrayList<>();
        if (timeModels != null && !timeModels.isEmpty()) {
            for (DeviceTimeModel item : timeModels) {
                WorkTime workTime = new WorkTime();
                workTime.setRunSeconds(item.customWork);
                workTime.setPauseSeconds(item.customStop);
                workTimeList.add(workTime);
            }
        }
        return workTimeList;
    }

}
