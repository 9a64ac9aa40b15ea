/*
 * Builds the aroma panel for the connected device and keeps its widgets in step with one
 * AromaModel at a time. initializeAppearance picks which amount layout to inflate from the battery
 * flag, the oil UI code ("010", "011", "100" or other) and the manufacturer, and it creates the
 * TotalControlView switch row. setAromaModel supplies the model and refreshes the widgets through
 * updateOilAmount, and the same refresh runs on device data changes and after calibration.
 * saveOilData reads edited fields back into the model and returns the writes to send.
 * setAromaModel must be called before saveOilData or any click, because those paths use aromaModel
 * without a null check.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.DeviceListener;
import com.VALREVIO.ChengHao.CustomView.EditAmountView;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.SIMDataModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the click listener for the fog switch, the name edit button and the calibrate button,
 * and tells them apart by view id.
 */
public class OilView implements View.OnClickListener {
    private final static String TAG = "Scent";

    private final Context context;

    public TotalControlView totalControlView;

    private OilRoundView oilRoundView;
    /**
     * Each of these is bound only in its own layout branch of initializeAppearance and stays null
     * otherwise: batteryAmount for battery devices, fogAmount and dayAmount for "010", oilTotal
     * for the default branch, and oilRemain for both "010" and the default branch.
     */
    private EditAmountView oilTotal, oilRemain, fogAmount,
            batteryAmount, dayAmount;

    /**
     * Stays null until setAromaModel runs, and updateOilAmount returns early while it is null.
     */
    private AromaModel aromaModel;

    /**
     * These are rebound when a second name layout is inflated for the "100" UI, so they then point
     * at the inflated copy.
     */
    private CheckBox fogSwitch;
    private EditText aromaName;

    private final DeviceModel deviceModel;

    /**
     * 初始化
     *
     * @param context 對象
     */
    public OilView(Context context, View view) {
        this.context = context;
        // Read once at construction, so every later branch in this class uses this device's flags.
        deviceModel = BluetoothManager.getInstance().getDeviceModel();
        initializeAppearance(view);
        // Only single-aroma devices register for data-change refreshes; multi-aroma panels refresh
        // only through setAromaModel and the calibrate callback.
        if (!deviceModel.isManyAroma()) {
            initializeDataSource(view);
        }
    }

