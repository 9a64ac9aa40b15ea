// Replacement for the maker's REST backend (versions 2 and 3): a small in-memory server for
// running and testing the app; the real server can't be had. This file answers each request path
// (the paths of the app's RequestApi) from the state kept in BackendServer.
package backend;

import backend.BackendServer.Device;
import backend.BackendServer.Fail;
import backend.BackendServer.Group;
import backend.BackendServer.Req;
import backend.BackendServer.Route;
import backend.BackendServer.User;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;

final class Routes {

    static void register(BackendServer server, Map<String, Route> routes) {
        /* ---------- version 2: account ---------- */
        // data = the token
        routes.put("api/user/login", req -> {
            JSONObject body = req.json();
            User user = server.account(body.getString("account"));
            server.checkPassword(user, body.getString("password"));
            return server.issueToken(user);
        });
        routes.put("api/user/loginCode", req -> {
            JSONObject body = req.json();
            User user = server.account(body.getString("account"));
            server.checkCode(body.getString("account"), body.get("code"), true);
            return server.issueToken(user);
        });
        routes.put("api/user/reg", req -> {
            JSONObject body = req.json();
            return server.issueToken(server.createUser(body.getString("account"), body.getString("name"), body.getString("password")));
        });
        routes.put("api/user/findPassword", req -> {
            JSONObject body = req.json();
            User user = server.account(body.getString("account"));
            server.checkCode(body.getString("account"), body.get("code"), true);
            user.password = body.getString("password");
            return null;
        });
        // data = {uuid}, sent back with the code
        routes.put("api/sms/send", req -> {
            JSONObject body = req.json();
            String account = body.getString("account");
            server.checkPicture(body.get("pictureId"), body.get("pictureCode"));
            // 1 = sign up: a new account; 2 = log in and 3 = reset the password: a known one. 4 and
            // 5 (a phone or e-mail to bind, or the current one) are checked when it is saved.
            int type = body.getIntValue("type");
            if (type == 1) server.checkFree(account, null);
            else if (type == 2 || type == 3) server.account(account);
            server.sendCode(account);
            String uuid = UUID.randomUUID().toString().replace("-", "");
            server.uuids.put(account, uuid);
            JSONObject data = new JSONObject();
            data.put("uuid", uuid);
            return data;
        });
        routes.put("api/sms/checkCode", req -> {
            JSONObject body = req.json();
            checkUuid(server, body);
            server.checkCode(body.getString("account"), body.get("code"), false);
            return null;
        });
        routes.put("api/captcha/picture", req -> server.newPicture());
        // read by UserInfoModel.initData for version 2
        routes.put("api/user/getInfo", req -> {
            User user = server.auth(req);
            JSONObject data = new JSONObject(true);
            data.put("name", user.name);
            data.put("nickName", user.nickname);
            data.put("mobile", user.mobile);
            data.put("email", user.email);
            data.put("headPic", user.avatar);
            data.put("homeId", user.homeId);
            data.put("token", req.header("Authorization"));
            // rc: this server's region, sent back by the app in the rc header of device requests;
            // deviceUrl: where a learning module reports, handed to it while it is provisioned.
            data.put("rc", "local");
            data.put("deviceUrl", "http://" + req.header("Host"));
            return data;
        });
        routes.put("api/user/updateHomeId", req -> {
            server.auth(req).homeId = req.json().getString("homeId");
            return null;
        });
        routes.put("api/user/updateMobile", req -> {
            User user = server.auth(req);
            user.mobile = newContact(server, user, req.json());
            return null;
        });
        routes.put("api/user/updateEmail", req -> {
            User user = server.auth(req);
            user.email = newContact(server, user, req.json());
            return null;
        });
        routes.put("api/user/updateNickName", req -> {
            server.auth(req).nickname = req.json().getString("nickName");
            return null;
        });
        routes.put("api/user/updatePassword", req -> {
            User user = server.auth(req);
            JSONObject body = req.json();
            server.checkPassword(user, body.getString("passwordOld"));
            user.password = body.getString("passwordNew");
            return null;
        });
        // data = the picture's path
        routes.put("api/user/updateAvatar", req -> {
            User user = server.auth(req);
            user.avatar = server.storeUpload(req, user);
            return user.avatar;
        });
        // deletes the account {name}
        routes.put("api/user/logout", req -> {
            User user = server.findName(req.json().getString("name"));
            if (user == null) throw new Fail(404, "Unknown account");
            server.removeUser(user);
            return null;
        });

        /* ---------- version 2: devices bound by mac ---------- */
        routes.put("api/device/queryDevice", req -> {
            User user = server.auth(req);
            JSONArray list = new JSONArray();
            for (Device device : server.devices.values()) {
                if (device.owner == user.id && device.kind.equals("gw")) list.add(gwDevice(device));
            }
            return list;
        });
        routes.put("api/device/bind", req -> {
            User user = server.auth(req);
            JSONObject body = req.json();
            Device device = server.bind(user, body.getString("mac"), "gw");
            device.name = body.getString("name") == null ? "" : body.getString("name");
            device.pid = body.getIntValue("pid");
            if (device.props == null) device.props = gwProfile();
            device.props.put("6", device.name);
            return gwDevice(device);
        });
        routes.put("api/device/update", req -> {
            JSONObject body = req.json();
            Device device = server.device(server.auth(req), body.getString("mac"));
            if (body.containsKey("roomId")) device.roomId = body.getString("roomId") == null ? "" : body.getString("roomId");
            return null;
        });
        routes.put("api/device/unbind", req -> {
            User user = server.auth(req);
            for (Object mac : BackendServer.array(req.parsed())) server.devices.remove(server.device(user, mac.toString()).mac);
            return null;
        });
        // data = {key: value}, as IOTDataParse.readDeviceProperty reads it
        routes.put("api/device/property", req -> server.device(server.auth(req), req.query.get("mac")).props);
        routes.put("api/device/control", req -> {
            JSONObject body = req.json();
            Device device = server.device(server.auth(req), body.getString("mac"));
            JSONObject map = body.getJSONObject("propertyMap");
            if (map != null) {
                device.props.putAll(map);
                if (map.containsKey("6")) device.name = map.getString("6");
            }
            return null;
        });

        /* ---------- version 3: account (bodies are {appKey, version, data}) ---------- */
        // data = LoginModel
        routes.put("sim/user/login", req -> {
            JSONObject body = req.dataObject();
            User user = server.account(body.getString("mobile"));
            server.checkPassword(user, body.getString("password"));
            return login(server, user);
        });
        routes.put("sim/user/loginSMS", req -> {
            JSONObject body = req.dataObject();
            User user = server.account(body.getString("mobile"));
            server.checkCode(body.getString("mobile"), body.get("message"), true);
            return login(server, user);
        });
        routes.put("sim/user/register", req -> {
            JSONObject body = req.dataObject();
            String account = body.containsKey("mobile") ? body.getString("mobile") : body.getString("email");
            server.checkNew(account, body.getString("name"));
            server.checkCode(account, body.get("message"), true);
            JSONObject data = new JSONObject();
            data.put("id", server.createUser(account, body.getString("name"), body.getString("password")).id);
            return data;
        });
        routes.put("sim/user/forgetPassword", req -> {
            JSONObject body = req.dataObject();
            User user = server.account(body.getString("mobile"));
            server.checkCode(body.getString("mobile"), body.get("message"), true);
            user.password = body.getString("newPassword");
            return null;
        });
        routes.put("sim/captcha/picture", req -> server.newPicture());
        routes.put("sim/sms/message", req -> {
            JSONObject body = req.dataObject();
            server.checkPicture(body.get("pictureId"), body.get("pictureCode"));
            server.sendCode(body.getString("mobile"));
            return null;
        });
        // data = the e-mail address itself
        routes.put("sim/sms/mailResetPwdCode", req -> {
            Object address = req.data();
            server.sendCode(address == null ? null : address.toString());
            return null;
        });
        // read by UserInfoModel.initData for version 3
        routes.put("sim/user/info", req -> {
            User user = server.auth(req);
            JSONObject data = new JSONObject(true);
            data.put("id", user.id);
            data.put("username", user.name);
            data.put("nickname", user.nickname);
            data.put("mobile", user.mobile);
            if (!user.email.isEmpty()) data.put("email", user.email);
            if (!user.avatar.isEmpty()) data.put("avatar", user.avatar);
            return data;
        });
        routes.put("sim/user/updatePhone", req -> {
            User user = server.auth(req);
            JSONObject body = req.dataObject();
            server.checkPassword(user, body.getString("password"));
            String mobile = body.getString("newMobile");
            server.checkFree(mobile, user);
            server.checkCode(mobile, body.get("newCode"), true);
            user.mobile = mobile;
            return null;
        });
        routes.put("sim/user/updateEmail", req -> {
            User user = server.auth(req);
            JSONObject body = req.dataObject();
            server.checkPassword(user, body.getString("password"));
            String email = body.getString("newEmail");
            server.checkFree(email, user);
            server.checkCode(email, body.get("newCode"), true);
            user.email = email;
            return null;
        });
        routes.put("sim/user/updateNickname", req -> {
            server.auth(req).nickname = req.dataObject().getString("nickname");
            return null;
        });
        routes.put("sim/user/updatePassword", req -> {
            User user = server.auth(req);
            JSONObject body = req.dataObject();
            server.checkPassword(user, body.getString("oldPassword"));
            user.password = body.getString("newPassword");
            return null;
        });
        // data = the stored picture's path, saved as the avatar by sim/user/update
        routes.put("sim/file/upload", req -> server.storeUpload(req, server.auth(req)));
        routes.put("sim/user/update", req -> {
            server.auth(req).avatar = req.dataObject().getString("avatar");
            return null;
        });
        routes.put("sim/user/delete", req -> {
            server.removeUser(server.auth(req));
            return null;
        });

        /* ---------- version 3: groups and devices ---------- */
        routes.put("sim/group/list", req -> {
            User user = server.auth(req);
            JSONArray list = new JSONArray();
            int all = 0;
            for (Group group : server.groups.values()) {
                if (group.owner != user.id) continue;
                JSONObject item = new JSONObject(true);
                item.put("id", group.id);
                item.put("name", group.name);
                item.put("deviceCount", server.devices.values().stream().filter(device -> Integer.valueOf(group.id).equals(device.groupId)).count());
                list.add(item);
            }
            for (Device device : server.devices.values()) {
                if (device.owner == user.id && device.kind.equals("sim")) all++;
            }
            JSONObject data = new JSONObject(true);
            data.put("list", list);
            data.put("total", list.size());
            data.put("deviceCount", all);
            return data;
        });
        // data = {id}
        routes.put("sim/group/create", req -> {
            Group group = new Group();
            group.owner = server.auth(req).id;
            group.id = server.nextId++;
            group.name = req.dataObject().getString("name");
            if (group.name == null || group.name.isEmpty()) throw new Fail(400, "Group name is required");
            server.groups.put(group.id, group);
            JSONObject data = new JSONObject();
            data.put("id", group.id);
            return data;
        });
        routes.put("sim/group/edit", req -> {
            JSONObject body = req.dataObject();
            group(server, server.auth(req), body.get("id")).name = body.getString("name");
            return null;
        });
        // data = the group id
        routes.put("sim/group/delete", req -> {
            Group group = group(server, server.auth(req), req.data());
            server.groups.remove(group.id);
            for (Device device : server.devices.values()) {
                if (Integer.valueOf(group.id).equals(device.groupId)) device.groupId = null;
            }
            return null;
        });
        // data = {sno}
        routes.put("sim/device/bind", req -> {
            Device device = server.bind(server.auth(req), req.dataObject().getString("mac"), "sim");
            if (device.sno == null) {
                device.sno = String.format("SN%08d", server.nextId++);
                device.props = simProfile(device.mac);
            }
            JSONObject data = new JSONObject();
            data.put("sno", device.sno);
            return data;
        });
        // {current, size[, query: {groupId}]}; without a groupId the devices in no group
        routes.put("sim/device/list", req -> {
            User user = server.auth(req);
            JSONObject body = req.dataObject();
            int current = Math.max(body.getIntValue("current"), 1);
            int size = body.getIntValue("size") > 0 ? body.getIntValue("size") : 10;
            JSONObject query = body.getJSONObject("query");
            Integer groupId = query != null && query.get("groupId") != null ? group(server, user, query.get("groupId")).id : null;
            JSONArray all = new JSONArray();
            for (Device device : server.devices.values()) {
                if (device.owner != user.id || !device.kind.equals("sim")) continue;
                if (groupId == null ? device.groupId != null : !groupId.equals(device.groupId)) continue;
                JSONObject item = new JSONObject(true);
                item.put("sno", device.sno);
                item.put("iotId", device.sno);
                item.put("mac", device.mac);
                item.put("deviceName", device.props.getString("deviceName"));
                item.put("onlineStatus", device.online);
                item.put("deviceSource", 1);
                item.put("groupId", device.groupId);
                all.add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("records", new JSONArray(all.subList(Math.min((current - 1) * size, all.size()), Math.min(current * size, all.size()))));
            data.put("total", all.size());
            data.put("current", current);
            data.put("size", size);
            return data;
        });
        // data = the sno; answers {aliDeviceData} as AliDeviceDataModel reads it
        routes.put("sim/device/detail", req -> {
            Device device = server.device(server.auth(req), String.valueOf(req.data()));
            JSONObject data = new JSONObject(true);
            data.put("sno", device.sno);
            data.put("mac", device.mac);
            data.put("onlineStatus", device.online);
            data.put("aliDeviceData", device.props);
            return data;
        });
        // {sno, attrs: {letter: value}} as SIMDataModel.writeSIMData sends them
        routes.put("sim/device/control", req -> {
            JSONObject body = req.dataObject();
            Device device = server.device(server.auth(req), body.getString("sno"));
            if (device.online != 1) throw new Fail(400, "Device is offline");
            if (body.getJSONObject("attrs") != null) applyAttrs(device.props, body.getJSONObject("attrs"));
            return null;
        });
        // {groupId, snos}
        routes.put("sim/device/move", req -> {
            User user = server.auth(req);
            JSONObject body = req.dataObject();
            Group group = group(server, user, body.get("groupId"));
            for (Object sno : BackendServer.array(body.get("snos"))) server.device(user, String.valueOf(sno)).groupId = group.id;
            return null;
        });
        // data = [mac]
        routes.put("sim/device/delete", req -> {
            User user = server.auth(req);
            for (Object mac : BackendServer.array(req.data())) server.devices.remove(server.device(user, String.valueOf(mac)).mac);
            return null;
        });
    }

    private static JSONObject login(BackendServer server, User user) {
        JSONObject jwt = new JSONObject();
        jwt.put("token", server.issueToken(user));
        JSONObject data = new JSONObject(true);
        data.put("sysUserId", user.id);
        data.put("jwtAuthenticationDto", jwt);
        return data;
    }

    private static void checkUuid(BackendServer server, JSONObject body) {
        String uuid = body.getString("uuid");
        if (uuid != null && !uuid.equals(server.uuids.get(body.getString("account")))) throw new Fail(400, "Wrong verification code");
    }

    /** Version 2: the phone or e-mail {account, code[, uuid]} the user binds. */
    private static String newContact(BackendServer server, User user, JSONObject body) {
        String account = body.getString("account");
        checkUuid(server, body);
        server.checkFree(account, user);
        server.checkCode(account, body.get("code"), true);
        return account;
    }

    private static Group group(BackendServer server, User user, Object id) {
        Group group = null;
        try {
            group = server.groups.get(Integer.valueOf(String.valueOf(id)));
        } catch (NumberFormatException ignored) {
        }
        if (group == null || group.owner != user.id) throw new Fail(404, "Unknown group");
        return group;
    }

    private static JSONObject gwDevice(Device device) {
        JSONObject item = new JSONObject(true);
        item.put("mac", device.mac);
        item.put("deviceName", device.name);
        item.put("roomId", device.roomId);
        item.put("status", device.online);
        item.put("pid", device.pid);
        return item;
    }

    /**
     * What a newly joined version 2 device reports (keys as IOTDataParse reads them): power off,
     * child lock off, versions, its name (key 6), one bottle full, three grades.
     */
    private static JSONObject gwProfile() {
        return JSON.parseObject("{'1':0,'3':0,'5':'1.0 1.0','8':'0164','14':'03000A0078000A005A000A003C'}");
    }

    /**
     * What a newly bound cellular device reports (as AliDeviceDataModel reads it): one aroma
     * bottle, three grades, power, fan and total switch, five empty timer slots; named by its mac.
     */
    private static JSONObject simProfile(String mac) {
        JSONObject data = JSON.parseObject("{powerSwitch:false,rssi:20,deviceType:'',deivceLabel:'',imgId:'',"
                + "version:{PcbVersion:'1.0',EquipmentVersion:'1.0'},"
                + "funChoose:{OilEn:1,CustomEn:1,BitsEn1:13,BitsEn2:4,LightUI:0},"
                + "limit:{AromaMax:1,GradeMax:3,WorkingMin:5,WorkingMax:60,PauseMin:5,PauseMax:300},"
                + "gradeParameter:{G1Working:10,G1Pause:120,G2Working:10,G2Pause:90,G3Working:10,G3Pause:60},"
                + "aromaTypeName:{Aroma1:''},aromaSwitch:{Aro1OnOff:0},oilRemain:{Oil1Tatol:100,Oil1Remain:100}}");
        data.put("deviceName", mac);
        applyAttrs(data, JSON.parseObject("{N:'" + "0000000000000001000A003C".repeat(5) + "'}"));
        return data;
    }

    /**
     * Folds the letter properties SIMDataModel.writeSIMData sends into the aggregated data
     * SIMDataModel.initSIMData reads. U (the clock) is only a time sync.
     */
    static void applyAttrs(JSONObject ali, JSONObject attrs) {
        for (String key : attrs.keySet()) {
            String value = attrs.getString(key);
            switch (key) {
                case "A": // power digit, then lock/lamp/demo/fan
                    ali.put("powerSwitch", value.startsWith("1"));
                    break;
                case "B": // type~name~label
                    String[] parts = value.split("~", -1);
                    if (parts.length >= 2) {
                        ali.put("deviceType", parts[0]);
                        ali.put("deviceName", parts[1]);
                        ali.put("deivceLabel", parts.length > 2 ? parts[2] : "");
                    }
                    break;
                case "E": // light UI (2 hex), 00, light state
                    if (value.length() >= 2) part(ali, "funChoose").put("LightUI", hex(value, 0, 2));
                    break;
                case "J": // per aroma: total, remaining (4 hex each)
                    for (int i = 0; i + 8 <= value.length(); i += 8) {
                        part(ali, "oilRemain").put("Oil" + (i / 8 + 1) + "Tatol", hex(value, i, i + 4));
                        part(ali, "oilRemain").put("Oil" + (i / 8 + 1) + "Remain", hex(value, i + 4, i + 8));
                    }
                    break;
                case "L": // per aroma one hex digit: fan bit, fog bit
                    for (int i = 0; i < value.length(); i++) part(ali, "aromaSwitch").put("Aro" + (i + 1) + "OnOff", hex(value, i, i + 1));
                    break;
                case "N":
                case "O":
                case "P":
                case "Q": { // timers of aroma 1 to 4, 24 chars each
                    JSONObject timers = new JSONObject(true);
                    for (int i = 0; i + 24 <= value.length(); i += 24) {
                        String timer = "T" + (i / 24 + 1);
                        timers.put(timer + "Display", hex(value, i, i + 1));
                        timers.put(timer + "OnOff", hex(value, i + 1, i + 2));
                        timers.put(timer + "Start", hex(value, i + 2, i + 6));
                        timers.put(timer + "Stop", hex(value, i + 6, i + 10));
                        timers.put(timer + "Week", hex(value, i + 10, i + 12));
                        timers.put(timer + "Fan", hex(value, i + 12, i + 13));
                        timers.put(timer + "GradeMode", hex(value, i + 13, i + 14));
                        timers.put(timer + "Grade", hex(value, i + 14, i + 16));
                        timers.put(timer + "CustomWorking", hex(value, i + 16, i + 20));
                        timers.put(timer + "CustomPause", hex(value, i + 20, i + 24));
                    }
                    ali.put("aromaType" + ("NOPQ".indexOf(key) + 1), timers);
                    break;
                }
                case "S": // aroma names joined by ~
                    String[] names = value.split("~", -1);
                    for (int i = 0; i < names.length; i++) part(ali, "aromaTypeName").put("Aroma" + (i + 1), names[i]);
                    break;
                case "a": // per aroma: saved, consumption x100, days (4 hex), reserved
                    for (int i = 0; i + 13 <= value.length(); i += 13) {
                        JSONObject count = part(ali, "atomizationCount");
                        count.put("Oil" + (i / 13 + 1) + "Saved", hex(value, i, i + 1));
                        count.put("Oil" + (i / 13 + 1) + "Consumption", hex(value, i + 1, i + 5) / 100f);
                        count.put("Oil" + (i / 13 + 1) + "Duration", hex(value, i + 5, i + 9));
                    }
                    break;
            }
        }
    }

    private static JSONObject part(JSONObject data, String name) {
        if (data.getJSONObject(name) == null) data.put(name, new JSONObject(true));
        return data.getJSONObject(name);
    }

    private static int hex(String value, int from, int to) {
        return Integer.parseInt(value.substring(from, to), 16);
    }
}
