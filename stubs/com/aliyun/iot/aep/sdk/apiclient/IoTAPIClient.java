// Stand-in for the Aliyun IoT SDK's API client: a plain in-memory stand-in that lets the app's code
// run; the real SDK talks to the Aliyun IoT cloud. Each path the app calls is answered from homes,
// rooms, bound devices and their properties that the app's own requests build, kept for the life of
// the process (a device bound starts with the properties it would report). Answers come on the
// main thread; code 200 is success, anything else carries a message.
package com.aliyun.iot.aep.sdk.apiclient;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Every send is answered on the main thread by a switch on the request path over two static maps,
 * so all client instances share one set of homes, rooms, devices and ids. Nothing goes over the
 * network, and only the request's path and params are read. The 400 and 404 codes and their
 * messages are made up here. Any non-empty homeId silently creates an empty home, even on a path
 * that is then rejected. A device is looked up by iotId across every home, whichever homeId the
 * request names.
 */
public class IoTAPIClient {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** homeId -> home. A homeId this process has not made (kept by the account server from an
     * earlier run) reads as an empty home. */
    private static final Map<String, Home> homes = new HashMap<>();
    /** productKey/deviceName -> iotId, so a device bound again keeps its iotId. */
    private static final Map<String, String> iotIds = new HashMap<>();

    private static class Home {
        String name;
        final Map<String, String> rooms = new LinkedHashMap<>();
        final Map<String, Device> devices = new LinkedHashMap<>();
    }

    private static class Device {
        String iotId;
        String productKey;
        String deviceName;
        String roomId;
        final JSONObject properties = new JSONObject(new LinkedHashMap<String, Object>());
    }

