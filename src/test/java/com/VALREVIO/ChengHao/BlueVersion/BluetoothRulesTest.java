package com.VALREVIO.ChengHao.BlueVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.VALREVIO.ChengHao.AppTestSupport;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Other.BluetoothDataParser;
import com.VALREVIO.ChengHao.Other.DataUtil;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/** The rules the Bluetooth login rests on: the Wi-Fi cipher and data points, the GW frames, the AK login answer. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRulesTest {

    @Before
    public void setUp() {
        AppTestSupport.resetApp(1);
        FakeDiffuser.resetBluetooth();
        BluetoothManager.getInstance().setDeviceModel(new DeviceModel());
    }

    @Test
    public void hexConverEncryptionRoundTripsAndDataPointsDecode() {
        JSONObject json = JSONObject.parseObject("{\"time\":1,\"data\":{\"13\":{\"type\":175,\"value\":\"A1\"}}}");
        byte[] sealed = HexConver.dataEncrypt(json, "A4C138000003");
        assertFalse(new String(sealed).contains("time"));
        assertEquals(json, HexConver.dataDecrypt(sealed, "A4C138000003"));
        // Key 6 (type BF) is text up to its first zero byte, key 20 (AF) stays hex, a one-byte type is a number.
        JSONObject points = HexConver.dpStringToJson("FF03" + "0006BF000461620000" + "0014AF00026162" + "00010101");
        assertEquals("ab", points.getJSONObject("6").getString("value"));
        assertEquals("6162", points.getJSONObject("20").getString("value"));
        assertEquals(1, points.getJSONObject("1").getIntValue("value"));
    }

    @Test
    public void gwFramesSplitIntoPacketsFillTheDeviceAndItsTimers() {
        TreeMap<Integer, byte[]> points = new TreeMap<>();
        points.put(3, new byte[]{0x11, 0x01});
        // Mode: interval, one task (on, days 0x05, 08:30-09:00, spray 2, power 1), countdown unused, quick block on.
        points.put(4, FakeDiffuser.point(0xAF, new byte[]{0, 0, 0, 1, (byte) 0x85, 8, 30, 9, 0, 2, 1, 0, 100, 0, 0, 0, 1, 2, 1}));
        points.put(5, FakeDiffuser.point(0xBF, FakeDiffuser.utf8("P1 M2")));
        points.put(6, FakeDiffuser.point(0xBF, FakeDiffuser.utf8("Diffuser-Lobby-North\0\0")));
        points.put(13, new byte[]{0x01, (byte) 0xA1});
        byte[] frame = FakeDiffuser.frame(points);
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < frame.length; i += 18) {
            packets.add(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 18)));
        }
        BluetoothDataParser.parseToDeviceLocal(packets);
        DevicePropertyLocal property = DevicePropertyLocal.getInstance();
        assertTrue(property.isLock());
        assertEquals("Diffuser-Lobby-N", property.getName());
        assertTrue(property.getPasswordCorrect());

        // A multi-nozzle device (model 23) that reported no per-nozzle gears still gets its timers.
        property.setModelNode(23);
        BtDataModel.readBluetoothData();
        DeviceModel model = BluetoothManager.getInstance().getDeviceModel();
        assertEquals("P1", model.getPCBVersion());
        assertEquals("M2", model.getEquipmentVersion());
        DeviceTimeModel timer = model.getAromaModel(0).showTimeList.get(0);
        assertEquals(Arrays.asList(8, 30, 9, 0, 1), Arrays.asList(timer.hourOn, timer.minuteOn, timer.hourOff, timer.minuteOff, timer.grade));
        assertEquals("0000101", timer.repeat);
        assertEquals(5, model.getAromaModel(0).allTimeList.size());
        // On Android 6, the app's lowest, frames merge the same.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            assertEquals(HexConver.bytesToString(frame), HexConver.bytesToString(BluetoothDataParser.mergeByteArrays(packets)));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The filler message the device sends between frames is recognised (BluetoothManager drops it).
        assertEquals("02030405060708090a0b0c0d0e", DataUtil.byteArrayToHexString(HexConver.hexStringToByteArray("02030405060708090A0B0C0D0E")));
    }

    @Test
    public void akLoginAnswersSetTheCheckTheScreenActsOn() {
        // 0: go on; 1: another brand; 2: wrong password; 3: send again with OK01.
        String[][] cases = {{"AK013.0OK01", "0", "3.0"}, {"AK013.0ZZ01", "1", "3.0"}, {"ERROR", "2", "0.0"}, {"AK013.0", "3", "3.0"},
                {"OK012.0", "0", "2.0"}};
        for (String[] testCase : cases) {
            DeviceModel model = new DeviceModel();
            BluetoothManager.getInstance().setDeviceModel(model);
            byte[] flags = testCase[0].length() == 11 ? new byte[]{0, 0x01, 0, 0, 0, 0} : new byte[0];
            BtDataModel.readBluetoothData(FakeDiffuser.concat(new byte[]{(byte) 0x8F}, FakeDiffuser.utf8(testCase[0]), flags));
            assertEquals(testCase[0], Integer.parseInt(testCase[1]), model.getCheckPassword());
            assertEquals(testCase[0], Double.parseDouble(testCase[2]), model.getBlueVersion(), 0);
            assertEquals(testCase[0], flags.length > 0, model.isOil());
        }
        // The type packet's one-byte code names the model from the table, the first one included.
        BtDataModel.readBluetoothData(new byte[]{(byte) 0x89, 1});
        assertEquals("A1", BluetoothManager.getInstance().getDeviceModel().getDeviceType());
    }
}
