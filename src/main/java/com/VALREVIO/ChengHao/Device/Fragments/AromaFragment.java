/*
 * Shows a list of aroma entries below a header and opens TimeActivity for a tapped row, passing
 * the row's adapter position as the "index" extra. onCreateView builds the adapter and header
 * first, then registers a data-change listener with BluetoothManager tied to the inflated view.
 * The list is redrawn on every device data change and on every onStart. In this screen the
 * header's add-time button is hidden.
 */
package com.VALREVIO.ChengHao.Device.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.DeviceListener;
import com.VALREVIO.ChengHao.Device.Activity.TimeActivity;
import com.VALREVIO.ChengHao.Device.Adapter.AromaAdapter;
import com.VALREVIO.ChengHao.Device.View.HeaderView;
import com.VALREVIO.ChengHao.R;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.UUID;

public class AromaFragment extends Fragment {

    private AromaAdapter aromaAdapter;

    public HeaderView headerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aroma,null);
        // Must run before initializeDataSource, because the listener registered there calls
        // notifyDataSetChanged on the adapter created here.
        initializeAppearance(view);
        initializeDataSource(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws each time the fragment starts, so data that changed while another screen was in
        // front shows when the user returns.
        aromaAdapter.notifyDataSetChanged();
    }

    private void initializeAppearance(View view){

        aromaAdapter = new AromaAdapter(getActivity());
        headerView = new HeaderView(getActivity());
        // The add-time button is hidden before hideIfAllGone is called, so that call runs with the
        // button already gone.
        headerView.findViewById(R.id.button_add_time).setVisibility(View.GONE);
        headerView.totalControlView.hideIfAllGone();
        SwipeRecyclerView recyclerView = view.findViewById(R.id.recyclerview_aroma);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {
                Intent intent = new Intent(getActivity(), TimeActivity.class);
                intent.putExtra("index",adapterPosition);
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addHeaderView(headerView);
        recyclerView.setAdapter(aromaAdapter);

    }

    private void initializeDataSource(View view){
        // Adds a listener to the shared manager list so every device data change redraws the list
        // while the fragment's view is on the window: taken off, it is removed; shown again, added.
        DeviceListener listener = new DeviceListener() {
            @Override
            public void deviceDataChangeListener(Object deviceData, UUID dataChangeUUID) {
                aromaAdapter.notifyDataSetChanged();
            }
        };
        BluetoothManager.getInstance().addDataChangeListener(view, listener);
    }
}
