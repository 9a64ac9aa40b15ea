/*
 * Holds one device shown in a group list: identity, status, signal strength and product image.
 * groupDeviceList builds models from a server JSON array, and the helpers derive the shown name,
 * the signal icon and the image URL.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GroupDeviceModel {
    public String iotId;
    public String deviceName = "";
    public String mac;
    public String product;
    public String roomId;
    public PropertiesModel propertiesModel;
    public String imageUrl = "";
    public int status;
    public int rssi;

    /**
     * Starts as "WIFI"; the parser then overwrites it, with null when the key is absent.
     */
    public GroupDeviceModel() {
        product = "WIFI";
    }

    public void setDeviceName(String deviceName) {
        // Drops a three-character prefix, for example "SA_Lamp" becomes "Lamp".
        if(deviceName.startsWith("SA_")||deviceName.startsWith("SE_"))
            this.deviceName = deviceName.substring(3);
        else this.deviceName = deviceName;
    }

    public static List<GroupDeviceModel> groupDeviceList(JSONArray jsonArray) {
        List<GroupDeviceModel> models = new ArrayList<>();
        for(Object item : jsonArray) {
            // Each item is converted through Gson to JSON text and read again with fastjson, so it
            // can be read by key. A missing onlineStatus reads as 0.
            JSONObject object = JSONObject.parseObject(new Gson().toJson(item));
            GroupDeviceModel deviceModel = new GroupDeviceModel();
            deviceModel.iotId = object.getString("sno");
            deviceModel.mac = object.getString("mac");
            deviceModel.status = object.getIntValue("onlineStatus");
            deviceModel.product = object.getString("product");
            models.add(deviceModel);
        }
        return models;
    }

    public int getRssiImage() {
        // Two bands share each icon, for example rssi 5 or 110 gives signal1, 130 gives signal2,
        // 20 gives signal3, and 50 or 200 gives signal4.
        if(rssi <= 7 || (rssi >= 100 && rssi <= 122)) return R.drawable.signal1;
        else if((rssi >= 8 && rssi <= 15) || (rssi >= 123 && rssi <= 145)) return R.drawable.signal2;
        else if((rssi >= 16 && rssi <= 23) || (rssi >= 146 && rssi <= 168)) return R.drawable.signal3;
        return R.drawable.signal4;
    }

    public void setImageUrl(String productCode) {
        if(productCode.isEmpty() || productCode.equals("0")) this.imageUrl = "";
        else {
            // The code is read as hexadecimal, so "1A" gives 26 and the URL
            // host/productImage/26.png; a non-hex code throws NumberFormatException.
            int value = Integer.parseInt(productCode, 16);
            this.imageUrl = NetworkManager.MAIN_HOST() + "/productImage/" + value + ".png";
        }
    }
}
