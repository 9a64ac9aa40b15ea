/*
 * Robolectric UI tests that drive the home screen, a group's device list and the control screen
 * against the test backend, for version 2 (Wi-Fi through Aliyun IoT, plus a learning module) and
 * version 3 (cellular). Each test logs in a new user through home(), binds two devices with
 * bindDevices(), then opens screens by tapping views and starting the intent that the previous
 * screen recorded. The round-trip tests load a device into a fresh model with read(), which makes
 * that model BluetoothManager's current device, since the writers take their data from there.
 * After changing it they write, read again and compare describe() strings. Most waits depend on
 * the shared ShadowToast state, so each step resets it first and then waits for "Settings saved"
 * or another answer.
 */
package com.VALREVIO.ChengHao;

import static com.VALREVIO.ChengHao.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Activity.SetWorkActivity;
import com.VALREVIO.ChengHao.Device.Data.AliDeviceDataModel;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.SIMDataModel;
import com.VALREVIO.ChengHao.Device.Data.TotalControlModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Device.View.LightButton;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.GroupDeviceActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.FuncListDialog;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.PropertiesModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Iot;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Groups, the devices of a group and control over the cloud, versions 2 and 3. */
@RunWith(RobolectricTestRunner.class)
public class HomeDevicesTest {

    @Test
    public void groupsWifi() throws Exception {
        // Version 2 and version 3 refuse an empty group name with different toasts, so each run
        // passes the text it expects.
        groups(2, "homeId and name are required");
    }

    @Test
    public void groupsCellular() throws Exception {
        groups(3, "Group name is required");
    }

    /** The list with counts and total; create (an empty name refused), rename, delete. */
    private void groups(int version, String emptyNameMessage) throws Exception {
        // home() returns only after the screen shows a device count of "0", so the counts checked
        // later come from the binding below.
        ActivityController<HomeActivity> controller = home(version);
        HomeActivity home = controller.get();
        // bindDevices binds exactly two devices in both branches, so bound is 2. The same count is
        // expected in the "Not grouped" row and in the total.
        int bound = bindDevices(version).size();
        // An empty name adds no row, so addGroup ends on the refusal toast instead.
        addGroup(home, "");
        assertEquals(emptyNameMessage, ShadowToast.getTextOfLatestToast());
        addGroup(home, "Bedroom");
        // The devices were bound after the screen loaded. Bringing it back through stop and resume
        // is what must reload the list, and the wait below checks that.
        controller.pause().stop().restart().start().resume();
        String all = String.valueOf(bound);
        // rows() yields "name count". Row 0 is the built-in "Not grouped" entry that holds every
        // bound device, and row 1 is the new group.
        waitFor(() -> rows(home).equals(Arrays.asList("Not grouped " + all, "Bedroom 0"))
                && text(home, R.id.text_device_number).equals(all));

        // The row's first right-swipe action opens the rename dialog with the current name filled
        // in.
        row(home, 1).findViewWithTag("swipe_menu_right_0").performClick();
        EditViewLayout name = dialog().findViewById(R.id.edit_name);
        assertEquals("Bedroom", name.editText.getText().toString());
        name.editText.setText("Study");
        dialog().findViewById(R.id.button_confirm).performClick();
        waitFor(() -> rows(home).get(1).equals("Study 0"));
        // reopen() builds a second home screen, so this checks the name the server now holds, not
        // the state of the first screen.
        assertEquals(Arrays.asList("Not grouped " + all, "Study 0"), rows(reopen()));

        // The second swipe action deletes the group after a confirmation.
        row(home, 1).findViewWithTag("swipe_menu_right_1").performClick();
        dialog().findViewById(R.id.button_confirm).performClick();
        waitFor(() -> rows(home).size() == 1);
        assertEquals(Arrays.asList("Not grouped " + all), rows(reopen()));

        // A group deleted from another screen: renaming or deleting it here is refused with the
        // server's message, and the row stays as it was.
        addGroup(home, "Hall");
        // A second home screen deletes "Hall", while the first one still shows it from its own
        // earlier load.
        HomeActivity other = reopen();
        row(other, 1).findViewWithTag("swipe_menu_right_1").performClick();
        dialog().findViewById(R.id.button_confirm).performClick();
        waitFor(() -> rows(other).size() == 1);
        // menu 0 tries a rename and menu 1 tries a delete, both on the stale "Hall" row of the
        // first screen.
        for (int menu = 0; menu < 2; menu++) {
            // Clearing the toast makes the wait below end only on the server's answer to this
            // attempt.
            ShadowToast.reset();
            row(home, 1).findViewWithTag("swipe_menu_right_" + menu).performClick();
            // Only the rename dialog has a name field. The delete dialog just confirms.
            if (menu == 0) ((EditViewLayout) dialog().findViewById(R.id.edit_name)).editText.setText("Porch");
            dialog().findViewById(R.id.button_confirm).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // After each refused attempt the stale row must stay unchanged, even though the server
            // no longer has the group.
            assertEquals(Arrays.asList("Not grouped " + all, "Hall 0"), rows(home));
        }
    }

