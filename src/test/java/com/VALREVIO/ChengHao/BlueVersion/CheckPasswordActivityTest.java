/*
 * Tests the Bluetooth password screen against FakeDiffuser devices, opening it the way a user
 * does: list the device on MainActivity and tap it. A wrong password must show password_error,
 * drop the link and open nothing; a right one opens the control screen and leaves the bytes the
 * code built in the fake's received list. The AK test also checks that the remembered password is
 * filled in on the next visit; the gateway test runs the same flow for two frame-based kinds,
 * logging in again after the link drops.
 */
package com.VALREVIO.ChengHao.BlueVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.VALREVIO.ChengHao.AppTestSupport;
import com.VALREVIO.ChengHao.BlueVersion.Activity.CheckPasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Connect with the device password, remember it, open the control screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckPasswordActivityTest {

    @Before
    public void setUp() {
        // Version 1 is the Bluetooth version; both resets are repeated on each pass of the gateway
        // loop, which calls setUp itself.
        AppTestSupport.resetApp(1);
        FakeDiffuser.resetBluetooth();
    }

    /** Lists the diffuser on the device list and taps it, as a user would. */
    private static ActivityController<CheckPasswordActivity> open(String listedName) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.grantPermissions(main);
        MainActivityTest.tap(main, listedName);
        // The password screen is built from the intent MainActivity actually started, so it gets
        // the same extras as in the app.
        return Robolectric.buildActivity(CheckPasswordActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void login(CheckPasswordActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.password_text)).setText(password);
        activity.findViewById(R.id.confirm_button).performClick();
    }

    /** A wrong password: the message, the link dropped, no control screen. */
    private static void refused(CheckPasswordActivity activity, FakeDiffuser diffuser) {
        // Clearing toasts makes the wait below see only this attempt's toast; otherwise the
        // empty-password toast would satisfy it at once.
        ShadowToast.reset();
        login(activity, "9999");
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        // A GATT object shows a connection was tried, unlike the empty password, which is refused
        // before connecting.
        assertNotNull(diffuser.gatt);
        assertFalse(diffuser.isConnected());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static String opened(CheckPasswordActivity activity) {
        // peek leaves the intent queued until the condition holds; get then takes it off.
        AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void refusesEmptyAndWrongPasswordsThenConnectsRemembersAndOpensTheControlScreen() {
        FakeDiffuser diffuser = new FakeDiffuser(FakeDiffuser.Kind.AK, "SA_Aroma", "A4:C1:38:00:00:01").advertise();
        ActivityController<CheckPasswordActivity> controller = open("Aroma");
        CheckPasswordActivity activity = controller.get();
        assertEquals("", ((EditText) activity.findViewById(R.id.password_text)).getText().toString());
        assertFalse(activity.findViewById(R.id.remember_image_view).isSelected());

        login(activity, "");
        assertEquals(activity.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        // An empty password is refused on the screen itself with the same message, without any
        // connection.
        assertNull(diffuser.gatt);
        refused(activity, diffuser);

        // Remember is ticked before the correct login so the password is stored.
        activity.findViewById(R.id.remember_button).performClick();
        login(activity, "1234");
        assertEquals(DeviceControlActivity.class.getName(), opened(activity));
        controller.pause();
        assertTrue(diffuser.isConnected());
        // The logins the code builds (0x8F + password), then the clock (0x21 for a version 3.0 device).
        assertEquals("8F39393939", HexConver.bytesToString(diffuser.received.get(0)));
        assertEquals("8F31323334", HexConver.bytesToString(diffuser.received.get(1)));
        assertEquals(0x21, diffuser.received.get(2)[0]);
        assertEquals("T100", BluetoothManager.getInstance().getDeviceModel().getDeviceType());

        // Next time the password is filled in and "remember" is ticked.
        CheckPasswordActivity again = Robolectric.buildActivity(CheckPasswordActivity.class).setup().get();
        assertEquals("1234", ((EditText) again.findViewById(R.id.password_text)).getText().toString());
        assertTrue(again.findViewById(R.id.remember_image_view).isSelected());
    }

    @Test
    public void gatewayDiffusersLogInWithFramesAndReportTheirState() {
        for (FakeDiffuser.Kind kind : new FakeDiffuser.Kind[]{FakeDiffuser.Kind.GW, FakeDiffuser.Kind.GW_WIFI}) {
            // @Before runs once per test method, so each device kind needs a fresh state here.
            setUp();
            // The MAC's last digit is the kind's ordinal, giving each pass its own address and
            // list label, "GW_" plus the MAC without colons.
            FakeDiffuser diffuser = new FakeDiffuser(kind, "GW", "A4:C1:38:00:00:0" + kind.ordinal()).advertise();
            ActivityController<CheckPasswordActivity> controller = open("GW_A4C13800000" + kind.ordinal());
            CheckPasswordActivity activity = controller.get();
            refused(activity, diffuser);
            login(activity, "1234");
            assertEquals(DeviceControlActivity.class.getName(), opened(activity));
            controller.pause();
            // The login frame the code builds: one point, id 13, type AF, 5 bytes: 01 + password.
            assertEquals("FF01000DAF00050131323334", HexConver.bytesToString(diffuser.received.get(1)));
            // The device's state frames reach the model.
            DeviceModel model = BluetoothManager.getInstance().getDeviceModel();
            assertEquals("V1.2", model.getPCBVersion());
            assertEquals("V3.4", model.getEquipmentVersion());
            assertTrue(model.getControlModel().onOff);
            // The link drops while the user is away; back on this screen, the login goes through again.
            BluetoothManager.getInstance().disconnect();
            controller.resume();
            login(activity, "1234");
            assertEquals(DeviceControlActivity.class.getName(), opened(activity));
            controller.pause();
        }
    }
}
