/*
 * Shows a list of DeviceModel entries, each row an image and a device name, backed by a list that
 * callers fill through getDataSourceList. getView reuses row views through a ViewHolder kept in
 * each row's tag, and selectItem returns the model at a chosen index.
 */
package com.VALREVIO.ChengHao.BlueVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    private final Context context;

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Callers fill and change this list through getDataSourceList. getCount and getView read it
     * directly, so the row count is always its current size.
     */
    private final List<DeviceModel> dataSourceList = new ArrayList<>();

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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DeviceModel deviceModel = dataSourceList.get(position);
        // An empty image URL shows the bundled drip drawable at once. Otherwise Glide loads the
        // URL and shows the same drawable as a placeholder until the image arrives.
        if (!deviceModel.getImageUrl().isEmpty()) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.drip);
            Glide.with(context).load(deviceModel.getImageUrl()).apply(options).into(viewHolder.deviceImageView);
        } else {
            viewHolder.deviceImageView.setImageResource(R.drawable.drip);
        }
        viewHolder.nameText.setText(deviceModel.getDeviceName());
        return convertView;
    }

    public DeviceModel selectItem(int index) {
        return dataSourceList.get(index);
    }

    /**
     * Built once per inflated row and stored in the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    private static class ViewHolder {
        private final TextView nameText;
        private final ImageView deviceImageView;

        public ViewHolder(View rootView) {
            nameText = rootView.findViewById(R.id.text_device_name);
            deviceImageView = rootView.findViewById(R.id.device_image);
            // When the language file name is "ar", the row root is cast to RelativeLayout and its
            // third child (index 2) is turned 180 degrees. This runs only when a row is first
            // inflated, not when it is recycled.
            if (Global.getInstance().languageModel.fileName.equals("ar")){
                RelativeLayout relativeLayout = (RelativeLayout) rootView;
                relativeLayout.getChildAt(2).setRotation(180);
            }

        }

    }

    public List<DeviceModel> getDataSourceList() {
        return dataSourceList;
    }
}