    @Test
    public void devicesWifi() throws Exception {
        devices(2);
    }

    @Test
    public void devicesCellular() throws Exception {
        devices(3);
    }

    /** A group's devices with state and signal; move one to another group, unbind the other. */
    private void devices(int version) throws Exception {
        // Same flow as groups(), but it checks the device rows inside a group instead of the group
        // rows.
        ActivityController<HomeActivity> controller = home(version);
        HomeActivity home = controller.get();
        bindDevices(version);
        addGroup(home, "Bedroom");
        controller.pause().stop().restart().start().resume();
        // Both bound devices start in "Not grouped", and the new "Bedroom" group is empty.
        waitFor(() -> rows(home).equals(Arrays.asList("Not grouped 2", "Bedroom 0")));

        // Opens row 0 ("Not grouped") and waits until its two devices are listed.
        Activity group = group(home, 0, 2);
        assertEquals(Arrays.asList("Online", "Online"), texts(group, R.id.text_device_state));
        // A cellular device shows its signal (see group()); a Wi-Fi device does not.
        assertEquals(version == 3 ? View.VISIBLE : View.GONE, find(group, R.id.signal_image).get(0).getVisibility());
        String moved = texts(group, R.id.text_device_name).get(0);
        String other = texts(group, R.id.text_device_name).get(1);

        // The device's function dialog first offers a move, and its confirm moves the device into
        // the other group. Bedroom is the only other group, as the counts at the end show.
        find(group, R.id.button_func).get(0).performClick();
        dialog().findViewById(R.id.button_mobile).performClick();
        dialog().findViewById(R.id.button_confirm_mobile).performClick();
        waitFor(() -> texts(group, R.id.text_device_name).equals(Arrays.asList(other)));

        // After the move, row 0 is the remaining device, and unpairing it empties the list.
        find(group, R.id.button_func).get(0).performClick();
        dialog().findViewById(R.id.button_unpair).performClick();
        dialog().findViewById(R.id.button_confirm).performClick();
        waitFor(() -> texts(group, R.id.text_device_name).isEmpty());

        controller.pause().stop().restart().start().resume();
        // One device moved and one unbound leaves 0 ungrouped, 1 in Bedroom and 1 in total.
        waitFor(() -> rows(home).equals(Arrays.asList("Not grouped 0", "Bedroom 1"))
                && text(home, R.id.text_device_number).equals("1"));
        // The moved device is the only one listed in Bedroom.
        assertEquals(Arrays.asList(moved), texts(group(home, 1, 1), R.id.text_device_name));
    }

