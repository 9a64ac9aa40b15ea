/*
 * Edits one timer entry for the current device, passed in as the "time" extra. The screen holds
 * start and end times in 24-hour pickers, a grade set with add and subtract buttons or custom work
 * and stop values, and seven day checkboxes. Picker listeners write straight into the entry. On
 * save, the entry is checked, given a repeat string, and stored into its aroma's allTimeList, and
 * showTimeList is rebuilt from allTimeList. The result is then sent by the transport chosen from
 * Global's version and the device's mf, after which removeForActivity(1) is called.
 */
package com.VALREVIO.ChengHao.Device.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.SIMDataModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.GwBleCtrl;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SetWorkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The selected state of gradeImageView also acts as the mode flag: onClick only changes the
     * grade while it is selected.
     */
    private ImageView gradeImageView, customImageView;
    private TimePicker startTimePicker, endTimePicker;
    private TextView gradeTextView;
    private NumberPicker customWorkPicker, customStopPicker;
    private Button gradeAddButton, gradeSubButton;
    /**
     * The order runs from Saturday to Sunday and matches the character positions of
     * timeModel.repeat. For example, "1000001" means Saturday and Sunday.
     */
    private final List<CheckBox> checkBoxList = new ArrayList<>();
    private DeviceModel deviceModel;
    /**
     * Edited in place by the listeners and by onClick, then stored into the aroma's allTimeList on
     * save.
     */
    private DeviceTimeModel timeModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_work);
        // Views must be looked up before initializeDataSource fills them.
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        titleView.setTitleText(R.string.work_time_set);
        titleView.setRightButtonText(R.string.save);
        startTimePicker = findViewById(R.id.start_time_picker);
        endTimePicker = findViewById(R.id.end_time_picker);
        gradeImageView = findViewById(R.id.grade_image_view);
        customImageView = findViewById(R.id.custom_image_view);
        gradeTextView = findViewById(R.id.grade_number_text);
        customWorkPicker = findViewById(R.id.custom_work_picker);
        customStopPicker = findViewById(R.id.custom_stop_picker);
        gradeAddButton = findViewById(R.id.grade_add_button);
        gradeSubButton = findViewById(R.id.grade_sub_button);
        checkBoxList.add(findViewById(R.id.sat_check));
        checkBoxList.add(findViewById(R.id.fri_check));
        checkBoxList.add(findViewById(R.id.thur_check));
        checkBoxList.add(findViewById(R.id.wed_check));
        checkBoxList.add(findViewById(R.id.tue_check));
        checkBoxList.add(findViewById(R.id.mon_check));
        checkBoxList.add(findViewById(R.id.sun_check));
        gradeAddButton.setOnClickListener(this);
        gradeSubButton.setOnClickListener(this);
        findViewById(R.id.grade_select).setOnClickListener(this);
        findViewById(R.id.custom_select).setOnClickListener(this);
    }

    private void initializeDataSource() {
        deviceModel = BluetoothManager.getInstance().getDeviceModel();
        // A missing "time" extra leaves this null and fails on the log line below.
        timeModel = (DeviceTimeModel) getIntent().getSerializableExtra("time");
        LogUtil.logInfo("Scent","initializeDataSource timeModel.index:"+timeModel.index+";repeat:"+timeModel.repeat);

        startTimePicker.setIs24HourView(true);
        startTimePicker.setHour(timeModel.hourOn);
        startTimePicker.setMinute(timeModel.minuteOn);
        endTimePicker.setIs24HourView(true);
        endTimePicker.setHour(timeModel.hourOff);
        endTimePicker.setMinute(timeModel.minuteOff);

        // The display never shows less than 1. Because save reads the grade back from this text, a
        // stored 0 is saved as 1.
        gradeTextView.setText(String.valueOf(Math.max(timeModel.grade, 1)));
        // The selected state marks whether a further step is possible. For example, with a max
        // grade of 5 and grade 5, the add button is unselected.
        gradeSubButton.setSelected(timeModel.grade > 1);
        gradeAddButton.setSelected(timeModel.grade < deviceModel.getMaxGrade());
        // On non-custom devices the grade image is hidden but still selected, so the add and
        // subtract buttons keep working.
        if (deviceModel.isCustom()) {
            gradeImageView.setSelected(!timeModel.customGrade);
            customImageView.setSelected(timeModel.customGrade);
            customWorkPicker.setMinValue(deviceModel.getCustomOnMin());
            customWorkPicker.setMaxValue(deviceModel.getCustomOnMax());
            customWorkPicker.setValue(timeModel.customWork);
            customStopPicker.setMinValue(deviceModel.getCustomOffMin());
            customStopPicker.setMaxValue(deviceModel.getCustomOffMax());
            customStopPicker.setValue(timeModel.customStop);
            // These listeners update timeModel only on later changes; the initial values come from
            // timeModel itself.
            customWorkPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                    timeModel.customWork = newValue;
                }
            });
            customStopPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                    timeModel.customStop = newValue;
                }
            });
        } else {
            gradeImageView.setVisibility(View.GONE);
            gradeImageView.setSelected(true);
            findViewById(R.id.custom_layout).setVisibility(View.GONE);
        }
        for (int i = 0; i < checkBoxList.size(); i++) {
            // repeat must hold at least seven characters. Character i sets checkbox i in the
            // Saturday-first order.
            checkBoxList.get(i).setChecked(timeModel.repeat.charAt(i) == '1');
        }
        // Registered after the initial setHour and setMinute calls, so filling the pickers doesn't
        // write back into timeModel.
        startTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                timeModel.hourOn = hourOfDay;
                timeModel.minuteOn = minute;
            }
        });
        endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                timeModel.hourOff = hourOfDay;
                timeModel.minuteOff = minute;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.grade_add_button || view.getId() == R.id.grade_sub_button) {
            if (gradeImageView.isSelected()) {
                // The displayed text is the working value, so this stays in step with what save
                // reads.
                int grade = Integer.parseInt(gradeTextView.getText().toString());
                // At a bound the grade is left unchanged but still stored. For example, with max
                // 5, pressing add at 5 keeps 5.
                if (view.getId() == R.id.grade_add_button && grade < deviceModel.getMaxGrade()) {
                    grade = grade + 1;
                } else if (view.getId() == R.id.grade_sub_button && grade > 1) {
                    grade = grade - 1;
                }
                timeModel.grade = grade;
                gradeTextView.setText(String.valueOf(grade));
                gradeSubButton.setSelected(timeModel.grade > 1);
                gradeAddButton.setSelected(timeModel.grade < deviceModel.getMaxGrade());
            }
        } else if (view.getId() == R.id.grade_select) {
            // Only switches the mode; the custom work and stop values set earlier are kept in
            // timeModel.
            timeModel.customGrade = false;
            customImageView.setSelected(false);
            gradeImageView.setSelected(true);
        } else if (view.getId() == R.id.custom_select) {
            timeModel.customGrade = true;
            customImageView.setSelected(true);
            gradeImageView.setSelected(false);
        }
    }

    @Override
    public void rightButtonClick() {
        StringBuilder builder = new StringBuilder();
        // Rejects only when all four values are zero, that is 00:00 to 00:00. For example, 00:00
        // to 00:10 passes.
        if (timeModel.hourOn <= 0 && timeModel.minuteOn <= 0 && timeModel.hourOff <= 0 && timeModel.minuteOff <= 0) {
            Toast.makeText(this, R.string.selectTime, Toast.LENGTH_LONG).show();
            return;
        }
        for (CheckBox checkBox : checkBoxList) {
            builder.append(checkBox.isChecked() ? "1" : "0");
        }
        // With no day checked, nothing is stored; only the listener edits already made to
        // timeModel remain.
        if (builder.toString().equals("0000000")) {
            Toast.makeText(this, R.string.selectDay, Toast.LENGTH_LONG).show();
        } else {
            timeModel.repeat = builder.toString();
            timeModel.timeOnOff = true;
            timeModel.show = true;
            timeModel.grade = Integer.parseInt(gradeTextView.getText().toString());
            // aroma and index are 1-based. For example, aroma 1 with index 3 replaces position 2
            // of the first aroma's allTimeList, which must already have that slot.
            AromaModel aromaModel = deviceModel.getAromaModelList().get(timeModel.aroma - 1);
            aromaModel.allTimeList.set(timeModel.index - 1, timeModel);
            // Rebuilt in allTimeList order, keeping only entries whose show flag is set.
            aromaModel.showTimeList.clear();
            for (DeviceTimeModel deviceTimeModel : aromaModel.allTimeList) {
                if (deviceTimeModel.show) {
                    aromaModel.showTimeList.add(deviceTimeModel);
                }
            }
            if (Global.getInstance().version == 1) {
                if ("gw".equals(deviceModel.getMf())) {
                    // In custom mode, for every model node except 23, the saved work and stop
                    // values are copied onto every shown entry of this aroma.
                    if (timeModel.customGrade && BluetoothManager.getInstance().getDeviceModel().getModelNode() != 23) {
                        for (DeviceTimeModel deviceTimeModel : aromaModel.showTimeList) {
                            deviceTimeModel.customWork = timeModel.customWork;
                            deviceTimeModel.customStop = timeModel.customStop;
                        }
                    }
                    if (deviceModel.isWifi()) {
                        IOTDataParse.writeDeviceProperty(Collections.singletonList(deviceModel.getModelNode().toString()));
                    } else {
                        GwBleCtrl.ctrlTasksAndPower();
                    }
                } else {
                    // Non-"gw" Bluetooth devices have the entry write itself.
                    timeModel.writeData();
                }
            } else if (Global.getInstance().version == 2) {
                if ("gw".equals(deviceModel.getMf())) {
                    IOTDataParse.writeDeviceProperty(Collections.singletonList(deviceModel.getModelNode().toString()));
                } else {
                    // aromaKey is indexed by aroma - 1; the SIM branch below uses the same
                    // WifiDataModel array.
                    WifiDataModel.writeWifiData(Collections.singletonList(WifiDataModel.aromaKey[timeModel.aroma - 1]));
                }
            } else if (Global.getInstance().version == 3) {
                if ("gw".equals(deviceModel.getMf())) {
                    IOTDataParse.writeDeviceProperty(Collections.singletonList("4"));
                } else {
                    SIMDataModel.writeSIMData(Collections.singletonList(WifiDataModel.aromaKey[timeModel.aroma - 1]));
                }
            }
            // Only an oil UI of "010" triggers dayCalculate, which gets the 0-based aroma index.
            if ("010".equals(deviceModel.getOilUI())) {
                CalculateModel.dayCalculate(timeModel.aroma - 1);
            }
            // Reached only on a successful save; the validation returns above leave the screen
            // open.
            Global.getInstance().removeForActivity(1);
        }
    }
}
