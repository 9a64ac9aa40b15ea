/*
 * Supplies the version rows of a BaseAdapter list: one row with the app version for HID devices,
 * otherwise three rows for PCB, equipment and app version. For non-HID devices it adds a
 * DeviceListener to BluetoothManager's shared listener list. That listener rereads the two
 * firmware strings on each device data change, and observer registration and removal decide
 * whether it stays in the list.
 */
package com.VALREVIO.ChengHao.Device.Adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.DeviceListener;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.UUID;

public class AboutAdapter extends BaseAdapter {

    /**
     * Parallel to titleId: version[i] is the text for the row titled titleId[i], and getCount
     * follows titleId.
     */
    private String[] version;
    private int[] titleId;
    private final Context context;
    /**
     * Null for HID devices, so the observer hooks never add a listener for them.
     */
    private DeviceListener dataListener;

    public AboutAdapter(Context context) {
        this.context = context;
        initializeDataSource();
    }

    private void initializeDataSource() {
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        if (deviceModel.isHidVersion()) {
            titleId = new int[]{R.string.version3};
            version = new String[]{Global.getAppVersion(context)};
        } else {
            titleId = new int[]{R.string.version1, R.string.version2, R.string.version3};
            version = new String[3];
            version[2] = Global.getAppVersion(context);
            // Firmware versions are read at once only when Global.version is above 1 or the device
            // is a "gw" device; otherwise they stay null until the listener first fires.
            if (Global.getInstance().version > 1 || "gw".equals(deviceModel.getMf())) {
                version[0] = deviceModel.getPCBVersion();
                version[1] = deviceModel.getEquipmentVersion();
            }
            // Every data change from the device rereads both firmware versions and redraws the
            // rows, while a list shows this adapter (see registerDataSetObserver).
            dataListener = new DeviceListener() {
                @Override
                public void deviceDataChangeListener(Object data, UUID uuid) {
                    version[0] = deviceModel.getPCBVersion();
                    version[1] = deviceModel.getEquipmentVersion();
                    notifyDataSetChanged();
                }
            };
            BluetoothManager.getInstance().getDataChangeListenerList().add(dataListener);
        }
    }

    /**
     * A list registers its observer when it takes this adapter or comes back on the window, and
     * unregisters it when it leaves the window or drops the adapter; the device listener follows.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The contains check keeps a single entry when several observers register or the
        // constructor has already added it.
        if (dataListener != null && !BluetoothManager.getInstance().getDataChangeListenerList().contains(dataListener)) {
            BluetoothManager.getInstance().getDataChangeListenerList().add(dataListener);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        BluetoothManager.getInstance().getDataChangeListenerList().remove(dataListener);
    }

    @Override
    public int getCount() {
        return titleId.length;
    }

    @Override
    public Object getItem(int position) {
        // getView draws rows straight from the arrays, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A recycled row keeps its TextViews in a ViewHolder tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_about, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleText = convertView.findViewById(R.id.about_item_title);
            viewHolder.versionText = convertView.findViewById(R.id.about_item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleText.setText(titleId[position]);
        viewHolder.versionText.setText(version[position]);
        return convertView;
    }

    static class ViewHolder {
        public TextView titleText;
        public TextView versionText;
    }
}
