/*
 * Header of the device screen. It holds editors for the device name and label, the oil panel and
 * the total control switches, all backed by the shared device model from the Bluetooth manager.
 * The constructor inflates the layout, picks which panels show, then fills the editors and
 * registers a listener that repaints them on each device data change. saveName compares the
 * editors with the model, stores accepted values and returns what the caller must write to the
 * device, as byte packets or string codes.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.DeviceListener;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HeaderView extends LinearLayout {
    private final Context context;
    public EditText nameText;
    private EditText locationText;
    private TextView remarkLabel;
    public OilView oilView;
    /**
     * May be replaced by the oil panel's own control view in initializeAppearance; the data
     * listener reads this field on each change, so it updates whichever instance is held then.
     */
    public TotalControlView totalControlView;
    private final DeviceModel deviceModel;
    private Handler handler = new Handler();
    /**
     * Limits the truncation toast to one per 500 ms while typing.
     */
    private boolean isToastAllowed = true;

    public HeaderView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_header, this);
        deviceModel = BluetoothManager.getInstance().getDeviceModel();
        initializeAppearance();
        initializeDataSource();
    }

    /**
     * 保存名称和备注，返回需要写入设备的数据；未修改时返回空列表。
     */
    public List<Object> saveName() {
        // Holds byte[] packets for ak devices on version 1 and string codes otherwise, so the
        // caller must handle both types.
        List<Object> list = new ArrayList<>();
        // The model takes the new name only after the length check. An over-long name leaves the
        // model as it was and shows a toast.
        if (!nameText.getText().toString().equals(deviceModel.getDeviceName())) {
            // The check counts UTF-8 bytes, not characters: six Chinese characters are 18 bytes
            // and are rejected, even though the editor accepts up to 16 characters.
            byte[] bytes = nameText.getText().toString().getBytes(StandardCharsets.UTF_8);
            if (bytes.length <= 16) {
                deviceModel.setDeviceName(nameText.getText().toString());
                if (deviceModel.getMf().equals("ak")) {
                    if (Global.getInstance().version == 1) {
                        byte[] namePacket = BtDataModel.writeDeviceName();
                        if (namePacket != null) {
                            list.add(namePacket);
                        }
                    } else {
                        // Other versions use code B. The label step below adds B only if it is
                        // missing, so a single B covers a name change and a label change together.
                        list.add("B");
                    }
                } else {
                    list.add("6");
                }

            } else {
                Toast.makeText(context, R.string.longer16, Toast.LENGTH_LONG).show();
            }
        }

        if (!locationText.getText().toString().equals(deviceModel.getDeviceLabel())) {
            byte[] bytes = locationText.getText().toString().getBytes(StandardCharsets.UTF_8);
            // The label may take up to 126 UTF-8 bytes and follows the same accept-or-toast rule
            // as the name.
            if (bytes.length <= 126) {
                deviceModel.setDeviceLabel(locationText.getText().toString());
                if (deviceModel.getMf().equals("ak")) {
                    if (Global.getInstance().version == 1) {
                        // Version 1 label packets come back as a list and are all appended after
                        // any name packet.
                        list.addAll(BtDataModel.writeDeviceLabel());
                    } else {
                        if (!list.contains("B")) list.add("B");
                    }
                } else {
                    list.add("20");
                }

            } else {
                Toast.makeText(context, R.string.tooLong, Toast.LENGTH_LONG).show();
            }
        }
        return list;
    }

    private void initializeAppearance() {
        LinearLayout totalSwitchLayout = findViewById(R.id.total_switch);
        LinearLayout oilLayout = findViewById(R.id.oil_layout);
        nameText = findViewById(R.id.edit_device_name);
        locationText = findViewById(R.id.edit_device_label);
        remarkLabel = findViewById(R.id.remark_label);
        oilView = new OilView(context, oilLayout);
        totalControlView = new TotalControlView(context, totalSwitchLayout);
        setNameAndLabel();
        // There are three layouts. Several aromas keep only the total switch. An oil device or a
        // round-battery device hides the total switch and reuses the oil panel's control view.
        // Anything else hides the oil panel.
        if (deviceModel.isManyAroma()) {
            oilLayout.setVisibility(GONE);
        } else if (deviceModel.isOil() || (deviceModel.isBattery() && deviceModel.isRoundBattery())) {
            totalSwitchLayout.setVisibility(GONE);
            totalControlView = oilView.totalControlView;
        } else {
            oilLayout.setVisibility(GONE);
            totalControlView.hideIfAllGone();
        }

        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts the text to 16 UTF-16 characters and puts the caret at the end. The setText
                // call runs this method again with length 16, which passes the check, so the cut
                // stops there.
                if (s.length() > 16) {
                    nameText.setText(s.subSequence(0, 16));
                    nameText.setSelection(16);
                    if (isToastAllowed) {
                        Toast.makeText(context, R.string.longer16, Toast.LENGTH_SHORT).show();
                        isToastAllowed = false;
                        handler.postDelayed(() -> isToastAllowed = true, 500);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setNameAndLabel() {
        // Gateway devices hide the label editor and its caption unless the model says to show
        // them; all other devices show both.
        if ("gw".equals(deviceModel.getMf()) && !deviceModel.isShowLabel()) {
            locationText.setVisibility(GONE);
            remarkLabel.setVisibility(GONE);
        } else {
            nameText.setFocusable(true);
            locationText.setVisibility(VISIBLE);
            remarkLabel.setVisibility(VISIBLE);
        }
    }

    private void initializeDataSource() {
        nameText.setText(deviceModel.getDeviceName());
        locationText.setText(deviceModel.getDeviceLabel());
        DeviceListener dataListener = new DeviceListener() {
            @Override
            public void deviceDataChangeListener(Object deviceData, UUID uuid) {
                nameText.setText(deviceModel.getDeviceName());
                locationText.setText(deviceModel.getDeviceLabel());
                totalControlView.powerSwitch.setChecked(deviceModel.getControlModel().onOff);
                totalControlView.lockSwitch.setChecked(deviceModel.getControlModel().lock);
                totalControlView.lampState = deviceModel.getLampModel().state;
                totalControlView.lampSwitch.setState(deviceModel.getLampModel().state);
            }
        };
        // Listens while the header is on the window: taken off, it stops; shown again, it listens.
        BluetoothManager.getInstance().addDataChangeListener(this, dataListener);
    }

}
