package com.VALREVIO.ChengHao;

import static com.VALREVIO.ChengHao.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Activity.SetWorkActivity;
import com.VALREVIO.ChengHao.Device.View.LightButton;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.GroupDeviceActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Iot;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Jobs 14 to 16: groups, the devices of a group and control over the cloud, versions 2 and 3. */
@RunWith(RobolectricTestRunner.class)
public class HomeDevicesTest {

    @Test
    public void groupsWifi() throws Exception {
        groups(2, "homeId and name are required");
    }

    @Test
    public void groupsCellular() throws Exception {
        groups(3, "Group name is required");
    }

    /** Job 14: the list with counts and total; create (an empty name refused), rename, delete. */
    private void groups(int version, String emptyNameMessage) throws Exception {
        ActivityController<HomeActivity> controller = home(version);
        HomeActivity home = controller.get();
        int bound = bindDevices(version);
        addGroup(home, "");
        assertEquals(emptyNameMessage, ShadowToast.getTextOfLatestToast());
        addGroup(home, "Bedroom");
        controller.pause().stop().restart().start().resume();
        String all = String.valueOf(bound);
        waitFor(() -> rows(home).equals(Arrays.asList("Not grouped " + all, "Bedroom 0"))
                && text(home, R.id.text_device_number).equals(all));

        row(home, 1).findViewWithTag("swipe_menu_right_0").performClick();
        EditViewLayout name = dialog().findViewById(R.id.edit_name);
        assertEquals("Bedroom", name.editText.getText().toString());
        name.editText.setText("Study");
        dialog().findViewById(R.id.button_confirm).performClick();
        waitFor(() -> rows(home).get(1).equals("Study 0"));
        assertEquals(Arrays.asList("Not grouped " + all, "Study 0"), rows(reopen()));

        row(home, 1).findViewWithTag("swipe_menu_right_1").performClick();
        dialog().findViewById(R.id.button_confirm).performClick();
        waitFor(() -> rows(home).size() == 1);
        assertEquals(Arrays.asList("Not grouped " + all), rows(reopen()));
    }

    @Test
    public void devicesWifi() throws Exception {
        devices(2);
    }

    @Test
    public void devicesCellular() throws Exception {
        devices(3);
    }

    /** Job 15: a group's devices with state and signal; move one to another group, unbind the other. */
    private void devices(int version) throws Exception {
        ActivityController<HomeActivity> controller = home(version);
        HomeActivity home = controller.get();
        bindDevices(version);
        addGroup(home, "Bedroom");
        controller.pause().stop().restart().start().resume();
        waitFor(() -> rows(home).equals(Arrays.asList("Not grouped 2", "Bedroom 0")));

        Activity group = group(home, 0, 2);
        assertEquals(Arrays.asList("Online", "Online"), texts(group, R.id.text_device_state));
        // A cellular device shows its signal (rssi 20 as the device reports it); a Wi-Fi device does not.
        assertEquals(version == 3 ? View.VISIBLE : View.GONE, find(group, R.id.signal_image).get(0).getVisibility());
        String moved = texts(group, R.id.text_device_name).get(0);
        String other = texts(group, R.id.text_device_name).get(1);

        find(group, R.id.button_func).get(0).performClick();
        dialog().findViewById(R.id.button_mobile).performClick();
        dialog().findViewById(R.id.button_confirm_mobile).performClick();
        waitFor(() -> texts(group, R.id.text_device_name).equals(Arrays.asList(other)));

        find(group, R.id.button_func).get(0).performClick();
        dialog().findViewById(R.id.button_unpair).performClick();
        dialog().findViewById(R.id.button_confirm).performClick();
        waitFor(() -> texts(group, R.id.text_device_name).isEmpty());

        controller.pause().stop().restart().start().resume();
        waitFor(() -> rows(home).equals(Arrays.asList("Not grouped 0", "Bedroom 1"))
                && text(home, R.id.text_device_number).equals("1"));
        assertEquals(Arrays.asList(moved), texts(group(home, 1, 1), R.id.text_device_name));
    }

