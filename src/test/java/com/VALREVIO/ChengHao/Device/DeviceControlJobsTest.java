package com.VALREVIO.ChengHao.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.VALREVIO.ChengHao.AppTestSupport;
import com.VALREVIO.ChengHao.BlueVersion.Activity.CheckPasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.BlueVersion.FakeDiffuser;
import com.VALREVIO.ChengHao.BlueVersion.MainActivityTest;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.DeviceListener;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Activity.SetWorkActivity;
import com.VALREVIO.ChengHao.Device.Activity.TimeActivity;
import com.VALREVIO.ChengHao.Device.View.LightButton;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The control screen of a connected diffuser played by FakeDiffuser. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlJobsTest {

    private FakeDiffuser diffuser;
    private ActivityController<DeviceControlActivity> control;

    @Before
    public void setUp() {
        AppTestSupport.resetApp(1);
        FakeDiffuser.resetBluetooth();
    }

    /** An AK diffuser with its login flags (FakeDiffuser.akFlags bytes 13 and 14) and five free timer slots per aroma. */
    private void ak(int shows, int ui, int aromas) {
        diffuser = new FakeDiffuser(FakeDiffuser.Kind.AK, "SA_Aroma", "A4:C1:38:00:00:01").advertise();
        diffuser.akFlags = new byte[]{0, (byte) shows, (byte) ui, 0, 0, 0};
        for (int aroma = 1; aroma <= aromas; aroma++) {
            for (int slot = 1; slot <= 5; slot++) diffuser.akPackets.add(timer(aroma, slot, 0, 0, 0, 0, 0, 0, 1));
        }
    }

    private void gw() {
        diffuser = new FakeDiffuser(FakeDiffuser.Kind.GW, "GW", "A4:C1:38:00:00:02").advertise();
    }

    /** A 0x4A timer report: state 2 = on, 1 = shown; repeat bits Sat..Sun; fog on. */
    private static byte[] timer(int aroma, int slot, int state, int hourOn, int minuteOn, int hourOff, int minuteOff, int repeat, int grade) {
        return new byte[]{0x4A, (byte) aroma, 2, 1, 0, (byte) slot, (byte) state, (byte) hourOn, (byte) minuteOn, (byte) hourOff, (byte) minuteOff, (byte) repeat, 0, (byte) grade};
    }

    /** Lists, taps and logs in to the diffuser, then opens the control screen it starts. */
    private DeviceControlActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.grantPermissions(main);
        MainActivityTest.tap(main, diffuser.kind == FakeDiffuser.Kind.AK ? "Aroma" : "GW_" + diffuser.mac);
        ActivityController<CheckPasswordActivity> login = Robolectric.buildActivity(CheckPasswordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ((EditText) login.get().findViewById(R.id.password_text)).setText(diffuser.password);
        login.get().findViewById(R.id.confirm_button).performClick();
        AppTestSupport.waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        login.pause().stop();
        control = Robolectric.buildActivity(DeviceControlActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup();
        return control.get();
    }

    /** Opens the screen the control screen started, which goes to the background. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        control.pause().stop();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void waitSent(String hex) {
        AppTestSupport.waitFor(() -> diffuser.received.stream().anyMatch(b -> HexConver.bytesToString(b).equals(hex)));
    }

    /** Turns a number picker as the user would. */
    private static void pick(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private void waitPoint(int id, byte[] body) {
        AppTestSupport.waitFor(() -> Arrays.equals(body, diffuser.points.get(id)));
    }

    /** Measures the oil left in the calibrate dialog and confirms. */
    private static void calibrate(Activity activity, String ml) {
        shown(activity, R.id.button_calibrate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.oil_amount).findViewById(R.id.edit_amount)).setText(ml);
        dialog.findViewById(R.id.button_confirm).performClick();
    }

    private static String hex(String text, int size) {
        return HexConver.bytesToString(Arrays.copyOf(FakeDiffuser.utf8(text), size));
    }

    private static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /** The view with this id the user sees (the header has two rows of switches, one hidden). */
    private static View shown(Activity activity, int id) {
        for (View view : all(activity.getWindow().getDecorView(), id)) {
            if (view.isShown()) return view;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The timer rows as shown: time, repeat, grade, switch. */
    private static List<String> timers(View list) {
        List<String> rows = new ArrayList<>();
        for (View row : rows(list)) {
            rows.add(text(row, R.id.time_text) + "|" + text(row, R.id.repeat_text).trim() + "|" + text(row, R.id.grade_text)
                    + "|" + ((CheckBox) row.findViewById(R.id.time_on_off)).isChecked());
        }
        return rows;
    }

    /** The aroma rows as shown: name and oil level. */
    private static List<String> aromas(View list) {
        List<String> rows = new ArrayList<>();
        for (View name : all(list, R.id.text_aroma_name)) {
            rows.add(((TextView) name).getText() + " " + text((View) name.getParent(), R.id.text_percent));
        }
        return rows;
    }

    /** Pages taken off the window (as a pager drops them) stop listening to the device; shown again, they listen again. */
    private static void pagesListenOnlyWhileShown(Activity activity, int pageListeners) {
        List<DeviceListener> listeners = BluetoothManager.getInstance().getDataChangeListenerList();
        int count = listeners.size();
        ViewGroup pager = activity.findViewById(R.id.view_pager);
        View settings = pager.getChildAt(0), about = pager.getChildAt(1);
        pager.removeAllViews();
        assertEquals(count - pageListeners, listeners.size());
        pager.addView(settings);
        pager.addView(about);
        assertEquals(count, listeners.size());
    }

    private static List<View> rows(View list) {
        List<View> rows = new ArrayList<>();
        for (View time : all(list, R.id.time_text)) rows.add((View) time.getParent().getParent());
        return rows;
    }

    @Test
    public void headerSwitchesAndNamesAreSentAndFollowTheDevice() {
        ak(0x10, 0x50, 1); // fan; power switch and lamp (ui 0: levels 1 to 9)
        diffuser.akPackets.add(FakeDiffuser.concat(new byte[]{0x43}, FakeDiffuser.utf8("Hall")));
        diffuser.akPackets.add(new byte[]{0x4D, 0x01});
        diffuser.akPackets.add(new byte[]{0x51, 0, 0, 3});
        DeviceControlActivity activity = open();
        CheckBox power = (CheckBox) shown(activity, R.id.power_on_off), fan = (CheckBox) shown(activity, R.id.fan_on_off);
        LightButton lamp = (LightButton) shown(activity, R.id.lamp_on_off);
        assertTrue(power.isChecked());
        assertFalse(fan.isChecked());
        assertEquals(3, lamp.getState());

        power.performClick();
        waitSent("2D08"); // lock, lamp, 1, demo, fan, power
        fan.performClick();
        waitSent("2A01020300"); // aroma 1: fan and fog on
        lamp.performClick();
        waitSent("31000000");
        lamp.performClick();
        waitSent("31000004"); // back on one level up
        pagesListenOnlyWhileShown(activity, 4); // the control page, its header and oil panel, the about list
        // The device reports: power on, lamp level 1, fan off (in its timer report).
        diffuser.send(new byte[]{0x4D, 0x01});
        diffuser.send(new byte[]{0x51, 0, 0, 1});
        diffuser.send(timer(1, 1, 0, 0, 0, 0, 0, 0, 1));
        AppTestSupport.waitFor(() -> power.isChecked() && lamp.getState() == 1 && !fan.isChecked());

        EditText name = activity.findViewById(R.id.edit_device_name), label = activity.findViewById(R.id.edit_device_label);
        assertEquals("Aroma", name.getText().toString());
        assertEquals("Hall", label.getText().toString());
        name.setText(" ");
        activity.findViewById(R.id.btn_right).performClick();
        assertEquals(activity.getString(R.string.name_require), ShadowToast.getTextOfLatestToast());
        name.setText("Lobby");
        label.setText("Front desk");
        activity.findViewById(R.id.btn_right).performClick();
        waitSent("22" + hex("SA_Lobby", 8)); // with the prefix the device advertises
        waitSent("23" + hex("Front desk", 10));
        name.setText("Lobbys éééééé"); // 19 bytes: refused, and the model keeps the saved name
        activity.findViewById(R.id.btn_right).performClick();
        assertEquals(activity.getString(R.string.longer16), ShadowToast.getTextOfLatestToast());
        assertEquals("Lobby", BluetoothManager.getInstance().getDeviceModel().getDeviceName());

        setUp(); // a gateway has a lock and a wind sensor; each tap writes its data point
        gw();
        diffuser.points.put(3, new byte[]{0x11, 0});
        diffuser.points.put(4, FakeDiffuser.point(0xAF, new byte[]{0, 0, 0, 1, (byte) 0x85, 8, 30, 9, 0, 2, 1, 0, 100, 0, 0, 0, 1, 2, 1}));
        diffuser.points.put(28, FakeDiffuser.point(0xAF, new byte[]{1, 0, 0, 0, 0}));
        activity = open();
        CheckBox lock = (CheckBox) shown(activity, R.id.lock_on_off), wind = (CheckBox) shown(activity, R.id.wind_on_off);
        lock.performClick();
        waitPoint(3, new byte[]{0x11, 1});
        wind.performClick();
        waitPoint(28, FakeDiffuser.point(0xAF, new byte[]{1, 1, 0, 0, 0}));
        diffuser.points.put(3, new byte[]{0x11, 0}); // unlocked at the device
        diffuser.send(FakeDiffuser.frame(diffuser.points));
        AppTestSupport.waitFor(() -> !lock.isChecked());
        ((EditText) activity.findViewById(R.id.edit_device_name)).setText("Lobby");
        activity.findViewById(R.id.btn_right).performClick();
        waitPoint(6, FakeDiffuser.point(0xBF, Arrays.copyOf(FakeDiffuser.utf8("Lobby"), 19)));
    }

    @Test
    public void timersAreListedAddedEditedSwitchedAndDeleted() {
        ak(0x04, 0, 1); // custom work/pause besides grades: timers go out with those times (18 bytes)
        diffuser.akPackets.add(new byte[]{0x46, 5, 0, 10, 0, 60, 0, 30, 1, 0x2C}); // grades 1 to 5, work 10-60 s, pause 30-300 s
        diffuser.akPackets.add(timer(1, 1, 3, 8, 30, 9, 0, 0x7F, 2));
        diffuser.akPackets.add(timer(1, 2, 1, 20, 0, 22, 0, 0x41, 3));
        DeviceControlActivity activity = open();
        View list = activity.findViewById(R.id.recycler_view_time);
        assertEquals(List.of("08:30 - 09:00|Every day|Grade 2|true", "20:00 - 22:00|Sun Sat|Grade 3|false"), timers(list));

        // Add: the first free slot opens; the screen's checks speak before it saves.
        activity.findViewById(R.id.button_add_time).performClick();
        SetWorkActivity set = next(activity, SetWorkActivity.class);
        set.findViewById(R.id.btn_right).performClick();
        assertEquals(set.getString(R.string.selectTime), ShadowToast.getTextOfLatestToast());
        ((TimePicker) set.findViewById(R.id.start_time_picker)).setHour(7);
        ((TimePicker) set.findViewById(R.id.end_time_picker)).setHour(7);
        ((TimePicker) set.findViewById(R.id.end_time_picker)).setMinute(30);
        set.findViewById(R.id.btn_right).performClick();
        assertEquals(set.getString(R.string.selectDay), ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.mon_check).performClick();
        set.findViewById(R.id.wed_check).performClick();
        set.findViewById(R.id.grade_add_button).performClick();
        set.findViewById(R.id.btn_right).performClick();
        assertTrue(set.isFinishing());
        waitSent("2A0102010003030700071E0A000200000000"); // aroma 1, fog, slot 3, on + shown, 07:00-07:30, Mon Wed, grade 2
        control.restart().resume();
        assertEquals("07:00 - 07:30|Mon Wed|Grade 2|true", timers(list).get(2));

        // Edit the second: it ends at 23:00 and works 20 s in 90 s.
        rows(list).get(1).performClick();
        set = next(activity, SetWorkActivity.class);
        ((TimePicker) set.findViewById(R.id.end_time_picker)).setHour(23);
        set.findViewById(R.id.custom_select).performClick();
        pick(set.findViewById(R.id.custom_work_picker), 20);
        pick(set.findViewById(R.id.custom_stop_picker), 90);
        set.findViewById(R.id.btn_right).performClick();
        waitSent("2A010201000203140017004101030014005A"); // saved timers are on
        control.restart().resume();

        // Switch the first off, then delete it from its row menu.
        View first = rows(list).get(0);
        first.findViewById(R.id.time_on_off).performClick();
        waitSent("2A010201000101081E09007F000200000000");
        ((View) first.getParent()).findViewWithTag("swipe_menu_right_0").performClick();
        waitSent("2A0102010001000000000000000200000000");
        assertEquals(List.of("20:00 - 23:00|Sun Sat|Custom|true", "07:00 - 07:30|Mon Wed|Grade 2|true"), timers(list));

        // The device reports three more: five are shown, and a sixth is refused.
        diffuser.send(timer(1, 1, 3, 6, 0, 6, 30, 0x7F, 1));
        diffuser.send(timer(1, 4, 3, 12, 0, 13, 0, 0x7F, 1));
        diffuser.send(timer(1, 5, 3, 18, 0, 19, 0, 0x7F, 1));
        AppTestSupport.waitFor(() -> rows(list).size() == 5);
        // The tank's work time the device reports (byte 4) goes back with a saved timer.
        byte[] report = timer(1, 5, 3, 18, 0, 19, 0, 0x7F, 1);
        report[4] = 45;
        diffuser.send(report);
        AppTestSupport.waitFor(() -> BluetoothManager.getInstance().getDeviceModel().getAromaModel(0).workTime == 45);
        rows(list).get(4).findViewById(R.id.time_on_off).performClick();
        AppTestSupport.waitFor(() -> diffuser.received.stream().anyMatch(b -> HexConver.bytesToString(b).startsWith("2A0102012D0501120013007F")));
        activity.findViewById(R.id.button_add_time).performClick();
        assertEquals(activity.getString(R.string.moreWorking), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_left).performClick(); // back past the password screen to the list
        List<?> screens = Global.getInstance().activities;
        assertTrue(activity.isFinishing() && screens.get(screens.size() - 1) instanceof MainActivity);
    }

    @Test
    public void aromasShowTheirOilAndAreSwitchedRenamedAndCalibrated() {
        ak(0x09, 0x02, 2); // many aromas with oil; oil UI 010: mist rate, remaining oil, days, calibration
        diffuser.akPackets.add(new byte[]{0x46, 3, 0, 10, 0, 60, 0, 30, 1, 0x2C});
        diffuser.akPackets.add(new byte[]{0x47, 0, 10, 0, 50, 0, 20, 0, 40, 0, 30, 0, 30}); // grade 3: half the time
        diffuser.akPackets.add(FakeDiffuser.concat(new byte[]{0x48}, Arrays.copyOf(FakeDiffuser.utf8("Lemon"), 16), FakeDiffuser.utf8("Mint")));
        diffuser.akPackets.add(new byte[]{0x4B, 80, 0x01, (byte) 0xF4, 0, (byte) 0xFA, 0x01, (byte) 0xF4, 0, 100}); // 500 ml tanks: 250 and 100 left
        diffuser.akPackets.add(new byte[]{0x50, 1, 0, (byte) 0x96, 0, 0, 0, (byte) 0xFA, 1, 0, (byte) 0xC8, 0, 0, 0, (byte) 150}); // 1.5 and 2 ml/h
        diffuser.akPackets.add(timer(2, 1, 3, 8, 0, 10, 0, 0x7F, 3)); // Mint: 2 h a day at half time
        DeviceControlActivity activity = open();
        View list = activity.findViewById(R.id.recyclerview_aroma);
        assertEquals(List.of("Lemon 50%", "Mint 20%"), aromas(list));

        ((View) all(list, R.id.text_aroma_name).get(1).getParent()).performClick();
        TimeActivity mint = next(activity, TimeActivity.class);
        assertEquals("Mint", text(mint, R.id.text_title));
        View times = mint.findViewById(R.id.recycler_view_time);
        assertEquals(List.of("08:00 - 10:00|Every day|Grade 3|true"), timers(times));
        EditText remain = mint.findViewById(R.id.oil_remain_amount).findViewById(R.id.edit_amount);
        assertEquals("100", remain.getText().toString());
        assertEquals("2.0", text(mint.findViewById(R.id.fog_amount), R.id.edit_amount));
        assertEquals("49", text(mint.findViewById(R.id.remain_day), R.id.text_amount)); // 98 ml after today at 2 ml a day

        CheckBox fog = (CheckBox) shown(mint, R.id.fog_on_off);
        assertTrue(fog.isChecked());
        fog.performClick();
        waitSent("2A02020000");

        shown(mint, R.id.button_edit).performClick();
        ((EditText) shown(mint, R.id.edit_aroma)).setText("Rose");
        mint.findViewById(R.id.btn_right).performClick();
        waitSent("28" + hex("Lemon", 16) + hex("Rose", 16));
        ((EditText) shown(mint, R.id.edit_aroma)).setText("Rose and Lavender"); // 17 bytes: refused, the model keeps "Rose"
        mint.findViewById(R.id.btn_right).performClick();
        assertEquals(mint.getString(R.string.longer16), ShadowToast.getTextOfLatestToast());
        assertEquals("Rose", BluetoothManager.getInstance().getDeviceModel().getAromaModel(1).name);

        calibrate(mint, "60"); // the mist rate follows: 150 to 100 ml took 25 mists, 150 to 60 ml as many
        waitSent("2B5001F400FA01F4003C");
        waitSent("30" + "00009600000000" + "00016800000000");
        assertEquals("60", remain.getText().toString());
        remain.setText("99999999999"); // beyond an int: held at the 500 ml tank
        assertEquals("500", remain.getText().toString());
        assertEquals("3.6", text(mint.findViewById(R.id.fog_amount), R.id.edit_amount));
        assertEquals("0", text(mint.findViewById(R.id.remain_day), R.id.text_amount)); // no mist while fog is off
        ((View) rows(times).get(0).getParent()).findViewWithTag("swipe_menu_right_0").performClick();
        waitSent("2A02020000010000000000000003");
        assertEquals(List.of(), timers(times));

        control.restart().resume();
        assertEquals(List.of("Lemon 50%", "Rose 12%"), aromas(list));
        int listening = BluetoothManager.getInstance().getDataChangeListenerList().size();
        Robolectric.buildActivity(TimeActivity.class).setup().destroy(); // an aroma opened and closed leaves no listener
        assertEquals(listening, BluetoothManager.getInstance().getDataChangeListenerList().size());
        pagesListenOnlyWhileShown(activity, 3); // the aroma page, its header, the about list

        setUp(); // a gateway's one tank: calibrating writes its oil point (capacity, last, remaining, mist rate)
        gw();
        diffuser.points.put(8, FakeDiffuser.point(0xAF, new byte[]{0x71, 0, (byte) 200, 0, 120, 0, 100, 0x05, (byte) 0xDC, 0, 0, 0, 0}));
        DeviceControlActivity gateway = open();
        assertEquals("50%", text(gateway, R.id.text_percent));
        AppTestSupport.waitFor(() -> diffuser.points.containsKey(10) && diffuser.points.get(10).length == 3 + 7); // the clock
        calibrate(gateway, "60");
        waitPoint(8, FakeDiffuser.point(0xAF, new byte[]{0x71, 0, (byte) 200, 0, 60, 0, 60, 0x11, (byte) 0x94, 0, 0, 0, 0}));
        assertEquals("30%", text(gateway, R.id.text_percent));
    }

    private static List<String> about(Activity activity) {
        ListView list = activity.findViewById(R.id.list_view_about);
        assertTrue(list.isShown());
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.about_item_title) + ": " + text(row, R.id.about_item_text));
        }
        return rows;
    }

    @Test
    public void aboutPageShowsTheDeviceAndAppVersions() {
        ak(0, 0, 1);
        DeviceControlActivity activity = open();
        activity.findViewById(R.id.about_button).performClick();
        assertFalse(activity.findViewById(R.id.recycler_view_time).isShown());
        assertEquals("", text(activity, R.id.text_right)); // nothing to save here
        diffuser.send(FakeDiffuser.concat(new byte[]{0x44}, Arrays.copyOf(FakeDiffuser.utf8("PCB-2.1"), 16), FakeDiffuser.utf8("FW-3.3")));
        AppTestSupport.waitFor(() -> about(activity).equals(List.of("Board version: PCB-2.1", "Firmware version: FW-3.3", "App version: 4.8.22")));

        setUp(); // a gateway's versions come with its data points
        gw();
        DeviceControlActivity gateway = open();
        gateway.findViewById(R.id.about_button).performClick();
        assertEquals(List.of("Board version: V1.2", "Firmware version: V3.4", "App version: 4.8.22"), about(gateway));
    }
}
