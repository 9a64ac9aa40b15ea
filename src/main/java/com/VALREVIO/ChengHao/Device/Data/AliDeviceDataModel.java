/*
 * Builds a device data model from the "aliDeviceData" object of a JSON payload, or returns null
 * when that key is absent. Gson fills the fields whose names match keys. Then every key that
 * begins with "aromaType" and ends in a digit is copied into the aromaType list at position digit
 * minus one.
 */
package com.VALREVIO.ChengHao.Device.Data;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AliDeviceDataModel {
    public int rssi;
    public boolean powerSwitch;
    public JSONObject aromaSwitch;
    public JSONObject atomizationCount;
    public JSONObject gradeParameter;
    public JSONObject aromaTypeName;
    public JSONObject limit;
    public List<JSONObject> aromaType = new ArrayList<>();
    public JSONObject oilRemain;
    public JSONObject version;
    public JSONObject funChoose;
    public String deviceName = "";
    public String deviceType = "";
    public String deivceLabel = "";
    public String imgId = "";

    public static AliDeviceDataModel aliDeviceData(JSONObject data) {
        if (data.containsKey("aliDeviceData")) {
            Pattern pattern = Pattern.compile("[0-9]*");
            JSONObject aliDeviceData = data.getJSONObject("aliDeviceData");
            AliDeviceDataModel model = new Gson().fromJson(aliDeviceData.toString(), AliDeviceDataModel.class);
            for (String key : aliDeviceData.keySet()) {
                // Only the last character is tested, so "aromaTypeName" is skipped while
                // "aromaType2" lands at index 1.
                if (key.startsWith("aromaType") && pattern.matcher(key.substring(key.length() - 1)).matches()) {
                    int number = Integer.parseInt(key.substring(key.length() - 1));
                    // Pads with empty objects so keys may arrive in any order; for example,
                    // "aromaType3" seen first grows the list to three.
                    while (model.aromaType.size() < number) {
                        model.aromaType.add(new JSONObject());
                    }
                    model.aromaType.set(number - 1, aliDeviceData.getJSONObject(key));
                }
            }
            return model;
        }
        return null;
    }
}
