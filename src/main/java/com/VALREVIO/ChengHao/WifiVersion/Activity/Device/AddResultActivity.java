/*
 * Shows the outcome of adding a device, chosen by the optional "message" intent extra: null means
 * success, and any other value is failure text. On success it refreshes the device model held by
 * BluetoothManager and lets the user rename the device. The confirm button then writes the name
 * through the data model that matches Global's version and the model's mf value. On failure the
 * name field is hidden and the button becomes a retry that unwinds the activity stack.
 * initializeAppearance must run before initializeDataSource, because the latter writes into the
 * name field the former looks up.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Device.Data.AliDeviceDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.SIMDataModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.PropertiesModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Iot;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddResultActivity extends BaseActivity {

    private DeviceModel deviceModel;

    private EditText deviceNameEdit;

    /**
     * Null marks a successful add; when set, its text is shown as the failure reason and the
     * confirm button is relabelled as retry.
     */
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_result);

        message = getIntent().getStringExtra("message");
        deviceModel = BluetoothManager.getInstance().getDeviceModel();

        initializeAppearance();
        if (message == null) {
            initializeDataSource();
        }
    }

    private void initializeAppearance() {
        Button confirmButton = findViewById(R.id.button_confirm);
        EditViewLayout deviceNameLayout = findViewById(R.id.device_name);
        // Kept as a field because initializeDataSource and its asynchronous callbacks set this
        // text after the method returns.
        deviceNameEdit = deviceNameLayout.editText;

        if (message == null) {
            titleView.setTitleText(R.string.add_done);
        } else {
            titleView.setTitleText(R.string.add_failed);
            ImageView resultImageView = findViewById(R.id.image_state);
            TextView resultTextView = findViewById(R.id.state_text);

            confirmButton.setText(R.string.retry);
            deviceNameLayout.setVisibility(View.GONE);

            resultImageView.setImageResource(R.drawable.add_failure);
            resultTextView.setText(message);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (message == null) {
                    // Runs before the name check, so even an empty name removes the entry second
                    // from the end of Global's activity list; with five entries that is index 3.
                    Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 2);
                    String name = deviceNameEdit.getText().toString();
                    // An empty name leaves the model's name unchanged and sends nothing to the
                    // device.
                    if (!name.isEmpty()) {
                        deviceModel.setDeviceName(name);
                        if (Global.getInstance().version == 2) {
                            // For version 2, ak also needs a non-null device type; an ak model
                            // with a null type falls through to the gw test, fails it and writes
                            // nothing, as does any other mf value. Every other version writes
                            // through SIMDataModel.
                            if (deviceModel.getDeviceType() != null && deviceModel.getMf().equals("ak")) {
                                WifiDataModel.writeWifiData(Collections.singletonList("B"));
                            } else if (deviceModel.getMf().equals("gw")) {
                                IOTDataParse.writeDeviceProperty(Collections.singletonList("6"));
                            }
                        } else {
                            SIMDataModel.writeSIMData(Collections.singletonList("B"));
                        }
                    }
                } else {
                    if (Global.getInstance().version == 2) {
                        // Retry on version 2 removes index 2 of Global's activity list; other
                        // versions fall back to the base class's left-button handling.
                        Global.getInstance().removeForActivity(2);
                    } else {
                        leftButtonClick();
                    }
                }
            }
        });
    }

    private void initializeDataSource() {
        // Fills the field at once with the stored name, so it shows a value while the refresh
        // below is in flight.
        deviceModel.setStatus(1);
        deviceNameEdit.setText(deviceModel.getDeviceName());

        if (Global.getInstance().version == 2 && deviceModel.getMf().equals("ak")) {
            //阿里
            Map<String, Object> params = new HashMap<>();
            params.put("iotId", deviceModel.getIotId());
            // Queries by the iotId stored on the model; on success the properties feed
            // WifiDataModel and the name is read back from deviceModel afterwards. A failure is
            // ignored and the field keeps the name set above.
            Iot.request("/thing/properties/get", "1.0.4", params, new Iot.IotRequestCallback() {
                @Override
                public void onSuccessCallback(String data) {
                    WifiDataModel.initializeWifiData(new Gson().fromJson(data, PropertiesModel.class));
                    deviceNameEdit.setText(deviceModel.getDeviceName());
                }

                @Override
                public void onFailureCallback(int code, String message) {

                }
            });
        } else if (Global.getInstance().version == 3) {
            // Version 3 looks the device up by serial number. Only a body with code 200 that
            // parses into a model updates SIMDataModel and the name field; any other reply, or a
            // transport failure, leaves the screen unchanged.
            Body body = new Body();
            body.put("data", deviceModel.getSno());

            NetworkManager.getInstance().requestApi.deviceDetail(body, Body.headerObject())
                    .enqueue(new Callback<BackDataModel>() {
                        @Override
                        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                            if (response.body() != null && response.body().code == 200) {
                                AliDeviceDataModel model = AliDeviceDataModel.aliDeviceData(response.body().getJSONData());
                                if (model != null) {
                                    SIMDataModel.initSIMData(model);
                                    deviceNameEdit.setText(model.deviceName);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BackDataModel> call, Throwable t) {

                        }
                    });

        }
    }
}
