/*
 * Fills the shared device model from a device state snapshot and sends edited settings back to the
 * device. initSIMData reads each optional JSON group of the snapshot into the DeviceModel held by
 * BluetoothManager, rebuilding its grade and aroma lists. writeSIMData reads the same model back,
 * encodes each requested attribute letter as a hex or text string, and posts them together through
 * the network API when the device status is 1. The two methods share only that DeviceModel, so
 * edits made between a read and a write go out with the next write.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SIMDataModel {

    /**
     * 反序列化聚合数据，初始化设备数据
     * @param data  根据json字符串对应的设备状态格式
     */
    public static void initSIMData(AliDeviceDataModel data) {
        // Only derived widths are used: jsonKey - 2 is 4 and jsonKey / 3 is 2, and the charAt
        // indexes below assume the binary strings have at least that many characters.
        final int jsonKey = 6;
        DeviceModel model = BluetoothManager.getInstance().getDeviceModel();
        // Grades and aromas are rebuilt from this snapshot, so the old entries are dropped first
        // rather than merged.
        model.getGradeModelList().clear();
        model.getAromaModelList().clear();
        model.setDeviceName(data.deviceName);
        model.setDeviceType(data.deviceType);
        model.setDeviceLabel(data.deivceLabel);
        model.setRssi(data.rssi);
        if (data.version != null) {
            for (String key : data.version.keySet()) {
                if (key.equals("PcbVersion")) {
                    model.setPCBVersion(data.version.getString("PcbVersion"));
                } else if (key.equals("EquipmentVersion")) {
                    model.setEquipmentVersion(data.version.getString("EquipmentVersion"));
                }
            }
        }
        if (!data.imgId.isEmpty()) {
            // The image id is read as hex, e.g. "1A" gives 26 and the URL field becomes "26". Zero
            // or a negative value leaves the old URL in place.
            int imgId = Integer.parseInt(data.imgId, 16);
            if (imgId > 0) model.setImageUrl(String.valueOf(imgId));
        }
        if (data.funChoose != null) {
            // Each key is handled on its own, so the order of keys in the JSON does not matter and
            // unknown keys are ignored.
            for (String key : data.funChoose.keySet()) {
                if (key.equals("OilEn")) {
                    model.setOil(data.funChoose.getIntValue("OilEn") == 1);
                } else if (key.equals("CustomEn")) {
                    model.setCustom(data.funChoose.getIntValue("CustomEn") == 1);
                } else if (key.equals("BitsEn1")) {
                    String binary = HexConver.intToBinary(data.funChoose.getIntValue("BitsEn1"), jsonKey - 2);
                    // Character 3 is the fan flag. A string "1001" starts with "10", so it sets
                    // OilUI to "010" and turns the fan on. Strings starting with "0" leave OilUI
                    // unchanged.
                    model.setFan(binary.charAt(3) == '1');
                    if (binary.startsWith("10")) {
                        model.setOilUI("010");
                    } else if (binary.startsWith("11")) {
                        model.setOilUI("100");
                    }
                } else if (key.equals("BitsEn2")) {
                    String binary = HexConver.intToBinary(data.funChoose.getIntValue("BitsEn2"), jsonKey - 2);
                    model.getLampModel().show = binary.charAt(3) == '1';
                    model.getControlModel().show = binary.charAt(1) == '1';
                    model.setLock(binary.charAt(0) == '1');
                    // The power state is copied only when BitsEn2 is present, not from any key of
                    // its own.
                    model.getControlModel().onOff = data.powerSwitch;
                } else if (key.equals("LightUI")) {
                    model.getLampModel().ui = data.funChoose.getIntValue("LightUI");
                }
            }
        }
        // Stays 0 when limit or AromaMax is absent, and then the aroma loop below does not run at
        // all.
        int aromaMax = 0;
        if (data.limit != null) {
            for (String key : data.limit.keySet()) {
                if (key.equals("PauseMin")) {
                    model.setCustomOffMin(data.limit.getIntValue("PauseMin"));
                } else if (key.equals("PauseMax")) {
                    model.setCustomOffMax(data.limit.getIntValue("PauseMax"));
                } else if (key.equals("AromaMax")) {
                    aromaMax = data.limit.getIntValue("AromaMax");
                } else if (key.equals("WorkingMin")) {
                    model.setCustomOnMin(data.limit.getIntValue("WorkingMin"));
                } else if (key.equals("WorkingMax")) {
                    model.setCustomOnMax(data.limit.getIntValue("WorkingMax"));
                } else if (key.equals("GradeMax")) {
                    model.setMaxGrade(data.limit.getIntValue("GradeMax"));
                }
            }
        }
        if (data.gradeParameter != null) {
            // Two keys make up one grade, e.g. G1Working, G1Pause, G2Working and G2Pause give a
            // count of 2. A grade is added only when both of its keys exist. With a gap such as
            // keys for only G2 and G3, the count is 2, so only G2 is added.
            int count = data.gradeParameter.keySet().size() / 2; //每档有Working和Pause两个键
            for (int i = 1; i <= count; i++) {
                String workKey = "G"+i+"Working";
                String pauseKey = "G"+i+"Pause";
                if (data.gradeParameter.containsKey(workKey) && data.gradeParameter.containsKey(pauseKey)) {
                    GradeModel grade = new GradeModel();
                    grade.work = data.gradeParameter.getIntValue(workKey);
                    grade.pause = data.gradeParameter.getIntValue(pauseKey);
                    model.getGradeModelList().add(grade);
                }
            }
        }
        // Aromas are numbered from 1 in JSON keys and from 0 in the model list, so i and
        // aromaIndex always differ by one.
        for (int i = 1; i <= aromaMax; i++) {
            int aromaIndex = i - 1;
            AromaModel aroma = model.getAromaModel(aromaIndex);
            // Times are read only when aromaType holds an entry for this aroma. Its position in
            // the list is the aroma's 0-based index.
            if (data.aromaType.size() >= i) {
                /** 时间相关设置 */
                aroma.allTimeList.addAll(DeviceTimeModel.deviceWorkTime(data.aromaType.get(aromaIndex)));
                for (DeviceTimeModel timeModel : aroma.allTimeList) {
                    // Each time entry is tagged with its 1-based aroma number. Only the entries
                    // marked show also go into showTimeList.
                    timeModel.aroma = i;
                    if (timeModel.show) {
                        aroma.showTimeList.add(timeModel);
                    }
                }
            }
            if (data.aromaTypeName != null) {
                String key = "Aroma"+i;
                if (data.aromaTypeName.containsKey(key)) {
                    aroma.name = data.aromaTypeName.getString(key);
                }
            }
            if (data.aromaSwitch != null) {
                String key = "Aro"+i+"OnOff";
                if (data.aromaSwitch.containsKey(key)) {
                    // The two-character string holds the fan flag first and the fog flag second,
                    // e.g. "10" means fan on and fog off.
                    String binary = HexConver.intToBinary(data.aromaSwitch.getIntValue(key), jsonKey / 3);
                    aroma.totalFog = binary.charAt(1) == '1';
                    aroma.totalFan = binary.charAt(0) == '1';
                }
            }
            if (data.oilRemain != null) {
                // Keys are built per aroma number, e.g. aroma 2 reads the Oil2 keys. Missing keys
                // leave the old field values in place.
                String keyTotal = "Oil"+i+"Tatol";
                String keyRemain = "Oil"+i+"Remain";
                if (data.oilRemain.containsKey(keyTotal)) {
                    aroma.total = data.oilRemain.getIntValue(keyTotal);
                }
                if (data.oilRemain.containsKey(keyRemain)) {
                    aroma.remainder = data.oilRemain.getIntValue(keyRemain);
                }
            }
            if (data.atomizationCount != null) {
                String keyDuration = "Oil"+i+"Duration";
                String keyConsumption = "Oil"+i+"Consumption";
                String keyLastRemain = "Oil"+i+"LastRemain";
                String keySave = "Oil"+i+"Saved";
                if (data.atomizationCount.containsKey(keyDuration)) {
                    aroma.day = data.atomizationCount.getIntValue(keyDuration);
                }
                if (data.atomizationCount.containsKey(keyConsumption)) {
                    aroma.fogAmount = data.atomizationCount.getFloat(keyConsumption);
                }
                if (data.atomizationCount.containsKey(keyLastRemain)) {
                    aroma.oldOilAmount = data.atomizationCount.getIntValue(keyLastRemain);
                }
                if (data.atomizationCount.containsKey(keySave)) {
                    aroma.save = data.atomizationCount.getIntValue(keySave) == 1;
                }
                // Runs once per aroma, and only when atomizationCount exists, after this aroma's
                // counters have been assigned.
                CalculateModel.dayCalculate(aromaIndex); //计算连续使用天数
            }
        }
    }

    /**
     * 修改聚合数据接口
     * @param types 选择修改的数据类型
     */
    public static void writeSIMData(final List<String> types) {
        final DeviceModel model = BluetoothManager.getInstance().getDeviceModel();
        // Collects one entry per attribute letter. A letter whose encoding comes out empty is left
        // out, such as an unknown letter or a list with no aromas.
        JSONObject attrs = new JSONObject();
        for (String type : types) {
            StringBuilder hex = new StringBuilder();
            switch (type) {
                case "A": //总开关属性配置
                    TotalControlModel control = model.getControlModel();
                    StringBuffer flagBits = new StringBuffer();
                    flagBits.append(control.lock ? 1 : 0).append(control.lamp ? 1 : 0).append(control.demo ? 1 : 0)
                            .append(control.fan ? 1 : 0);
                    // The on/off digit comes first, then lock, lamp, demo and fan packed into one
                    // hex digit, e.g. on with lock and fan set gives "1001", which is "9", so the
                    // value is "19".
                    hex.append(control.onOff ? 1 : 0).append(HexConver.binaryToHexadecimal(flagBits.toString(), 1));
                    break;
                case "B": //设备类型、名称、标签
                    // Fields are joined with "~", and the append name is put directly in front of
                    // the device name.
                    hex.append(model.getDeviceType()).append("~").append(model.getAppendName()).append(model.getDeviceName())
                            .append("~").append(model.getDeviceLabel());
                    break;
                case "E": //灯光模式、颜色
                    hex.append(HexConver.intToHexadecimal(model.getLampModel().ui,2))
                            .append("00").append(HexConver.intToHexadecimal(model.getLampModel().state, 0));
                    break;
                case "J": //精油总量、剩余量
                    for (AromaModel oil : model.getAromaModelList()) {
                        // Each aroma adds 4 hex digits of total and then 4 of remainder, in list
                        // order, e.g. a total of 500 becomes "01F4".
                        hex.append(HexConver.intToHexadecimal(oil.total, 4)).append(HexConver.intToHexadecimal(oil.remainder, 4));
                    }
                    break;
                case "L": //风扇、雾化开关
                    for (AromaModel oil : model.getAromaModelList()) {
                        // Each aroma adds one hex digit made from its fan bit and fog bit, e.g.
                        // fan on and fog off gives "10", which is "2".
                        hex.append(HexConver.binaryToHexadecimal((oil.totalFan?"1":"0")+(oil.totalFog?"1":"0"), 1));
                    }
                    break;
                case "N":
                case "O":
                case "P":
                case "Q": //香型1~4的定时设置
                    for (int i = 0; i < WifiDataModel.aromaKey.length; i++) {
                        // The letter's position in aromaKey selects the aroma list entry. If the
                        // letter is not found, nothing is encoded for it.
                        if (WifiDataModel.aromaKey[i].equals(type)) {
                            for (DeviceTimeModel time : model.getAromaModelList().get(i).allTimeList) {
                                hex.append(time.show?1:0).append(time.timeOnOff?1:0)
                                        .append(HexConver.intToHexadecimal(time.hourOn * 60 + time.minuteOn, 4))
                                        .append(HexConver.intToHexadecimal(time.hourOff * 60 + time.minuteOff, 4))
                                        .append(HexConver.binaryToHexadecimal(time.repeat, 2)).append(time.fan?1:0)
                                        .append(time.customGrade?1:0).append(HexConver.intToHexadecimal(time.grade, 2))
                                        .append(HexConver.intToHexadecimal(time.customWork, 4))
                                        .append(HexConver.intToHexadecimal(time.customStop, 4));
                            }
                            // Stops at the first matching letter so that only one aroma's times
                            // are written.
                            break;
                        }
                    }
                    break;
                case "S": //精油名称
                    for (AromaModel oil : model.getAromaModelList()) {
                        // A "~" goes before each name whose index is above 1, so indexes 1..n
                        // produce name1~name2~...
                        if(oil.index>1) {
                            hex.append("~");
                        }
                        hex.append(oil.name);
                    }
                    break;
                case "U": //当前时间、设备周
                    String timeStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                    // Calendar counts Sunday as 1, so subtracting 1 sends 0 for Sunday through 6
                    // for Saturday. The other fields are cut from the formatted timestamp, e.g.
                    // minute 45 becomes "2D" and month 12 becomes "C".
                    hex.append(HexConver.intToHexadecimal(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, 1))
                            .append(HexConver.intToHexadecimal(Integer.parseInt(timeStr.substring(0, 4)), 3))
                            .append(HexConver.intToHexadecimal(Integer.parseInt(timeStr.substring(4, 6)), 1))
                            .append(HexConver.intToHexadecimal(Integer.parseInt(timeStr.substring(6, 8)), 2))
                            .append(HexConver.intToHexadecimal(Integer.parseInt(timeStr.substring(8, 10)), 2))
                            .append(HexConver.intToHexadecimal(Integer.parseInt(timeStr.substring(10, 12)), 2))
                            .append(HexConver.intToHexadecimal(Integer.parseInt(timeStr.substring(12, 14)), 2));
                    break;
                case "a": //保存、雾化消耗、连续天数、保留
                    for (AromaModel oil : model.getAromaModelList()) {
                        // Fog amount is scaled by 100 and rounded, e.g. 1.5 becomes 150, which is
                        // "0096". The trailing "0000" fills the reserved field.
                        hex.append(oil.save?1:0).append(HexConver.intToHexadecimal(Math.round(oil.fogAmount * 100), 4))
                                .append(HexConver.intToHexadecimal(oil.day, 4)).append("0000");
                    }
                    break;
            }
            if (hex.length() > 0) {
                attrs.put(type, hex.toString());
            }
        }
        // The last activity in the global list is used both for toasts and for the success string.
        final AppCompatActivity activity = Global.getInstance().activities.get(Global.getInstance().activities.size()-1);
        // Status 1 is the only case that sends a request. Any other status only shows the offline
        // message.
        if (model.getStatus() == 1) {
            Body body = new Body();
            body.add("sno", model.getSno());
            body.add("attrs", attrs);
            NetworkManager.getInstance().requestApi.deviceControl(body, Body.headerObject()).enqueue(new Callback<BackDataModel>() {
                @Override
                public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                    if (response.body() != null) {
                        String message = response.body().code==200?activity.getString(R.string.set_success):response.body().message;
                        // No toast is shown on the home screen or when the time attribute "U" was
                        // part of the write. Failures are dropped silently in onFailure.
                        if (!activity.getClass().toString().endsWith("HomeActivity") && !types.contains("U")) {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                @Override
                public void onFailure(Call<BackDataModel> call, Throwable t) {}
            });
        } else {
            Toast.makeText(activity, R.string.offline, Toast.LENGTH_SHORT).show();
        }
    }
}
