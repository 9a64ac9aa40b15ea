/*
 * Builds the binary command for scheduled tasks and spray power and writes it over Bluetooth.
 * ctrlTasksAndPower turns the first aroma model's visible time entries into Task objects and
 * stores them in DevicePropertyLocal. It then picks a layout by model node: node 23 uses
 * handle23Tasks, which adds per-nozzle blocks and optionally getBle24Data, while other nodes use
 * handleTasksAndPower. Each builder collects byte pieces in a list, prepends a two-byte header
 * whose second byte is the channel (1, or 2 when any task has power 0), and merges them.
 * convertDeviceTimeModelsToTasks also writes custom run and pause times into DevicePropertyLocal
 * as a side effect.
 */
package com.VALREVIO.ChengHao.Other;

import cn.hutool.core.collection.CollectionUtil;

import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.gw.CountDownModel;
import com.VALREVIO.ChengHao.Device.Data.gw.CustomizeGearModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Device.Data.gw.LevelMode;
import com.VALREVIO.ChengHao.Device.Data.gw.Mode;
import com.VALREVIO.ChengHao.Device.Data.gw.NozzleCustom;
import com.VALREVIO.ChengHao.Device.Data.gw.NozzleData;
import com.VALREVIO.ChengHao.Device.Data.gw.QuickFragranceModel;
import com.VALREVIO.ChengHao.Device.Data.gw.Task;
import com.VALREVIO.ChengHao.Device.Data.gw.WorkTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 构建 【定时】 的下发
 */
public class GwBleCtrl {

    /**
     * GW控制 - 【定时、调档、专注、快速】
     */
    public static void ctrlTasksAndPower(){
        // Any exception while building or writing is only logged, and the write call is skipped if
        // building fails.
        try {
            List<Task> tasks = convertDeviceTimeModelsToTasks(BluetoothManager.getInstance().getDeviceModel().getAromaModel(0).getShowTimeList());
            DevicePropertyLocal.getInstance().setTasks(tasks);
            byte[] data;
            // Tasks are stored in DevicePropertyLocal before either builder runs; handle23Tasks
            // also attaches them to the current nozzle.
            if (DevicePropertyLocal.getInstance().getModelNode() == 23){
                data = handle23Tasks(tasks);
            }else {
                data = handleTasksAndPower(tasks);
            }
            LogUtil.logDebug("Scent", "ctrlTasksAndPower data -> " + HexConver.bytesToString(data));
            BluetoothManager.getInstance().writeGwData(data, Contract.GW_WRITE_CHARACTERISTIC_UUID);
        }catch (Exception e){
            LogUtil.logErr("Scent", "ctrlTasksAndPower error:" + e.getLocalizedMessage());
        }
    }

    /**
     * Lays out the header, a two-byte total size from DataUtil.totalNozzle23Size, a one-byte
     * nozzle count, the nozzle blocks in nozzle order, and then the custom-gear section if any
     * task has power 0.
     */
    public static byte[] handle23Tasks(List<Task> tasks) {

        List<byte[]> controlItems = new ArrayList<>();

        controlItems.add(new byte[]{});

        DevicePropertyLocal instance = DevicePropertyLocal.getInstance();
        // getCurNozzle is 1-based. Current nozzle 2 gives index 1 and other index 0; any other
        // value gives other index 1, for example nozzle 1 gives index 0 and other 1.
        int index = instance.getCurNozzle() - 1;
        int otherIndex = (index == 1) ? 0 : 1;
        List<NozzleData> multiNozzle = instance.getMultiNozzle();

        NozzleData nozzle = null;
        NozzleData otherNozzle = null;
        if (multiNozzle != null) {
            if (index >= 0 && index < multiNozzle.size()){
                nozzle = multiNozzle.get(index);
            }
            if (otherIndex < multiNozzle.size()){
                otherNozzle = multiNozzle.get(otherIndex);
            }
        }

        if (nozzle != null){
            nozzle.setTasks(tasks);
        }

        // A task with power 0 marks a custom gear, which later switches the channel to 2 and
        // appends getBle24Data.
        boolean hasCustomGear = false;
        for (Task task : tasks) {
            if (task.getPower() == 0){
                hasCustomGear = true;
            }
        }

        int channel = 1;
        int size = DataUtil.totalNozzle23Size(instance.getMultiNozzle());
        controlItems.add(toTwoBytes(size)); // 2 bytes
        // multiNozzle must be non-null here, and nozzle must be non-null on the next statement,
        // since both are dereferenced directly.
        controlItems.add(new byte[]{(byte) multiNozzle.size()});    // 1 byte


        // The current nozzle's block has no on/mode prefix, unlike the other nozzle's block, which
        // starts with two bytes.
        byte[] currentNozzleBytes = DataUtil.concat(new byte[]{}, DataUtil.buildNozzleByteArray(tasks, nozzle.getLevelMode(), nozzle.getManualGear()));

        byte[] otherNozzleBytes = null;
        if (otherNozzle != null) {

            // Mode codes are INTERVAL 0, COUNT_DOWN 1 and QUICK_FRAGRANCE 2; any other mode falls
            // back to 1.
            int mode = 1;
            if (otherNozzle.getMode() == Mode.INTERVAL){
                mode = 0;
            }else if (otherNozzle.getMode() == Mode.COUNT_DOWN){
                mode = 1;
            }else if (otherNozzle.getMode() == Mode.QUICK_FRAGRANCE){
                mode = 2;
            }

            // First prefix byte is 1 when the other nozzle is on, 0 otherwise; the second is the
            // mode code above.
            byte[] data = new byte[]{otherNozzle.isOn()? (byte) 1 : (byte) 0, (byte) mode};
            otherNozzleBytes = DataUtil.concat(data, DataUtil.buildNozzleByteArray(otherNozzle.getTasks(), otherNozzle.getLevelMode(), otherNozzle.getManualGear()));
        }

        // Blocks follow nozzle order: with current index 0 the current block goes first, otherwise
        // the other block does. With no other nozzle, only the current block is sent.
        if (otherNozzleBytes != null){
            if (index == 0){
                controlItems.add(currentNozzleBytes);
                controlItems.add(otherNozzleBytes);
            }else {
                controlItems.add(otherNozzleBytes);
                controlItems.add(currentNozzleBytes);
            }
        }else {
            controlItems.add(currentNozzleBytes);
        }

        if (hasCustomGear){
            controlItems.addAll(getBle24Data());
            channel = 2;
        }
        // The header is inserted at position 0 only after the channel is known.
        controlItems.add(0, new byte[]{(byte) 0xFF, (byte) channel});

        return BluetoothDataParser.mergeByteArrays(controlItems);
    }

