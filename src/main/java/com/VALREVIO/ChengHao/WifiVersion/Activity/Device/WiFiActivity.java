/*
 * Collects the Wi-Fi name and password a device should join and passes them to
 * ConnectDeviceActivity, with the network's colon-free BSSID. initializeDataSource prefills the
 * currently connected network and its saved password, read from the "appData" preferences keyed by
 * that BSSID. It also fills a dropdown with scan results. Picking an entry replaces the name,
 * BSSID and password. Next does nothing until a BSSID is known.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.AddDeviceStepView;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.WifiNameAdapter;

import java.util.List;

public class WiFiActivity extends BaseActivity {
    private EditText wifiNameText;
    private EditText wifiPasswordText;
    /**
     * The BSSID without colons, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". It is both the
     * preferences key for the saved password and the "bssid" extra, and it stays null until a
     * network is connected or picked.
     */
    private String bssid;
    private WifiNameAdapter nameAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        titleView.setTitleText(R.string.add_device);
        AddDeviceStepView addDeviceStepView = findViewById(R.id.add_device_step_view);
        // Reads the model chosen on the previous screen; without DeviceInfo the step view is set
        // to (2,1), otherwise to (3,2).
        if(BluetoothManager.getInstance().getDeviceModel().getDeviceInfo() == null){
            addDeviceStepView.setStep(2,1);
        }else {
            addDeviceStepView.setStep(3,2);
        }
        nameAdapter = new WifiNameAdapter(this);
        wifiNameText = ((EditViewLayout) findViewById(R.id.wifi_name)).editText;
        wifiPasswordText = ((EditViewLayout) findViewById(R.id.wifi_password)).editText;
        ListView listView = findViewById(R.id.list_view_wifi);
        ImageView imageView = findViewById(R.id.image_view_open_wifi);
        // For the Arabic language file, the dropdown arrow is flipped and the name is aligned to
        // the end.
        if(Global.getInstance().languageModel.fileName.equals("ar")){
            imageView.setRotation(180);
            wifiNameText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        // The name cannot be typed; it comes only from the connected network or a dropdown pick.
        wifiNameText.setFocusable(false);
        listView.setAdapter(nameAdapter);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.setSelected(!imageView.isSelected());
                listView.setVisibility(imageView.isSelected() ? View.VISIBLE : View.GONE);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences sharedPreferences = getSharedPreferences("appData", Context.MODE_PRIVATE);
                // A network with no saved password gets an empty password field.
                bssid = nameAdapter.dataSourceList.get(position).BSSID.replace(":", "");
                wifiNameText.setText(nameAdapter.dataSourceList.get(position).SSID);
                wifiPasswordText.setText(sharedPreferences.getString(bssid, ""));
                imageView.setSelected(false);
                listView.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a known BSSID the button does nothing, so the user must be connected or
                // must pick a network first.
                if (bssid != null) {
                    Intent intent = new Intent(WiFiActivity.this, ConnectDeviceActivity.class);
                    intent.putExtra("wifiName",wifiNameText.getText().toString());
                    intent.putExtra("wifiPassword",wifiPasswordText.getText().toString());
                    intent.putExtra("bssid",bssid);
                    startActivity(intent);
                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void initializeDataSource() {
        SharedPreferences sharedPreferences = getSharedPreferences("appData", Context.MODE_PRIVATE);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        List<ScanResult> scanResultList = wifiManager.getScanResults();
        // getBSSID is null when not connected. In that case bssid stays unset until a network is
        // picked.
        if (wifiInfo.getBSSID() != null) bssid = wifiInfo.getBSSID().replace(":", "");
        // The connected SSID comes back wrapped in double quotes, which are stripped before
        // display.
        String name = wifiInfo.getSSID().replace("\"","");
        wifiNameText.setText(name);
        wifiPasswordText.setText(sharedPreferences.getString(bssid, ""));
        for(ScanResult scanResult:scanResultList){
            // Scan results with an empty SSID are skipped; a network seen through several access
            // points appears once per result.
            if(scanResult.SSID.length()>0){
                nameAdapter.dataSourceList.add(scanResult);
            }
        }
        nameAdapter.notifyDataSetChanged();
    }
}
