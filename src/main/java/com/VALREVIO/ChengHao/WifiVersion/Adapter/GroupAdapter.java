/*
 * Binds GroupModel items into a RecyclerView, one row per group showing its name and device count.
 * The list starts empty, and callers fill it through getDataSourceList, which returns the
 * adapter's own list rather than a copy.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupModel;

import java.util.ArrayList;

public class GroupAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList<GroupModel> dataSourceList;

    public GroupAdapter(Context context) {
        this.context = context;
        dataSourceList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter is declared with the raw holder type, so this cast is needed; it holds
        // because onCreateViewHolder only ever creates this ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        GroupModel model = dataSourceList.get(position);
        viewHolder.groupNameText.setText(model.name);
        // String.valueOf is needed because passing the int straight to setText would be read as a
        // string resource id.
        viewHolder.numberText.setText(String.valueOf(model.deviceCnt));
    }

    @Override
    public int getItemCount() {
        return dataSourceList.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView groupNameText;
        private final TextView numberText;

        public ViewHolder(@NonNull View view) {
            super(view);
            groupNameText = view.findViewById(R.id.text_group_name);
            numberText = view.findViewById(R.id.text_number);

            // When the language file name is "ar", the row's third child is rotated 180 degrees;
            // this needs the item_group root to be a RelativeLayout with at least three children.
            if (Global.getInstance().languageModel.fileName.equals("ar")) {
                ((RelativeLayout) view).getChildAt(2).setRotation(180);
            }
        }
    }

    public ArrayList<GroupModel> getDataSourceList() {
        return dataSourceList;
    }
}