    /** The move dialog, once made, takes a list shorter than the one it shows (the real picker draws). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void moveDialogTakesShorterList() {
        // The dialog needs only an activity to show in, so a bare Activity is enough.
        FuncListDialog func = new FuncListDialog(Robolectric.buildActivity(Activity.class).setup().get());
        GroupModel study = new GroupModel(), hall = new GroupModel();
        study.name = "Study";
        hall.name = "Hall";
        func.setGroupList(new ArrayList<>(Arrays.asList(study, hall)));
        func.show();
        NumberPicker picker = func.findViewById(R.id.picker_group);
        // Selects the last entry of the two-entry list before the list is replaced.
        picker.setValue(1);
        func.setGroupList(new ArrayList<>(Arrays.asList(hall)));
        // After the one-entry list is set, the picker must shrink to a single value, even though
        // value 1 was selected.
        assertEquals(0, picker.getMaxValue());
        assertEquals(Arrays.asList("Hall"), Arrays.asList(picker.getDisplayedValues()));
    }

    @Test
    public void controlWifi() throws Exception {
        // In a version 2 group, row 1 is the Aliyun device and row 0 is the learning module,
        // matching the module flag in control().
        control(2, 1);
    }

    @Test
    public void controlWifiModule() throws Exception {
        control(2, 0);
    }

    @Test
    public void controlCellular() throws Exception {
        control(3, 0);
    }

    /**
     * Tapping the device at a row reads it and opens the control screen; switches, a new
     * timer, the device and aroma names are sent; tapping it again shows them (a learning module
     * of version 2 has power and name only).
     */
    private void control(int version, int row) throws Exception {
        // Both devices sit in "Not grouped", so group(home, 0, 2) opens that row.
        HomeActivity home = home(version).get();
        bindDevices(version);
        Activity group = group(home, 0, 2);
        // The offline check runs only for version 3, where tapping a row first asks the server for
        // the device's details.
        if (version == 3) {
            // With the server out of reach, a tap shows the error and ends the loading.
            AppTestSupport.offline();
            find(group, R.id.device_item).get(row).performClick();
            waitFor(() -> group.getString(R.string.time_out).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(AppTestSupport.loading(group));
            // The backend is brought back so that the opens below get answers.
            AppTestSupport.backend();
        }
        // open() taps the row and waits for the control screen's intent, which comes only after
        // the device has been read.
        DeviceControlActivity screen = open(group, row);
        // The learning module (version 2, row 0) shows only power and name, so the fan, timer,
        // aroma and lamp steps are skipped for it.
        boolean module = version == 2 && row == 0;
        // Each switch is sent as soon as it is tapped, and switchOn waits for the saved toast of
        // that tap.
        switchOn(screen, R.id.power_on_off);
        if (!module) {
            switchOn(screen, R.id.fan_on_off);
            // Adding a timer starts SetWorkActivity. It is built from the intent the control
            // screen recorded, so its extras come from that screen.
            screen.findViewById(R.id.button_add_time).performClick();
            SetWorkActivity work = Robolectric.buildActivity(SetWorkActivity.class,
                    shadowOf(screen).getNextStartedActivity()).setup().get();
            ((TimePicker) work.findViewById(R.id.start_time_picker)).setHour(8);
            ((TimePicker) work.findViewById(R.id.end_time_picker)).setHour(8);
            ((TimePicker) work.findViewById(R.id.end_time_picker)).setMinute(30);
            ((CheckBox) work.findViewById(R.id.mon_check)).setChecked(true);
            // The later assertion expects "08:00 - 08:30" on Monday, so the start minute must stay
            // at 0.
            ShadowToast.reset();
            work.findViewById(R.id.btn_right).performClick();
            waitFor(() -> "Settings saved".equals(ShadowToast.getTextOfLatestToast()));
            ((EditText) visible(screen, R.id.edit_aroma)).setText("Rose");
        }
        // Only the version 2 Aliyun device has a lamp button, and its state flips on the click
        // itself.
        if (version == 2 && !module) {
            LightButton lamp = (LightButton) visible(screen, R.id.lamp_on_off);
            lamp.performClick();
            assertTrue(lamp.isOnOff());
        }
        ((EditText) screen.findViewById(R.id.edit_device_name)).setText("Desk");
        // The name and aroma edits are not sent until the right-hand button is pressed, which is
        // why this waits for its own saved toast.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_right).performClick();
        waitFor(() -> "Settings saved".equals(ShadowToast.getTextOfLatestToast()));

        // Opening the same row again reads the device from the server, so these checks see what
        // was stored, not what the first screen held.
        DeviceControlActivity again = open(group, row);
        assertTrue(((CheckBox) visible(again, R.id.power_on_off)).isChecked());
        assertEquals("Desk", ((EditText) again.findViewById(R.id.edit_device_name)).getText().toString());
        if (!module) {
            assertTrue(((CheckBox) visible(again, R.id.fan_on_off)).isChecked());
            assertEquals(Arrays.asList("08:00 - 08:30"), texts(again, R.id.time_text));
            assertEquals("Rose", ((EditText) visible(again, R.id.edit_aroma)).getText().toString());
        }
        if (version == 2 && !module) {
            assertTrue(((LightButton) visible(again, R.id.lamp_on_off)).isOnOff());
        }
    }

    /**
     * Version 2, replies that cross: two returns to the home screen while more than one page of
     * rooms loads end both loads; the gateway devices arriving (online ones in front) while a
     * device's dialog is open leave the dialog on the tapped device.
     */
    @Test
    public void crossingRepliesWifi() throws Exception {
        // The rooms are created straight through Iot.request with no callback. The home screen
        // sees them only on its next load.
        ActivityController<HomeActivity> controller = home(2);
        HomeActivity home = controller.get();
        bindDevices(2);
        Map<String, Object> room = new HashMap<>();
        room.put("homeId", UserInfoModel.getInstance().homeId);
        for (int i = 0; i < 21; i++) {
            room.put("name", "Room " + i);
            Iot.request("/living/home/room/create", "1.0.1", new HashMap<>(room), null);
        }
        // Two returns in a row start two room loads that overlap, and each must reach its last
        // page and stop.
        controller.pause().stop().restart().start().resume();
        controller.pause().stop().restart().start().resume();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 100 main-looper tasks. A load that kept asking for pages would leave the
        // looper busy and fail the assert below.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
        assertTrue("room pages still requested", looper.isIdle());
        waitFor(() -> text(home, R.id.text_device_number).equals("2"));

        ((View) find(home, R.id.text_group_name).get(0).getParent()).performClick();
        // holdBackend() parks the backend's one request thread, so the group screen's gateway-list
        // request waits behind it.
        Socket held = holdBackend(); // the gateway list waits until the dialog is open
        Activity group = Robolectric.buildActivity(GroupDeviceActivity.class, shadowOf(home).getNextStartedActivity())
                .create().start().resume().get();
        // Only the cloud device shows at this point, because the gateway list is still held.
        looper.idle(); // the cloud device is listed, the gateway list not yet
        List<String> shown = texts(group, R.id.text_device_name);
        assertEquals(1, shown.size());
        // Opens the function dialog of the one device listed while the list is still short.
        find(group, R.id.button_func).get(0).performClick();
        // Sending the one missing body byte completes the held request, so the backend then
        // answers the gateway list and the rows change under the open dialog.
        held.getOutputStream().write(' ');
        held.close();
        waitFor(() -> texts(group, R.id.text_device_name).size() == 2);
        dialog().findViewById(R.id.button_mobile).performClick();
        // Moving from the dialog must act on the device that was tapped, even though the rows were
        // reordered meanwhile.
        dialog().findViewById(R.id.button_confirm_mobile).performClick();
        waitFor(() -> texts(group, R.id.text_device_name).size() == 1);
        // The one row left is not the row first shown, so the tapped cloud device is the one that
        // moved.
        assertFalse(texts(group, R.id.text_device_name).equals(shown));
    }

    /**
     * WifiDataModel: what writeWifiData packs is what the cloud keeps and initializeWifiData reads
     * back: every power/lamp/demo/fan combination of A (lock is packed but not read back), then
     * name, lamp, oil, switches, a timer, aroma name and fog use.
     */
    @Test
    public void wifiDataRoundTrip() throws Exception {
        // Only the login is needed here. The device is read and written through the models, not
        // through screens.
        home(2);
        DeviceModel device = device(2, bindDevices(2).get(0));
        // bits covers all 16 combinations. For example, bits 13 (binary 1101) sets power, lamp and
        // fan and leaves demo off, and the read-back must give 8 + 4 + 1 = 13.
        for (int bits = 0; bits < 16; bits++) {
            // read() puts a fresh model behind BluetoothManager each time, and the control set
            // here is what writeWifiData packs.
            TotalControlModel control = read(2, device).getControlModel();
            control.onOff = (bits & 8) != 0;
            control.lamp = (bits & 4) != 0;
            control.demo = (bits & 2) != 0;
            control.fan = (bits & 1) != 0;
            // lock is true for bits 0, 3, 6, 9, 12 and 15 and false otherwise. It is not compared,
            // because reading back does not restore it.
            control.lock = bits % 3 == 0;
            write(() -> WifiDataModel.writeWifiData(Arrays.asList("A")));
            TotalControlModel got = read(2, device).getControlModel();
            assertEquals("A of " + bits, bits,
                    (got.onOff ? 8 : 0) + (got.lamp ? 4 : 0) + (got.demo ? 2 : 0) + (got.fan ? 1 : 0));
        }
        DeviceModel sent = read(2, device);
        change(sent, 2);
        // Writes only these attribute keys and then compares everything describe() shows with a
        // fresh read of the same device.
        write(() -> WifiDataModel.writeWifiData(Arrays.asList("B", "E", "J", "L", "N", "S", "a")));
        assertEquals(describe(sent), describe(read(2, sent)));
    }

    /** SIMDataModel: writeSIMData's attributes, as the backend folds them, read back by initSIMData. */
    @Test
    public void simDataRoundTrip() throws Exception {
        home(3);
        // The first read fills the model that writeSIMData will take its values from.
        DeviceModel sent = read(3, device(3, bindDevices(3).get(0)));
        sent.getControlModel().onOff = true;
        // Lamp ui 3 is combined with the lamp state 0 that change() sets for version 3.
        sent.getLampModel().ui = 3;
        change(sent, 3);
        write(() -> SIMDataModel.writeSIMData(Arrays.asList("A", "B", "E", "J", "L", "N", "S", "a")));
        assertEquals(describe(sent), describe(read(3, sent)));
    }

    /** IOTDataParse: writeDeviceProperty's frame, as sent to the backend, read back by readDeviceProperty. */
    @Test
    public void gwDataRoundTrip() throws Exception {
        home(2);
        // Version 0 is the learning module bound in version 2, whose id (a mac) is the second one
        // returned.
        DeviceModel sent = read(0, device(0, bindDevices(2).get(1)));
        sent.getControlModel().onOff = true;
        sent.getControlModel().lock = true;
        sent.getLampModel().ui = 1;
        sent.getLampModel().state = 1;
        sent.setDeviceLabel("Hall");
        sent.setOilUI("010"); // oil by calendar: 12-byte records per aroma
        sent.getAromaModel(0).total = 200;
        sent.getAromaModel(0).remainder = 150;
        // Set beforehand so that describe() matches what the reader gives in calendar oil mode.
        sent.getAromaModel(0).totalFog = true; // as the reader sets it in calendar mode
        change(sent, 0);
        // IOTDataParse keys are numeric strings, and only these points are written.
        write(() -> IOTDataParse.writeDeviceProperty(Arrays.asList("1", "2", "3", "4", "6", "8", "11", "20")));
        DeviceModel got = read(0, sent);
        assertEquals(describe(sent), describe(got));
        // describe() does not show lock or the custom limits, so they are checked separately here.
        assertTrue(got.getControlModel().lock && got.isCustom() && got.getCustomOnMax() == sent.getCustomOnMax());
        // A grade report (key 14) that comes again replaces the grades instead of adding to them.
        JSONObject grades = JSONObject.parseObject("{\"14\":\"02000A0014001E0028\"}");
        // Read twice. The list must hold the grades of one report, not the grades of both.
        IOTDataParse.readDeviceProperty(grades);
        IOTDataParse.readDeviceProperty(grades);
        assertEquals(2, got.getGradeModelList().size());
    }

    /** A bound device's ids (version 0: a version 2 learning module); a plain screen on top shows the answers. */
    private static DeviceModel device(int version, String id) {
        // Only status, maker code and the three ids are set. iotId, sno and mac all take the same
        // id, so each reader finds the key it looks up by.
        DeviceModel model = new DeviceModel();
        model.setStatus(1);
        // "gw" marks the learning module (version 0), and "ak" marks the other devices.
        model.setMf(version == 0 ? "gw" : "ak");
        model.setIotId(id);
        model.setSno(id);
        model.setMac(id);
        // A fresh activity is pushed onto Global's list, so the toasts from the writes have a
        // screen to show on.
        Global.getInstance().activities.add(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        return model;
    }

    /** Reads the device as the app does into a fresh model with its ids, made current (the writers' source). */
    private static DeviceModel read(int version, DeviceModel device) throws Exception {
        // Starts from an empty model, so nothing from an earlier read or change can leak into the
        // comparison.
        DeviceModel model = new DeviceModel();
        model.setStatus(1);
        model.setMf(device.getMf());
        model.setIotId(device.getIotId());
        model.setSno(device.getSno());
        model.setMac(device.getMac());
        // The readers fill the current device model, and the writers later take their data from
        // it. A model passed back to read() is replaced as current.
        BluetoothManager.getInstance().setDeviceModel(model);
        // The module's properties are queried by mac with a blocking call.
        if (version == 0) {
            IOTDataParse.readDeviceProperty(NetworkManager.getInstance().requestApi
                    .queryProperty(model.getMac(), Body.rcHeader()).execute().body().getJSONData());
        } else if (version == 3) {
            // Version 3 asks for the device details by sno, again with a blocking call.
            Body body = new Body();
            body.put("data", model.getSno());
            SIMDataModel.initSIMData(AliDeviceDataModel.aliDeviceData(NetworkManager.getInstance().requestApi
                    .deviceDetail(body, Body.headerObject()).execute().body().getJSONData()));
        } else {
            // A one-element array, because the anonymous callback can only set a field of an
            // effectively final local.
            boolean[] done = new boolean[1];
            Map<String, Object> params = new HashMap<>();
            params.put("iotId", model.getIotId());
            Iot.request(Iot.propertiesGet, "1.0.4", params, new Iot.IotRequestCallback() {
                @Override
                public void onSuccessCallback(String data) {
                    WifiDataModel.initializeWifiData(new Gson().fromJson(data, PropertiesModel.class));
                    done[0] = true;
                }

                @Override
                public void onFailureCallback(int statusCode, String message) {
                }
            });
            waitFor(() -> done[0]);
        }
        return model;
    }

    /** Changes what the writers carry: name, oil, fan and fog, aroma name, fog use and one timer. */
    private static void change(DeviceModel model, int version) {
        // Version 0 carries only the name, total fan, one timer and the custom limits. The other
        // versions also carry the label, lamp state, oil, aroma name, save flag and fog use.
        model.setDeviceName("Desk");
        AromaModel aroma = model.getAromaModel(0);
        aroma.totalFan = true;
        if (version != 0) {
            model.setDeviceLabel("Hall");
            // The lamp state is 5 for version 2 and 0 for version 3.
            model.getLampModel().state = version == 2 ? 5 : 0;
            aroma.total = 250;
            aroma.remainder = 120;
            aroma.name = "Rose";
            aroma.save = true;
            aroma.fogAmount = 2.5f;
        }
        // Versions 2 and 3 reuse the second slot of allTimeList, while version 0 builds a new
        // timer.
        DeviceTimeModel time = version == 0 ? new DeviceTimeModel() : aroma.allTimeList.get(1);
        time.show = true;
        time.timeOnOff = true;
        time.hourOn = 8;
        time.minuteOn = 30;
        time.hourOff = 21;
        time.minuteOff = 5;
        time.repeat = "1000001";
        // The timer's fan flag stays off for the module.
        time.fan = version != 0;
        time.customGrade = true;
        time.customWork = 15;
        time.customStop = 45;
        if (version == 0) {
            model.setCustomOnMax(60);
            model.setCustomOffMax(300);
        }
        // Appended to showTimeList, which is the list that describe() walks.
        aroma.showTimeList.add(time);
    }

    /**
     * One line with the compared fields. For example, the timer from change() prints as " [08:30 -
     * 21:05 1000001 on true fan true custom true 15/45]" for versions 2 and 3.
     */
    private static String describe(DeviceModel model) {
        AromaModel aroma = model.getAromaModel(0);
        StringBuilder text = new StringBuilder(String.join(" ", model.getDeviceName(), model.getDeviceLabel(),
                "on " + model.getControlModel().onOff, "lamp " + model.getLampModel().ui + "/" + model.getLampModel().state,
                "oil " + aroma.total + "/" + aroma.remainder, "fan " + aroma.totalFan, "fog " + aroma.totalFog,
                aroma.name, "save " + aroma.save, "use " + aroma.fogAmount));
        // Timers print in list order, so two models match only if the reader keeps the same order.
        for (DeviceTimeModel time : aroma.showTimeList) {
            text.append(String.format(" [%s %s on %s fan %s custom %s %d/%d]", time.getTimeString(), time.repeat,
                    time.timeOnOff, time.fan, time.customGrade, time.customWork, time.customStop));
        }
        return text.toString();
    }

    /** Runs a write from the screen on top and waits for its "saved" answer. */
    private static void write(Runnable writer) {
        // Clearing the toast first stops an older "Settings saved" from ending the wait early.
        ShadowToast.reset();
        writer.run();
        waitFor(() -> "Settings saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    /* ---------- helpers ---------- */

    /** Logs in a new user and starts HomeActivity, waiting until its list is loaded. */
    private static ActivityController<HomeActivity> home(int version) throws Exception {
        // Each call logs in a new user, so no groups or devices remain from an earlier test.
        AppTestSupport.loggedIn(version);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // A count of "0" is shown only once the list has loaded, and the new user has no devices.
        waitFor(() -> text(controller.get(), R.id.text_device_number).equals("0"));
        return controller;
    }

    /** A second HomeActivity of the same user, showing what the cloud now holds. */
    private static HomeActivity reopen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // An empty count means this screen's list has not loaded yet.
        waitFor(() -> !text(home, R.id.text_device_number).isEmpty());
        return home;
    }

    /**
     * Binds two devices as the add-device screens do; returns their ids (version 2: an Aliyun
     * device's iotId and a learning module's mac; version 3: two snos).
     */
    private static List<String> bindDevices(int version) throws Exception {
        // The mac is "A4C1", then the low 28 bits of the clock as 7 hex digits, then "0". For
        // example, 0x00ABCDE gives "A4C100ABCDE0", 12 characters long.
        String mac = String.format("A4C1%07X0", System.nanoTime() & 0xFFFFFFF);
        List<String> ids = new ArrayList<>();
        if (version == 3) {
            // The second mac keeps the first 11 characters and ends in "1", so "A4C100ABCDE0"
            // pairs with "A4C100ABCDE1".
            for (String each : Arrays.asList(mac, mac.substring(0, 11) + "1")) {
                Body body = new Body();
                body.add("mac", each);
                body.addAll(Global.getInstance().getLocation());
                // For version 3 the id returned is the sno from the bind answer.
                ids.add(NetworkManager.getInstance().requestApi.bindDevice(body, Body.headerObject()).execute().body()
                        .getJSONData().getString("sno"));
            }
            return ids;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", "a1Product");
        // substring(8) is the last four characters, such as "CDE0".
        params.put("deviceName", "Diffuser" + mac.substring(8));
        params.put("token", "token" + mac);
        params.put("homeId", UserInfoModel.getInstance().homeId);
        Iot.request(Iot.deviceBind, "1.0.8", params, new Iot.IotRequestCallback() {
            @Override
            public void onSuccessCallback(String data) {
                ids.add(JSONObject.parseObject(data).getString("iotId"));
            }

            @Override
            public void onFailureCallback(int statusCode, String message) {
            }
        });
        // The bind answers through its callback, so this waits for the iotId before binding the
        // module.
        waitFor(() -> ids.size() == 1);
        JSONObject module = Global.getInstance().getLocation();
        module.put("mac", mac);
        module.put("name", "Module" + mac.substring(8));
        module.put("pid", 1);
        // The module is bound through the server with the location fields, and its id is its mac.
        assertEquals(200, NetworkManager.getInstance().requestApi.bindAliDevice(module, Body.rcHeader())
                .execute().body().code);
        ids.add(mac);
        return ids;
    }

    /**
     * Ends on either a new row or a toast, so both a refused name and an accepted one return.
     */
    private static void addGroup(HomeActivity home, String name) {
        int before = rows(home).size();
        // Clearing the toast keeps an older toast from ending the wait at once.
        ShadowToast.reset();
        home.findViewById(R.id.button_add_group).performClick();
        ((EditViewLayout) dialog().findViewById(R.id.edit_name)).editText.setText(name);
        dialog().findViewById(R.id.button_confirm).performClick();
        waitFor(() -> rows(home).size() > before || ShadowToast.getTextOfLatestToast() != null);
    }

    /** Taps a group row and starts the GroupDeviceActivity it asks for, waiting for its devices. */
    private static Activity group(HomeActivity home, int index, int devices) {
        ((View) find(home, R.id.text_group_name).get(index).getParent()).performClick();
        // The tap only records an intent, so the test starts the group screen itself after
        // checking the target class.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupDeviceActivity.class.getName(), intent.getComponent().getClassName());
        Activity group = Robolectric.buildActivity(GroupDeviceActivity.class, intent).setup().get();
        // Version 3 reads each listed device's details in turn; the rows show their signal then.
        waitFor(() -> texts(group, R.id.text_device_name).size() == devices
                && find(group, R.id.signal_image).stream().allMatch(image -> !image.isShown()
                || shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId() == R.drawable.signal3));
        // For version 3, the wait also requires every shown signal icon to be the signal3
        // drawable, which is drawn only after the details are read. Hidden icons pass.
        return group;
    }

    /**
     * The control screen starts only after the device is read, so this polls for the intent.
     */
    private static DeviceControlActivity open(Activity group, int row) {
        find(group, R.id.device_item).get(row).performClick();
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait.
        waitFor(() -> (next[0] = shadowOf(group).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(DeviceControlActivity.class, next[0]).setup().get();
    }

    /**
     * The click must check the box at once, and then the write must be saved.
     */
    private static void switchOn(Activity screen, int id) {
        ShadowToast.reset();
        CheckBox box = (CheckBox) visible(screen, id);
        box.performClick();
        assertTrue(box.isChecked());
        waitFor(() -> "Settings saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Holds the backend's one request thread with a request whose body is not sent yet: later requests wait. */
    private static Socket holdBackend() throws Exception {
        // Sends the headers of a POST that promises one body byte and sends none, so the server's
        // thread blocks reading it.
        Socket socket = new Socket("localhost", AppTestSupport.backend().getPort());
        socket.getOutputStream().write("POST /hold HTTP/1.1\r\nHost: localhost\r\nContent-Length: 1\r\n\r\n"
                .getBytes(StandardCharsets.US_ASCII));
        socket.getOutputStream().flush();
        // Gives the server time to take the request, so later requests queue behind it.
        Thread.sleep(200);
        return socket;
    }

    /**
     * The latest dialog's root view. Views are looked up there because dialogs are not part of the
     * activity's window.
     */
    private static ViewGroup dialog() {
        return (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * The row is the grandparent of the name text, and the swipe-menu tags are found under it.
     */
    private static View row(HomeActivity home, int index) {
        return (View) find(home, R.id.text_group_name).get(index).getParent().getParent();
    }

    /** Group rows as "name count". */
    private static List<String> rows(Activity home) {
        // Names and counts are paired by index, which assumes every row has both views.
        List<String> names = texts(home, R.id.text_group_name), counts = texts(home, R.id.text_number);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) out.add(names.get(i) + " " + counts.get(i));
        return out;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity activity, int id) {
        List<String> out = new ArrayList<>();
        for (View view : find(activity, id)) out.add(((TextView) view).getText().toString());
        return out;
    }

    /** The view with the id that the user sees (some screens hold a hidden twin). */
    private static View visible(Activity activity, int id) {
        // Returns the first shown match in layout order.
        for (View view : find(activity, id)) {
            if (view.isShown()) return view;
        }
        // The error names the id's resource entry so a failure shows which view was missing.
        throw new AssertionError("no visible view " + activity.getResources().getResourceEntryName(id));
    }

    private static List<View> find(Activity activity, int id) {
        List<View> out = new ArrayList<>();
        // Searches from the window's decor view, so views inside the activity's dialogs are not
        // found.
        collect(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        // Depth-first: a parent is added before its children, so results follow layout order.
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), id, out);
        }
    }
}
