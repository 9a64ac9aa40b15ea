/*
 * Shows the add-device status screen with the step view set to (3, 1); its next button leads on to
 * WiFiActivity.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.AddDeviceStepView;
import com.VALREVIO.ChengHao.R;

public class DeviceStatusActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_status);
        titleView.setTitleText(R.string.add_device);

        AddDeviceStepView stepView = findViewById(R.id.add_device_step_view);
        stepView.setStep(3, 1);

        findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Wi-Fi screen and keeps this one on the back stack.
                startActivity(new Intent(DeviceStatusActivity.this, WiFiActivity.class));
            }
        });
    }
}
