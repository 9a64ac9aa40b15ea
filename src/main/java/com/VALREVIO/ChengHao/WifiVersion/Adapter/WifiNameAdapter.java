package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists scanned Wi-Fi networks by SSID. Callers fill dataSourceList directly and must refresh the
 * adapter after changing it.
 */
public class WifiNameAdapter extends BaseAdapter {

    private final Context context;
    public List<ScanResult> dataSourceList;

    public WifiNameAdapter(Context context) {
        this.context = context;
        dataSourceList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return dataSourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_name, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(dataSourceList.get(position).SSID);
        return convertView;
    }

    private static class ViewHolder {
        private final TextView nameText;

        public ViewHolder(View view) {
            nameText = view.findViewById(R.id.text_wifi_name);
        }
    }
}
