/*
 * Checks that a language chosen in LanguageActivity is applied at once and kept. pick opens the
 * list from StartActivity's right title button, confirms the dialog and returns the new
 * StartActivity. Between steps, AppTestSupport.resetApp(0) together with
 * RuntimeEnvironment.setQualifiers stands in for a new start of the app with a given system
 * locale, so only what was written to appData can carry over. Layout direction is checked through
 * the rotation of arrow views: 0 for German and 180 for Arabic.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.AppTestSupport;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The language picked in LanguageActivity restarts the app in it and is kept. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Before
    public void setUp() {
        // Each test begins from AppTestSupport.resetApp(0), so Global state left by another test
        // cannot decide the language.
        AppTestSupport.resetApp(0);
    }

    @Test
    public void chosenLanguageRestartsTheAppInItAndIsKept() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Row 1 of the list must read Deutsch; pick asserts that before clicking the row.
        StartActivity german = pick(start, 1, "Deutsch");
        assertEquals("Version wählen", text(german, R.id.text_title));
        assertEquals("WLAN", text(german, R.id.wifi_button));
        assertEquals("Mobilfunk", text(german, R.id.cellular_button));
        SharedPreferences appData = german.getSharedPreferences("appData", Context.MODE_PRIVATE);
        // The choice is saved under the key "language" as the code "de".
        assertEquals("de", appData.getString("language", null));
        german.findViewById(R.id.bluetooth_button).performClick();
        MainActivity devices = Robolectric.buildActivity(MainActivity.class, next(german, MainActivity.class)).setup().get();
        assertEquals("Geräte", text(devices, R.id.text_title));
        // The arrow is the second child of btn_left; a rotation of 0 means it is not mirrored.
        assertEquals(0f, ((ViewGroup) devices.findViewById(R.id.btn_left)).getChildAt(1).getRotation(), 0f);

        // Next start of the app: nothing in memory, the system language English again.
        AppTestSupport.resetApp(0);
        // The system locale is now en-US, so the German title below can only come from the saved
        // choice.
        RuntimeEnvironment.setQualifiers("en-rUS");
        StartActivity restarted = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("Version wählen", text(restarted, R.id.text_title));

        // Arabic turns the arrows.
        StartActivity arabic = pick(restarted, 0, "عربي");
        assertEquals("اختر الإصدار", text(arabic, R.id.text_title));
        assertEquals(180f, ((ViewGroup) arabic.findViewById(R.id.btn_left)).getChildAt(1).getRotation(), 0f);
        arabic.findViewById(R.id.bluetooth_button).performClick();
        devices = Robolectric.buildActivity(MainActivity.class, next(arabic, MainActivity.class)).setup().get();
        assertEquals("الأجهزة", text(devices, R.id.text_title));
        assertEquals(180f, ((ViewGroup) devices.findViewById(R.id.btn_left)).getChildAt(1).getRotation(), 0f);
        // A device is passed straight to scanDeviceListener so the device list has a row to check.
        DeviceModel device = new DeviceModel();
        device.setDeviceName("Diffuser_01");
        devices.scanDeviceListener(device);
        ListView list = devices.findViewById(R.id.list_device);
        // populateItems lays out the list's rows, so getChildAt(0) exists; the row's third child
        // is its arrow, which must be turned as well.
        shadowOf(list).populateItems();
        assertEquals(180f, ((ViewGroup) list.getChildAt(0)).getChildAt(2).getRotation(), 0f);
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void systemLanguageCountsUntilOneIsChosen() {
        // Taiwan and Hong Kong get Traditional Chinese.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("選擇版本", text(start, R.id.text_title));
        // Even with a TW system locale, the language model's country is HK.
        assertEquals("HK", Global.getInstance().languageModel.country);

        // A language the app does not offer falls back to English.
        AppTestSupport.resetApp(0);
        // Dutch is not offered, so the app falls back to English.
        RuntimeEnvironment.setQualifiers("nl-rNL");
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("Select version", text(start, R.id.text_title));
        // iotName is the locale tag kept for the English fallback.
        assertEquals("en-US", Global.getInstance().languageModel.iotName);
    }

    /** Opens the language list from the start screen's title bar, picks a row and confirms; returns the restarted start screen. */
    private static StartActivity pick(StartActivity start, int row, String name) {
        start.findViewById(R.id.btn_right).performClick();
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, next(start, LanguageActivity.class)).setup().get();
        ListView list = languages.findViewById(R.id.list_view_language);
        shadowOf(list).populateItems();
        // The list has 14 rows; the row indices used by the tests (0 for Arabic, 1 for Deutsch)
        // depend on this order.
        assertEquals(14, list.getAdapter().getCount());
        assertEquals(name, ((TextView) list.getChildAt(row).findViewById(R.id.text_language)).getText().toString());
        shadowOf(list).performItemClick(row);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        // The dialog's text is compared with the confirm_language string from the current
        // resources.
        assertEquals(languages.getString(R.string.confirm_language), dialog.textView.getText().toString());
        dialog.findViewById(R.id.button_confirm).performClick();
        // Confirming finishes both the old start screen and the list, and LanguageActivity starts
        // a new StartActivity.
        assertTrue(start.isFinishing() && languages.isFinishing());
        return Robolectric.buildActivity(StartActivity.class, next(languages, StartActivity.class)).setup().get();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Failing here on null gives a clear failure instead of a NullPointerException on
        // getComponent.
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
