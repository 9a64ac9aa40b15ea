/*
 * Lists devices in a ListView, each row showing the device name and a Glide-loaded image, plus an
 * add button that hands that row's DeviceModel to one OnClickListener. Callers fill the list
 * through getDataSourceList, which returns the field itself, and getView reads it on every bind.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class WifiDeviceAdapter extends BaseAdapter {

    private final Context context;
    private List<DeviceModel> dataSourceList;
    private OnClickListener onClickListener;

    public WifiDeviceAdapter(Context context) {
        this.context = context;
        dataSourceList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return dataSourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and findViewById happen only for new rows; recycled rows take their ViewHolder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_wifi, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceModel model = dataSourceList.get(position);
        holder.nameText.setText(model.getDeviceName());

        // The drip drawable shows while the device image loads.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.drip);
        Glide.with(context).load(model.getImageUrl()).apply(options).into(holder.deviceImageView);

        // Each bind sets a new listener because convertView is recycled. The listener captures
        // this position's model, so a reused row's button reports the device it now shows, not the
        // one it showed before.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored if setOnClickListener has not been called yet or was given
                // null.
                if (onClickListener != null) {
                    onClickListener.onClick(model);
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {

        private final TextView nameText;
        private final TextView addButton;
        private final ImageView deviceImageView;

        public ViewHolder(View view) {
            nameText = view.findViewById(R.id.text_device_name);
            addButton = view.findViewById(R.id.button_add);
            deviceImageView = view.findViewById(R.id.device_image);
        }
    }

    public interface OnClickListener {
        void onClick(DeviceModel model);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public List<DeviceModel> getDataSourceList() {
        return dataSourceList;
    }
}