    /**
     * 收集需寫入的設定
     */
    public List<Object> saveOilData() {
        // Mixes byte arrays and single-letter command strings; it stays empty when nothing differs
        // from the model.
        List<Object> data = new ArrayList<>();
        if (!aromaName.getText().toString().isEmpty()
                && !aromaName.getText().toString().equals(aromaModel.name)) {
            // The name is stored in the model only after the length check passes; a rejected
            // name leaves the model as it was and shows the toast.
            // The limit counts UTF-8 bytes, not characters. For example, five CJK characters take
            // 15 bytes and pass, while six take 18 and are rejected.
            if (aromaName.getText().toString().getBytes(StandardCharsets.UTF_8).length <= 16) {
                aromaModel.name = aromaName.getText().toString();
                // Only "ak" devices get a name write: a built packet on version 1, otherwise the
                // letter "S". Other makers only see the model updated.
                if (deviceModel.getMf().equals("ak")) {
                    if (Global.getInstance().version == 1) {
                        data.add(BtDataModel.writeOilName());
                    } else {
                        data.add("S");
                    }
                }
            } else {
                Toast.makeText(context, R.string.longer16, Toast.LENGTH_LONG).show();
            }
        }
        // Under "010" a write is added when either the remainder or the fog amount differs from
        // the model, and both fields must be non-empty.
        if ("010".equals(deviceModel.getOilUI())) {
            if (!fogAmount.getAmount().isEmpty() && !oilRemain.getAmount().isEmpty()) {
                if (Integer.parseInt(oilRemain.getAmount()) != aromaModel.remainder
                        || Float.parseFloat(fogAmount.getAmount()) != aromaModel.fogAmount) {
                    aromaModel.remainder = Integer.parseInt(oilRemain.getAmount());
                    aromaModel.fogAmount = Float.parseFloat(fogAmount.getAmount());
                    // Passes one less than aromaModel.index; for index 1 the calculation gets
                    // position 0.
                    CalculateModel.dayCalculate(aromaModel.index - 1);
                    // Runs after the day calculation so the remaining-days field shows the new
                    // result.
                    updateOilAmount();//刷新香水狀態
                    if (deviceModel.getMf().equals("ak")) {
                        if (Global.getInstance().version == 1) {
                            data.addAll(BtDataModel.writeOilCalculate());
                        } else {
                            data.add("a");
                            data.add("J");
                        }
                    } else {
                        // Non-"ak" devices get the letter "8" on every version.
                        data.add("8");
                    }
                }
            }
        } else if ("011".equals(deviceModel.getOilUI())) {
            // Under "011" only the remainder is editable, which matches setEditState in
            // initializeAppearance. Non-"ak" devices only have the model updated.
            if (!oilRemain.getAmount().isEmpty()) {
                int amount = Integer.parseInt(oilRemain.getAmount());
                if (aromaModel.remainder != amount) {
                    aromaModel.remainder = amount;
                    updateOilAmount();//刷新香水狀態
                    if (deviceModel.getMf().equals("ak")) {
                        if (Global.getInstance().version == 1) {
                            byte[] amountPacket = BtDataModel.writeOilAmount();
                            // A null packet from writeOilAmount adds nothing to the list.
                            if (amountPacket != null) {
                                data.add(amountPacket);
                            }
                        } else {
                            data.add("J");
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * 初始化外觀
     */
    private void initializeAppearance(View view) {
        LinearLayout oilAmountLayout = view.findViewById(R.id.oil_amount_layout);
        LinearLayout aromaNameLayout = view.findViewById(R.id.aroma_name_layout);

        totalControlView = new TotalControlView(context, view.findViewById(R.id.switch_layout));
        oilRoundView = view.findViewById(R.id.oil_round_view);

        // This first binding uses the static name layout; the "100" branch below may rebind it to
        // an inflated one.
        initAromaNameLayout(aromaNameLayout);

        if ("gw".equals(deviceModel.getMf())) {
            aromaNameLayout.setVisibility(View.GONE);
        }

        // The calibrate button exists only for "010". hideIfAllGone runs after the button is
        // hidden, so the switch layout collapses when every one of its children is gone.
        if (!"010".equals(deviceModel.getOilUI())) {
            view.findViewById(R.id.button_calibrate).setVisibility(View.GONE);
            totalControlView.hideIfAllGone();
        }

        // The aroma name row is also hidden for Bluetooth version 2.0 and for battery devices, and
        // the amount area is then centred vertically.
        if (deviceModel.getBlueVersion() == 2.0 || deviceModel.isBattery()) {
            aromaNameLayout.setVisibility(View.GONE);
            oilAmountLayout.setGravity(Gravity.CENTER_VERTICAL);
        }
        // The branches are exclusive, and the battery check wins over any oil UI code.
        if (deviceModel.isBattery()) {
            // inflate with a root attaches the layout and returns that root, so findViewById here
            // searches the whole oilAmountLayout.
            View batteryLayout = LayoutInflater.from(context).inflate(R.layout.view_battery_amount, oilAmountLayout);
            batteryAmount = batteryLayout.findViewById(R.id.battery_amount);
        } else if ("010".equals(deviceModel.getOilUI())) {
            View amountLayout = LayoutInflater.from(context).inflate(R.layout.view_fog_amount, oilAmountLayout);
            fogAmount = amountLayout.findViewById(R.id.fog_amount);
            oilRemain = amountLayout.findViewById(R.id.oil_remain_amount);
            dayAmount = amountLayout.findViewById(R.id.remain_day);
            fogAmount.pointLimit();
            view.findViewById(R.id.button_calibrate).setOnClickListener(this);
        } else if ("100".equals(deviceModel.getOilUI())) {
            aromaNameLayout.setVisibility(View.GONE);
            oilAmountLayout.setGravity(Gravity.CENTER_VERTICAL);
            if (!"gw".equals(BluetoothManager.getInstance().getDeviceModel().getMf())) {
                View editLayout = LayoutInflater.from(context).inflate(R.layout.view_edit_aroma, oilAmountLayout);
                // Rebinds fogSwitch, aromaName and the edit button's listener to the inflated edit
                // layout.
                initAromaNameLayout(editLayout);
            }
        } else {
            if (!"gw".equals(BluetoothManager.getInstance().getDeviceModel().getMf())) {
                View oilLayout = LayoutInflater.from(context).inflate(R.layout.view_oil_amount, oilAmountLayout);
                oilTotal = oilLayout.findViewById(R.id.oil_total_amount);
                oilRemain = oilLayout.findViewById(R.id.oil_remain_amount);
                oilRemain.setEditState("011".equals(deviceModel.getOilUI()));
            }
        }

    }

    /**
     * 初始化數據源
     */
    private void initializeDataSource(View view) {
        // Refreshes on every data change regardless of type or UUID, while the panel is on the
        // window: taken off, it stops listening; shown again, it listens again.
        DeviceListener listener = new DeviceListener() {
            @Override
            public void deviceDataChangeListener(Object deviceData, UUID uuid) {
                // Ignores the payload and redraws from whatever aromaModel currently holds.
                updateOilAmount();
            }
        };
        BluetoothManager.getInstance().addDataChangeListener(view, listener);
    }

    /**
     * 初始化名字佈局
     *
     * @param layout 佈局
     */
    private void initAromaNameLayout(View layout) {
        fogSwitch = layout.findViewById(R.id.fog_on_off);
        aromaName = layout.findViewById(R.id.edit_aroma);
        layout.findViewById(R.id.button_edit).setOnClickListener(this);
        // The per-aroma fog switch is active only on multi-aroma devices; otherwise it is hidden
        // and never listened to.
        if (deviceModel.isManyAroma()) {
            fogSwitch.setOnClickListener(this);
        } else {
            fogSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新香水狀態
     */
    private void updateOilAmount() {
        // Any failure in the refresh is logged under the "Scent" tag instead of being thrown to
        // the listener or dialog that called it.
        try {
            if (aromaModel == null) {
                return;
            }
            /*初始化名字*/
            aromaName.setText(aromaModel.name);
            oilRoundView.setOilAmount(aromaModel);
            if (oilRemain != null) {
                // Sets the remainder's upper limit to the model total before any value is written
                // into the field.
                oilRemain.maxValueLimit(aromaModel.total);
            }
            /*檢查電池*/
            if (deviceModel.isBattery()) {
                batteryAmount.setAmount(String.valueOf(deviceModel.getBatteryAmount()));
                return;
            }
            if (!deviceModel.isOil()) {
                return;
            }
            /*初始化各設定*/
            if (!"010".equals(deviceModel.getOilUI())) {
                // The "100" UI has no amount fields, so only the name and the round view are
                // refreshed for it.
                if (!"100".equals(deviceModel.getOilUI())) {
                    if (oilTotal != null) {
                        oilTotal.setAmount(String.valueOf(aromaModel.total));
                    }
                    if (oilRemain != null) {
                        oilRemain.setAmount(String.valueOf(aromaModel.remainder));
                    }
                }
            } else {
                // Failures here are dropped silently, for example if one of the "010" fields was
                // never bound.
                try {
                    fogAmount.setAmount(String.valueOf(aromaModel.fogAmount));
                    oilRemain.setAmount(String.valueOf(aromaModel.remainder));
                    dayAmount.setAmount(String.valueOf(aromaModel.day));
                } catch (Exception ignored) {

                }
            }
        } catch (Exception e) {
            LogUtil.logErr(TAG, "updateOilAmount error: " + e.getMessage());
        }
    }

    /**
     * 點擊事件
     *
     * @param view 被點擊的view
     */
    @Override
    public void onClick(View view) {
        // The model is updated first. Version 1 writes through the model, versions 2 and 3 send
        // the letter "L", and any other version sends nothing.
        if (view.getId() == R.id.fog_on_off) {
            aromaModel.totalFog = fogSwitch.isChecked();
            if (Global.getInstance().version == 1) {
                aromaModel.writeTotalOnOff();
            } else if (Global.getInstance().version == 2) {
                WifiDataModel.writeWifiData(Collections.singletonList("L"));
            } else if (Global.getInstance().version == 3) {
                SIMDataModel.writeSIMData(Collections.singletonList("L"));
            }

            /*計算天數*/
            if (deviceModel.getOilUI().equals("010")) {
                CalculateModel.dayCalculate(aromaModel.index - 1);
            }
        } else if (view.getId() == R.id.button_edit) {
            // Makes the name field editable by touch, opens the soft keyboard on it and puts the
            // cursor after the last character.
            aromaName.setFocusableInTouchMode(true);
            aromaName.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) aromaName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(aromaName, 0);
            aromaName.setSelection(aromaName.getText().length());
        } else if (view.getId() == R.id.button_calibrate) {
            CalibrateDialog dialog = new CalibrateDialog(context, aromaModel);
            dialog.show();
            // The listener is assigned after show(), and it redraws the panel once the dialog
            // reports its click.
            dialog.listener = new CalibrateDialog.OnClickListener() {
                @Override
                public void clickListener() {
                    updateOilAmount();
                }
            };
        }
    }

    /**
     * The argument must be non-null; the widgets are refreshed before the switch takes the model's
     * totalFog value.
     */
    public void setAromaModel(AromaModel aromaModel) {
        this.aromaModel = aromaModel;
        updateOilAmount();
        fogSwitch.setChecked(aromaModel.totalFog);
    }
}
