/*
 * Offers two ways to add a device: a scan entry that needs camera permission (request code 200)
 * and opens ScanActivity, and a search entry that opens SIMDeviceActivity directly.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;

public class AddWayActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_way);
        titleView.setTitleText(R.string.add_device);

        findViewById(R.id.scan_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //摄像头权限
                if (Permissions.requestCameraPermissions(AddWayActivity.this, 200)) {
                    // Opens the scanner only when requestCameraPermissions returns true; when it
                    // returns false, the scanner can still open from onRequestPermissionsResult.
                    startActivity(new Intent(AddWayActivity.this, ScanActivity.class));
                }
            }
        });

        findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AddWayActivity.this, SIMDeviceActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The code must match the 200 used above, and only the first grant result is checked; an
        // empty result array, as after a cancelled prompt, opens nothing.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Permissions.requestCameraPermissions(this, 200)) {
                startActivity(new Intent(AddWayActivity.this, ScanActivity.class));
            }
        }
    }
}