    public void send(final IoTRequest request, final IoTCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = request.getParams() == null
                        ? new JSONObject() : (JSONObject) JSON.toJSON(request.getParams());
                callback.onResponse(request, answer(request.getPath(), params));
            }
        });
    }

    private static IoTResponse answer(String path, JSONObject params) {
        String name = params.getString("name");
        String roomId = params.getString("roomId");
        Home home = home(params.getString("homeId"));
        Device device = findDevice(params.getString("iotId"));

        switch (path) {
            case "/living/home/create": {
                Home created = new Home();
                created.name = name;
                String homeId = newId();
                homes.put(homeId, created);
                return new IoTResponse(200, homeId, "success");
            }
            // This clears every home and every iotId kept by this process, not just those of the
            // account that calls it. Later binds of the same productKey and deviceName then get a
            // new iotId.
            case "/account/unregister":
                homes.clear();
                iotIds.clear();
                return new IoTResponse(200, null, "success");
            case "/uc/unbindAccountAndDev":
                if (device == null) {
                    return error(404, "device not found");
                }
                for (Home each : homes.values()) {
                    each.devices.remove(device.iotId);
                }
                return new IoTResponse(200, null, "success");
            case "/thing/properties/get":
                if (device == null) {
                    return error(404, "device not found");
                }
                return new IoTResponse(200, device.properties.clone(), "success");
            case "/thing/properties/set": {
                if (device == null) {
                    return error(404, "device not found");
                }
                JSONObject items = params.getJSONObject("items");
                if (items == null || items.isEmpty()) {
                    return error(400, "items is required");
                }
                long time = System.currentTimeMillis();
                for (Map.Entry<String, Object> item : items.entrySet()) {
                    JSONObject value = new JSONObject();
                    value.put("value", item.getValue());
                    value.put("time", time);
                    device.properties.put(item.getKey(), value);
                }
                return new IoTResponse(200, null, "success");
            }
            case "/living/home/room/query": {
                if (home == null) {
                    return error(400, "homeId is required");
                }
                JSONArray rooms = new JSONArray();
                for (Map.Entry<String, String> room : home.rooms.entrySet()) {
                    int deviceCnt = 0;
                    for (Device each : home.devices.values()) {
                        if (room.getKey().equals(each.roomId)) deviceCnt++;
                    }
                    JSONObject item = new JSONObject(new LinkedHashMap<String, Object>());
                    item.put("roomId", room.getKey());
                    item.put("name", room.getValue());
                    item.put("deviceCnt", deviceCnt);
                    rooms.add(item);
                }
                return new IoTResponse(200, page(rooms, params), "success");
            }
            case "/living/home/room/create": {
                if (home == null || name == null || name.isEmpty()) {
                    return error(400, "homeId and name are required");
                }
                String newRoomId = newId();
                home.rooms.put(newRoomId, name);
                return new IoTResponse(200, newRoomId, "success");
            }
            case "/living/home/room/update":
                if (home == null || !home.rooms.containsKey(roomId)) {
                    return error(404, "room not found");
                }
                if (name == null || name.isEmpty()) {
                    return error(400, "name is required");
                }
                home.rooms.put(roomId, name);
                return new IoTResponse(200, null, "success");
            case "/living/home/room/delete":
                if (home == null || home.rooms.remove(roomId) == null) {
                    return error(404, "room not found");
                }
                // The room's devices stay in the home, without a room.
                for (Device each : home.devices.values()) {
                    if (roomId.equals(each.roomId)) each.roomId = null;
                }
                return new IoTResponse(200, null, "success");
            case "/living/home/device/query": {
                if (home == null) {
                    return error(400, "homeId is required");
                }
                JSONArray identifiers = params.getJSONArray("propertyIdentifiers");
                JSONArray devices = new JSONArray();
                for (Device each : home.devices.values()) {
                    JSONArray propertyList = new JSONArray();
                    for (Map.Entry<String, Object> property : each.properties.entrySet()) {
                        if (identifiers == null || identifiers.contains(property.getKey())) {
                            JSONObject item = new JSONObject(new LinkedHashMap<String, Object>());
                            item.put("identifier", property.getKey());
                            item.put("value", ((JSONObject) property.getValue()).get("value"));
                            propertyList.add(item);
                        }
                    }
                    JSONObject item = new JSONObject(new LinkedHashMap<String, Object>());
                    item.put("iotId", each.iotId);
                    item.put("productKey", each.productKey);
                    item.put("deviceName", each.deviceName);
                    item.put("roomId", each.roomId);
                    // A bound device was provisioned onto the network, so it counts as online.
                    item.put("status", 1);
                    item.put("propertyList", propertyList);
                    devices.add(item);
                }
                return new IoTResponse(200, page(devices, params), "success");
            }
            case "/living/home/device/move": {
                if (home == null || !home.rooms.containsKey(roomId)) {
                    return error(404, "room not found");
                }
                JSONArray deviceList = params.getJSONArray("deviceList");
                if (deviceList == null || deviceList.isEmpty()) {
                    return error(400, "deviceList is required");
                }
                for (int i = 0; i < deviceList.size(); i++) {
                    if (!home.devices.containsKey(deviceList.getJSONObject(i).getString("iotId"))) {
                        return error(404, "device not found");
                    }
                }
                for (int i = 0; i < deviceList.size(); i++) {
                    home.devices.get(deviceList.getJSONObject(i).getString("iotId")).roomId = roomId;
                }
                return new IoTResponse(200, null, "success");
            }
            case "/awss/token/user/bind": {
                String productKey = params.getString("productKey");
                String deviceName = params.getString("deviceName");
                String token = params.getString("token");
                if (home == null || isEmpty(productKey) || isEmpty(deviceName) || isEmpty(token)) {
                    return error(400, "productKey, deviceName, token and homeId are required");
                }
                String key = productKey + "/" + deviceName;
                if (!iotIds.containsKey(key)) {
                    iotIds.put(key, newId());
                }
                Device bound = new Device();
                bound.iotId = iotIds.get(key);
                bound.productKey = productKey;
                bound.deviceName = deviceName;
                report(bound);
                // A device has one owner: binding it again takes it from where it was.
                for (Home each : homes.values()) {
                    each.devices.remove(bound.iotId);
                }
                home.devices.put(bound.iotId, bound);
                JSONObject data = new JSONObject();
                data.put("iotId", bound.iotId);
                return new IoTResponse(200, data, "success");
            }
            default:
                return error(404, "unknown api: " + path);
        }
    }

    /**
     * What a newly joined device reports (letters as the app's WifiDataModel reads them): power
     * off, its name, three grades, one full bottle, five empty timers; fan, lock and lamp shown.
     */
    private static void report(Device device) {
        String[] profile = {"A", "00", "B", "~" + device.deviceName + "~", "E", "01000",
                "G", "030005003C0005012C1", "H", "1.0~1.0", "I", "1101D001", "J", "00640064",
                "K", "000A0078000A005A000A003C", "L", "0",
                "N", String.join("", Collections.nCopies(5, "0000000000000001000A003C"))};
        for (int i = 0; i < profile.length; i += 2) {
            JSONObject value = new JSONObject();
            value.put("value", profile[i + 1]);
            value.put("time", System.currentTimeMillis());
            device.properties.put(profile[i], value);
        }
    }

    /** The home of homeId, or null when there is no homeId. */
    private static Home home(String homeId) {
        if (isEmpty(homeId)) {
            return null;
        }
        if (!homes.containsKey(homeId)) {
            homes.put(homeId, new Home());
        }
        return homes.get(homeId);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static Device findDevice(String iotId) {
        for (Home home : homes.values()) {
            Device device = home.devices.get(iotId);
            if (device != null) return device;
        }
        return null;
    }

    /** One page of a list: {items, total, pageNo, pageSize}; pageNo counts from 1. */
    private static JSONObject page(JSONArray all, JSONObject params) {
        int pageNo = params.getIntValue("pageNo") > 0 ? params.getIntValue("pageNo") : 1;
        int pageSize = params.getIntValue("pageSize") > 0 ? params.getIntValue("pageSize") : 20;
        JSONArray items = new JSONArray();
        // With an out-of-range page the loop simply does not run. For example, 3 rooms with pageNo
        // 2 and pageSize 20 start at index 20, give no items, and still report total 3.
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
            items.add(all.get(i));
        }
        JSONObject page = new JSONObject(new LinkedHashMap<String, Object>());
        page.put("items", items);
        page.put("total", all.size());
        page.put("pageNo", pageNo);
        page.put("pageSize", pageSize);
        return page;
    }

    private static IoTResponse error(int code, String message) {
        return new IoTResponse(code, null, message);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
