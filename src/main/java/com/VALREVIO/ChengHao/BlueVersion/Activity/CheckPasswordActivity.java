/*
 * Runs the password check for the device chosen on the list screen, using the shared
 * BluetoothManager singleton. A confirm click with a 4-character password connects on the
 * characteristic picked by the maker string. When the connect-state callback reports true,
 * sendLoginData writes either a GW packet (plain, or encrypted JSON for Wi-Fi devices) or an AK
 * packet led by 0x8f, with a 500 ms resend. Replies reach deviceListener, which can save the
 * password when "remember" is selected and open DeviceControlActivity. The volatile dataArrived
 * flag is shared by the listener, the resend thread and the GW timer.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.DeviceListener;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class CheckPasswordActivity extends BaseActivity implements View.OnClickListener {

    private BluetoothManager bluetoothManager;
    private EditText passwordText;
    private ImageView rememberImageView;
    private Timer timer;
    /**
     * Set by every incoming reply and cleared on confirm and on each timer tick. It is read from
     * the resend thread and the timer thread, so volatile makes writes from one thread visible to
     * the others.
     */
    private volatile boolean dataArrived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // The singleton already holds the device model that MainActivity stored before starting
        // this screen.
        bluetoothManager = BluetoothManager.getInstance();
        initializeAppearance();
        initializeDataSource();
    }

    /**
     * The data listener is added here and removed in onPause, so device replies reach the screen
     * again each time the user comes back to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bluetoothManager.getDataChangeListenerList().add(deviceListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer exists only after a GW reply, so it may still be null here. It is cleared
        // after cancelling, so the next GW reply starts a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        bluetoothManager.getDataChangeListenerList().remove(deviceListener);
    }

    private void initializeAppearance() {
        titleView.setTitleText(bluetoothManager.getDeviceModel().getDeviceName());
        findViewById(R.id.confirm_password).setVisibility(View.GONE);
        passwordText = findViewById(R.id.password_text);
        rememberImageView = findViewById(R.id.remember_image_view);
        findViewById(R.id.confirm_button).setOnClickListener(this);
        findViewById(R.id.remember_button).setOnClickListener(this);
    }

    private void initializeDataSource() {
        SharedPreferences sharedPreferences = getSharedPreferences("appData", Context.MODE_PRIVATE);
        passwordText.setText(sharedPreferences.getString("password", ""));
        // The toggle starts selected exactly when a non-empty password was saved. The empty
        // default means nothing is stored.
        rememberImageView.setSelected(!passwordText.getText().toString().isEmpty());
        // true triggers the first login send with no suffix, and false only hides the loading
        // indicator. Both run on the UI thread because sendLoginData reads the EditText and
        // dismissLoading changes views.
        bluetoothManager.setDeviceConnectState(new DeviceListener() {
            @Override
            public void deviceConnectStateListener(final boolean state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (state) {
                            sendLoginData("");
                        } else {
                            dismissLoading();
                        }
                    }
                });
            }
        });
    }

    private final DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void deviceDataChangeListener(Object deviceData, final UUID uuid) {
            // Set before the UUID check, so a reply on any characteristic counts as arrival for
            // the resend thread and the timer.
            dataArrived = true;
            if (uuid.equals(Contract.AK_CHARACTERISTIC_UUID)) {
                byte[] bytes = (byte[]) deviceData;
                // 0x8f is also the first byte of the AK packets that sendLoginData writes. A
                // getCheckPassword result of 0 saves the password, 3 resends with "OK01", and any
                // other value disconnects and shows the error.
                if (bytes[0] == (byte) 0x8f) {
                    if (bluetoothManager.getDeviceModel().getCheckPassword() == 0) {
                        SharedPreferences.Editor editor = getSharedPreferences("appData", Context.MODE_PRIVATE).edit();
                        // Stores the typed text only when "remember" is selected, otherwise an
                        // empty string, which initializeDataSource later shows as an empty field
                        // and an unselected toggle.
                        editor.putString("password", rememberImageView.isSelected() ? passwordText.getText().toString() : "");
                        editor.apply();
                        BtDataModel.writeTime();
                        // For blue version 2.0, bytes 0x83 0x01 are written on the same
                        // characteristic after a 100 ms pause on a separate thread, so the
                        // listener returns without waiting.
                        if (bluetoothManager.getDeviceModel().getBlueVersion() == 2.0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(100);
                                        byte[] bytes = {(byte) 0x83, (byte) 0x01};
                                        bluetoothManager.writeData(bytes, uuid);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).start();
                        }
                    } else if (bluetoothManager.getDeviceModel().getCheckPassword() == 3) {
                        sendLoginData("OK01");
                    } else {
                        bluetoothManager.disconnect();
                        Toast.makeText(CheckPasswordActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
                    }
                } else if (bluetoothManager.getDeviceModel().getCheckPassword() == 0) {
                    // With a check result of 0, a reply led by 0x89 or 0x45 opens the control
                    // screen. Any other first byte is ignored.
                    switch (bytes[0]) {
                        case (byte) 0x89:
                            startActivity(new Intent(CheckPasswordActivity.this, DeviceControlActivity.class));
                            break;
                        case (byte) 0x45:
                            startActivity(new Intent(CheckPasswordActivity.this, DeviceControlActivity.class));
                            break;
                    }
                }
            } else if (uuid.equals(Contract.GW_READ_CHARACTERISTIC_UUID)) {
                // A result of 0 starts the quiet-period timer, created only once while the field
                // is non-null. Any other value disconnects and shows the error.
                if (bluetoothManager.getDeviceModel().getCheckPassword() == 0) {
                    if (timer == null) {
                        timer = new Timer();
                        // Created on the first GW reply, and again after a pause cleared it. Every
                        // second, if no data came in since the previous tick, it saves the remember
                        // choice and opens the control screen.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Example: the tick at 0 ms runs at once and finds dataArrived set
                                // by this reply, so it only clears the flag. If no reply comes
                                // before the tick at 1000 ms, that tick saves and opens the
                                // control screen. The timer keeps ticking until onPause cancels
                                // it.
                                if (!dataArrived) {
                                    SharedPreferences.Editor editor = getSharedPreferences("appData",
                                            Context.MODE_PRIVATE).edit();
                                    editor.putString("password", rememberImageView.isSelected() ?
                                            passwordText.getText().toString() : "");
                                    editor.apply();
                                    Intent intent = new Intent(CheckPasswordActivity.this,
                                            DeviceControlActivity.class);
                                    startActivity(intent);
                                }
                                dataArrived = false;
                            }
                        }, 0, 1000);
                    }
                } else {
                    bluetoothManager.disconnect();
                    Toast.makeText(CheckPasswordActivity.this, R.string.password_error,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Clicks are ignored while progressBar is visible.
        if (v.getId() == R.id.confirm_button && progressBar.getVisibility() == View.GONE) {
            // Only exactly four characters proceed. Any other length shows the error without
            // connecting.
            if (passwordText.getText().length() == 4) {
                showLoading();
                // Cleared so that the resend thread and the timer of this attempt react only to
                // replies that come after it.
                dataArrived = false;
                // Only mf "ak" uses the AK characteristic. Every other value connects on the GW
                // read characteristic.
                final UUID uuid = bluetoothManager.getDeviceModel().getMf().equals("ak") ?
                        Contract.AK_CHARACTERISTIC_UUID : Contract.GW_READ_CHARACTERISTIC_UUID;
                bluetoothManager.connectDevice(uuid);
            } else {
                Toast.makeText(CheckPasswordActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.remember_button) {
            rememberImageView.setSelected(!rememberImageView.isSelected());
        }
    }

    private void sendLoginData(String suffix) {
        // For example, "1234" with suffix "OK01" gives 8 UTF-8 bytes.
        byte[] data = (passwordText.getText().toString() + suffix).getBytes(StandardCharsets.UTF_8);
        if ("gw".equals(bluetoothManager.getDeviceModel().getMf())) {
            byte[] header = HexConver.hexStringToByteArray("0B01FF01000DAF000501");
            // header is 10 bytes (20 hex digits), so a 4-character ASCII password gives a 14-byte
            // packet with the password at offsets 10 to 13.
            byte[] packet = new byte[10 + data.length];
            System.arraycopy(header, 0, packet, 0, header.length);
            System.arraycopy(data, 0, packet, header.length, data.length);
            // Wi-Fi devices get the same payload as JSON, built from the header hex without its
            // leading "0B01" plus the password. It is stamped with Unix seconds and encrypted with
            // the device MAC.
            if (bluetoothManager.getDeviceModel().isWifi()) {
                JSONObject msg = HexConver.dpStringToJson("FF01000DAF000501" + HexConver.bytesToString(data));
                JSONObject req = new JSONObject();
                req.put("time", System.currentTimeMillis() / 1000);
                req.put("data", msg);
                bluetoothManager.writeGwData(HexConver.dataEncrypt(req, bluetoothManager.getDeviceModel().getMac()),
                        Contract.GW_WRITE_CHARACTERISTIC_UUID);
            } else {
                bluetoothManager.writeData(packet, Contract.GW_WRITE_CHARACTERISTIC_UUID);
            }
        } else {
            // For example, password "1234" gives the 5 bytes 0x8f followed by the four ASCII
            // codes.
            byte[] bytes = new byte[data.length + 1];
            bytes[0] = (byte) 0x8f;
            System.arraycopy(data, 0, bytes, 1, data.length);
            bluetoothManager.writeData(bytes, Contract.AK_CHARACTERISTIC_UUID);
            // If nothing arrives within 500 ms, the login is resent with "OK01" appended. dataArrived
            // is set first so the retry thread of that second send does not send again unless
            // dataArrived is cleared meanwhile.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        if (!dataArrived) {
                            dataArrived = true;
                            // The resend calls this method again, so it takes the same AK path and
                            // starts its own 500 ms thread.
                            sendLoginData("OK01");
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
