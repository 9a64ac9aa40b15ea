/*
 * Drives StartActivity under Robolectric to check which screen each version button opens and,
 * under a China locale, the privacy consent prompt that comes before the start screen. Each test
 * starts from resetApp(0), so every singleton value it asserts is one the screen itself set. The
 * next-screen checks go through assertNext, which takes started intents off the activity's queue
 * one at a time, so each click must be checked right after it, in order.
 */
package com.VALREVIO.ChengHao.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.AppTestSupport;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.PrivacyUtils;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.CountryActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.LanguageActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start screen picks the version; under a China locale the privacy prompt comes first. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        // Nulls the "instance" fields of Global and UserInfoModel by reflection and sets version
        // 0; without it an area code or token from an earlier test would survive in Robolectric's
        // class loader.
        AppTestSupport.resetApp(0);
    }

    @Test
    public void startScreenOpensTheChosenVersion() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The default test locale is not China, so no consent dialog is built and the start layout
        // is shown at once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Select version", text(start, R.id.text_title));
        assertEquals(View.GONE, start.findViewById(R.id.btn_left).getVisibility());
        assertNotNull(((ImageView) start.findViewById(R.id.image_right)).getDrawable());
        assertEquals(View.GONE, start.findViewById(R.id.privacy_policy_link).getVisibility());
        assertEquals("Bluetooth", text(start, R.id.bluetooth_button));
        assertEquals("Wi-Fi", text(start, R.id.wifi_button));
        assertEquals("Cellular", text(start, R.id.cellular_button));

        start.findViewById(R.id.btn_right).performClick();
        assertNext(start, LanguageActivity.class);

        start.findViewById(R.id.bluetooth_button).performClick();
        assertNext(start, MainActivity.class);
        assertEquals(1, Global.getInstance().version);
        assertTrue(start.findViewById(R.id.bluetooth_button).isSelected());
        // Idles the main looper so posted work finishes before the area code is read; with
        // Robolectric's default en-US locale the looked-up code is "+1".
        shadowOf(Looper.getMainLooper()).idle();
        // No saved area code: the system country's calling code is looked up.
        assertEquals("+1", UserInfoModel.getInstance().areaCode);

        // Wi-Fi without a saved area code asks for the country first.
        start.findViewById(R.id.wifi_button).performClick();
        // The area code from the Bluetooth lookup sits only in the singleton; with no "AreaCode"
        // key in the UserData preferences the country screen still comes first.
        assertNext(start, CountryActivity.class);
        assertEquals(2, Global.getInstance().version);
        assertFalse(start.findViewById(R.id.bluetooth_button).isSelected());

        // commit() writes at once, so the next click already finds "+49".
        start.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit().putString("AreaCode", "+49").commit();
        start.findViewById(R.id.wifi_button).performClick();
        assertNext(start, LoginActivity.class);

        // A token stored under "authorization" lets Wi-Fi skip the login and go home, and the
        // screen copies it into UserInfoModel.
        start.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit().putString("authorization", "token-2").commit();
        start.findViewById(R.id.wifi_button).performClick();
        assertNext(start, HomeActivity.class);
        assertEquals("token-2", UserInfoModel.getInstance().authorization);

        // The cellular version keeps its own token.
        start.findViewById(R.id.cellular_button).performClick();
        // The token saved for Wi-Fi does not log the cellular version in, but the shared
        // "AreaCode" key is read for it too.
        assertNext(start, LoginActivity.class);
        assertEquals(3, Global.getInstance().version);
        assertEquals("+49", UserInfoModel.getInstance().areaCode);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chinaLocaleAsksForPrivacyConsentFirst() {
        // Declining closes the app and is not remembered.
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Under zh-rCN the prompt appears before the start layout, which is why
        // layout_version_button is still null.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertNull(first.findViewById(R.id.layout_version_button));
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the finish triggered by the decline button run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        // Nothing was saved on decline, so the next start shows the prompt again.
        assertFalse(PrivacyUtils.isPrivacyAgreed(first));

        // The prompt's link opens the policy; agreeing shows the start screen with its own policy link.
        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The prompt's message is a Spanned; calling its first ClickableSpan acts as a tap on the
        // policy link while the dialog stays open.
        TextView message = (TextView) shadowOf(prompt).getView();
        Spanned spanned = (Spanned) message.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(message);
        // The intent is kept so the policy screen can be built from it below.
        Intent policy = assertNext(second, PrivacyPolicyActivity.class);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isFinishing());
        // Three children, one for each of the Bluetooth, Wi-Fi and Cellular buttons.
        assertEquals(3, ((ViewGroup) second.findViewById(R.id.layout_version_button)).getChildCount());
        second.findViewById(R.id.privacy_policy_link).performClick();
        assertNext(second, PrivacyPolicyActivity.class);
        assertNotNull(Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get().findViewById(R.id.web_view));

        // The consent is remembered: the next start goes straight to the start screen.
        StartActivity third = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The latest dialog is still the second start's prompt, so the third start built none.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(third.findViewById(R.id.layout_version_button));
        assertEquals(View.VISIBLE, third.findViewById(R.id.privacy_policy_link).getVisibility());
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is absent from the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails with the expected class's simple name when nothing was started; only the component
     * class name is compared, not extras.
     */
    private static Intent assertNext(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