    @Test
    public void controlWifi() throws Exception {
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
     * Job 16: tapping the device at a row reads it and opens the control screen; switches, a new
     * timer, the device and aroma names are sent; tapping it again shows them (a learning module
     * of version 2 has power and name only).
     */
    private void control(int version, int row) throws Exception {
        HomeActivity home = home(version).get();
        bindDevices(version);
        Activity group = group(home, 0, 2);
        DeviceControlActivity screen = open(group, row);
        boolean module = version == 2 && row == 0;
        switchOn(screen, R.id.power_on_off);
        if (!module) {
            switchOn(screen, R.id.fan_on_off);
            screen.findViewById(R.id.button_add_time).performClick();
            SetWorkActivity work = Robolectric.buildActivity(SetWorkActivity.class,
                    shadowOf(screen).getNextStartedActivity()).setup().get();
            ((TimePicker) work.findViewById(R.id.start_time_picker)).setHour(8);
            ((TimePicker) work.findViewById(R.id.end_time_picker)).setHour(8);
            ((TimePicker) work.findViewById(R.id.end_time_picker)).setMinute(30);
            ((CheckBox) work.findViewById(R.id.mon_check)).setChecked(true);
            work.findViewById(R.id.btn_right).performClick();
            waitFor(() -> "Settings saved".equals(ShadowToast.getTextOfLatestToast()));
            ((EditText) visible(screen, R.id.edit_aroma)).setText("Rose");
        }
        if (version == 2 && !module) {
            LightButton lamp = (LightButton) visible(screen, R.id.lamp_on_off);
            lamp.performClick();
            assertTrue(lamp.isOnOff());
        }
        ((EditText) screen.findViewById(R.id.edit_device_name)).setText("Desk");
        ShadowToast.reset();
        screen.findViewById(R.id.btn_right).performClick();
        waitFor(() -> "Settings saved".equals(ShadowToast.getTextOfLatestToast()));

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

    /* ---------- helpers ---------- */

    /** Logs in a new user and starts HomeActivity, waiting until its list is loaded. */
    private static ActivityController<HomeActivity> home(int version) throws Exception {
        AppTestSupport.loggedIn(version);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> text(controller.get(), R.id.text_device_number).equals("0"));
        return controller;
    }

    /** A second HomeActivity of the same user, showing what the cloud now holds. */
    private static HomeActivity reopen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> !text(home, R.id.text_device_number).isEmpty());
        return home;
    }

    /** Binds two devices the way the add-device screens do: version 2 one Aliyun device and one learning module. */
    private static int bindDevices(int version) throws Exception {
        String mac = String.format("A4C1%08X", System.nanoTime() & 0x7FFFFFFF);
        if (version == 3) {
            for (String each : Arrays.asList(mac, mac.substring(0, 11) + "F")) {
                Body body = new Body();
                body.add("mac", each);
                body.addAll(com.VALREVIO.ChengHao.Other.Global.getInstance().getLocation());
                assertEquals(200, NetworkManager.getInstance().requestApi.bindDevice(body, Body.headerObject()).execute().body().code);
            }
            return 2;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", "a1Product");
        params.put("deviceName", "Diffuser" + mac.substring(8));
        params.put("token", "token" + mac);
        params.put("homeId", UserInfoModel.getInstance().homeId);
        String[] iotId = new String[1];
        Iot.request(Iot.deviceBind, "1.0.8", params, new Iot.IotRequestCallback() {
            @Override
            public void onSuccessCallback(String data) {
                iotId[0] = data;
            }

            @Override
            public void onFailureCallback(int statusCode, String response) {
            }
        });
        waitFor(() -> iotId[0] != null);
        JSONObject module = new JSONObject();
        module.put("mac", mac);
        module.put("name", "Module" + mac.substring(8));
        module.put("pid", 1);
        assertEquals(200, NetworkManager.getInstance().requestApi.bindAliDevice(module, Body.rcHeader()).execute().body().code);
        return 2;
    }

    private static void addGroup(HomeActivity home, String name) {
        int before = rows(home).size();
        ShadowToast.reset();
        home.findViewById(R.id.button_add_group).performClick();
        ((EditViewLayout) dialog().findViewById(R.id.edit_name)).editText.setText(name);
        dialog().findViewById(R.id.button_confirm).performClick();
        waitFor(() -> rows(home).size() > before || ShadowToast.getTextOfLatestToast() != null);
    }

    /** Taps a group row and starts the GroupDeviceActivity it asks for, waiting for its devices. */
    private static Activity group(HomeActivity home, int index, int devices) {
        ((View) find(home, R.id.text_group_name).get(index).getParent()).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupDeviceActivity.class.getName(), intent.getComponent().getClassName());
        Activity group = Robolectric.buildActivity(GroupDeviceActivity.class, intent).setup().get();
        // Version 3 reads each listed device's details in turn; the rows show their signal then.
        waitFor(() -> texts(group, R.id.text_device_name).size() == devices && find(group, R.id.signal_image).stream()
                .allMatch(image -> !image.isShown() || shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId() == R.drawable.signal3));
        return group;
    }

    private static DeviceControlActivity open(Activity group, int row) {
        find(group, R.id.device_item).get(row).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(group).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(DeviceControlActivity.class, next[0]).setup().get();
    }

    private static void switchOn(Activity screen, int id) {
        ShadowToast.reset();
        CheckBox box = (CheckBox) visible(screen, id);
        box.performClick();
        assertTrue(box.isChecked());
        waitFor(() -> "Settings saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ViewGroup dialog() {
        return (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View row(HomeActivity home, int index) {
        return (View) find(home, R.id.text_group_name).get(index).getParent().getParent();
    }

    /** Group rows as "name count". */
    private static List<String> rows(Activity home) {
        List<String> names = texts(home, R.id.text_group_name), counts = texts(home, R.id.text_number), out = new ArrayList<>();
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
        for (View view : find(activity, id)) {
            if (view.isShown()) return view;
        }
        throw new AssertionError("no visible view " + activity.getResources().getResourceEntryName(id));
    }

    private static List<View> find(Activity activity, int id) {
        List<View> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }
}
