/*
 * Shows the control screen for the device that BluetoothManager currently holds, as a two-page
 * ViewPager kept in step with a radio group. The first page is an AromaFragment or a
 * ControlFragment, chosen by isManyAroma, and the second is an AboutFragment. On creation,
 * Global's version decides the setup. Version 1 registers a connect-state listener, while versions
 * 2 and 3 send one initial key over IOTDataParse, WifiDataModel or SIMDataModel. The title's save
 * button gathers name and oil writes from the first page's header view and sends them the same
 * way, with Bluetooth packets for non-"gw" devices spaced out on a background thread.
 */
package com.VALREVIO.ChengHao.Device.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.DeviceListener;
import com.VALREVIO.ChengHao.Device.Adapter.ControlAdapter;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.SIMDataModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Device.Fragments.AboutFragment;
import com.VALREVIO.ChengHao.Device.Fragments.AromaFragment;
import com.VALREVIO.ChengHao.Device.Fragments.ControlFragment;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceControlActivity extends BaseActivity {
    /**
     * Taken once in onCreate; leftButtonClick renames this object in place.
     */
    private DeviceModel deviceModel;
    /**
     * Only one of controlFragment and aromaFragment is assigned, depending on isManyAroma, and
     * rightButtonClick reads the matching one.
     */
    private ControlFragment controlFragment;
    private AromaFragment aromaFragment;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the whole shared list, so every data-change listener held by BluetoothManager is
        // dropped, not only ones tied to this screen.
        BluetoothManager.getInstance().getDataChangeListenerList().clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);
        // Must come before initializeAppearance, which reads isManyAroma to pick the first page.
        deviceModel = BluetoothManager.getInstance().getDeviceModel();
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        ViewPager viewPager = findViewById(R.id.view_pager);
        RadioGroup radioGroup = findViewById(R.id.control_radio_group);
        RadioButton setButton = findViewById(R.id.set_button);
        RadioButton aboutButton = findViewById(R.id.about_button);
        List<Fragment> fragmentList = new ArrayList<>();
        if (deviceModel.isManyAroma()) {
            fragmentList.add(aromaFragment = new AromaFragment());
        } else {
            fragmentList.add(controlFragment = new ControlFragment());
        }
        fragmentList.add(new AboutFragment());
        // With this behavior only the visible page is resumed; the other page's fragment is held
        // at STARTED.
        ControlAdapter controlAdapter = new ControlAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragmentList);
        viewPager.setAdapter(controlAdapter);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Page indices 0 and 1 follow the order the fragments were added to fragmentList.
                if (checkedId == R.id.set_button) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == R.id.about_button) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update the radio group too. The save text is cleared on the about page
                // because rightButtonClick only collects data from page 0.
                if (position == 0) {
                    setButton.setChecked(true);
                    titleView.setRightButtonText(R.string.save);
                } else {
                    aboutButton.setChecked(true);
                    titleView.setRightButtonText("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initializeDataSource() {
        titleView.setTitleText(R.string.control);
        titleView.setRightButtonText(R.string.save);
        // Version 1 sends nothing here and only watches the connection. Versions 2 and 3 send one
        // initial key, "10" for mf "gw" and "U" otherwise.
        if (Global.getInstance().version == 1) {
            BluetoothManager.getInstance().setDeviceConnectState(new DeviceListener() {
                @Override
                public void deviceConnectStateListener(boolean connectState) {
                    // Only a disconnect acts. runOnUiThread makes the removal run on the main
                    // thread whatever thread delivers the callback.
                    if (!connectState) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Passes the index just below the last entry of Global's
                                // activities list; for example, with 3 activities it passes 1.
                                Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 2);
                            }
                        });
                    }
                }
            });
        } else if (Global.getInstance().version == 2) {
            if (deviceModel.getMf().equals("gw")) {
                IOTDataParse.writeDeviceProperty(Collections.singletonList("10"));
            } else {
                WifiDataModel.writeWifiData(Collections.singletonList("U"));
            }
        } else if (Global.getInstance().version == 3) {
            if (deviceModel.getMf().equals("gw")) {
                IOTDataParse.writeDeviceProperty(Collections.singletonList("10"));
            } else {
                SIMDataModel.writeSIMData(Collections.singletonList("U"));
            }
        }
    }

    @Override
    public void leftButtonClick() {
        if (Global.getInstance().version == 1) {
            // Applies only to "gw" devices whose name is not in PURE_DEVICE_NAME and is shorter
            // than 15 characters. For example, "Aroma" becomes "Aroma_" followed by the MAC.
            if (!Contract.PURE_DEVICE_NAME.contains(deviceModel.getDeviceName()) && deviceModel.getDeviceName().length() < 15 && deviceModel.getMf().equals("gw")) {
                deviceModel.setDeviceName(deviceModel.getDeviceName() + "_" + deviceModel.getMac());
            }
            // Version 1 calls removeForActivity(2) in place of the base back handling.
            Global.getInstance().removeForActivity(2);
        } else {
            super.leftButtonClick();
        }
    }

    @Override
    public void rightButtonClick() {
        // Holds byte[] packets for Bluetooth devices and String keys for the other connection types
        List writeList = new ArrayList<>();
        String deviceName;
        // No null check on this branch: aromaFragment is always created when isManyAroma is true,
        // but its header view must already exist.
        if (deviceModel.isManyAroma()) {
            deviceName = aromaFragment.headerView.nameText.getText().toString();
            writeList.addAll(aromaFragment.headerView.saveName());
        } else {
            // If the header view isn't ready, the name stays empty and the check below stops the
            // save.
            if (controlFragment != null && controlFragment.headerView != null && controlFragment.headerView.nameText != null) {
                deviceName = controlFragment.headerView.nameText.getText().toString();
                writeList.addAll(controlFragment.headerView.saveName());
            } else {
                deviceName = "";
            }
            if (controlFragment != null && controlFragment.headerView != null && controlFragment.headerView.oilView != null) {
                writeList.addAll(controlFragment.headerView.oilView.saveOilData());
            }
        }
        // A blank or whitespace-only name returns before anything is written and before the
        // keyboard is hidden.
        if (deviceName.trim().isEmpty()) {
            Toast.makeText(this, R.string.name_require, Toast.LENGTH_LONG).show();
            return;
        } else if (Global.getInstance().version == 1) {
            if ("gw".equals(deviceModel.getMf())) {
                if (deviceModel.isWifi()) {
                    List<String> gwList = new ArrayList<>();
                    // Each element is assigned to String, so here the header views must have
                    // produced String keys; a byte[] element would throw ClassCastException.
                    for (String data : (List<String>) writeList) {
                        gwList.add(data);
                    }
                    IOTDataParse.writeDeviceProperty(gwList);
                } else {
                    // For Bluetooth "gw" devices, the collected writeList is not sent; only
                    // writeGwOilCalculate(true) runs.
                    BtDataModel.writeGwOilCalculate(true);
                }
            } else {
                // Runs off the UI thread because of the sleeps. Each packet is followed by a 200
                // ms pause, so 3 packets add 600 ms.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (Object data : writeList) {
                                BluetoothManager.getInstance().writeData((byte[]) data, Contract.AK_CHARACTERISTIC_UUID);
                                Thread.sleep(200);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else {
            List<String> keyList = new ArrayList<>();
            for (String data : (List<String>) writeList) {
                keyList.add(data);
            }
            // "gw" devices go through IOTDataParse whatever the version. Otherwise version 2 uses
            // WiFi, and any other version besides 1 uses SIM.
            if ("gw".equals(deviceModel.getMf())) {
                IOTDataParse.writeDeviceProperty(keyList);
            } else if (Global.getInstance().version == 2) {
                WifiDataModel.writeWifiData(keyList);
            } else {
                SIMDataModel.writeSIMData(keyList);
            }
        }
        // Reached only after a successful dispatch, not after the blank-name return.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
