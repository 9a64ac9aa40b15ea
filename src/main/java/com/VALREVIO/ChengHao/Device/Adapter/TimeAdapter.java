/*
 * Binds the timed work slots of one aroma as RecyclerView rows showing time, repeat days, strength
 * grade and an on/off box. The owner replaces dataSourceList with the model's own list. A tap on
 * the box flips timeOnOff and sends the change by a path chosen from Global.version and the
 * device's manufacturer and link type. It then recomputes the daily figure when the oil UI is
 * "010".
 */
package com.VALREVIO.ChengHao.Device.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.SIMDataModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.DataUtil;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.GwBleCtrl;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimeAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Public and replaced by the owning screen; item count and binding read whichever list is set
     * here.
     */
    public List<DeviceTimeModel> dataSourceList;
    public TimeAdapter(Context context) {
        this.context = context;
        dataSourceList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        DeviceTimeModel timeModel = dataSourceList.get(position);
        viewHolder.timeText.setText(timeModel.getTimeString());
        viewHolder.onOffButton.setChecked(timeModel.timeOnOff);
        // A custom grade shows the custom label; otherwise the grade label text is joined with the
        // number, so grade 3 shows the label followed by 3.
        viewHolder.gradeText.setText(timeModel.customGrade ? context.getText(R.string.custom) : context.getText(R.string.grade_number) + String.valueOf(timeModel.grade));
        // Seven '1' characters show as every day; any other pattern goes through getRepeatString.
        if (timeModel.repeat.equals("1111111")) {
            viewHolder.repeatText.setText(R.string.every_day);
        } else {
            viewHolder.repeatText.setText(timeModel.getRepeatString(context));
        }
        // Each bind sets a new listener that holds this row's model and holder, so a recycled
        // holder never acts on the slot it showed before.
        viewHolder.onOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model flag is flipped first, before any write path runs.
                timeModel.timeOnOff = !timeModel.timeOnOff;
                DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
                if (Global.getInstance().version == 1) {
                    if ("gw".equals(deviceModel.getMf())) {
                        // For "gw" devices in version 1, DataUtil.allow gates sending; when it
                        // refuses, the flag and the box are set back and a toast is shown.
                        if (DataUtil.allow()) {
                            if (deviceModel.isWifi()) {
                                IOTDataParse.writeDeviceProperty(Collections.singletonList("4"));
                            } else {
                                GwBleCtrl.ctrlTasksAndPower();
                            }
                        } else {
                            // Too frequent: revert the toggle
                            timeModel.timeOnOff = !timeModel.timeOnOff;
                            viewHolder.onOffButton.setChecked(timeModel.timeOnOff);
                            Toast.makeText(context, R.string.operation_too_frequent, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        timeModel.writeData();
                    }
                } else {
                    if (Global.getInstance().version == 2) {
                        if ("gw".equals(deviceModel.getMf())) {
                            IOTDataParse.writeDeviceProperty(Collections.singletonList("4"));
                        } else {
                            // aroma is 1-based, so aroma 1 sends aromaKey[0]. Version 3 uses the
                            // same Wi-Fi key table but sends it over SIM; any other version only
                            // flips the flag.
                            WifiDataModel.writeWifiData(Collections.singletonList(WifiDataModel.aromaKey[timeModel.aroma - 1]));
                        }
                    } else if (Global.getInstance().version == 3) {
                        if ("gw".equals(deviceModel.getMf())) {
                            IOTDataParse.writeDeviceProperty(Collections.singletonList("4"));
                        } else {
                            SIMDataModel.writeSIMData(Collections.singletonList(WifiDataModel.aromaKey[timeModel.aroma - 1]));
                        }
                    }
                }
                // Runs after whichever branch above was taken, when the oil UI is "010", with the
                // 0-based aroma index.
                if ("010".equals(deviceModel.getOilUI())) {
                    CalculateModel.dayCalculate(timeModel.aroma - 1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSourceList.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView timeText;
        public TextView repeatText;
        public TextView gradeText;
        public CheckBox onOffButton;

        public ViewHolder(@NonNull View view) {
            super(view);
            timeText = view.findViewById(R.id.time_text);
            repeatText = view.findViewById(R.id.repeat_text);
            gradeText = view.findViewById(R.id.grade_text);
            onOffButton = view.findViewById(R.id.time_on_off);
        }
    }
}
