/*
 * Lists Wi-Fi devices found by two searches at once. One is Aliyun LocalDeviceMgr discovery of BLE
 * enrollee devices, deduplicated by mac. The other is the BluetoothManager scan, whose Wi-Fi
 * devices are added as reported. A tap stops both searches, stores the device on BluetoothManager,
 * and opens WiFiActivity when the device has no DeviceInfo, otherwise DeviceStatusActivity.
 * Returning to the screen drops any Bluetooth connection and restarts both searches.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.DeviceListener;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.WifiDeviceAdapter;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;

import java.util.EnumSet;
import java.util.List;

public class WifiDeviceActivity extends BaseActivity implements DeviceListener {
    private TextView emptyText;
    private WifiDeviceAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_device);
        initializeAppearance();
        initializeDataSource();
        // The loading indicator stays until either search reports a device.
        showLoading();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Any Bluetooth connection is dropped before the searches start again.
        BluetoothManager.getInstance().disconnect();
        searchWifiDevice();
        // Unlike initializeDataSource, this does not clear the list, and it starts the scan with
        // false rather than true.
        BluetoothManager.getInstance().scanDevice(false, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothManager.getInstance().stopScan();
        LocalDeviceMgr.getInstance().stopDiscovery();
    }

    private void initializeAppearance() {
        titleView.setRightImage(R.drawable.refresh_device);
        titleView.setTitleText(R.string.device);
        emptyText = findViewById(R.id.device_empty_text);
        deviceAdapter = new WifiDeviceAdapter(this);
        ((ListView) findViewById(R.id.list_device)).setAdapter(deviceAdapter);
        deviceAdapter.setOnClickListener(new WifiDeviceAdapter.OnClickListener() {
            @Override
            public void onClick(DeviceModel deviceModel) {
                BluetoothManager.getInstance().setDeviceModel(deviceModel);
                // Both searches are stopped before leaving; onRestart starts them again when the
                // user comes back.
                BluetoothManager.getInstance().stopScan();
                LocalDeviceMgr.getInstance().stopDiscovery();
                if (deviceModel.getDeviceInfo() == null) {
                    startActivity(new Intent(WifiDeviceActivity.this, WiFiActivity.class));
                } else {
                    startActivity(new Intent(WifiDeviceActivity.this, DeviceStatusActivity.class));
                }
            }
        });
    }

    private void initializeDataSource() {
        // Clearing first lets a refresh rebuild the list from scratch.
        deviceAdapter.getDataSourceList().clear();
        deviceAdapter.notifyDataSetChanged();
        if (Permissions.SearchDeviceRelatedPermissions(this, 200)) {
            searchWifiDevice();
            BluetoothManager.getInstance().scanDevice(true, this);
        }
    }


    private void searchWifiDevice() {
        EnumSet discoveryType = EnumSet.of(DiscoveryType.BLE_ENROLLEE_DEVICE);
        // Each batch passed to onDeviceFound is merged into the adapter list.
        LocalDeviceMgr.getInstance().startDiscovery(this, discoveryType, null, new IDeviceDiscoveryListener() {
            @Override
            public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
                dismissLoading();
                emptyText.setVisibility(View.GONE);
                for(DeviceInfo deviceInfo : list){
                    DeviceModel deviceModel = new DeviceModel();
                    deviceModel.setDeviceInfo(deviceInfo);
                    // A device whose mac already appears in the list, from either search, is
                    // skipped, so a later batch that repeats a device adds nothing.
                    boolean exist = false;
                    for(DeviceModel deviceModelItem : deviceAdapter.getDataSourceList()){
                        if(deviceModelItem.getMac().equals(deviceModel.getMac())){
                            exist = true;
                            break;
                        }
                    }
                    if(!exist) deviceAdapter.getDataSourceList().add(deviceModel);
                }
                deviceAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void scanDeviceListener(DeviceModel model) {
        // Only Wi-Fi devices from the Bluetooth scan are shown, and they are appended without the
        // mac check used for discovery results.
        if (model.isWifi()) {
            dismissLoading();
            emptyText.setVisibility(View.GONE);
            deviceAdapter.getDataSourceList().add(model);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void rightButtonClick() {
        showLoading();
        // The empty-list text shows again until a search finds something.
        emptyText.setVisibility(View.VISIBLE);
        initializeDataSource();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After the grant only the Bluetooth scan starts; LocalDeviceMgr discovery waits
                // for a refresh or onRestart.
                if (Permissions.SearchDeviceRelatedPermissions(this, 200)) {
                    BluetoothManager.getInstance().scanDevice(true, this);
                }
            }
        }
    }
}
