/*
 * Lists nearby devices and hands the chosen one to the password screen. onCreate clears the list
 * and starts a scan once permissions are held, passing this activity as the DeviceListener whose
 * scanDeviceListener appends each reported DeviceModel. A tap stops scanning, stores the model in
 * the BluetoothManager singleton and opens CheckPasswordActivity. Coming back disconnects and
 * scans again, the title's right button restarts the list, and onDestroy stops scanning.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Base.CrashHandler;
import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.BlueVersion.Adapter.DeviceAdapter;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.DeviceListener;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;

public class MainActivity extends BaseActivity implements DeviceListener {

    private DeviceAdapter deviceAdapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initializeAppearance();
        initializeDataSource();

        // 初始化崩溃日志捕获类
        CrashHandler.getInstance().init(getApplicationContext());
        LogUtil.init(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only refreshes the current rows; unlike initializeDataSource, the list is not cleared
        // before the new scan adds to it.
        deviceAdapter.notifyDataSetChanged();
        // Drops any connection made from the password screen before scanning again.
        BluetoothManager.getInstance().disconnect();
        BluetoothManager.getInstance().scanDevice(false, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothManager.getInstance().stopScan();
    }

    private void initializeAppearance() {
        titleView.setRightImage(R.drawable.refresh_device);
        titleView.setTitleText(R.string.device);
        emptyText = findViewById(R.id.device_empty_text);
        ListView listDevice = findViewById(R.id.list_device);
        deviceAdapter = new DeviceAdapter(this);
        listDevice.setAdapter(deviceAdapter);
        listDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothManager.getInstance().stopScan();
                // CheckPasswordActivity reads this model back through getDeviceModel.
                BluetoothManager.getInstance().setDeviceModel(deviceAdapter.selectItem(position));
                Intent intent = new Intent(MainActivity.this, CheckPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initializeDataSource() {
        // The loading indicator and empty text stay up until scanDeviceListener reports the first
        // device.
        deviceAdapter.getDataSourceList().clear();
        deviceAdapter.notifyDataSetChanged();
        showLoading();
        emptyText.setVisibility(View.VISIBLE);
        // Scans only when Permissions reports success. Otherwise the result arrives in
        // onRequestPermissionsResult under request code 200.
        if (Permissions.SearchDeviceRelatedPermissions(this, 200)) {
            BluetoothManager.getInstance().scanDevice(true, this);
        }
    }

    @Override
    public void scanDeviceListener(DeviceModel deviceModel) {
        // Every reported model is appended. This method does no duplicate check.
        emptyText.setVisibility(View.GONE);
        dismissLoading();
        deviceAdapter.getDataSourceList().add(deviceModel);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void rightButtonClick() {
        initializeDataSource();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // Only the first grant result is checked, and permissions are checked again before
            // scanning.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Permissions.SearchDeviceRelatedPermissions(this, 200)) {
                    BluetoothManager.getInstance().scanDevice(true, this);
                }
            }
        }
    }
}
