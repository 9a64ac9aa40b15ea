/*
 * Shows the work-time entries of the device's first aroma model in a swipeable list, with a header
 * holding oil and total-control views and an empty-state footer that offers an add button. Tapping
 * a row, or tapping either add button while fewer than five entries are shown, opens
 * SetWorkActivity for result with a DeviceTimeModel extra. Swiping a row and tapping delete calls
 * deleteTime on it and drops it from the list. The adapter shares the model's showTimeList, and a
 * BluetoothManager data-change listener re-points and redraws it. The footer is removed whenever
 * entries exist and re-added when a delete empties the list.
 */
package com.VALREVIO.ChengHao.Device.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.DeviceListener;
import com.VALREVIO.ChengHao.Device.Activity.SetWorkActivity;
import com.VALREVIO.ChengHao.Device.Adapter.TimeAdapter;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.View.HeaderView;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.R;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.UUID;

public class ControlFragment extends Fragment implements View.OnClickListener {

    public HeaderView headerView;

    private SwipeRecyclerView recyclerView;

    private TimeAdapter timeAdapter;

    private View footerView;

    private DeviceModel deviceModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control, null);
        // Must be set before initializeDataSource reads aroma model 0 from it; it stays cached for
        // onClick and the listener.
        deviceModel = BluetoothManager.getInstance().getDeviceModel();
        // Runs first so the adapter, header, footer and recyclerView exist when
        // initializeDataSource binds data into them.
        initializeAppearance(view);
        initializeDataSource(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        timeAdapter.notifyDataSetChanged();
        // initializeAppearance always adds the footer, so it is taken off here whenever the list
        // already has entries.
        if (!timeAdapter.dataSourceList.isEmpty()){
            recyclerView.removeFooterView(footerView);
        }
    }

    private void initializeAppearance(View view){
        timeAdapter = new TimeAdapter(getActivity());
        headerView = new HeaderView(getActivity());
        footerView = View.inflate(getActivity(),R.layout.view_empty_time,null);
        recyclerView = view.findViewById(R.id.recycler_view_time);
        // The footer's and header's add buttons share the id button_add_time, so onClick handles
        // both with one id check.
        footerView.findViewById(R.id.button_add_time).setOnClickListener(this);
        headerView.findViewById(R.id.button_add_time).setOnClickListener(this);


        // 设置菜单创建器，相当于创建ListView 的线性布局
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {

                rightMenu.setOrientation(SwipeMenu.HORIZONTAL);
                //创建一个 SwipeMenuItem
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.setText(R.string.delete);
                deleteItem.setBackgroundColor(Color.RED);
                deleteItem.setTextColor(Color.WHITE);
                rightMenu.addMenuItem(deleteItem);// 添加到右侧侧菜单
            }
        };
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);

        // 设置菜单Item点击事件
        OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {

                menuBridge.closeMenu();
                // deleteTime is called while adapterPosition still points at this entry; removing
                // first would make the call act on the next entry.
                timeAdapter.dataSourceList.get(adapterPosition).deleteTime();
                // The adapter's list is the model's showTimeList itself, so this removal shrinks
                // the model's shown list too.
                timeAdapter.dataSourceList.remove(adapterPosition);
                timeAdapter.notifyDataSetChanged();
                // When the last entry is deleted, the empty-state footer and its add button come
                // back.
                if (timeAdapter.dataSourceList.isEmpty()){
                    recyclerView.addFooterView(footerView);
                }
            }
        };

        // Menu点击监听
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {
                Intent intent = new Intent(getActivity(), SetWorkActivity.class);
                LogUtil.logInfo("Scent", "adapterPosition:"+adapterPosition);

                // The entry itself travels as an extra, which the putExtra overloads allow only
                // for Serializable or Parcelable types. Request code 1 is shared with the add path
                // in onClick.
                intent.putExtra("time",timeAdapter.dataSourceList.get(adapterPosition));
                startActivityForResult(intent,1);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addHeaderView(headerView);
        recyclerView.addFooterView(footerView);
        recyclerView.setAdapter(timeAdapter);
    }

    private void initializeDataSource(View view){

        // This screen shows and edits only the first aroma model, at index 0.
        AromaModel aromaModel = deviceModel.getAromaModel(0);
        LogUtil.logDebug("Scent", "initializeDataSource.aromaModel.remainder: "+aromaModel.remainder);
        LogUtil.logDebug("Scent", "initializeDataSource.aromaModel.oldOilAmount: "+aromaModel.oldOilAmount);
        headerView.oilView.setAromaModel(aromaModel);
        headerView.totalControlView.setAromaModel(aromaModel);
        // The adapter takes the model's list reference rather than a copy, so swipe deletions
        // write through to showTimeList.
        timeAdapter.dataSourceList = aromaModel.showTimeList;
        timeAdapter.notifyDataSetChanged();


        // Listens while the fragment's view is on the window: taken off, the listener is removed;
        // shown again, it is added again.
        DeviceListener listener = new DeviceListener() {
            @Override
            public void deviceDataChangeListener(Object deviceData, UUID dataChangeUUID) {

                // Re-assigned on each change so the adapter follows showTimeList even if the model
                // now holds a different list object.
                timeAdapter.dataSourceList = aromaModel.showTimeList;
                timeAdapter.notifyDataSetChanged();
                // Only removes the footer; the delete handler is the only place that re-adds it.
                if (!aromaModel.showTimeList.isEmpty()){
                    recyclerView.removeFooterView(footerView);
                }

                // With version 3.0, the header views are rebound only when the first allTimeList
                // entry has index 1. This reads element 0, so allTimeList must be non-empty by
                // then.
                if (deviceModel.getBlueVersion() == 3.0 && aromaModel.allTimeList.get(0).index == 1){
                    headerView.oilView.setAromaModel(aromaModel);
                    headerView.totalControlView.setAromaModel(aromaModel);
                }
            }
        };
        BluetoothManager.getInstance().addDataChangeListener(view, listener);

        // The version 2.0 write is sent after the listener is registered, so any data change it
        // leads to already reaches the listener.
        if (deviceModel.getBlueVersion() == 2.0){
            BluetoothManager.getInstance().writeData(new byte[]{(byte)0x81},Contract.AK_CHARACTERISTIC_UUID);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.button_add_time){
            AromaModel aromaModel = deviceModel.getAromaModelList().get(0);
            // Five shown entries is the cap; at five or more, a long toast is shown and no screen
            // opens.
            if (aromaModel.showTimeList.size() < 5){
                // Opens the first allTimeList entry whose show flag is false. If every entry is
                // already shown, nothing happens.
                for (DeviceTimeModel time : aromaModel.allTimeList) {
                    if (!time.show){
                        Intent intent = new Intent(getActivity(), SetWorkActivity.class);
                        intent.putExtra("time",time);
                        startActivityForResult(intent,1);
                        break;
                    }
                }
            }else{
                Toast.makeText(getActivity(),R.string.moreWorking,Toast.LENGTH_LONG).show();
            }
        }
    }


}
