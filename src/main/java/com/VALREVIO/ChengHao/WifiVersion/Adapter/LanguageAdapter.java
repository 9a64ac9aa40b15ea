package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.LanguageModel;

import java.util.List;

/**
 * Lists the app's languages by name, from LanguageModel.getLanguageList().
 */
public class LanguageAdapter extends BaseAdapter {

    private final Context context;
    public List<LanguageModel> dataSourceList;

    public LanguageAdapter(Context context) {
        this.context = context;
        dataSourceList = LanguageModel.getLanguageList();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(dataSourceList.get(position).name);
        return convertView;
    }

    private static class ViewHolder {
        private final TextView nameText;

        public ViewHolder(View view) {
            nameText = view.findViewById(R.id.text_language);
        }
    }
}
