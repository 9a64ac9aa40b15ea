package com.VALREVIO.ChengHao.Device;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.VALREVIO.ChengHao.AppTestSupport;
import com.VALREVIO.ChengHao.BlueVersion.Activity.CheckPasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.BlueVersion.FakeDiffuser;
import com.VALREVIO.ChengHao.BlueVersion.MainActivityTest;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExploreTmpTest {

    @Before
    public void setUp() {
        AppTestSupport.resetApp(1);
        FakeDiffuser.resetBluetooth();
    }

    static ActivityController<DeviceControlActivity> connect(FakeDiffuser d, String listed) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.grantPermissions(main);
        MainActivityTest.tap(main, listed);
        ActivityController<CheckPasswordActivity> pw = Robolectric.buildActivity(CheckPasswordActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ((EditText) pw.get().findViewById(R.id.password_text)).setText(d.password);
        pw.get().findViewById(R.id.confirm_button).performClick();
        AppTestSupport.waitFor(() -> shadowOf(pw.get()).peekNextStartedActivity() != null);
        pw.pause().stop();
        return Robolectric.buildActivity(DeviceControlActivity.class, shadowOf(pw.get()).getNextStartedActivity()).setup();
    }

    static byte[] timer(int index, boolean show, boolean on, int h1, int m1, int h2, int m2, int repeat, int grade) {
        return new byte[]{0x4A, 1, 2, 1, 0, (byte) index, (byte) ((on ? 2 : 0) | (show ? 1 : 0)), (byte) h1, (byte) m1, (byte) h2, (byte) m2, (byte) repeat, 0, (byte) grade};
    }

    static void dump(View v, String indent) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String chk = v instanceof CheckBox ? " checked=" + ((CheckBox) v).isChecked() : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + (v.getVisibility() == View.VISIBLE ? "" : " [hidden]") + text + chk + (v.getTag() != null ? " tag=" + v.getTag() : ""));
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void explore() {
        FakeDiffuser d = new FakeDiffuser(FakeDiffuser.Kind.AK, "SA_Aroma", "A4:C1:38:00:00:01").advertise();
        d.akFlags = new byte[]{0, 0x10, 0x50, 0, 0, 0};
        d.akPackets.add(new byte[]{0x4D, 0x01});
        d.akPackets.add(new byte[]{0x51, 0, 0, 3});
        d.akPackets.add(timer(1, true, true, 8, 30, 9, 0, 0x7F, 2));
        for (int i = 2; i <= 5; i++) d.akPackets.add(timer(i, false, false, 0, 0, 0, 0, 0, 1));
        ActivityController<DeviceControlActivity> c = connect(d, "Aroma");
        DeviceControlActivity a = c.get();
        AppTestSupport.waitFor(() -> true);
        dump(a.getWindow().getDecorView(), "");
        for (byte[] r : d.received) System.out.println("RECV " + HexConver.bytesToString(r));
    }
}
