/*
 * Shows the signed-in user's device groups (rooms) and how many devices each holds, with a header
 * showing the total device count, and lets the user add, rename and delete groups or start adding
 * a device. Global's version picks one of two backends: version 2 runs a chain of getInfo, cloud
 * login, optional home creation, paged room queries and two device queries, while version 3 makes
 * one deviceGroup request on every resume. Both paths rebuild groupAdapter's list with a local
 * not-grouped row first, whose device count is derived from the total. A reply that fails while
 * loading shows its message and opens LoginActivity through loginError.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.PersonalActivity;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.GroupAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.EditGroupDialog;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.TableModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Iot;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for clicks on the two add buttons and for taps on the edit and delete items of each
 * row's swipe menu.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, OnItemMenuClickListener {
    /**
     * Its data list is the state shared by every callback below. After a load, index 0 is the
     * local not-grouped row, and code that updates counts writes to get(0) on that basis.
     */
    private GroupAdapter groupAdapter;
    /**
     * Header text for the total device count, filled only after a full load succeeds.
     */
    private TextView totalNumberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((Iot) getApplication()).initSDK();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The loading view is dismissed only on the success paths that reach dismissLoading. A
        // failure opens the login screen instead.
        showLoading();
        initializeAppearance();
        // Version 2 starts its load chain here through the shared callback. Version 3 loads in
        // onResume, which also runs right after onCreate on first start.
        if (Global.getInstance().version == 2) {
            NetworkManager.getInstance().requestApi
                    .getInfo(UserInfoModel.getInstance().authorization)
                    .enqueue(callback);
        }
    }

    @Override
    protected void onRestart() {
        // When the user comes back to this screen, version 2 reloads the rooms from page 1. It
        // skips getInfo because the user info and homeId are already stored.
        super.onRestart();
        if (Global.getInstance().version == 2) {
            requestRoomQuery(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Version 3 reloads on every resume, so the list also refreshes after GroupDeviceActivity
        // or the add screens close.
        if (Global.getInstance().version == 3) {
            NetworkManager.getInstance().requestApi
                    .deviceGroup(new JSONObject(), Body.headerObject())
                    .enqueue(new Callback<BackDataModel>() {
                        @Override
                        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                            dismissLoading();
                            if (response.body() != null) {
                                if (response.body().code == 200) {
                                    // Clearing first keeps repeated resumes from duplicating rows.
                                    groupAdapter.getDataSourceList().clear();
                                    TableModel model = new Gson().fromJson(response.body().data.toString(), TableModel.class);
                                    GroupModel noGroup = new GroupModel();
                                    noGroup.name = getString(R.string.not_grouped);
                                    groupAdapter.getDataSourceList().add(noGroup);
                                    groupAdapter.getDataSourceList().addAll(GroupModel.deviceGroup(model.list));
                                    // Both the not-grouped count and the header start from
                                    // deviceCount. Each row with a roomId then subtracts its own
                                    // count from the not-grouped row. With deviceCount 10 and two
                                    // groups holding 3 and 4, the not-grouped row shows 3 and the
                                    // header shows 10.
                                    int total = noGroup.deviceCnt = response.body().getJSONData().getIntValue("deviceCount");
                                    for (GroupModel group : groupAdapter.getDataSourceList()) {
                                        if (group.roomId != null) {
                                            noGroup.deviceCnt -= group.deviceCnt;
                                        }
                                    }
                                    groupAdapter.notifyDataSetChanged();
                                    totalNumberText.setText(String.valueOf(total));
                                } else {
                                    // A reply with a code other than 200 is treated as a login
                                    // problem. A null body only dismisses the loading view.
                                    loginError(response.body().message);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BackDataModel> call, Throwable t) {
                            loginError(t.getLocalizedMessage());
                        }
                    });
        }
    }

    /**
     * Must run before any request callback, because every callback uses groupAdapter and
     * totalNumberText, which are assigned here.
     */
    private void initializeAppearance() {
        titleView.setTitleText(R.string.home);
        titleView.setRightButtonText(R.string.my);

        totalNumberText = findViewById(R.id.text_device_number);
        groupAdapter = new GroupAdapter(this);
        SwipeRecyclerView groupView = findViewById(R.id.recyclerView_group);
        // Each row gets two right-side items: position 0 uses the edit drawable and position 1
        // uses the delete drawable. onItemClick relies on this order when it reads
        // menuBridge.getPosition().
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                rightMenu.setOrientation(LinearLayout.HORIZONTAL);
                float density = HomeActivity.this.getResources().getDisplayMetrics().density;
                for (int i = 0; i < 2; i++) {
                    SwipeMenuItem menuItem = new SwipeMenuItem(HomeActivity.this);
                    int resId = i == 0 ? R.drawable.edit_group : R.drawable.group_delete;
                    menuItem.setBackground(resId);
                    // Converts 44 dp to pixels. At density 3.0 that gives 132, and the same value
                    // is passed to both setters.
                    int size = (int) (44 * density);
                    menuItem.setWeight(size);
                    menuItem.setHeight(size);
                    rightMenu.addMenuItem(menuItem);
                }
            }
        };
        // If one of these setters throws an IllegalStateException, its trace is printed and the
        // rest of the setup still runs.
        try {
            groupView.setSwipeMenuCreator(menuCreator);
            groupView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    Intent intent = new Intent(HomeActivity.this, GroupDeviceActivity.class);
                    // Sends the whole list and the tapped position, so index 0 in
                    // GroupDeviceActivity is still the not-grouped row.
                    intent.putExtra("groupList", groupAdapter.getDataSourceList());
                    intent.putExtra("index", position);
                    startActivity(intent);
                }
            });
            groupView.setOnItemMenuClickListener(this);
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }
        // Turns off the swipe menu for row 0, so the not-grouped row, which has no room behind it,
        // cannot reach the edit or delete code.
        groupView.setSwipeItemMenuEnabled(0, false);
        groupView.setLayoutManager(new LinearLayoutManager(this));
        groupView.setAdapter(groupAdapter);

        findViewById(R.id.button_add_group).setOnClickListener(this);
        findViewById(R.id.button_add_device).setOnClickListener(this);
    }

    /**
     * Handles replies to both getInfo and updateHomeId and tells them apart by the end of the
     * request URL. A 200 reply from any other URL does nothing. The updateHomeId request below
     * enqueues this same callback, so the chain continues here.
     */
    public final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            if (response.body() != null) {
                String url = call.request().url().toString();
                if (response.body().code == 200) {
                    if (url.endsWith("getInfo")) {
                        // Stores the user data, then rc and deviceUrl from the same JSON, before
                        // the cloud login starts.
                        UserInfoModel.getInstance().initData(response.body().data.toString());
                        Global.getInstance().rc = response.body().getJSONData().getString("rc");
                        Global.getInstance().deviceUrl = response.body().getJSONData().getString("deviceUrl");
                        // Logs in to the IoT SDK with the token just stored. A room query needs a
                        // homeId, so an account without one first creates a home and saves its id
                        // on the server. The updateHomeId branch then starts the room query.
                        LoginBusiness.authCodeLogin(UserInfoModel.getInstance().token, new ILoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                if (UserInfoModel.getInstance().homeId.isEmpty()) {
                                    Map<String, Object> args = new HashMap<>();
                                    args.put("name", "myHome");
                                    Iot.request("/living/home/create", "1.1.0", args, new Iot.IotRequestCallback() {
                                        @Override
                                        public void onSuccessCallback(String data) {
                                            // The reply data is the new home's id. It is stored
                                            // locally at once so that requestRoomQuery can send it
                                            // after updateHomeId succeeds.
                                            UserInfoModel.getInstance().homeId = data;
                                            JSONObject params = new JSONObject();
                                            params.put("homeId", data);
                                            NetworkManager.getInstance().requestApi
                                                    .updateHomeId(params, UserInfoModel.getInstance().authorization)
                                                    .enqueue(callback);
                                        }

                                        @Override
                                        public void onFailureCallback(int code, String reason) {
                                            loginError(reason);
                                        }
                                    });
                                } else {
                                    requestRoomQuery(1);
                                }
                            }

                            @Override
                            public void onLoginFailed(int code, String reason) {
                                loginError(reason);
                            }
                        });
                    } else if (url.endsWith("updateHomeId")) {
                        requestRoomQuery(1);
                    }
                } else {
                    // A code other than 200 from either endpoint sends the user back to login.
                    loginError(response.body().message);
                }
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            loginError(t.getLocalizedMessage());
        }
    };

    /**
     * Loads the version 2 rooms 20 at a time, calling itself once per page, then counts devices
     * with two more requests. The header and the list refresh only after the last step succeeds.
     */
    public void requestRoomQuery(int pageNo) {
        Map<String, Object> args = new HashMap<>();
        args.put("homeId", UserInfoModel.getInstance().homeId);
        args.put("pageNo", pageNo);
        args.put("pageSize", 20);
        Iot.request("/living/home/room/query", "1.0.1", args, new Iot.IotRequestCallback() {
            @Override
            public void onSuccessCallback(String data) {
                TableModel model = new Gson().fromJson(data, TableModel.class);
                // Page 1 resets the list and puts the not-grouped row at index 0. Later pages only
                // append.
                if (pageNo == 1) {
                    groupAdapter.getDataSourceList().clear();
                    GroupModel noGroup = new GroupModel();
                    noGroup.name = getString(R.string.not_grouped);
                    groupAdapter.getDataSourceList().add(noGroup);
                }
                if (model.items != null) {
                    // The items on this page become GroupModel rows after any rooms already
                    // loaded.
                    groupAdapter.getDataSourceList().addAll(model.items.toJavaList(GroupModel.class));
                }
                // The first row is the local not-grouped entry, so size minus one counts loaded
                // rooms only. Once that reaches the server's total, or a page brings no rooms,
                // device counting starts; otherwise the page after the one the reply reports is
                // fetched. With 45 rooms, pages 1, 2 and 3 bring 20, 20 and 5, and after page 3
                // the sizes give 46 - 1 = 45.
                if (model.items == null || model.items.isEmpty() || groupAdapter.getDataSourceList().size() - 1 >= model.total) {
                    // Queries the devices of type DEVICE in this home, first page of 20. The
                    // reply's total is used as the count.
                    Map<String, Object> args = new HashMap<>();
                    args.put("homeId", UserInfoModel.getInstance().homeId);
                    args.put("elementType", "DEVICE");
                    args.put("pageNo", 1);
                    args.put("pageSize", 20);
                    Iot.request("/living/home/device/query", "1.0.2", args, new Iot.IotRequestCallback() {
                        @Override
                        public void onSuccessCallback(String data) {
                            // This model is the device reply and shadows the room reply above. The
                            // code below up to the header update reads this one.
                            TableModel model = new Gson().fromJson(data, TableModel.class);
                            // The not-grouped count is the total minus the count of each room row.
                            // With a total of 12 and rooms holding 5 and 4, the not-grouped row
                            // gets 3.
                            groupAdapter.getDataSourceList().get(0).deviceCnt = model.total;
                            for (GroupModel group : groupAdapter.getDataSourceList()) {
                                if (group.roomId != null) {
                                    groupAdapter.getDataSourceList().get(0).deviceCnt -= group.deviceCnt;
                                }
                            }
                            // A second device list comes from the app's own server with the rc
                            // header. Each entry adds one to the room with the same roomId, or to
                            // the not-grouped row if there is no match or no roomId.
                            NetworkManager.getInstance().requestApi
                                    .queryDevice(UserInfoModel.getInstance().homeId, Body.rcHeader())
                                    .enqueue(new Callback<BackDataModel>() {
                                        @Override
                                        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                                            dismissLoading();
                                            if (response.body() != null) {
                                                if (response.body().code == 200) {
                                                    JSONArray array = JSONArray.parseArray(response.body().data.toString());
                                                    for (GroupModel group : array.toJavaList(GroupModel.class)) {
                                                        // Reset for each entry. It stays false when the
                                                        // entry has no roomId, so that entry goes to the
                                                        // not-grouped row.
                                                        boolean isFind = false;
                                                        if (group.roomId != null) {
                                                            for (GroupModel saved : groupAdapter.getDataSourceList()) {
                                                                if (saved.roomId != null && saved.roomId.equals(group.roomId)) {
                                                                    saved.deviceCnt += 1;
                                                                    isFind = true;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        if (!isFind) {
                                                            groupAdapter.getDataSourceList().get(0).deviceCnt += 1;
                                                        }
                                                    }
                                                    // The header adds both sources. With a total of 12
                                                    // and 3 entries, one of which matches a room, that
                                                    // room gains 1, the not-grouped row gains 2, and the
                                                    // header shows 15.
                                                    totalNumberText.setText(String.valueOf(model.total + array.size()));
                                                    groupAdapter.notifyDataSetChanged();
                                                } else {
                                                    loginError(response.body().message);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<BackDataModel> call, Throwable t) {
                                            loginError(t.getLocalizedMessage());
                                        }
                                    });
                        }

                        @Override
                        public void onFailureCallback(int code, String reason) {
                            loginError(reason);
                        }
                    });
                } else {
                    // The next page number comes from the reply's pageNo, not from the argument
                    // passed in.
                    requestRoomQuery(model.pageNo + 1);
                }
            }

            @Override
            public void onFailureCallback(int code, String reason) {
                loginError(reason);
            }
        });
    }

    /**
     * Used by both load paths for any failed request. It shows the reason when there is one,
     * removes the last entry from Global's activity list and opens LoginActivity.
     */
    private void loginError(String reason) {
        if (reason != null) {
            Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
        }
        // The index is the list's size minus one, so the entry removed is whichever one was added
        // most recently.
        Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Called when a swipe menu item is tapped. The row comes from adapterPosition, and the item
     * comes from menuBridge.getPosition(): 1 means delete and anything else means edit. The args
     * map is built fresh on each tap and is shared by the version 2 delete and rename requests.
     */
    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
        menuBridge.closeMenu();
        GroupModel groupModel = groupAdapter.getDataSourceList().get(adapterPosition);
        Map<String, Object> args = new HashMap<>();
        args.put("homeId", UserInfoModel.getInstance().homeId);
        args.put("roomId", groupModel.roomId);
        if (menuBridge.getPosition() == 1) {
            // The dialog only asks for confirmation. Nothing is deleted until its listener runs.
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.show();
            messageDialog.imageView.setImageResource(R.drawable.doubt);
            messageDialog.textView.setText(R.string.delete_doubt);
            messageDialog.listener = new MessageDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Global.getInstance().version == 2) {
                        Iot.request("/living/home/room/delete", "1.0.0", args, new Iot.IotRequestCallback() {
                            @Override
                            public void onSuccessCallback(String data) {
                                // The deleted room's devices move to the not-grouped count before
                                // the row is removed. A room with 4 devices and a not-grouped
                                // count of 3 leaves 7.
                                groupAdapter.getDataSourceList().get(0).deviceCnt += groupModel.deviceCnt;
                                groupAdapter.getDataSourceList().remove(groupModel);
                                groupAdapter.notifyDataSetChanged();
                            }

                            // If the delete fails, the list stays unchanged and no message is
                            // shown.
                            @Override
                            public void onFailureCallback(int code, String reason) {

                            }
                        });
                    } else if (Global.getInstance().version == 3) {
                        Body body = new Body();
                        // Version 3 sends only the room id, under "data".
                        body.put("data", groupModel.roomId);
                        NetworkManager.getInstance().requestApi
                                .deletedGroup(body, Body.headerObject())
                                .enqueue(new Callback<BackDataModel>() {
                                    @Override
                                    public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                                        // Success means a body with code 200. On failure the list
                                        // stays as it is and the server's message is shown.
                                        if (response.body() != null && response.body().code == 200) {
                                            groupAdapter.getDataSourceList().get(0).deviceCnt += groupModel.deviceCnt;
                                            groupAdapter.getDataSourceList().remove(groupModel);
                                            groupAdapter.notifyDataSetChanged();
                                        } else if (response.body() != null) {
                                            Toast.makeText(HomeActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<BackDataModel> call, Throwable t) {

                                    }
                                });
                    }

                }
            };
        } else {
            // The dialog opens with the row's current name already filled in.
            EditGroupDialog groupDialog = new EditGroupDialog(this);
            groupDialog.show();
            groupDialog.titleText.setText(R.string.edit_name);
            groupDialog.editText.setText(groupModel.name);
            groupDialog.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = groupDialog.editText.getText().toString();
                    if (Global.getInstance().version == 2) {
                        // Adds the new name to the map captured from this tap, next to homeId and
                        // roomId.
                        args.put("name", text);
                        Iot.request("/living/home/room/update", "1.0.1", args, new Iot.IotRequestCallback() {
                            @Override
                            public void onSuccessCallback(String data) {
                                // The local name changes only after the server accepts the update.
                                groupModel.name = text;
                                groupAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailureCallback(int code, String reason) {
                                Toast.makeText(HomeActivity.this, reason, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (Global.getInstance().version == 3) {
                        Body body = new Body();
                        body.add("name", text);
                        // Version 3 identifies the group by its roomId, sent as "id".
                        body.add("id", groupModel.roomId);
                        NetworkManager.getInstance().requestApi
                                .editGroup(body, Body.headerObject())
                                .enqueue(new Callback<BackDataModel>() {
                                    @Override
                                    public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                                        if (response.body() != null) {
                                            // The row name changes only when the body's code is
                                            // 200.
                                            if (response.body().code == 200) {
                                                groupModel.name = text;
                                                groupAdapter.notifyDataSetChanged();
                                            } else {
                                                Toast.makeText(HomeActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<BackDataModel> call, Throwable t) {

                                    }
                                });
                    }
                    // The dialog closes as soon as the request is sent, without waiting for the
                    // reply. With a version other than 2 or 3, nothing is sent but the dialog
                    // still closes.
                    groupDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void rightButtonClick() {
        // The title's right button, labeled with R.string.my, opens the personal screen.
        startActivity(new Intent(this, PersonalActivity.class));
    }

    @Override
    public void onClick(View v) {
        // Adding a group appends a row only after the server returns the new id. The row's device
        // count is left at GroupModel's default.
        if (v.getId() == R.id.button_add_group) {
            EditGroupDialog groupDialog = new EditGroupDialog(this);
            groupDialog.show();
            groupDialog.titleText.setText(R.string.add_group);
            groupDialog.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String text = groupDialog.editText.getText().toString();
                    if (Global.getInstance().version == 2) {
                        Map<String, Object> args = new HashMap<>();
                        args.put("homeId", UserInfoModel.getInstance().homeId);
                        args.put("name", text);
                        Iot.request("/living/home/room/create", "1.0.1", args, new Iot.IotRequestCallback() {
                            @Override
                            public void onSuccessCallback(String data) {
                                GroupModel model = new GroupModel();
                                model.name = text;
                                // For version 2, the reply data is the new room's id, and it
                                // becomes the row's roomId.
                                model.roomId = data;
                                groupAdapter.getDataSourceList().add(model);
                                groupAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailureCallback(int code, String reason) {
                                Toast.makeText(HomeActivity.this, reason, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (Global.getInstance().version == 3) {
                        Body body = new Body();
                        body.add("name", text);
                        NetworkManager.getInstance().requestApi
                                .createGroup(body, Body.headerObject())
                                .enqueue(new Callback<BackDataModel>() {
                                    @Override
                                    public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                                        if (response.body() != null) {
                                            if (response.body().code == 200) {
                                                GroupModel model = new GroupModel();
                                                model.name = text;
                                                // Version 3 returns the id as a number, and it is
                                                // stored as a String so it matches roomId's type.
                                                model.roomId = String.valueOf(response.body().getJSONData().getIntValue("id"));
                                                groupAdapter.getDataSourceList().add(model);
                                                groupAdapter.notifyDataSetChanged();
                                            } else {
                                                Toast.makeText(HomeActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<BackDataModel> call, Throwable t) {

                                    }
                                });
                    }
                    groupDialog.dismiss();
                }
            });
        } else if (v.getId() == R.id.button_add_device) {
            // The same request code 200 is checked in onRequestPermissionsResult. If
            // locationPermissions returns false, the screen can still open from there once the
            // user grants the permission.
            if (Permissions.locationPermissions(200)) {
                // Version 2 opens WifiDeviceActivity. Any other version opens AddWayActivity.
                Class<?> clazz = Global.getInstance().version == 2 ?
                        WifiDeviceActivity.class : AddWayActivity.class;
                startActivity(new Intent(this, clazz));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. If it is granted, this opens the same screen as
        // the button.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Class<?> clazz = Global.getInstance().version == 2 ?
                    WifiDeviceActivity.class : AddWayActivity.class;
            startActivity(new Intent(this, clazz));
        }
    }
}
