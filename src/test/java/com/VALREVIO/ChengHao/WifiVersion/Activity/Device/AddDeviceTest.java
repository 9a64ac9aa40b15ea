/*
 * Drives each way of adding a device end to end under Robolectric, from HomeActivity's add button
 * to the device being named. openAddFromHome signs in, builds StartActivity and HomeActivity, taps
 * add and builds the first add screen from the intent HomeActivity started. Each later screen is
 * built the same way: next takes an intent that was already started, and awaitNext waits for one
 * that starts only after a reply arrives. Bluetooth peers are FakeDiffuser objects, while Wi-Fi
 * enrollees and scan results are set on LocalDeviceMgr and the shadow WifiManager before the
 * screens open. Every test ends in nameTheDevice, which relies on homeController having been set
 * by openAddFromHome in the same test.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import static com.VALREVIO.ChengHao.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.AppTestSupport;
import com.VALREVIO.ChengHao.BlueVersion.FakeDiffuser;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Iot;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Adding a device from HomeActivity's add button, ending with it on the home screen and in its group. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * Set and then stopped by openAddFromHome; nameTheDevice restarts it, so a test must call
     * openAddFromHome before nameTheDevice.
     */
    private ActivityController<HomeActivity> homeController;

    @Test
    public void scanQrCodeBindsTheDevice() throws Exception {
        // Version 3 is the Cellular version, as MeJobsTest labels it; here the add button starts
        // AddWayActivity, which holds the scan and search rows.
        AddWayActivity way = openAddFromHome(3, AddWayActivity.class);
        way.findViewById(R.id.scan_layout).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(way).getLastRequestedPermission().requestedPermissions);
        // getNextStartedActivity pops the queue, so taking the permission-request intent here
        // leaves the ScanActivity intent for the next call below.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(way).getNextStartedActivity().getAction());
        // The grant is recorded before the callback runs, so any permission check the callback
        // makes passes and it goes on to start ScanActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        way.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ActivityController<ScanActivity> scanController = Robolectric.buildActivity(ScanActivity.class, next(way, ScanActivity.class)).setup();
        ScanActivity scan = scanController.get();
        // The scan view is the first child that ScanActivity puts into camera_layout; calling its
        // onScanned directly stands in for the camera reading a code.
        RemoteView camera = (RemoteView) ((ViewGroup) scan.findViewById(R.id.camera_layout)).getChildAt(0);

        // A code without ';' names no device: the result page says so, and retry goes back to scanning.
        camera.onScanned(new HmsScan("hello"));
        AddResultActivity failed = Robolectric.buildActivity(AddResultActivity.class, next(scan, AddResultActivity.class)).setup().get();
        assertEquals(scan.getString(R.string.device_err), ((TextView) failed.findViewById(R.id.state_text)).getText().toString());
        failed.findViewById(R.id.button_confirm).performClick();
        assertTrue(failed.isFinishing());
        // Pausing and resuming ScanActivity stands in for returning to it once the finished result
        // page is gone.
        scanController.pause().resume();

        // With the server out of reach the bind fails: the error shows, the loading ends and scanning goes on.
        AppTestSupport.offline();
        // The part before ';' is the name the result page shows later, A1B2C3D4E5F6 in this case.
        camera.onScanned(new HmsScan("A1B2C3D4E5F6;SN-1"));
        waitFor(() -> scan.getString(R.string.time_out).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppTestSupport.loading(scan));
        AppTestSupport.backend();
        // The same code is scanned again after the backend is restored, and onScanned must return
        // true, so the earlier failure left scanning usable.
        assertTrue(camera.onScanned(new HmsScan("A1B2C3D4E5F6;SN-1")));
        // awaitNext is used because the result page starts only after the bind reply arrives,
        // which is off the main thread.
        AddResultActivity result = Robolectric.buildActivity(AddResultActivity.class, awaitNext(scan, AddResultActivity.class)).setup().get();
        nameTheDevice(result, "A1B2C3D4E5F6", "Desk diffuser");
    }

    @Test
    public void cellularDeviceFoundOverBluetoothIsBound() throws Exception {
        AddWayActivity way = openAddFromHome(3, AddWayActivity.class);
        // A plain AK diffuser also advertises, so the list check below shows that non-cellular
        // devices are filtered out.
        new FakeDiffuser(FakeDiffuser.Kind.AK, "SA_Plain", "A4:C1:38:00:00:02").advertise();
        FakeDiffuser cellular = new FakeDiffuser(FakeDiffuser.Kind.AK, "SA_Cell", "A4:C1:38:00:00:03");
        cellular.cellular = true;
        cellular.advertise();
        way.findViewById(R.id.search_layout).performClick();
        // The search row starts SIMDeviceActivity, which scans for the advertised diffusers.
        SIMDeviceActivity devices = Robolectric.buildActivity(SIMDeviceActivity.class, next(way, SIMDeviceActivity.class)).setup().get();

        // Only the cellular diffuser is listed; connecting asks it who it is (0x52) and binds the MAC it answers with.
        waitFor(() -> texts(devices, R.id.text_device_name).equals(List.of("Cell")));
        // With the server out of reach the bind fails: the error shows and the loading ends; a bind's reply ends it too.
        AppTestSupport.offline();
        devices.findViewById(R.id.button_add).performClick();
        waitFor(() -> devices.getString(R.string.time_out).equals(ShadowToast.getTextOfLatestToast()));
        // Loading must be cleared after the failure before the second tap, or the second tap could
        // act on a screen that is still busy.
        assertFalse(AppTestSupport.loading(devices));
        AppTestSupport.backend();
        devices.findViewById(R.id.button_add).performClick();
        AddResultActivity result = Robolectric.buildActivity(AddResultActivity.class, awaitNext(devices, AddResultActivity.class)).setup().get();
        assertFalse(AppTestSupport.loading(devices));
        // received.get(0) is the first write the diffuser got, so the identity query must come
        // before any other write.
        assertArrayEquals(new byte[]{0x52}, cellular.received.get(0));
        // The MAC A4:C1:38:00:00:03 shows as A4C138000003, upper case with its colons removed.
        nameTheDevice(result, "A4C138000003", "Bedside");
    }

    @Test
    public void wifiDeviceIsProvisionedAndBound() throws Exception {
        DeviceInfo found = new DeviceInfo();
        found.productKey = "a1Diffuser";
        found.deviceName = "Diffuser-C4D5";
        found.mac = "d0:c1:a2:b3:c4:d5";
        // The device list shows this device's mac, upper-cased without colons (D0C1A2B3C4D5),
        // while the result page later shows its deviceName.
        LocalDeviceMgr.setNearbyDevices(DiscoveryType.BLE_ENROLLEE_DEVICE, List.of(found));
        // One scan result has an empty SSID, which the picker count of 1 below rules out; no
        // connection info is set.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setScanResults(List.of(
                ShadowScanResult.newInstance("", "aa:bb:cc:dd:ee:00", "[WPA2]", -40, 2412),
                ShadowScanResult.newInstance("HomeNet", "aa:bb:cc:dd:ee:01", "[WPA2]", -50, 2412)));
        // In version 2 the add button opens WifiDeviceActivity directly, with no AddWayActivity
        // step.
        WifiDeviceActivity devices = openAddFromHome(2, WifiDeviceActivity.class);
        waitFor(() -> texts(devices, R.id.text_device_name).equals(List.of("D0C1A2B3C4D5")));
        devices.findViewById(R.id.button_add).performClick();
        // A device found through the library goes through DeviceStatusActivity before the Wi-Fi
        // form.
        DeviceStatusActivity status = Robolectric.buildActivity(DeviceStatusActivity.class, next(devices, DeviceStatusActivity.class)).setup().get();
        status.findViewById(R.id.button_next).performClick();
        WiFiActivity wifi = Robolectric.buildActivity(WiFiActivity.class, next(status, WiFiActivity.class)).setup().get();

        // Not connected to any network: Next waits for a pick; the nameless network is not offered.
        wifi.findViewById(R.id.button_next).performClick();
        // A null intent here means Next started nothing while the network fields were empty.
        assertNull(shadowOf(wifi).getNextStartedActivity());
        wifi.findViewById(R.id.image_view_open_wifi).performClick();
        ListView networks = wifi.findViewById(R.id.list_view_wifi);
        assertEquals(1, networks.getAdapter().getCount());
        // Picking the only row fills wifi_name with HomeNet.
        shadowOf(networks).performItemClick(0);
        assertEquals("HomeNet", ((EditViewLayout) wifi.findViewById(R.id.wifi_name)).editText.getText().toString());
        ((EditViewLayout) wifi.findViewById(R.id.wifi_password)).editText.setText("net-secret");
        wifi.findViewById(R.id.button_next).performClick();
        ConnectDeviceActivity connect = Robolectric.buildActivity(ConnectDeviceActivity.class, next(wifi, ConnectDeviceActivity.class)).setup().get();

        // Provisioning hands the network over, the cloud binds the device, and 2 s later the result page opens.
        waitFor(() -> !Iot.iot.getSharedPreferences("appData", Context.MODE_PRIVATE).getString("aabbccddee01", "").isEmpty());
        // The password is saved in appData under the BSSID with its colons removed, so
        // aa:bb:cc:dd:ee:01 becomes the key aabbccddee01; the wait above polls that same key.
        assertEquals("net-secret", Iot.iot.getSharedPreferences("appData", Context.MODE_PRIVATE).getString("aabbccddee01", ""));
        // Advancing the main looper's clock by 2 s lets the delayed start of the result page run,
        // and awaitNext then picks it up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AddResultActivity result = Robolectric.buildActivity(AddResultActivity.class, awaitNext(connect, AddResultActivity.class)).setup().get();
        nameTheDevice(result, "Diffuser-C4D5", "Hall diffuser");
    }

    @Test
    public void wifiModuleFoundOverBluetoothIsProvisionedAndBound() throws Exception {
        // Passing null clears the library's enrollee list, so the Bluetooth module is the only
        // device listed.
        LocalDeviceMgr.setNearbyDevices(DiscoveryType.BLE_ENROLLEE_DEVICE, null);
        FakeDiffuser module = new FakeDiffuser(FakeDiffuser.Kind.GW_WIFI, "GW", "A4:C1:38:00:00:09").advertise();
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setSSID("HomeNet");
        shadowOf(connected).setBSSID("aa:bb:cc:dd:ee:01");
        ShadowWifiManager wifiManager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class));
        // The connection info makes the phone count as being on HomeNet, so WiFiActivity fills the
        // network name in by itself.
        wifiManager.setConnectionInfo(connected);
        wifiManager.setScanResults(List.of(ShadowScanResult.newInstance("HomeNet", "aa:bb:cc:dd:ee:01", "[WPA2]", -50, 2412)));
        WifiDeviceActivity devices = openAddFromHome(2, WifiDeviceActivity.class);
        // A GW_WIFI module is listed as GW_ followed by its MAC in upper case without colons.
        waitFor(() -> texts(devices, R.id.text_device_name).equals(List.of("GW_A4C138000009")));
        devices.findViewById(R.id.button_add).performClick();
        // Unlike a library-found device, the module goes straight to WiFiActivity, with no
        // DeviceStatusActivity step.
        WiFiActivity wifi = Robolectric.buildActivity(WiFiActivity.class, next(devices, WiFiActivity.class)).setup().get();

        // The network the phone is on is offered; the module gets it over Bluetooth, reports its MAC and is bound.
        assertEquals("HomeNet", ((EditViewLayout) wifi.findViewById(R.id.wifi_name)).editText.getText().toString());
        ((EditViewLayout) wifi.findViewById(R.id.wifi_password)).editText.setText("net-secret");
        wifi.findViewById(R.id.button_next).performClick();
        ConnectDeviceActivity connect = Robolectric.buildActivity(ConnectDeviceActivity.class, next(wifi, ConnectDeviceActivity.class)).setup().get();
        AddResultActivity result = Robolectric.buildActivity(AddResultActivity.class, awaitNext(connect, AddResultActivity.class)).setup().get();
        // provisioned holds the JSON the module received over Bluetooth; its PL object must carry
        // SSID and then Password, in that order and with exactly these keys.
        assertEquals("{\"SSID\":\"HomeNet\",\"Password\":\"net-secret\"}", module.provisioned.getJSONObject("PL").toJSONString());
        nameTheDevice(result, "GW_A4C138000009", "Kitchen");
    }

    /** Signs a new user in, opens HomeActivity above StartActivity as the app does, taps add device and opens what it starts. */
    private <T extends Activity> T openAddFromHome(int version, Class<T> first) throws Exception {
        AppTestSupport.loggedIn(version);
        FakeDiffuser.resetBluetooth();
        // StartActivity is built first, so Global's activity list starts with it, just as
        // nameTheDevice expects.
        Robolectric.buildActivity(StartActivity.class).setup();
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        // Waiting for the count "0" makes sure the home screen has finished loading devices before
        // add is tapped.
        waitFor(() -> "0".equals(((TextView) home.findViewById(R.id.text_device_number)).getText().toString()));
        // Location and Bluetooth permissions are granted before the tap, so the add screens never
        // stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        home.findViewById(R.id.button_add_device).performClick();
        Intent intent = next(home, first);
        // HomeActivity is paused and stopped as if the add screens covered it; nameTheDevice
        // restarts it through the same controller.
        homeController.pause().stop();
        return Robolectric.buildActivity(first, intent).setup().get();
    }

    /** The result page shows the bound device's name; a new name is saved and the add screens close back to HomeActivity,
     *  which then counts the device, and its group lists it under the new name. */
    private void nameTheDevice(AddResultActivity result, String shownName, String newName) {
        EditViewLayout name = result.findViewById(R.id.device_name);
        // The name field is filled in asynchronously, so the test polls until it shows the bound
        // device's name.
        waitFor(() -> shownName.equals(name.editText.getText().toString()));
        name.editText.setText(newName);
        result.findViewById(R.id.button_confirm).performClick();
        // Idling the main looper runs the finishes that were posted when confirm was tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // Only StartActivity and HomeActivity may remain in Global's list, which shows that every
        // add screen has finished.
        assertEquals(List.of(StartActivity.class, HomeActivity.class),
                Global.getInstance().activities.stream().map(Object::getClass).collect(Collectors.toList()));

        // Restarting and resuming makes HomeActivity load again; the wait needs both the device
        // count and the group's count to read 1.
        HomeActivity home = homeController.restart().resume().get();
        waitFor(() -> "1".equals(((TextView) home.findViewById(R.id.text_device_number)).getText().toString())
                && texts(home, R.id.text_number).equals(List.of("1")));
        ((View) home.findViewById(R.id.text_group_name).getParent()).performClick();
        // The group row is the parent of text_group_name, and clicking it starts
        // GroupDeviceActivity.
        GroupDeviceActivity group = Robolectric.buildActivity(GroupDeviceActivity.class, next(home, GroupDeviceActivity.class)).setup().get();
        waitFor(() -> texts(group, R.id.text_device_name).equals(List.of(newName)));
    }

    /**
     * Pops the next intent the activity started and checks its class; a null intent fails the
     * assertion (expected name against null) rather than throwing.
     */
    private static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    private static Intent awaitNext(Activity from, Class<? extends Activity> expected) {
        // peekNextStartedActivity does not pop the intent, so next still gets the same one after
        // the wait.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /**
     * Gathers the text of every TextView with the given id in the window, so each list row gives
     * one entry; an empty list means nothing is shown yet.
     */
    private static List<String> texts(Activity activity, int id) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        // A match is added before its children are searched, so entries come in depth-first
        // pre-order, top row first.
        if (view.getId() == id && view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }
}
