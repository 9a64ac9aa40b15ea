/*
 * Describes one group (room): its name, room id and device count. deviceGroup builds the list from
 * a server JSON array, and the class is Serializable so instances can be passed around as
 * serialized Java objects.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupModel implements Serializable {
    public String name;
    public String roomId;
    public int deviceCnt;

    public static List<GroupModel> deviceGroup(JSONArray jsonArray) {
        List<GroupModel> models = new ArrayList<>();
        for(Object item : jsonArray) {
            Gson gson = new Gson();
            String json = gson.toJson(item);
            JSONObject object = JSONObject.parseObject(json);
            // Gson fills the name; the device count comes from "deviceCount" and the room id from
            // "id", so a missing id becomes "0".
            GroupModel model = gson.fromJson(json, GroupModel.class);
            model.deviceCnt = object.getIntValue("deviceCount");
            model.roomId = String.valueOf(object.getIntValue("id"));
            models.add(model);
        }
        return models;
    }

    /**
     * Returns an empty string instead of null.
     */
    public String getRoomId() {
        return roomId==null? "" : roomId;
    }
}
