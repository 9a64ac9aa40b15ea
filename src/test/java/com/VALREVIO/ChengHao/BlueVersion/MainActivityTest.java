package com.VALREVIO.ChengHao.BlueVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.AppTestSupport;
import com.VALREVIO.ChengHao.BlueVersion.Activity.CheckPasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Scan and list nearby diffusers, refresh, pick one. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.resetApp(1);
        FakeDiffuser.resetBluetooth();
    }

    /** The names the list shows, in list order. */
    public static List<String> listed(MainActivity activity) {
        ListView list = activity.findViewById(R.id.list_device);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_device_name)).getText().toString());
        }
        return names;
    }

    /** Grants what the screen asked for, as a new user would; the screen then scans. */
    public static void grantPermissions(MainActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return; // granted earlier in this test
        }
        assertEquals(200, request.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(200, request.requestedPermissions, granted);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the system's permission screens from the started activities
        }
    }

    /** Taps the listed device with this name. */
    public static void tap(MainActivity activity, String name) {
        shadowOf((ListView) activity.findViewById(R.id.list_device)).performItemClick(listed(activity).indexOf(name));
    }

    @Test
    public void listsDiffusersOnceAllowedRefreshesAndOpensThePasswordScreen() {
        new FakeDiffuser(FakeDiffuser.Kind.AK, "SA_Aroma", "A4:C1:38:00:00:01").advertise();
        FakeDiffuser.advertise("Headset", "A4:C1:38:00:00:09", 0, new byte[0]);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION")));
        assertEquals(List.of(), listed(activity));
        grantPermissions(activity);
        // The filter keeps the diffuser (its SA_ prefix dropped) and rejects the headset.
        assertEquals(List.of("Aroma"), listed(activity));

        // A second diffuser comes in range: the title bar's refresh button scans again.
        new FakeDiffuser(FakeDiffuser.Kind.GW, "GW", "A4:C1:38:00:00:02").advertise();
        assertEquals(List.of("Aroma"), listed(activity));
        activity.findViewById(R.id.btn_right).performClick();
        List<String> names = listed(activity);
        names.sort(null);
        assertEquals(List.of("Aroma", "GW_A4C138000002"), names);

        tap(activity, "GW_A4C138000002");
        assertEquals(CheckPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("GW_A4C138000002", BluetoothManager.getInstance().getDeviceModel().getDeviceName());
    }
}
