/*
 * Lists nearby Bluetooth devices that report themselves as cellular and binds the one the user
 * taps to the account. A tap stores the device and asks BluetoothManager to connect. Once
 * connected, an "ak" device is sent the byte 0x52. When it answers with 0x52 on the same
 * characteristic, the link is dropped and bindDevice is posted with its mac and the current
 * location. The server reply decides what AddResultActivity is opened with. The screen registers
 * itself on the BluetoothManager singleton in onCreate and unregisters in onDestroy.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.DeviceListener;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.WifiDeviceAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SIMDeviceActivity extends BaseActivity implements DeviceListener {
    /**
     * The device last tapped. It is null until a tap, and both the connect-state and data
     * callbacks read it, so they depend on a tap having happened first.
     */
    private DeviceModel deviceModel;
    private WifiDeviceAdapter deviceAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simdevice);
        initializeAppearance();
        initializeDataSource();
        // The bind request later adds Global's location to its body, so updates are started as
        // soon as the screen opens.
        Global.getInstance().requestLocationUpdates();
        BluetoothManager.getInstance().setDeviceConnectState(this);
        BluetoothManager.getInstance().getDataChangeListenerList().add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothManager.getInstance().stopScan();
        BluetoothManager.getInstance().setDeviceConnectState(null);
        // This clears the whole shared listener list, not only the entry added in onCreate.
        BluetoothManager.getInstance().getDataChangeListenerList().clear();
    }

    private void initializeAppearance() {
        titleView.setRightImage(R.drawable.refresh_device);
        titleView.setTitleText(R.string.device);
        deviceAdapter = new WifiDeviceAdapter(this);
        ((ListView) findViewById(R.id.sim_device_list)).setAdapter(deviceAdapter);
        deviceAdapter.setOnClickListener(new WifiDeviceAdapter.OnClickListener() {
            @Override
            public void onClick(DeviceModel deviceModel) {
                // The loading indicator is dismissed only by the bind request's callbacks further
                // down.
                showLoading();
                SIMDeviceActivity.this.deviceModel = deviceModel;
                BluetoothManager.getInstance().setDeviceModel(deviceModel);
                BluetoothManager.getInstance().connectDevice(Contract.AK_CHARACTERISTIC_UUID);
            }
        });
    }

    private void initializeDataSource() {
        // scanDeviceListener appends without checking for duplicates, so the list is emptied
        // before each scan, refreshes included.
        deviceAdapter.getDataSourceList().clear();
        deviceAdapter.notifyDataSetChanged();
        // When this check returns false, scanning is left to onRequestPermissionsResult for
        // request code 200.
        if (Permissions.SearchDeviceRelatedPermissions(this, 200)) {
            BluetoothManager.getInstance().scanDevice(true, this);
        }
    }


    @Override
    public void scanDeviceListener(DeviceModel model) {
        if (model.isCellular()) {
            deviceAdapter.getDataSourceList().add(model);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void deviceConnectStateListener(boolean state) {
        if(state && deviceModel.getMf().equals("ak")){
            // Only a successful connection to a device whose mf is "ak" triggers the write; the
            // reply arrives in deviceDataChangeListener.
            BluetoothManager.getInstance().writeData(new byte[]{0x52},Contract.AK_CHARACTERISTIC_UUID);
        }
    }

    @Override
    public void deviceDataChangeListener(Object data, UUID uuid) {
        if (uuid.equals(Contract.AK_CHARACTERISTIC_UUID)){
            byte[] akData = (byte[]) data;
            // Data on other characteristics is ignored, and only a reply whose first byte is 0x52
            // starts the bind; the Bluetooth link is closed before the request is sent.
            if(akData[0] == 0x52){
                BluetoothManager.getInstance().disconnect();
                Body body = new Body();
                body.add("mac",deviceModel.getMac());
                body.addAll(Global.getInstance().getLocation());
                NetworkManager.getInstance().requestApi.bindDevice(body, Body.headerObject()).enqueue(new Callback<BackDataModel>() {
                    @Override
                    public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                        dismissLoading();
                        if(response.body() != null){
                            Intent intent;
                            // Code 200 stores the returned sno on deviceModel, the same object
                            // handed to BluetoothManager on tap; any other code passes the
                            // server's message as the "message" extra. A null body dismisses
                            // loading but opens nothing.
                            if(response.body().code == 200){
                                deviceModel.setSno(response.body().getJSONData().getString("sno"));
                                intent = new Intent(SIMDeviceActivity.this,AddResultActivity.class);
                            }else {
                                intent = new Intent(SIMDeviceActivity.this,AddResultActivity.class);
                                intent.putExtra("message",response.body().message);
                            }
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(Call<BackDataModel> call, Throwable t) {
                        dismissLoading();
                        Toast.makeText(SIMDeviceActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void rightButtonClick() {
        initializeDataSource();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 200){
            // Only the first grant result is checked, and the permission check is run again, so
            // scanning starts only when that check passes.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if(Permissions.SearchDeviceRelatedPermissions(this,200)){
                    BluetoothManager.getInstance().scanDevice(true, this);
                }
            }
        }
    }
}
