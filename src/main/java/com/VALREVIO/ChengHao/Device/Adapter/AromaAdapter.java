/*
 * Binds one RecyclerView row per aroma channel of the connected device, showing its name and, for
 * oil-sensing devices, an oil level gauge.
 */
package com.VALREVIO.ChengHao.Device.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.View.OilRoundView;
import com.VALREVIO.ChengHao.R;

public class AromaAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Taken once from BluetoothManager. The item count and each row read its aroma list live, so
     * whoever changes that list must notify the adapter.
     */
    private final DeviceModel deviceModel;

    public AromaAdapter(Context context) {
        this.context = context;
        deviceModel = BluetoothManager.getInstance().getDeviceModel();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_aroma, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        AromaModel aromaModel = deviceModel.getAromaModelList().get(position);
        viewHolder.nameText.setText(aromaModel.name);
        // The name uses the main color when totalFog is set, otherwise the normal text color.
        viewHolder.nameText.setTextColor(ContextCompat.getColor(context, aromaModel.totalFog ? R.color.main_color : R.color.text_color));
        if (deviceModel.isOil()) {
            viewHolder.oilRoundView.setOilAmount(aromaModel);
        } else {
            // Non-oil devices hide the gauge instead of filling it.
            viewHolder.oilRoundView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return deviceModel.getAromaModelList().size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        private final OilRoundView oilRoundView;
        private final TextView nameText;

        public ViewHolder(@NonNull View view) {
            super(view);
            oilRoundView = view.findViewById(R.id.oil_amount_view);
            nameText = view.findViewById(R.id.text_aroma_name);
        }
    }
}
