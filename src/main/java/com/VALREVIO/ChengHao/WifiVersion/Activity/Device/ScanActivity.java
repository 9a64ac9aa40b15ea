/*
 * Scans a QR code with the HMS Scan Kit RemoteView and binds the device it names.
 * initializeAppearance builds the view with a centered square bounding box and starts a looping
 * scan-line animation, and each Activity lifecycle step is forwarded to the view. On a result,
 * scanning is paused and the text is split on ';'. When it has at least two parts, the first is
 * sent as mac with the current location to bindDevice. The outcome, or a format error, is shown in
 * AddResultActivity.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanActivity extends BaseActivity {
    /**
     * Created in initializeAppearance, which onCreate must call before remoteView.onCreate and
     * before the other lifecycle methods use it.
     */
    private RemoteView remoteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initializeAppearance();
        remoteView.onCreate(savedInstanceState);
    }

    private void initializeAppearance() {
        titleView.setTitleText(R.string.scan_add);
        Global.getInstance().requestLocationUpdates();
        FrameLayout frameLayout = findViewById(R.id.camera_layout);
        // The box is 250dp square and centered on the screen. For example, at density 3 on a
        // 1080×2340 screen, dim is 750 px, giving left 165, right 915, top 795 and bottom 1545.
        int dim = Math.round(getResources().getDisplayMetrics().density * 250);
        Rect rect = new Rect();
        rect.left = getResources().getDisplayMetrics().widthPixels / 2 - dim / 2;
        rect.right = getResources().getDisplayMetrics().widthPixels / 2 + dim / 2;
        rect.top = getResources().getDisplayMetrics().heightPixels / 2 - dim / 2;
        rect.bottom = getResources().getDisplayMetrics().heightPixels / 2 + dim / 2;
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(HmsScan.QRCODE_SCAN_TYPE).build();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(remoteView, params);
        remoteView.setOnResultCallback(resultCallback);

        // The scan line's y offset runs from a quarter to three quarters of the screen height less
        // 50dp. At density 3 and height 2340 px, scannerWin is (2340 − 150) / 4 = 547.5, so the
        // offset goes from 547.5 to 1642.5 over 2 seconds and restarts.
        float scannerWin = (getResources().getDisplayMetrics().heightPixels - 50 * getResources().getDisplayMetrics().density) / 4;
        ImageView imageView = findViewById(R.id.scanner_image);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, scannerWin,
                TranslateAnimation.ABSOLUTE, scannerWin * 3);
        translateAnimation.setDuration(2000);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setFillAfter(true);
        imageView.startAnimation(translateAnimation);
    }

    /**
     * Held in a field initializer so it already exists when initializeAppearance passes it to
     * setOnResultCallback.
     */
    private final OnResultCallback resultCallback = new OnResultCallback() {
        @Override
        public void onResult(HmsScan[] results) {
            // Empty callbacks are ignored; the emptiness check is on getOriginalValue while the
            // split below uses showResult.
            if (results == null || results.length <= 0 || results[0] == null || TextUtils.isEmpty(results[0].getOriginalValue())) {
                return;
            }
            // For example "AABBCCDDEEFF;x" gives two parts with values[0] "AABBCCDDEEFF"; text
            // without ';' gives one part and takes the error branch.
            String[] values = results[0].showResult.split(";");
            // Pausing stops further frames from starting another bind. onResume resumes scanning
            // when this screen comes back, and a failed bind request resumes it at once.
            remoteView.onPause();                 //暂停二维码扫描
            DeviceModel deviceModel = new DeviceModel();
            // A fresh model is registered with BluetoothManager before the request; its mf and mac
            // are filled in only when a response body arrives.
            BluetoothManager.getInstance().setDeviceModel(deviceModel);
            if (values.length > 1) {
                showLoading();
                Body body = new Body();
                body.add("mac", values[0]);
                body.addAll(Global.getInstance().getLocation());
                NetworkManager.getInstance().requestApi.bindDevice(body, Body.headerObject())
                        .enqueue(new Callback<BackDataModel>() {
                            @Override
                            public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                                dismissLoading();
                                if (response.body() != null) {
                                    deviceModel.setMf("ak");
                                    deviceModel.setMac(values[0]);
                                    Intent intent;
                                    // Code 200 also stores the returned sno; other codes pass the
                                    // server's message. A null body dismisses loading but opens
                                    // nothing, and scanning stays paused.
                                    if (response.body().code == 200) {
                                        deviceModel.setSno(response.body().getJSONData().getString("sno"));
                                        intent = new Intent(ScanActivity.this, AddResultActivity.class);
                                    } else {
                                        intent = new Intent(ScanActivity.this, AddResultActivity.class);
                                        intent.putExtra("message", response.body().message);
                                    }
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onFailure(Call<BackDataModel> call, Throwable t) {
                                // Nothing was bound: the error is shown and scanning resumes.
                                dismissLoading();
                                remoteView.onResume();
                                Toast.makeText(ScanActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                // With fewer than two parts no mac can be taken, so no request is made and
                // AddResultActivity gets the device_err string as its message.
                Intent intent = new Intent(ScanActivity.this, AddResultActivity.class);
                intent.putExtra("message", getString(R.string.device_err));
                startActivity(intent);
            }
        }

    };

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback below is forwarded to remoteView in matching order, so the
        // camera preview starts and stops with this screen.
        remoteView.onStart();               //开始显示界面并开始预览
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteView.onResume();              //恢复二维码扫描
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();               //暂停二维码扫描
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();                 //处于后台后地停止预览
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();             //销毁二维码扫描控件
    }
}
