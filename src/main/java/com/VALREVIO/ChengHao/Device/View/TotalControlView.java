/*
 * Binds the row of power, fan, lamp, lock and wind switches to the connected device's state and
 * sends each change to the device. initializeAppearance sets each switch from the control or lamp
 * model and hides the ones the device lacks. onClick first writes the new state into the control,
 * aroma or lamp model, then picks the channel from Global's version and the manufacturer. Version
 * 1 uses the model's own write methods, or an IOT property for "gw" Wi-Fi devices. Versions 2 and
 * 3 send one letter through the Wi-Fi or SIM path, and "gw" devices send a numbered IOT property
 * instead. OilView creates this view, and setAromaModel must run before a fan click.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.SIMDataModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.Collections;

/**
 * Each switch is told apart by view id in one shared click handler.
 */
public class TotalControlView implements View.OnClickListener {

    private LinearLayout switchLayout;
    private AromaModel aromaModel;
    public CheckBox powerSwitch, fanSwitch, lockSwitch, windSwitch;
    public LightButton lampSwitch;
    /**
     * Holds the lamp level between clicks, seeded from the lamp model when the lamp is shown.
     */
    public int lampState;

    private final DeviceModel deviceModel;

    /**
     * The device model is read once here; all visibility and send decisions use that instance.
     */
    public TotalControlView(Context context, LinearLayout switchLayout) {
        this.switchLayout = switchLayout;
        deviceModel = BluetoothManager.getInstance().getDeviceModel();
        initializeAppearance();
    }

    /**
     * 初始化外觀
     */
    private void initializeAppearance() {
        powerSwitch = switchLayout.findViewById(R.id.power_on_off);
        fanSwitch = switchLayout.findViewById(R.id.fan_on_off);
        lampSwitch = switchLayout.findViewById(R.id.lamp_on_off);
        lockSwitch = switchLayout.findViewById(R.id.lock_on_off);
        windSwitch = switchLayout.findViewById(R.id.wind_on_off);
        /*檢查開關*/
        if (deviceModel.getControlModel().show) {
            powerSwitch.setChecked(deviceModel.getControlModel().onOff);
        } else {
            powerSwitch.setVisibility(View.GONE);
        }
        /*檢查鎖定*/
        if (deviceModel.isLock()) {
            lockSwitch.setChecked(deviceModel.getControlModel().lock);
        } else {
            lockSwitch.setVisibility(View.GONE);
        }
        /*檢查風扇*/
        if (deviceModel.isShowWind()) {
            windSwitch.setChecked(deviceModel.getControlModel().windOnOff);
        } else {
            windSwitch.setVisibility(View.GONE);
        }
        /*檢查燈光*/
        if (deviceModel.getLampModel().show) {
            lampState = deviceModel.getLampModel().state;
            lampSwitch.setUi(deviceModel.getLampModel().ui);
            lampSwitch.setState(lampState);
        } else {
            lampSwitch.setVisibility(View.GONE);
        }
        /*檢查多香精*/
        if (!deviceModel.isFan() || deviceModel.isManyAroma()) {
            fanSwitch.setVisibility(View.GONE);
        }
        /*設置監聽*/
        powerSwitch.setOnClickListener(this);
        fanSwitch.setOnClickListener(this);
        lampSwitch.setOnClickListener(this);
        lockSwitch.setOnClickListener(this);
        windSwitch.setOnClickListener(this);
    }

