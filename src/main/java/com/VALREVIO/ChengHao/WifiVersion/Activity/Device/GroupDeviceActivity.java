/*
 * Shows the devices of one room group in a two-column grid and lets the user move a device to
 * another group, delete or unbind it, or open its control screen. onCreate builds the views, then
 * reads the group list from the intent. Version 2 pages through an IoT device query and then one
 * gateway device list. Any other version pages through a cellular device list, then loads each
 * device's detail in turn. The adapter's data list is the one store that the loaders, the click
 * handler and the two shared callbacks all read and change; editDeviceModel and requestDeviceModel
 * link a tap to the reply of the request it triggers.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Data.AliDeviceDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.SIMDataModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.GroupDeviceAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.FuncListDialog;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.PropertiesModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.TableModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Iot;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the adapter's click listener, so taps on a cell's function button and on the cell
 * itself both arrive in onClick with the cell's position.
 */
public class GroupDeviceActivity extends BaseActivity implements GroupDeviceAdapter.OnItemClickListener {

    /**
     * The group on screen. A non-empty room id filters the version 2 lists and is sent as the
     * cellular query's groupId; an empty one widens both lists.
     */
    private GroupModel groupModel;
    /**
     * The groups offered as move targets. The shown group is removed from it, and so is the first
     * remaining entry when the shown group has a roomId.
     */
    private ArrayList<GroupModel> roomList;
    /**
     * The device last tapped. onClick sets it before either branch, and the dialog listeners read
     * it when they fire.
     */
    private DeviceModel editDeviceModel;
    // The device of the last move or unbind request sent; its reply removes this one.
    private DeviceModel requestDeviceModel;
    /**
     * Its data list holds every device shown; loaders append to it and the move/delete callbacks
     * remove from it.
     */
    private GroupDeviceAdapter deviceAdapter;
    /**
     * Created once and reused: each tap on a function button replaces its listener, so only the
     * latest tap's handler runs.
     */
    private FuncListDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_device);
        initializeAppearance();
        initializeDataSource();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws every cell on returning to this screen, for example from DeviceControlActivity,
        // so cells show the current state of the models.
        deviceAdapter.notifyDataSetChanged();
    }

    //界面初始化
    private void initializeAppearance() {
        // Must run before initializeDataSource, which hands the group list to this dialog and
        // fills this adapter.
        dialog = new FuncListDialog(this);
        deviceAdapter = new GroupDeviceAdapter(this);
        RecyclerView deviceList = findViewById(R.id.device_list);
        deviceList.setLayoutManager(new GridLayoutManager(this, 2));
        deviceList.setAdapter(deviceAdapter);
        deviceAdapter.setOnItemClickListener(this);
    }
    //数据初始化
    @SuppressWarnings("unchecked")
    private void initializeDataSource() {
        // Needs the "groupList" extra; without it roomList is null and the next get fails. The
        // cast is unchecked.
        roomList = (ArrayList<GroupModel>) getIntent().getSerializableExtra("groupList");
        int index = getIntent().getIntExtra("index", 0);
        // "index" defaults to 0, the first group in the list.
        groupModel = roomList.get(index);
        titleView.setTitleText(groupModel.name);
        // remove(Object) matches by equals; the object was taken from this list, so it always
        // finds an entry.
        roomList.remove(groupModel);
        if (this.groupModel.roomId != null) {
            // Example: list [A, B, C] with index 1 gives group B; removing B leaves [A, C]; B has
            // a roomId, so A goes too and the dialog offers only C.
            roomList.remove(0);
        }
        dialog.setGroupList(roomList);

        // Version 2 selects the WiFi loaders and every other value the cellular ones; both start
        // at page 1.
        if (Global.getInstance().version == 2) {
            requestWifiDeviceQuery(1);
        } else {
            requestCellularDeviceQuery(1);
        }
    }
    //请求WIFI版设备列表
    private void requestWifiDeviceQuery(final int pageNo) {
        Map<String, Object> param = new HashMap<>();
        JSONArray propertyIdentifiers = new JSONArray();
        propertyIdentifiers.add("B");
        propertyIdentifiers.add("C");
        param.put("homeId", UserInfoModel.getInstance().homeId);
        param.put("pageNo", pageNo);
        // Pages of 20; the loop below uses the pageSize and pageNo echoed in the reply.
        param.put("pageSize", 20);
        param.put("elementType", "DEVICE");
        param.put("propertyIdentifiers", propertyIdentifiers);

        Iot.request("/living/home/device/query", "1.0.2", param, new Iot.IotRequestCallback() {
            @Override
            public void onSuccessCallback(String data) {
                // This endpoint returns its rows in items; the cellular list uses records.
                TableModel table = new Gson().fromJson(data, TableModel.class);
                if (table.items != null) {
                    for (Object object : table.items) {
                        //设备属性解析
                        JSONObject item = JSONObject.parseObject(new Gson().toJson(object));
                        DeviceModel deviceModel = JSON.toJavaObject(item, DeviceModel.class);
                        // "ak" routes this device's later move, unbind and property reads through
                        // Iot.request rather than the REST api.
                        deviceModel.setMf("ak");
                        //筛选出指定分组下的设备（eg:path:全部设备/未分组）
                        if (deviceModel.getRoomId().equals(groupModel.getRoomId())) {
                            deviceAdapter.getDataSourceList().add(deviceModel);
                            if (item.containsKey("propertyList")) {
                                JSONArray propertyList =  item.getJSONArray("propertyList");
                                // Reshapes the list into an object keyed by identifier. Example:
                                // [{"identifier":"X","value":"1"}] becomes {"X":{"value":"1"}},
                                // the form PropertiesModel is parsed from.
                                JSONObject deviceProperty = new JSONObject();
                                for (Object property : propertyList) {
                                    JSONObject valueObject = JSONObject.parseObject(property.toString());
                                    JSONObject valueData = new JSONObject();
                                    valueData.put("value", valueObject.getString("value"));
                                    deviceProperty.put(valueObject.getString("identifier"), valueData);
                                }
                                if (!deviceProperty.isEmpty()) {
                                    PropertiesModel model = new Gson().fromJson(deviceProperty.toString(), PropertiesModel.class);
                                    // The manager is pointed at this device right before its
                                    // properties are parsed into WifiDataModel, and this order is
                                    // repeated for each matching device.
                                    BluetoothManager.getInstance().setDeviceModel(deviceModel);
                                    WifiDataModel.initializeWifiData(model);
                                }
                            }
                        }
                    }
                    // One refresh per page rather than per device.
                    deviceAdapter.notifyDataSetChanged();
                }
                //分页查询设备列表
                if (table.pageSize * table.pageNo < table.total) {
                    // The next page is requested only from this callback, so pages arrive in order
                    // and never overlap.
                    requestWifiDeviceQuery(pageNo+1);
                } else {
                    // Sent once, after the last IoT page. It is not paged and is filtered here
                    // rather than by the server.
                    Call<BackDataModel> call = NetworkManager.getInstance().requestApi.queryDevice(UserInfoModel.getInstance().homeId, Body.rcHeader());
                    call.enqueue(new Callback<BackDataModel>() {
                        @Override
                        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                            if (response.body() != null && response.body().code == 200) {
                                List<DeviceModel> deviceList = JSONArray.parseArray(response.body().data.toString()).toJavaList(DeviceModel.class);
                                for (DeviceModel model : deviceList) {
                                    model.setWifi(true);
                                    // "gw" routes this device's later requests through the REST
                                    // api with its mac.
                                    model.setMf("gw");
                                    if (model.getRoomId().equals(groupModel.getRoomId())) {
                                        if (model.getStatus() == 1) {
                                            // Online devices (status 1) are inserted at the front.
                                            // Example: list [a, b] and online g gives [g, a, b]; a
                                            // later online h gives [h, g, a, b], so online devices
                                            // show newest first.
                                            deviceAdapter.getDataSourceList().add(0, model);
                                        } else {
                                            deviceAdapter.getDataSourceList().add(model);
                                        }
                                    } else {
                                        // A device from another room is shown only when its room
                                        // matches none of the offered groups and the shown group's
                                        // roomId is empty.
                                        boolean isContains = false;
                                        for (GroupModel group : roomList) {
                                            if (group.getRoomId().equals(model.getRoomId())) {
                                                isContains = true;
                                                break;
                                            }
                                        }
                                        if (!isContains && groupModel.getRoomId().isEmpty()) {
                                            if (model.getStatus() == 1) {
                                                deviceAdapter.getDataSourceList().add(0, model);
                                            } else {
                                                deviceAdapter.getDataSourceList().add(model);
                                            }
                                        }
                                    }
                                }
                                deviceAdapter.notifyDataSetChanged();
                            }
                        }

                        // A failure leaves the devices loaded so far on screen and shows nothing.
                        @Override
                        public void onFailure(Call<BackDataModel> call, Throwable t) {
                        }
                    });
                }
            }

            @Override
            public void onFailureCallback(int code, String message) {
            }
        });
    }
    //请求SIM卡版设备列表
    private void requestCellularDeviceQuery(final int pageNo) {
        Body body = new Body();
        body.add("current", pageNo);
        // Pages of 10; the paging check below repeats this size.
        body.add("size", 10);
        // An empty roomId sends no query, so every device on the account is listed.
        if (!groupModel.getRoomId().isEmpty()) {
            JSONObject query = new JSONObject();
            query.put("groupId", groupModel.getRoomId());
            body.add("query", query);
        }
        Call<BackDataModel> call = NetworkManager.getInstance().requestApi.groupDeviceList(body, Body.headerObject());
        call.enqueue(new Callback<BackDataModel>() {
            @Override
            public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                if (response.body() != null && response.body().code == 200) {
                    TableModel table = new Gson().fromJson(response.body().data.toString(), TableModel.class);
                    if (table.records != null) {
                        for (Object object : table.records) {
                            //设备属性解析
                            JSONObject item = JSONObject.parseObject(new Gson().toJson(object));
                            DeviceModel deviceModel = JSON.toJavaObject(item, DeviceModel.class);
                            deviceModel.setCellular(true);
                            // Example: deviceSource 2 gives "gw"; any other value, including a
                            // missing key read as 0, gives "ak".
                            deviceModel.setMf(item.getIntValue("deviceSource") == 2 ? "gw" : "ak");
                            // The list reports online state as onlineStatus; it is copied into
                            // status, the field the gateway list uses.
                            deviceModel.setStatus(item.getIntValue("onlineStatus"));
                            deviceAdapter.getDataSourceList().add(deviceModel);
                        }
                        deviceAdapter.notifyDataSetChanged();

                        //分页查询设备列表
                        if (pageNo * 10 < table.total) {
                            requestCellularDeviceQuery(pageNo + 1);
                        } else {
                            // The walk runs only after the final page, so it covers every device
                            // in the list. A reply without records ends both paging and the walk.
                            getDeviceProperties(0);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<BackDataModel> call, Throwable t) {
            }
        });
    }
    //获取SIM卡设备属性
    private void getDeviceProperties(final int index) {
        // Ends the walk once index reaches the list size; an empty list sends nothing. Devices are
        // fetched one at a time in list order.
        if (index < deviceAdapter.getDataSourceList().size()) {
            final DeviceModel model = this.deviceAdapter.getDataSourceList().get(index);
            Body body = new Body();
            // The detail request is keyed by the device's sno.
            body.put("data", model.getSno());
            Call<BackDataModel> call = NetworkManager.getInstance().requestApi.deviceDetail(body, Body.headerObject());
            call.enqueue(new Callback<BackDataModel>() {
                @Override
                public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                    if (response.body() != null && response.body().code == 200) {
                        AliDeviceDataModel dataModel = AliDeviceDataModel.aliDeviceData(response.body().getJSONData());
                        if (dataModel != null) {
                            // The manager is pointed at this device before its detail goes into
                            // SIMDataModel, as in the WiFi loader.
                            BluetoothManager.getInstance().setDeviceModel(model);
                            SIMDataModel.initSIMData(dataModel);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                    // The walk goes on to the next device whatever this one's reply, so one failed
                    // detail leaves the others loaded.
                    getDeviceProperties(index + 1);
                }

                @Override
                public void onFailure(Call<BackDataModel> call, Throwable t) {
                    getDeviceProperties(index + 1);
                }
            });
        }
    }
    //设备移动/解绑回调
    private final Iot.IotRequestCallback iotRequestCallback = new Iot.IotRequestCallback() {
        @Override
        public void onSuccessCallback(String data) {
            // Removes the device the request was sent for, even when another has been tapped since.
            deviceAdapter.getDataSourceList().remove(requestDeviceModel);
            deviceAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailureCallback(int code, String message) {
            // The reply's message is shown and the device stays in the list.
            Toast.makeText(GroupDeviceActivity.this, message, Toast.LENGTH_LONG).show();
        }
    };
    //设备移动/删除回调
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            BackDataModel dataModel = response.body();
            if (dataModel != null) {
                if (dataModel.code == 200) {
                    // Same rule as the IoT callback: the device removed is the one the request was
                    // sent for.
                    deviceAdapter.getDataSourceList().remove(requestDeviceModel);
                    deviceAdapter.notifyDataSetChanged();
                } else {
                    // A non-200 reply shows the server's message and keeps the device in the list;
                    // a null body does nothing.
                    Toast.makeText(GroupDeviceActivity.this, dataModel.message, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {}
    };
    @Override
    public void onClick(View view, final int position) {
        // The position must index the adapter's current list; the same object is then used by
        // whichever branch runs.
        editDeviceModel = this.deviceAdapter.getDataSourceList().get(position);
        //设备分组/删除
        if (view.getId() == R.id.button_func) {
            this.dialog.show();
            this.dialog.listener = new FuncListDialog.OnClickListener() {
                @Override
                public void selectRoomId(final String roomId) {
                    if (Global.getInstance().version == 2) {
                        // This map is used both in the IoT move list and as the whole IoT unbind
                        // body.
                        Map<String, Object> param = new HashMap<>();
                        // The iotId is the tapped device's, whatever the list holds at that
                        // position when the dialog returns.
                        param.put("iotId", editDeviceModel.getIotId());
                        if (roomId != null) {
                            // Set just before sending, so the reply removes this device even if a
                            // later tap changes editDeviceModel.
                            requestDeviceModel = editDeviceModel;
                            if (editDeviceModel.getMf().equals("gw")) {
                                JSONObject deviceJson = new JSONObject();
                                deviceJson.put("mac", editDeviceModel.getMac());
                                deviceJson.put("roomId", roomId);
                                // Gateway devices are moved by mac with the target roomId.
                                Call<BackDataModel> call = NetworkManager.getInstance().requestApi.deviceUpdate(deviceJson, Body.rcHeader());
                                call.enqueue(callback);
                            } else {
                                List<Object> deviceList = new ArrayList<>();
                                deviceList.add(param);

                                Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("homeId", UserInfoModel.getInstance().homeId);
                                dataMap.put("roomId", roomId);
                                dataMap.put("deviceList", deviceList);
                                // IoT move body: homeId, the target roomId, and a one-item
                                // deviceList holding {iotId}.
                                Iot.request("/living/home/device/move", "1.0.0", dataMap, iotRequestCallback);
                            }
                        } else {
                            // Nothing is sent until the user confirms, and requestDeviceModel is
                            // set only then, so a cancelled dialog leaves it as it was.
                            final MessageDialog confirm = new MessageDialog(GroupDeviceActivity.this);
                            confirm.show();
                            confirm.imageView.setImageResource(R.drawable.doubt);
                            confirm.textView.setText(R.string.sure_delete_device);
                            confirm.listener = new MessageDialog.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestDeviceModel = editDeviceModel;
                                    if (editDeviceModel.getMf().equals("gw")) {
                                        JSONArray macArray = new JSONArray();
                                        macArray.add(editDeviceModel.getMac());
                                        // Gateway unbind takes a one-element array of macs.
                                        Call<BackDataModel> call = NetworkManager.getInstance().requestApi.deviceUnbind(macArray, Body.rcHeader());
                                        call.enqueue(callback);
                                    } else {
                                        Iot.request("/uc/unbindAccountAndDev", "1.0.9", param, iotRequestCallback);
                                    }
                                }
                            };
                        }
                    } else if (Global.getInstance().version == 3) {
                        final JSONArray array = new JSONArray();
                        DeviceModel model = editDeviceModel;
                        // Example: a move sends the iotId inside snos, and a delete sends the mac
                        // inside data.
                        String data = roomId != null ? model.getIotId() : model.getMac();
                        array.add(data);

                        // One body per tap, filled with groupId and snos for a move or with data
                        // for a delete.
                        final Body body = new Body();
                        if (roomId != null) {
                            requestDeviceModel = model;
                            body.add("groupId", roomId);
                            body.add("snos", array);
                            final Call<BackDataModel> call = NetworkManager.getInstance().requestApi.moveDevice(body, Body.headerObject());
                            call.enqueue(callback);
                        } else {
                            final MessageDialog confirm = new MessageDialog(GroupDeviceActivity.this);
                            confirm.show();
                            confirm.imageView.setImageResource(R.drawable.doubt);
                            confirm.textView.setText(R.string.sure_delete_device);
                            confirm.listener = new MessageDialog.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestDeviceModel = model;
                                    // Filled only on confirmation, so an unconfirmed dialog sends
                                    // nothing.
                                    body.put("data", array);
                                    Call<BackDataModel> call = NetworkManager.getInstance().requestApi.deletedDevice(body, Body.headerObject());
                                    call.enqueue(callback);
                                }
                            };
                        }
                    }
                }
            };
        } else if (view.getId() == R.id.device_item) {
            // Set before any property request, so the control screen opened afterwards finds this
            // device in the manager.
            BluetoothManager.getInstance().setDeviceModel(editDeviceModel);
            if (Global.getInstance().version == 2) {
                Map<String, Object> param = new HashMap<>();
                param.put("iotId", editDeviceModel.getIotId());
                // Gateway devices read their properties by mac, and IoT devices by iotId through
                // the map above.
                if (editDeviceModel.getMf().equals("gw")) {
                    Call<BackDataModel> call = NetworkManager.getInstance().requestApi.queryProperty(editDeviceModel.getMac(), Body.rcHeader());
                    call.enqueue(new Callback<BackDataModel>() {
                        @Override
                        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                            if (response.body() != null && response.body().code == 200) {
                                JSONObject propertiesObject = response.body().getJSONData();
                                // The properties are parsed before DeviceControlActivity starts; a
                                // non-200 reply or a failure opens nothing.
                                IOTDataParse.readDeviceProperty(propertiesObject);
                                Intent intent = new Intent(GroupDeviceActivity.this, DeviceControlActivity.class);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(Call<BackDataModel> call, Throwable t) {
                        }
                    });
                } else {
                    Iot.request("/thing/properties/get", "1.0.4", param, new Iot.IotRequestCallback() {
                        @Override
                        public void onSuccessCallback(String data) {
                            PropertiesModel model = new Gson().fromJson(data, PropertiesModel.class);
                            // Loads the tapped device's properties into WifiDataModel, then opens
                            // the control screen; a failure opens nothing.
                            WifiDataModel.initializeWifiData(model);
                            Intent intent = new Intent(GroupDeviceActivity.this, DeviceControlActivity.class);
                            startActivity(intent);
                        }
                        @Override
                        public void onFailureCallback(int code, String message) {
                        }
                    });
                }
            } else if (Global.getInstance().version == 3) {
                // The loading indicator is dismissed in onResponse, before the response is
                // checked, and in onFailure, which shows the error.
                showLoading();
                Body body = new Body();
                // Same detail request as the cellular walk, but here the control screen opens once
                // the data is stored.
                body.put("data", editDeviceModel.getSno());
                Call<BackDataModel> call = NetworkManager.getInstance().requestApi.deviceDetail(body, Body.headerObject());
                call.enqueue(new Callback<BackDataModel>() {
                    @Override
                    public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                        dismissLoading();
                        if (response.body() != null && response.body().code == 200) {
                            AliDeviceDataModel dataModel = AliDeviceDataModel.aliDeviceData(response.body().getJSONData());
                            if (dataModel != null) {
                                SIMDataModel.initSIMData(dataModel);
                                // Refreshes the grid with the new data before opening the control
                                // screen.
                                deviceAdapter.notifyDataSetChanged();
                                Intent intent = new Intent(GroupDeviceActivity.this, DeviceControlActivity.class);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BackDataModel> call, Throwable t) {
                        dismissLoading();
                        // Any transport failure shows the time-out message, whatever its cause.
                        Toast.makeText(GroupDeviceActivity.this, R.string.time_out, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
