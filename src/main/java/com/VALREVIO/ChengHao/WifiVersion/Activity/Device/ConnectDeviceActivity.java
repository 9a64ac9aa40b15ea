/*
 * Runs the connect-and-bind stage of adding a device, with three load steps (Bluetooth connection,
 * Wi-Fi provisioning, binding) and a one-second counter. With a DeviceInfo on the model,
 * AddDeviceBiz provisions over BLE and the returned token is bound to the user's home. Otherwise
 * BluetoothManager connects and reports back through DeviceListener. An ak device gets
 * SSID/password JSON, reports a status byte and is then bound by token. Any other device gets
 * encrypted settings, reports its MAC and is bound by polling bindAliDevice from the timer. Each
 * path ends by opening AddResultActivity, with a "message" extra on failure.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.DeviceListener;
import com.VALREVIO.ChengHao.CustomView.AddDeviceStepView;
import com.VALREVIO.ChengHao.CustomView.RotationView;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Iot;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenParams;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenResult;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnTokenGetListerner;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectDeviceActivity extends BaseActivity implements DeviceListener {

    private DeviceModel deviceModel;

    private String wifiName;
    private String wifiPassword;
    /**
     * Used as the SharedPreferences key under which the Wi-Fi password is saved.
     */
    private String bssid; //MAC

    private LinearLayout loadLayout;
    private TextView secText;
    private Timer timer;
    /**
     * Incremented once per timer tick on the UI thread; reaching 60 triggers the timeout.
     */
    private int seconds = 0;
    /**
     * -1 means no polling. The MAC report sets it to 2, so the first bind request fires on the
     * next tick (2 to 3). While a request is in flight, bind keeps counting past 3, so only one
     * request is outstanding at a time.
     */
    private int bind = -1; //学习模块/阿里模块 等待绑定
    /**
     * Set from byte 1 of ak status frames, or to 4 when the other device type reports its MAC; 4
     * keeps a later disconnect from showing the timeout screen.
     */
    private int status; //学习模块入网成功后的状态

    /**
     * Fires on the Timer's own thread every second and moves all work to the UI thread, so the
     * counter, bind and the views are changed only there.
     */
    private final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            ConnectDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    seconds++;
                    secText.setText(seconds + "s");

                    if (seconds == 60) {
                        // seconds equals 60 on a single tick, so this runs at most once. ak
                        // devices are only disconnected here, because
                        // deviceConnectStateListener(false) is where the timeout screen for them
                        // is opened; other devices get the timeout screen directly.
                        if (deviceModel.getMf().equals("ak")) {
                            BluetoothManager.getInstance().disconnect();
                        } else {
                            Intent intent = new Intent(ConnectDeviceActivity.this, AddResultActivity.class);
                            intent.putExtra("message", getString(R.string.time_out));
                            startActivity(intent);
                        }
                    }

                    // Binding stops at 60 s. After any reply or transport failure bind is reset
                    // to 0, so a request that did not bind is retried 3 ticks later.
                    if (bind >= 0 && seconds < 60) {
                        bind++;
                        if (bind == 3) {
                            // The body is the location from Global plus the MAC the device
                            // reported, the chosen name and the product id.
                            JSONObject json = Global.getInstance().getLocation();
                            json.put("mac", deviceModel.getMac());
                            json.put("name", deviceModel.getDeviceName());
                            json.put("pid", deviceModel.getPid());

                            NetworkManager.getInstance().requestApi.bindAliDevice(json, Body.rcHeader())
                                    .enqueue(new Callback<BackDataModel>() {
                                        @Override
                                        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                                            bind = 0;
                                            if (response.body() != null) {
                                                // Only code 200 counts as bound; any other reply
                                                // just restarts the three-tick wait.
                                                if (response.body().code == 200) {
                                                    saveWifiPassword();
                                                    startActivity(new Intent(ConnectDeviceActivity.this, AddResultActivity.class));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<BackDataModel> call, Throwable t) {
                                            bind = 0;
                                        }
                                    });
                        }
                    }

                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device);
        deviceModel = BluetoothManager.getInstance().getDeviceModel();

        initializeAppearance();
        initializeDataSource();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A cancelled Timer cannot be rescheduled, so after this the counter and bind polling do
        // not resume if the user returns to the screen.
        timer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleans up whichever path initializeDataSource started. The Bluetooth path drops the
        // state listener, disconnects and empties the whole data-listener list; the DeviceInfo
        // path stops AddDeviceBiz.
        if (deviceModel.getDeviceInfo() == null) {
            BluetoothManager.getInstance().setDeviceConnectState(null);
            BluetoothManager.getInstance().disconnect();
            BluetoothManager.getInstance().getDataChangeListenerList().clear();
        } else {
            AddDeviceBiz.getInstance().stopAddDevice();
        }
    }

    private void initializeAppearance() {
        titleView.setTitleText(R.string.add_device);
        AddDeviceStepView stepView = findViewById(R.id.add_device_step_view);
        if (deviceModel.getDeviceInfo() == null) {
            stepView.setStep(2, 2);
        } else {
            stepView.setStep(3, 3);
        }

        loadLayout = findViewById(R.id.layout_load);
        secText = findViewById(R.id.text_seconds);

        // The two ring images are expected to be the first two children of the counter's parent
        // layout: index 0 gets the inner animation, index 1 the outer one.
        FrameLayout ringLayout = (FrameLayout) secText.getParent();
        //启动动画
        for (int i = 0; i < 2; i++) {
            Animation rotateAnim;
            if (i == 0) {
                rotateAnim = AnimationUtils.loadAnimation(this, R.anim.inner_rotat); //加载动画资源文件
            } else {
                rotateAnim = AnimationUtils.loadAnimation(this, R.anim.outer_roat); //加载动画资源文件
            }
            //设置插补器，匀速运动
            rotateAnim.setInterpolator(new LinearInterpolator());
            //启动动画
            ImageView ringImage = (ImageView) ringLayout.getChildAt(i);
            ringImage.startAnimation(rotateAnim);
        }

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftButtonClick();
            }
        });

        //开始计时
        timer = new Timer();
        // Zero delay means the first tick runs at once, so the counter shows 1s immediately and
        // then advances every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
        setLoadStep(1);
    }

    private void initializeDataSource() {
        wifiName = getIntent().getStringExtra("wifiName");
        wifiPassword = getIntent().getStringExtra("wifiPassword");
        bssid = getIntent().getStringExtra("bssid");

        if (deviceModel.getDeviceInfo() == null) {
            //学习模块、阿里模块
            BluetoothManager.getInstance().setDeviceConnectState(this);
            BluetoothManager.getInstance().getDataChangeListenerList().add(this);
            if (deviceModel.getMf().equals("ak")) {
                BluetoothManager.getInstance().connectDevice(Contract.AK_CHARACTERISTIC_UUID);
            } else {
                // The gw path needs a location, because the bind request body is built from
                // Global.getLocation.
                Global.getInstance().requestLocationUpdates();
                BluetoothManager.getInstance().connectDevice(Contract.GW_WIFI_READ_CHARACTERISTIC_UUID);
            }
        } else {
            //阿里云蓝牙配网
            DeviceInfo deviceInfo = deviceModel.getDeviceInfo();
            // Forces the BLE link type and fills a missing productId before the info is handed to
            // AddDeviceBiz.
            deviceInfo.linkType = "ForceAliLinkTypeBLE";
            if (deviceInfo.productId == null) {
                deviceInfo.productId = "YOUR_PRODUCT_ID"; //默认产品Id
            }
            AddDeviceBiz.getInstance().setDevice(deviceInfo);
            AddDeviceBiz.getInstance().startAddDevice(this, new IAddDeviceListener() {
                @Override
                public void onPreCheck(boolean success, DCErrorCode dcErrorCode) {

                }

                @Override
                public void onProvisionPrepare(int prepareType) {
                    // Moves the display to step 2 and hands the SSID and password from the intent
                    // to the provisioning call.
                    setLoadStep(2);
                    AddDeviceBiz.getInstance().toggleProvision(wifiName, wifiPassword, 60);
                }

                @Override
                public void onProvisioning() {

                }

                @Override
                public void onProvisionStatus(ProvisionStatus provisionStatus) {

                }

                @Override
                public void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                    // Success needs both the flag and a non-null DeviceInfo; otherwise the error
                    // code and message, joined by a newline, become the failure text.
                    if (isSuccess && deviceInfo != null) {
                        saveWifiPassword();
                        setLoadStep(3);
                        Map<String, Object> params = new HashMap<>();
                        params.put("productKey", deviceInfo.productKey);
                        params.put("deviceName", deviceInfo.deviceName);
                        params.put("token", deviceInfo.token);
                        params.put("homeId", UserInfoModel.getInstance().homeId);
                        // Binds the provisioned device's token to the current user's home;
                        // iotRequestCallback handles the outcome.
                        Iot.request("/awss/token/user/bind", "1.0.8", params, iotRequestCallback);
                    } else {
                        Intent intent = new Intent(ConnectDeviceActivity.this, AddResultActivity.class);
                        intent.putExtra("message", dcErrorCode.code + "\n" + dcErrorCode.msg);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    // 蓝牙状态改变
    @Override
    public void deviceConnectStateListener(boolean isConnect) {
        if (isConnect) {
            // ak devices get plain JSON with ssid, plus pwd only when the password is non-empty;
            // other devices get an encrypted command below.
            setLoadStep(2);
            if (BluetoothManager.getInstance().getDeviceModel().getMf().equals("ak")) {
                //阿里模块
                JSONObject json = new JSONObject();
                json.put("ssid", wifiName);
                if (!wifiPassword.isEmpty()) {
                    json.put("pwd", wifiPassword);
                }
                BtDataModel.writeWiFiInfo(json.toJSONString());
            } else {
                //学习模块
                //获取手机时区
                Calendar calendar = Calendar.getInstance();
                int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
                int dstOffset = calendar.get(Calendar.DST_OFFSET);
                // Whole hours the phone is ahead of UTC, negated and truncated toward zero. For
                // UTC+8, zoneOffset is 28800000 and DST is 0, so offset = -8.
                int offset = -(zoneOffset / (60 * 60 * 1000) + dstOffset / (60 * 60 * 1000));

                // Shifts the calendar by offset milliseconds and then offset hours. For UTC+8 that
                // is 8 h 8 ms back, so difference = 8 after integer division and the zone string
                // is "UTC+8". For UTC-5, offset = 5 and the result is "UTC-5". A half-hour zone
                // such as +5:30 reports as "UTC+5".
                calendar.add(Calendar.MILLISECOND, offset);
                calendar.add(Calendar.HOUR, offset);

                Long utc = calendar.getTimeInMillis();
                Long current = new Date().getTime();
                Long difference = (current - utc) / (60 * 60 * 1000);

                JSONObject json = new JSONObject();
                // Builds the device command: a CID, the device URL from Global, PL with the Wi-Fi
                // credentials, and the computed TIMEZONE.
                json.put("CID", 30005);
                json.put("URL", Global.getInstance().deviceUrl);

                JSONObject pl = new JSONObject();
                pl.put("SSID", wifiName);
                pl.put("Password", wifiPassword);
                json.put("PL", pl);

                String utcOffset = (difference.intValue() >= 0 ? "+" : "") + difference.intValue();
                json.put("TIMEZONE", "UTC" + utcOffset);
                // The JSON is encrypted with the device MAC as input and written to the write
                // characteristic; the connection itself was opened on the read characteristic.
                byte[] bytes = HexConver.dataEncrypt(json, deviceModel.getMac());

                BluetoothManager.getInstance().writeGwData(bytes, Contract.GW_WIFI_WRITE_CHARACTERISTIC_UUID);
            }
        } else {
            // Status 4 means the device already reported success, so the disconnect is expected;
            // any other disconnect opens the timeout screen.
            if (status != 4) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ConnectDeviceActivity.this, AddResultActivity.class);
                        intent.putExtra("message", getString(R.string.time_out));
                        startActivity(intent);
                    }
                });
            }
        }
    }

    // 接收到BLE设备发送的数据
    @Override
    public void deviceDataChangeListener(Object object, UUID uuid) {
        if (uuid.equals(Contract.AK_CHARACTERISTIC_UUID)) {
            byte[] data = (byte[]) object;
            // Only frames whose first byte is 0x53 are read; their second byte becomes status, and
            // every other frame is ignored.
            if (data[0] == 0x53) {
                status = data[1];

                if (status == 4) { //connected
                    //阿里设备已经入网成功，保存密码 获取设备Token 绑定用户
                    setLoadStep(3);
                    saveWifiPassword();

                    GetTokenParams params = new GetTokenParams();
                    // The token lookup passes the model's product name as deviceName, and the bind
                    // request below sends the same pair with the token and homeId.
                    params.deviceName = deviceModel.getProductName();
                    params.productKey = deviceModel.getProductKey();

                    LocalDeviceMgr.getInstance().getDeviceToken(this, params, new IOnTokenGetListerner() {
                        @Override
                        public void onSuccess(GetTokenResult result) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("productKey", deviceModel.getProductKey());
                            params.put("deviceName", deviceModel.getProductName());
                            params.put("token", result.token);
                            params.put("homeId", UserInfoModel.getInstance().homeId);
                            Iot.request("/awss/token/user/bind", "1.0.8", params, iotRequestCallback);
                        }

                        @Override
                        public void onFail(DCErrorCode dcErrorCode) {
                            // Token failure ends the flow with the error code and message,
                            // separated by a newline.
                            Intent intent = new Intent(ConnectDeviceActivity.this, AddResultActivity.class);
                            intent.putExtra("message", dcErrorCode.code + "\n" + dcErrorCode.msg);
                            startActivity(intent);
                        }
                    });
                }
            }
        } else if (uuid.equals(Contract.GW_WIFI_READ_CHARACTERISTIC_UUID)) {
            JSONObject json = (JSONObject) object;
            // A MAC key means the device has joined the network. status = 4 is set before
            // disconnect so the disconnect callback does not report a timeout. bind = 2 starts
            // server polling on the next tick, using the MAC stored here.
            if (json.containsKey("MAC")) {
                bind = 2;
                status = 4;
                setLoadStep(3);
                deviceModel.setMac(json.getString("MAC"));
                //学习模块已经入网成功 等待服务器返回绑定状态
                BluetoothManager.getInstance().disconnect();
            }
        }
    }

    /**
     * Shared by both token-bind paths. On success it waits 2000 ms, stores the returned iotId on
     * BluetoothManager's model (AddResultActivity later queries with it), then opens the result
     * screen; on failure it passes code and message as the failure text.
     */
    private final Iot.IotRequestCallback iotRequestCallback = new Iot.IotRequestCallback() {
        @Override
        public void onSuccessCallback(String data) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = JSONObject.parseObject(data);
                    BluetoothManager.getInstance().getDeviceModel().setIotId(json.getString("iotId"));
                    startActivity(new Intent(ConnectDeviceActivity.this, AddResultActivity.class));
                }
            }, 2000);
        }

        @Override
        public void onFailureCallback(int code, String message) {
            Intent intent = new Intent(ConnectDeviceActivity.this, AddResultActivity.class);
            intent.putExtra("message", code + "\n" + message);
            startActivity(intent);
        }
    };

    /**
     * 设置连接中步骤
     *
     * @param step 1.蓝牙连接 2.Wifi配网 3.绑定设备
     */
    private void setLoadStep(int step) {
        // Only children 0 to step-1 are touched: the last of them spins and the earlier ones stop.
        // For step 3, children 0 and 1 stop and child 2 starts; views after index step-1 are left
        // as they are.
        for (int i = 0; i < step; i++) {
            RotationView rotationView = (RotationView) loadLayout.getChildAt(i);
            if (i == step - 1) {
                rotationView.startRotation();
            } else {
                rotationView.stopRotation();
            }
        }
    }

    private void saveWifiPassword() {
        // Stores the password in the private "appData" preferences under the network's bssid;
        // apply writes in the background.
        SharedPreferences.Editor edit = this.getSharedPreferences("appData", Context.MODE_PRIVATE).edit();
        edit.putString(bssid, wifiPassword);
        edit.apply();
    }
}
