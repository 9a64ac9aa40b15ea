package com.VALREVIO.ChengHao.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.VALREVIO.ChengHao.AppTestSupport;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.FakeDiffuser;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.GradeModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Device.Data.gw.NozzleData;
import com.VALREVIO.ChengHao.Device.Data.gw.Task;
import com.VALREVIO.ChengHao.Other.BeanUtil;
import com.VALREVIO.ChengHao.Other.BluetoothDataParser;
import com.VALREVIO.ChengHao.Other.DataUtil;
import com.VALREVIO.ChengHao.Other.GwBleCtrl;
import com.VALREVIO.ChengHao.Other.HexConver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.List;

/** Rules the control screen rests on: timer packets, the oil-days estimate, gateway tasks. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    private DeviceModel model;

    @Before
    public void setUp() {
        AppTestSupport.resetApp(1);
        FakeDiffuser.resetBluetooth();
        model = new DeviceModel();
        BluetoothManager.getInstance().setDeviceModel(model);
    }

    private static DeviceTimeModel timer(boolean on, int hourOn, int minuteOn, int hourOff, int minuteOff, String repeat, int grade) {
        DeviceTimeModel timer = new DeviceTimeModel();
        timer.show = true;
        timer.timeOnOff = on;
        timer.hourOn = hourOn;
        timer.minuteOn = minuteOn;
        timer.hourOff = hourOff;
        timer.minuteOff = minuteOff;
        timer.repeat = repeat;
        timer.grade = grade;
        return timer;
    }

    private static String fields(DeviceTimeModel timer) {
        return timer.aroma + " " + timer.index + " " + timer.fan + timer.timeOnOff + timer.show + " " + timer.getTimeString() + " " + timer.repeat + " "
                + timer.customGrade + timer.grade + " " + timer.customWork + "/" + timer.customStop;
    }

    @Test
    public void timerReportsOfBothProtocolsParse() {
        // 3.0 report: aroma 2, fan and fog on, 45 s, slot 3: fan + on + shown, 06:00-07:15, Mon-Fri, custom, grade 4, 30 s / 90 s.
        DeviceTimeModel report = new DeviceTimeModel(new byte[]{0x4A, 2, 2, 3, 45, 3, 7, 6, 0, 7, 15, 0x3E, 1, 4, 0, 30, 0, 90});
        assertEquals("2 3 truetruetrue 06:00 - 07:15 0111110 true4 30/90", fields(report));
        assertEquals("Mon Tue Wed Thu Fri", report.getRepeatString(RuntimeEnvironment.getApplication()).trim());
        AromaModel aroma = model.getAromaModel(1);
        assertTrue(aroma.totalFan && aroma.totalFog);
        assertEquals(45, aroma.workTime);

        // 2.0 reply for slot 1 (on flag 0x10): on, 08:30-09:00, Sat Sun, grade 0 = custom; then the device's grades, flags, oil and battery.
        DeviceTimeModel first = new DeviceTimeModel(new byte[]{(byte) 0x83, 0x11, 8, 30, 9, 0, 0x41, 0, 5, 0x02, 0, 100, 0x01, (byte) 0xF4, 77, 0, 30, 0, 60});
        assertEquals("0 1 falsetruetrue 08:30 - 09:00 1000001 true0 30/60", fields(first));
        assertEquals(5, model.getMaxGrade());
        assertTrue(model.isOil() && !model.isBattery());
        assertEquals(100, model.getAromaModel(0).remainder);
        assertEquals(500, model.getAromaModel(0).total);
        assertEquals(77, model.getBatteryAmount());
        assertEquals("0 5 falsefalsefalse 00:00 - 00:00 0000000 true0 0/0", fields(new DeviceTimeModel(new byte[]{(byte) 0x83, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0})));
    }

    @Test
    public void oilDaysCountSharedTimeOnceSplitOvernightSpansAndStopWithoutFog() {
        GradeModel quarter = new GradeModel();
        quarter.work = 30;
        quarter.pause = 90;
        model.getGradeModelList().add(quarter);
        AromaModel aroma = model.getAromaModel(0);
        aroma.remainder = 100;
        aroma.fogAmount = 2;
        aroma.totalFog = true;
        DeviceTimeModel overnight = timer(true, 22, 0, 2, 0, "1111111", 0);
        overnight.customGrade = true;
        overnight.customWork = 10;
        overnight.customStop = 10;
        // 4 h at a quarter (1 h), 10-14 h of which 2 h are new (0.5 h), 22-02 h at half (2 h); the one off counts nothing.
        aroma.showTimeList.addAll(List.of(timer(true, 8, 0, 12, 0, "1111111", 1), timer(true, 10, 0, 14, 0, "1111111", 1), overnight,
                timer(false, 0, 0, 23, 0, "1111111", 1)));
        CalculateModel.dayCalculate(0);
        // 3.5 h a day at 2 ml/h: 93 ml after today, one whole week (49 ml), then 7 days more for the last 44 ml.
        assertEquals(14, aroma.day);
        assertEquals(49, aroma.time, 0.01);

        // 8-10 inside 8-12 (same start) and 20-23 under the 22-02 overnight: 10 h a day at a quarter, 5 ml a day:
        // 95 ml after today, two weeks (70 ml), then 5 days more.
        AromaModel shared = model.getAromaModel(1);
        shared.remainder = 100;
        shared.fogAmount = 2;
        shared.totalFog = true;
        shared.showTimeList.addAll(List.of(timer(true, 8, 0, 12, 0, "1111111", 1), timer(true, 8, 0, 10, 0, "1111111", 1),
                timer(true, 22, 0, 2, 0, "1111111", 1), timer(true, 20, 0, 23, 0, "1111111", 1)));
        CalculateModel.dayCalculate(1);
        assertEquals(19, shared.day);

        aroma.totalFog = false;
        CalculateModel.dayCalculate(0);
        assertEquals(0, aroma.day);
        aroma.totalFog = true;
        model.getGradeModelList().clear();
        CalculateModel.dayCalculate(0);
        assertEquals(0, aroma.day);
    }

    @Test
    public void gatewayTasksEncodeAsTheDeviceReadsThem() {
        DeviceTimeModel hidden = timer(true, 1, 0, 2, 0, "1111111", 1);
        hidden.show = false;
        DeviceTimeModel custom = timer(true, 22, 0, 2, 0, "1111111", 3);
        custom.customGrade = true;
        custom.customWork = 30;
        custom.customStop = 60;
        List<Task> tasks = GwBleCtrl.convertDeviceTimeModelsToTasks(List.of(timer(true, 8, 30, 9, 0, "0000101", 2), hidden, custom));
        assertEquals(2, tasks.size());
        assertEquals(0, tasks.get(1).getPower());
        assertEquals(30, DevicePropertyLocal.getInstance().getCustomizeGear().getRunSeconds());
        String frame = HexConver.bytesToString(GwBleCtrl.handleTasksAndPower(tasks));
        // Point 4: two tasks (on + days, start, end, spray, power) and the spray block; point 15: the custom run and
        // pause with the default limits.
        assertTrue(frame, frame.startsWith("FF02" + "0004AF001A" + "01000002" + "85081E09000102" + "FF160002000100"));
        assertTrue(frame, frame.endsWith("000FAF000C" + "001E003C" + "0000038400050320"));
        // The device's task layout reads back the same days.
        Task read = BluetoothDataParser.makeInterval(new byte[]{(byte) 0x85, 8, 30, 9, 0, 1, 2});
        assertEquals("0000101", DataUtil.convertBooleanToString(read.getDays()));
        // Point 23's size for a nozzle with no tasks: the nozzle count, then state, mode, task count, countdown (4) and quick (2).
        assertEquals(1 + 9, DataUtil.totalNozzle23Size(List.of(new NozzleData())));
        // Copying a bean skips its static fields (a serial version id stopped the copy).
        Saved source = new Saved(), target = new Saved();
        source.name = "Desk";
        BeanUtil.copyProperties(source, target);
        assertEquals("Desk", target.name);
    }

    static class Saved implements Serializable {
        private static final long serialVersionUID = 1L;
        String name;
    }
}
