/*
 * Lets the user correct the remaining oil of one aroma channel and sends the recalculated values
 * to the device. The dialog shows the previous amount and pre-fills an editor with the current
 * remainder. On confirm it reruns the fog and day calculations, then sends an update over the link
 * picked by the global version and the manufacturer code, and finally dismisses itself and calls
 * the optional listener.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.EditAmountView;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.SIMDataModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CalibrateDialog extends AlertDialog {
    public OnClickListener listener;
    private final AromaModel aromaModel;

    public CalibrateDialog(Context context, AromaModel model) {
        super(context);
        aromaModel = model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_calibrate);
        TextView oldAmountText = findViewById(R.id.text_old_amount);
        EditAmountView oilAmount = findViewById(R.id.oil_amount);
        oldAmountText.setText(aromaModel.oldOilAmount + "ml");
        oilAmount.setAmount(String.valueOf(aromaModel.remainder));
        oilAmount.maxValueLimit(aromaModel.total);
        findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is recalculated or sent when the field is empty or holds the current
                // remainder; with remainder 30, an entry of 30 only closes the dialog.
                if (!oilAmount.getAmount().isEmpty() && (Integer.parseInt(oilAmount.getAmount()) != aromaModel.remainder)) {
                    // The calculators take a zero-based position, so channel index 1 becomes 0.
                    // Both calculations finish before any write below is built.
                    CalculateModel.fogCalculate(aromaModel.index - 1, Integer.parseInt(oilAmount.getAmount()));
                    CalculateModel.dayCalculate(aromaModel.index - 1);
                    DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
                    // Version 1 branches between a gateway on wifi, a gateway over Bluetooth and
                    // per-packet Bluetooth writes. Versions 2 and 3 send either gateway property 8
                    // or the a/J codes through the wifi or SIM model. Any other version updates
                    // the calculations but sends nothing.
                    if (Global.getInstance().version == 1) {
                        if ("gw".equals(deviceModel.getMf())) {
                            if (deviceModel.isWifi()) {
                                IOTDataParse.writeDeviceProperty(Collections.singletonList("8"));
                            } else {
                                BtDataModel.writeGwOilCalculate(false);
                            }
                        } else {
                            // The packet list is built on the UI thread; only the writes run on a
                            // background thread, so the sleeps below don't hold up the dialog.
                            final List<byte[]> list = BtDataModel.writeOilCalculate();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        for (byte[] data : list) {
                                            BluetoothManager.getInstance().writeData(data, Contract.AK_CHARACTERISTIC_UUID);
                                            // Writes go out 200 ms apart, so three packets take
                                            // about 600 ms in all.
                                            Thread.sleep(200);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    } else if (Global.getInstance().version == 2) {
                        if (deviceModel.getMf().equals("gw")) {
                            IOTDataParse.writeDeviceProperty(Collections.singletonList("8"));
                        } else {
                            WifiDataModel.writeWifiData(Arrays.asList("a", "J"));
                        }
                    } else if (Global.getInstance().version == 3) {
                        if (deviceModel.getMf().equals("gw")) {
                            IOTDataParse.writeDeviceProperty(Collections.singletonList("8"));
                        } else {
                            SIMDataModel.writeSIMData(Arrays.asList("a", "J"));
                        }
                    }

                }
                // This runs on every confirm, changed or not. The listener may be null and is
                // called only after the dialog is dismissed.
                dismiss();
                if (listener != null) listener.clickListener();
            }
        });
    }

    public interface OnClickListener {
        void clickListener();
    }
}