    /**
     * 檢查佈局
     */
    public void hideIfAllGone() {
        // Counts GONE children and hides the whole row only when all are gone; a layout with no
        // children gives 0 == 0 and is hidden too.
        int count = 0;
        for (int i = 0; i < switchLayout.getChildCount(); i++) {
            if (switchLayout.getChildAt(i).getVisibility() == View.GONE) {
                count++;
            }
        }
        if (count == switchLayout.getChildCount()) {
            switchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 點擊事件
     *
     * @param view 被點擊的view
     */
    @Override
    public void onClick(View view) {
        /*開關機*/
        if (view.getId() == R.id.power_on_off) {
            // The state is stored before any write, and the same step is used for every switch.
            deviceModel.getControlModel().onOff = powerSwitch.isChecked();
            if (Global.getInstance().version == 1) {
                if ("gw".equals(deviceModel.getMf())) {
                    if (deviceModel.isWifi()) {
                        IOTDataParse.writeDeviceProperty(Collections.singletonList("1"));
                    } else {
                        deviceModel.getControlModel().writeSwitch();
                    }
                } else {
                    /*總開關*/
                    deviceModel.getControlModel().writeTotalControl();
                }
            } else if (Global.getInstance().version == 2) {
                if (deviceModel.getMf().equals("gw")) {
                    IOTDataParse.writeDeviceProperty(Collections.singletonList("1"));
                } else {
                    WifiDataModel.writeWifiData(Collections.singletonList("A"));
                }
            } else if (Global.getInstance().version == 3) {
                if (deviceModel.getMf().equals("gw")) {
                    IOTDataParse.writeDeviceProperty(Collections.singletonList("1"));
                } else {
                    SIMDataModel.writeSIMData(Collections.singletonList("A"));
                }
            }
            /*風扇開關*/
        } else if (view.getId() == R.id.fan_on_off) {
            // Reads aromaModel, so this fails if setAromaModel has not run.
            aromaModel.totalFan = fanSwitch.isChecked();
            if (Global.getInstance().version == 1) {
                if ("gw".equals(deviceModel.getMf())) {
                    if (deviceModel.isWifi()) {
                        IOTDataParse.writeDeviceProperty(Collections.singletonList("2"));
                    } else {
                        aromaModel.writeFan();
                    }
                } else {
                    aromaModel.writeTotalOnOff();
                }
            } else if (Global.getInstance().version == 2) {
                if ("gw".equals(deviceModel.getMf())) {
                    IOTDataParse.writeDeviceProperty(Collections.singletonList("2"));
                } else {
                    WifiDataModel.writeWifiData(Collections.singletonList("L"));
                }
            } else if (Global.getInstance().version == 3) {
                if ("gw".equals(deviceModel.getMf())) {
                    IOTDataParse.writeDeviceProperty(Collections.singletonList("2"));
                } else {
                    SIMDataModel.writeSIMData(Collections.singletonList("L"));
                }
            }
            /*燈*/
        } else if (view.getId() == R.id.lamp_on_off) {
            // UI 3 cycles through levels: "gw" devices go 0, 1, 2 and back to 0, while other
            // makers go 0 to 3 and then wrap to 0.
            if (deviceModel.getLampModel().ui == 3) {
                if ("gw".equals(deviceModel.getMf())) {
                    lampState++;
                    if (lampState > 2) {
                        lampState = 0;
                    }
                    lampSwitch.setState(lampState);
                    deviceModel.getLampModel().state = lampState;
                } else {
                    lampState++;
                    if (lampState > 3) {
                        lampState = 0;
                    }
                    lampSwitch.setState(lampState);
                    deviceModel.getLampModel().state = lampState;
                }
            } else {
                // For other UIs, when isOnOff() is false the level advances from 1 to 9 and wraps
                // from 9 to 1. When it is true, the model gets 0 and the button is set off, but
                // lampState is kept. So from level 4 one click turns the lamp off, and the next
                // click turns it on at 5.
                if (!lampSwitch.isOnOff()) {
                    lampState++;
                    if (lampState > 9) {
                        lampState = 1;
                    }
                    deviceModel.getLampModel().state = lampState;
                    lampSwitch.setState(lampState);
                } else {
                    deviceModel.getLampModel().state = 0;
                    lampSwitch.setState(LightButton.STATE_OFF);
                }
            }
            // The send happens after the state update in both branches, so the write reads the new
            // level.
            if (Global.getInstance().version == 1) {
                if ("gw".equals(deviceModel.getMf())) {
                    if (deviceModel.isWifi()) {
                        IOTDataParse.writeDeviceProperty(Collections.singletonList("11"));
                    } else {
                        deviceModel.getLampModel().writeGwLamp();
                    }
                } else {
                    deviceModel.getLampModel().writeLamp();
                }
            } else if (Global.getInstance().version == 2) {
                if ("gw".equals(deviceModel.getMf())) {
                    IOTDataParse.writeDeviceProperty(Collections.singletonList("11"));
                } else {
                    WifiDataModel.writeWifiData(Collections.singletonList("E"));
                }
            } else if (Global.getInstance().version == 3) {
                if ("gw".equals(deviceModel.getMf())) {
                    IOTDataParse.writeDeviceProperty(Collections.singletonList("11"));
                } else {
                    SIMDataModel.writeSIMData(Collections.singletonList("E"));
                }
            }
            /*鎖定*/
        } else if (view.getId() == R.id.lock_on_off) {
            deviceModel.getControlModel().lock = lockSwitch.isChecked();
            if (Global.getInstance().version == 1) {
                if ("gw".equals(deviceModel.getMf())) {
                    if (deviceModel.isWifi()) {
                        IOTDataParse.writeDeviceProperty(Collections.singletonList("3"));
                    } else {
                        deviceModel.getControlModel().writeLock();
                    }
                } else {
                    // Non-"gw" version 1 devices use the same total-control write as the power
                    // switch, and versions 2 and 3 send the same letter "A".
                    deviceModel.getControlModel().writeTotalControl();
                }
            } else if (Global.getInstance().version == 2) {
                if ("gw".equals(deviceModel.getMf())) {
                    IOTDataParse.writeDeviceProperty(Collections.singletonList("3"));
                } else {
                    WifiDataModel.writeWifiData(Collections.singletonList("A"));
                }
            } else if (Global.getInstance().version == 3) {
                if ("gw".equals(deviceModel.getMf())) {
                    IOTDataParse.writeDeviceProperty(Collections.singletonList("3"));
                } else {
                    SIMDataModel.writeSIMData(Collections.singletonList("A"));
                }
            }
        } else if (view.getId() == R.id.wind_on_off) {
            // Only version 1 "gw" devices get a wind write; on every other path only the control
            // model changes.
            deviceModel.getControlModel().windOnOff = windSwitch.isChecked();
            if (Global.getInstance().version == 1) {
                if ("gw".equals(deviceModel.getMf())) {
                    deviceModel.getControlModel().writeWind();
                }
            }
        }
    }

    /**
     * 設置模式
     *
     * @param aromaModel 模式
     */
    public void setAromaModel(AromaModel aromaModel) {
        // The argument must be non-null, and it sets the fan switch from totalFan.
        this.aromaModel = aromaModel;
        fanSwitch.setChecked(aromaModel.totalFan);
    }
}
