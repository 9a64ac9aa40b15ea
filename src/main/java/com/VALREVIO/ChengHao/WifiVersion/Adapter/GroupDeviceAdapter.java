/*
 * Shows a group's devices in a RecyclerView, each with its name, online state text and colour, and
 * a Glide-loaded image. A signal icon appears only for devices that are neither Wi-Fi nor of mf
 * "gw". A tap on the row or on its function button goes to one OnItemClickListener along with the
 * holder's adapter position. Callers fill the device list through getDataSourceList, which returns
 * the list itself.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class GroupDeviceAdapter extends RecyclerView.Adapter<GroupDeviceAdapter.ViewHolder> {

    private final Context context;
    private final List<DeviceModel> dataSourceList;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public GroupDeviceAdapter(Context context) {
        this.context = context;
        dataSourceList = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceModel model = dataSourceList.get(position);
        holder.nameText.setText(model.getDeviceName());
        // Only status 1 counts as online; any other value gets the offline text, the offline text
        // colour and, further down, the offline placeholder image.
        holder.stateText.setText(context.getString(model.getStatus() == 1 ? R.string.online : R.string.offline));
        holder.stateText.setTextColor(ContextCompat.getColor(context, model.getStatus() == 1 ? R.color.main_color : R.color.text_color));

        // Because the || short-circuits, getMf is read only for devices that are not Wi-Fi.
        if (model.isWifi() || model.getMf().equals("gw")) {
            holder.signalImage.setVisibility(View.GONE);
        } else {
            holder.signalImage.setVisibility(View.VISIBLE);
            // Each icon covers two separate rssi ranges: up to 7 or 100-122 gives signal1, 8-15 or
            // 123-145 gives signal2, 16-23 or 146-168 gives signal3, and anything else (24-99 or
            // above 168) gives signal4. For example, 130 falls in 123-145 and shows signal2.
            if (model.getRssi() <= 7 || (model.getRssi() >= 100 && model.getRssi() <= 122)) {
                holder.signalImage.setImageResource(R.drawable.signal1);
            } else if ((model.getRssi() >= 8 && model.getRssi() <= 15) || (model.getRssi() >= 123 && model.getRssi() <= 145)) {
                holder.signalImage.setImageResource(R.drawable.signal2);
            } else if ((model.getRssi() >= 16 && model.getRssi() <= 23) || (model.getRssi() >= 146 && model.getRssi() <= 168)) {
                holder.signalImage.setImageResource(R.drawable.signal3);
            } else {
                holder.signalImage.setImageResource(R.drawable.signal4);
            }
        }

        // The placeholder follows the online state, so online and offline devices show different
        // images while the device image loads.
        RequestOptions options = new RequestOptions()
                .placeholder(model.getStatus() == 1 ? R.drawable.on_line_device : R.drawable.off_line_device);
        Glide.with(context).load(model.getImageUrl()).apply(options).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return dataSourceList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;
        private final TextView nameText;
        private final TextView stateText;
        private final ImageView signalImage;

        public ViewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.image_device_state);
            nameText = view.findViewById(R.id.text_device_name);
            stateText = view.findViewById(R.id.text_device_state);
            signalImage = view.findViewById(R.id.signal_image);

            // The function button and the whole row share this one handler, and the listener tells
            // them apart by the view it receives.
            view.findViewById(R.id.button_func).setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) when the holder's
                // item has been removed or the adapter has pending updates, so listeners may
                // receive -1.
                onItemClickListener.onClick(view, getAdapterPosition());
            }
        }
    }

    public List<DeviceModel> getDataSourceList() {
        return dataSourceList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