    /**
     * Returns an empty list when there is no property instance, no custom nozzle list, or the
     * current nozzle index is out of range. Otherwise it refreshes that nozzle's custom work times
     * from the first aroma model's showTimeList. It then returns an empty piece, a two-byte size
     * from totalNozzle24Size, a one-byte nozzle count, the customize-gear bytes and the nozzle
     * custom bytes, in that order.
     */
    public static List<byte[]> getBle24Data(){

        List<byte[]> controlItems = new ArrayList<>();

        DevicePropertyLocal instance = DevicePropertyLocal.getInstance();
        if (instance == null){
            return Collections.emptyList();
        }
        int index = instance.getCurNozzle() - 1;
        List<NozzleCustom> nozzles = instance.getNozzleCustom();
        if (nozzles == null || nozzles.isEmpty()){
            return Collections.emptyList();
        }else {
            if (index >= 0 && index < nozzles.size()){
                AromaModel aromaModel = BluetoothManager.getInstance().getDeviceModel().getAromaModelList().get(0);
                nozzles.get(index).setCustomWorkTime(DataUtil.toWorkTimeList(aromaModel.showTimeList));
            }else {
                return Collections.emptyList();
            }
        }

        int nozzleSize = DataUtil.totalNozzle24Size(nozzles);
        List<byte[]> datas = new ArrayList<>();

        datas.add(new byte[]{(byte) nozzles.size()});   // 1 byte
        datas.add(DataUtil.to24CustomizeGearByteArray(instance.getCustomizeGear())); // struct size byte
        datas.add(DataUtil.toNozzleCustomByteArray(nozzles));    // struct size + nozzle数量 byte
        controlItems.add(new byte[]{});
        controlItems.add(toTwoBytes(nozzleSize));
        controlItems.addAll(datas);
        return controlItems;
    }

