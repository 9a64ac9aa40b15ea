/*
 * Lists IoTSmart countries in a ListView, one row each, showing the area name and the code
 * prefixed with a plus sign, and tints the row whose Country object is selectItem. Callers fill
 * the public dataSourceList and set selectItem directly, and getView reads both on every bind.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.R;
import com.aliyun.iot.aep.sdk.IoTSmart;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends BaseAdapter {

    private final Context context;
    public List<IoTSmart.Country> dataSourceList;
    /**
     * getView compares this by reference, so it must be the very object held in dataSourceList; an
     * equal copy gets no highlight, and null highlights nothing.
     */
    public IoTSmart.Country selectItem;

    public CountryAdapter(Context context) {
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
        // A row is inflated only once, and its ViewHolder is stored as the view's tag so that
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_country, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IoTSmart.Country country = dataSourceList.get(position);
        holder.nameText.setText(country.areaName);
        holder.codeText.setText("+" + country.code);
        // Both branches set the background because a recycled row may still carry the highlight
        // from an earlier position.
        if (country == selectItem) {
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.line_color));
        } else {
            holder.view.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    private static class ViewHolder {
        private final View view;
        private final TextView nameText;
        private final TextView codeText;

        public ViewHolder(View view) {
            this.view = view;
            nameText = view.findViewById(R.id.text_country);
            codeText = view.findViewById(R.id.text_code);
        }
    }
}
