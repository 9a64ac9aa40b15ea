/*
 * Shows and edits the timed work slots of one aroma channel of the connected device, picked by the
 * "index" extra. onCreate takes the device model from BluetoothManager, sets up the header,
 * swipe-delete menu and list, then binds the adapter to that aroma's showTimeList, so changes to
 * the adapter list change the model itself. Tapping a row or an add button opens SetWorkActivity
 * with a DeviceTimeModel, and onRestart redraws the list on return. The title bar's save button
 * collects the header's oil instructions and sends them over Bluetooth, Wi-Fi or SIM, chosen by
 * Global.version.
 */
package com.VALREVIO.ChengHao.Device.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Adapter.TimeAdapter;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.SIMDataModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Device.View.HeaderView;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared model from BluetoothManager; every setup step reads it, so it is assigned before
     * initializeAppearance runs.
     */
    private DeviceModel deviceModel;
    private SwipeRecyclerView recyclerView;
    private HeaderView headerView;
    private TimeAdapter timeAdapter;
    /**
     * Empty-state view with its own add button, attached as the list footer only while the slot
     * list is empty.
     */
    private View footerView;
    /**
     * Position of the shown aroma in deviceModel's aroma list, from the "index" extra with default
     * 0; onClick reuses it.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        deviceModel = BluetoothManager.getInstance().getDeviceModel();
        // Order matters: initializeAppearance creates headerView, timeAdapter and recyclerView,
        // and initializeDataSource then fills them.
        initializeAppearance();
        initializeDataSource();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the rows on return, for example from SetWorkActivity, where a slot may have been
        // edited or newly shown; a non-empty list then drops the empty footer.
        timeAdapter.notifyDataSetChanged();
        if (!timeAdapter.dataSourceList.isEmpty()) {
            recyclerView.removeFooterView(footerView);
        }
    }


    private void initializeAppearance() {
        footerView = View.inflate(this, R.layout.view_empty_time, null);
        headerView = new HeaderView(this);
        timeAdapter = new TimeAdapter(this);
        recyclerView = findViewById(R.id.recycler_view_time);
        // The header is trimmed for this screen: the name row and total switch are hidden, the oil
        // controls shown, the power and lock switches hidden, and the fan switch shown only on fan
        // devices.
        headerView.findViewById(R.id.device_name_layout).setVisibility(View.GONE);
        headerView.findViewById(R.id.total_switch).setVisibility(View.GONE);
        headerView.findViewById(R.id.oil_layout).setVisibility(View.VISIBLE);
        if (deviceModel.isFan()) {
            headerView.oilView.totalControlView.fanSwitch.setVisibility(View.VISIBLE);
        }
        headerView.oilView.totalControlView.powerSwitch.setVisibility(View.GONE);
        headerView.oilView.totalControlView.lockSwitch.setVisibility(View.GONE);
        // Devices without oil sensing lose the oil level layout and the calibrate button.
        if (!deviceModel.isOil()) {
            LinearLayout oilLayout = headerView.findViewById(R.id.oil_layout);
            oilLayout.findViewById(R.id.layout_oil).setVisibility(View.GONE);
            oilLayout.findViewById(R.id.button_calibrate).setVisibility(View.GONE);
        }
        if (!"010".equals(deviceModel.getOilUI())) {
            headerView.oilView.totalControlView.hideIfAllGone();
        }


        // 创建菜单：
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                // Each row gets one red, full-height delete item on its right side.
                rightMenu.setOrientation(SwipeMenu.HORIZONTAL);

                SwipeMenuItem deleteItem = new SwipeMenuItem(TimeActivity.this);
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.setText(R.string.delete);
                deleteItem.setBackgroundColor(Color.RED);
                deleteItem.setTextColor(Color.WHITE);
                rightMenu.addMenuItem(deleteItem);

            }
        };
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                menuBridge.closeMenu();
                // The model's deleteTime runs first, then the entry leaves dataSourceList, which
                // is the aroma's showTimeList itself; when the last slot goes, the empty footer
                // with its add button is attached again.
                DeviceTimeModel timeModel = timeAdapter.dataSourceList.get(adapterPosition);
                timeModel.deleteTime();
                timeAdapter.dataSourceList.remove(adapterPosition);
                timeAdapter.notifyDataSetChanged();
                if (timeAdapter.dataSourceList.size() == 0) {
                    recyclerView.addFooterView(footerView);
                }
            }
        });
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(TimeActivity.this, SetWorkActivity.class);
                // Passing the model as an extra requires DeviceTimeModel to be Serializable or
                // Parcelable; request code 1 is the same one the add flow in onClick uses.
                intent.putExtra("time", timeAdapter.dataSourceList.get(position));
                LogUtil.logInfo("Scent", "adapterPosition:" + position);
                startActivityForResult(intent, 1);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addHeaderView(headerView);
        recyclerView.setAdapter(timeAdapter);
        // Both add buttons share the id button_add_time, so one onClick branch serves the header
        // and the empty footer.
        headerView.findViewById(R.id.button_add_time).setOnClickListener(this);
        footerView.findViewById(R.id.button_add_time).setOnClickListener(this);
    }

    private void initializeDataSource() {
        index = getIntent().getIntExtra("index", 0);
        // get(index) throws if the extra points past the end of the aroma list.
        AromaModel aromaModel = deviceModel.getAromaModelList().get(index);
        headerView.oilView.setAromaModel(aromaModel);
        headerView.oilView.totalControlView.setAromaModel(aromaModel);
        titleView.setTitleText(aromaModel.name);
        titleView.setRightButtonText(R.string.save);
        // The adapter takes the model's list by reference, not a copy, so row deletes and toggles
        // change aromaModel directly.
        timeAdapter.dataSourceList = aromaModel.showTimeList;
        timeAdapter.notifyDataSetChanged();
        if (timeAdapter.dataSourceList.size() == 0) {
            recyclerView.addFooterView(footerView);
        }
    }


    @Override
    public void rightButtonClick() {
        // Raw list: in version 1 its items are cast to byte[], otherwise to String, so saveOilData
        // must return the matching type.
        List instructList = new ArrayList<>();
        instructList.addAll(headerView.oilView.saveOilData());
        if (Global.getInstance().version == 1) {
            // Bluetooth writes run on a background thread, one characteristic write per
            // instruction with 200 ms between them; an interrupt ends the loop and the remaining
            // instructions are not sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (Object instruct : instructList) {
                            BluetoothManager.getInstance().writeData((byte[]) instruct, Contract.AK_CHARACTERISTIC_UUID);
                            Thread.sleep(200);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            List<String> data = new ArrayList<>();
            for (String instruct : (List<String>) instructList) {
                data.add(instruct);
            }
            // Version 2 sends over Wi-Fi; any other version except 1 goes through SIM.
            if (Global.getInstance().version == 2) {
                WifiDataModel.writeWifiData(data);
            } else {
                SIMDataModel.writeSIMData(data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_add_time) {
            // Five shown slots is the cap. Below it, if entries 1 and 2 of allTimeList are shown,
            // entry 3 opens. If every entry is already shown, the loop ends and nothing opens.
            if (deviceModel.getAromaModelList().get(index).showTimeList.size() < 5) {
                // Open the first time slot that is not shown yet
                for (DeviceTimeModel timeModel : deviceModel.getAromaModelList().get(index).allTimeList) {
                    if (!timeModel.show) {
                        Intent intent = new Intent(TimeActivity.this, SetWorkActivity.class);
                        intent.putExtra("time", timeModel);
                        startActivityForResult(intent, 1);
                        return;
                    }
                }
            } else {
                Toast.makeText(this, R.string.moreWorking, Toast.LENGTH_LONG).show();
            }
        }
    }
}