    /**
     * Lays out a fixed three-byte piece, a two-byte size, the TIM pieces with a task count, one
     * 7-byte record per task, and the 8-byte SPR piece, followed by the custom-gear section when
     * needed.
     */
    public static byte[] handleTasksAndPower(List<Task> tasks) {

        List<byte[]> controlItems = new ArrayList<>();

        controlItems.add(new byte[]{0x00, 0x04, (byte) 0xAF});
        // Seven bytes per task plus 12. For example, 3 tasks give 33, written by toTwoBytes as
        // 0x00 0x21.
        int size = tasks.size() * 7 + 4 + 4 + 4;    // 7 -> TIM 长度
        controlItems.add(toTwoBytes(size)); // 2 bytes
        // TIM
        controlItems.add(new byte[]{0x01, 0x00});
        controlItems.add(new byte[]{0, (byte) tasks.size()});


        boolean hasCustomGear = false;
        for (Task task : tasks) {
            boolean isOn = task.isEnabled();
            Boolean[] isOnForWeek = task.getDays();
            if (task.getPower() == 0){
                hasCustomGear = true;
            }


            // 定义一个整数用于存储结果
            int result = isOn? 0b10000000 : 0;

            // 循环遍历布尔值数组
            for (int i = 0; i < isOnForWeek.length; i++) {
                // 如果值为 true，则将对应的位设置为 1
                if (isOnForWeek[i] != null && isOnForWeek[i]) {
                    result |= (1 << i);
                }
            }

            // Each record is 7 bytes in this order: flags, start hour, start minute, end hour, end
            // minute, spray, power. This matches the 7 used in size; each value is cast to one
            // byte.
            controlItems.add(new byte[]{(byte) result,
                    (byte) task.getStartHour(),
                    (byte) task.getStartMinute(),
                    (byte) task.getEndHour(),
                    (byte) task.getEndMinute(),
                    (byte) task.getSpray(),
                    (byte) task.getPower()});
        }

        // When the countdown or quick-fragrance model is missing, its power byte is sent as 0.
        CountDownModel countDown = DevicePropertyLocal.getInstance().getCountDown();
        QuickFragranceModel quickFragrance = DevicePropertyLocal.getInstance().getQuickFragrance();

        // SPR
        controlItems.add(new byte[]{
                (byte) 0x01, (byte) 0x64,
                (byte) 0x00, countDown != null ? (byte) countDown.getPower() : 0x00,
                (byte) 0x02, (byte) 0x01, (byte) 0x2C,
                quickFragrance != null ? (byte) quickFragrance.getPower() : 0x00});
        int channel = 1;
        // Appends a fixed header and six two-byte second values. On the ctrlTasksAndPower path
        // customizeGear is non-null here, because convertDeviceTimeModelsToTasks creates it for
        // every power-0 task.
        if (hasCustomGear){//自定义

            controlItems.add(new byte[]{0x00, 0x0F, (byte) 0xAF, 0x00, 0x0C});

            CustomizeGearModel customizeGear = DevicePropertyLocal.getInstance().getCustomizeGear();
            controlItems.add(toTwoBytes(customizeGear.getRunSeconds())); // 2 bytes
            controlItems.add(toTwoBytes(customizeGear.getPauseSeconds())); // 2 bytes
            controlItems.add(toTwoBytes(customizeGear.getMinRunSeconds())); // 2 bytes
            controlItems.add(toTwoBytes(customizeGear.getMaxRunSeconds())); // 2 bytes
            controlItems.add(toTwoBytes(customizeGear.getMinPauseSeconds())); // 2 bytes
            controlItems.add(toTwoBytes(customizeGear.getMaxPauseSeconds())); // 2 bytes

            channel = 2;
        }

        controlItems.add(0, new byte[]{(byte) 0xFF, (byte) channel});

        return BluetoothDataParser.mergeByteArrays(controlItems);
    }
    /**
     * 将 DeviceTimeModel 转为 Task
     */
    public static List<Task> convertDeviceTimeModelsToTasks(List<DeviceTimeModel> deviceTimeModels) {
        List<Task> tasks = new ArrayList<>();


        for (int i = 0; i < deviceTimeModels.size(); i++) {
            DeviceTimeModel model = deviceTimeModels.get(i);
            // 跳过未显示的项目
            if (model != null && model.isShow()){
                Task task = new Task();

                // 设置任务的基本属性
                task.setEnabled(model.isTimeOnOff());
                task.setDays(DataUtil.convertStringToBoolean(model.getRepeat()));

                // 使用 DeviceTimeModel 中的数据设置任务的时间
                task.setStartHour(model.getHourOn());
                task.setStartMinute(model.getMinuteOn());
                task.setEndHour(model.getHourOff());
                task.setEndMinute(model.getMinuteOff());


                if (model.isCustomGrade()) {
                    // 如果是自定义工作模式
                    task.setPower(0); // 设置喷雾量为0（自定义）
                } else {
                    task.setPower(model.getGrade()); // 设置喷雾量
                }

                task.setSpray(1);

                if (model.isCustomGrade()) {
                    if (DevicePropertyLocal.getInstance().getCustomizeGear() == null) {
                        DevicePropertyLocal.getInstance().setCustomizeGear(new CustomizeGearModel());
                    }

                    DevicePropertyLocal deviceProperty = DevicePropertyLocal.getInstance();
                    deviceProperty.setLevelMode(LevelMode.CustomizeGear);
                    deviceProperty.getCustomizeGear().setRunSeconds(model.getCustomWork());
                    deviceProperty.getCustomizeGear().setPauseSeconds(model.getCustomStop());

                    // On node 23, also updates the WorkTime at position i of the current nozzle.
                    // Here i counts every input entry, including skipped ones, and the update only
                    // happens when i is within that nozzle's list.
                    if (deviceProperty.getModelNode() == 23){
                        int index = deviceProperty.getCurNozzle() - 1;
                        NozzleCustom nozzle = CollectionUtil.isEmpty(deviceProperty.getNozzleCustom()) ? null : deviceProperty.getNozzleCustom().get(index);
                        if (nozzle != null && i < nozzle.getCustomWorkTime().size()) {
                            WorkTime workTime = nozzle.getCustomWorkTime().get(i);
                            workTime.setRunSeconds(model.customWork);
                            workTime.setPauseSeconds(model.customStop);
                        }
                    }
                }


                tasks.add(task);
            }
        }

        return tasks;
    }

    /**
     * Writes the low 16 bits big-endian: 500 gives 0x01 0xF4. Higher bits are dropped, so 65536
     * gives 0x00 0x00.
     */
    public static byte[] toTwoBytes(int value) {
        byte[] result = new byte[2];
        result[0] = (byte) ((value >> 8) & 0xFF); // High byte
        result[1] = (byte) (value & 0xFF);        // Low byte
        return result;
    }
}
