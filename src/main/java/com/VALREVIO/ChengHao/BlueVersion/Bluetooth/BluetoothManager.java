/*
 * Runs one BLE link to a device through a shared instance, covering scanning, connecting, writing
 * and routing replies to listeners. Scanning reports each filtered device once per MAC until a
 * scan is started with isClear. connectDevice needs setDeviceModel first, then steps through an
 * MTU request, service discovery and enabling notifications before it reports connected. Outgoing
 * gw data is cut into numbered frames in writeQueue, and one frame is written per successful write
 * callback. Incoming frames are gathered on a worker thread, merged, and handed to parsers and
 * listeners on the UI thread of the newest activity. A timer sends the model's heartbeat every
 * five seconds.
 */
package com.VALREVIO.ChengHao.BlueVersion.Bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.VALREVIO.ChengHao.Base.LogUtil;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Other.BluetoothDataParser;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.DataUtil;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.Other.WriteBuffer;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Iot;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothManager {
    private static final String TAG = "ScentMarketing";
    private static BluetoothManager instance;
    private final BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private DeviceModel deviceModel;
    /**
     * deviceFiltration returns null for results to ignore. A MAC is recorded only while a listener
     * is set, so a device seen with no listener is still reported once a listener exists.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            DeviceModel scannedModel = DeviceModel.deviceFiltration(result);
            if (scannedModel != null && !macList.contains(scannedModel.getMac())) {
                if (scanDeviceListener != null) {
                    macList.add(scannedModel.getMac());
                    scanDeviceListener.scanDeviceListener(scannedModel);
                }
            }
        }
    };

    private DeviceListener scanDeviceListener; //扫描设备监听
    private DeviceListener connectStateListener; //设备连接状态

    public BluetoothManager() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The timer fires at once and then every 5000 ms for the life of the instance. writeData
        // drops the heartbeat while no GATT is held, so ticks before a connect or after a
        // disconnect send nothing.
        Timer timer = new Timer();
        //   心跳包
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (deviceModel != null && deviceModel.getHeartBytes() != null) {
                    writeData(deviceModel.getHeartBytes(), Contract.AK_CHARACTERISTIC_UUID);
                }
            }
        }, 0, 5000);
    }

    /**
     * Creates the shared instance on first use. Each construction also starts its own heartbeat
     * timer.
     */
    public static BluetoothManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothManager.class) {
                instance = new BluetoothManager();
            }
        }
        return instance;
    }

    /**
     * Holds the listeners that are told about incoming data. addDataChangeListener keeps it in
     * step with view attachment, and it is iterated on the UI thread.
     */
    private final List<DeviceListener> dataChangeListenerList = new ArrayList<>();
    //  搜索过滤的mac 列表
    private final List<String> macList = new ArrayList<>();

    /**
     * With isClear false, devices already reported stay filtered out. When Bluetooth is off, no
     * scan starts and the listener is not stored. Instead the system enable prompt is started from
     * the last activity in Global's list, so the caller has to scan again afterwards.
     */
    public void scanDevice(boolean isClear, DeviceListener scanDeviceListener) {
        if (isClear) {
            macList.clear();
        }
        if (bluetoothAdapter.isEnabled()) {
            this.scanDeviceListener = scanDeviceListener;
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            bluetoothLeScanner.startScan(scanCallback);
        } else {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            Activity topActivity = Global.getInstance().activities.get(Global.getInstance().activities.size() - 1);
            topActivity.startActivity(intent);
        }

    }

    /**
     * stopScan must get the same callback object that startScan got, which is why scanCallback is
     * a single field.
     */
    public void stopScan() {
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        bluetoothLeScanner.stopScan(scanCallback);
    }

    /**
     * Writes data to the characteristic with the given UUID, using write-with-response. Null data
     * or no GATT returns with nothing written. The break leaves only the current service's loop,
     * so the search goes on through later services.
     */
    public void writeData(byte[] data, UUID uuid) {
        if (data == null || bluetoothGatt == null) {
            return;
        }
        List<BluetoothGattService> services = bluetoothGatt.getServices();
        for (BluetoothGattService service : services) {
            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                if (characteristic.getUuid().equals(uuid)) {
                    characteristic.setValue(data);
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    bluetoothGatt.writeCharacteristic(characteristic);
                    break;
                }
            }
        }
    }

    /**
     * @param uuid 特征uuid
     */
    public void connectDevice(UUID uuid) {
        // Needs setDeviceModel first. With no model or no BluetoothDevice, it returns and nothing
        // connects. uuid names the characteristic whose notifications are enabled once services
        // are found, and it is also checked in the wifi reply path.
        if (deviceModel == null || deviceModel.getBluetoothDevice() == null) {
            return;
        }
        // Cleared so the next password reply runs the setup branch in handleDeviceReply.
        DevicePropertyLocal.getInstance().setInitialed(false);
        // autoConnect is false, so this is a direct connection attempt. Each call builds a new
        // callback with its own worker thread and frame buffer, and the returned GATT replaces the
        // field right away.
        bluetoothGatt = deviceModel.getBluetoothDevice().connectGatt(Iot.iot, false, new BluetoothGattCallback() {
            // One worker per connection keeps incoming frames in arrival order and is the only
            // thread that touches dataBuffer.
            ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
            final List<byte[]> dataBuffer = new ArrayList<>();

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                Log.d(TAG, "连接状态  status: " + status + "    newState: " + newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Setup runs as a fixed chain: the MTU request, then onMtuChanged starts
                    // service discovery, then onServicesDiscovered enables notifications, and
                    // onDescriptorWrite reports connected. A failure at any step calls disconnect,
                    // which ends in the STATE_DISCONNECTED cleanup.
                    gatt.requestMtu(128);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Closing and clearing the GATT stops writes and the heartbeat until the next
                    // connectDevice. The local property store is reset as well. The callback's own
                    // GATT is closed, so a late event never touches a newer connection.
                    gatt.close();
                    if (gatt != bluetoothGatt) {
                        return;
                    }
                    bluetoothGatt = null;
                    DevicePropertyLocal.setInstanceNull();
                    if (connectStateListener != null) {
                        connectStateListener.deviceConnectStateListener(false);
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    for (BluetoothGattService service : gatt.getServices()) {
                        //        打印UUID
                        Log.d(TAG, "发现服务: " + service.getUuid().toString());
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            //        打印UUID
                            Log.d(TAG, "发现特征: " + characteristic.getUuid().toString());
                            // Notifications are turned on for the first matching characteristic in
                            // each service. Android needs both the local
                            // setCharacteristicNotification call and the descriptor write to the
                            // device.
                            if (characteristic.getUuid().equals(uuid)) {
                                gatt.setCharacteristicNotification(characteristic, true);
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(Contract.DESCRIPTOR_UUID);
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);
                                break;
                            }
                        }
                    }
                } else {
                    disconnect();
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                Log.d(TAG, characteristic.getUuid().toString() + " 发送: " + HexConver.bytesToString(characteristic.getValue()));

                // A failed write is only logged and writeQueue is not advanced. The remaining
                // frames stay queued until a later successful write, or until writeGwData clears
                // them.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    LogUtil.logErr(TAG, "写入失败 status=" + status);
                } else {
                    // 写入成功
                    if ("gw".equals(deviceModel.getMf())) {
                        writeNext(characteristic.getUuid());
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] bytes = characteristic.getValue();
                LogUtil.logDebug(TAG, characteristic.getUuid() + " 返回: " + HexConver.bytesToString(bytes));
                if (characteristic.getUuid().equals(Contract.GW_READ_CHARACTERISTIC_UUID) || characteristic.getUuid().equals(Contract.GW_WIFI_READ_CHARACTERISTIC_UUID)) {
                    singleThreadExecutor.execute(() -> {
                        // The first two bytes of each frame are a header and are not kept.
                        byte[] payload = Arrays.copyOfRange(bytes, 2, bytes.length);
                        dataBuffer.add(payload);
                        // A frame shorter than 20 bytes ends the message, and full 20-byte frames
                        // mean more follow. Frames of 20, 20 and 7 bytes give payloads of 18, 18
                        // and 5, merged into 41 bytes.
                        if (bytes.length < 20) {
                            // 分包数据收齐后合并处理
                            List<byte[]> chunks = new ArrayList<>(dataBuffer);
                            String invalidSequence = "02030405060708090a0b0c0d0e";
                            // A merged payload matching this fixed hex sequence is discarded
                            // without parsing or notifying anyone.
                            if (invalidSequence.equals(DataUtil.byteArrayToHexString(BluetoothDataParser.mergeByteArrays(chunks)))) {
                                dataBuffer.clear();
                                return;
                            }
                            if (deviceModel.isWifi()) {
                                // Wifi models carry a payload that is decrypted with the device
                                // MAC into JSON. An empty result is dropped.
                                JSONObject jsonObject = HexConver.dataDecrypt(BluetoothDataParser.mergeByteArrays(chunks), deviceModel.getMac());
                                Log.d(TAG, "解密: " + jsonObject);
                                if (!jsonObject.isEmpty()) {
                                    Activity topActivity = Global.getInstance().activities.get(Global.getInstance().activities.size() - 1);
                                    topActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This checks the uuid passed to connectDevice, not
                                            // the notifying characteristic. Device properties are
                                            // therefore read only on connections made for the gw
                                            // read characteristic.
                                            if (uuid.equals(Contract.GW_READ_CHARACTERISTIC_UUID)) {
                                                IOTDataParse.readDeviceProperty(jsonObject);
                                            }
                                            for (DeviceListener dataChangeListener : dataChangeListenerList) {
                                                dataChangeListener.deviceDataChangeListener(jsonObject, characteristic.getUuid());
                                            }
                                        }
                                    });

                                }
                            } else {
                                // Bluetooth-only models parse the raw chunks into the local
                                // property store, then handleDeviceReply reacts to the result.
                                Activity topActivity = Global.getInstance().activities.get(Global.getInstance().activities.size() - 1);
                                topActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        BluetoothDataParser.parseToDeviceLocal(chunks);
                                        handleDeviceReply();
                                    }
                                });
                            }
                            // Cleared after every completed message so the next one starts empty.
                            // A message is complete only once a short frame arrives.
                            dataBuffer.clear();
                        }
                    });
                } else if (characteristic.getUuid().equals(Contract.AK_CHARACTERISTIC_UUID)) {
                    // AK data is handled frame by frame. Any non-empty frame is parsed and then
                    // passed to listeners as raw bytes on the UI thread.
                    if (bytes.length > 0) {
                        Activity topActivity = Global.getInstance().activities.get(Global.getInstance().activities.size() - 1);
                        topActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BtDataModel.readBluetoothData(bytes);
                                for (DeviceListener dataChangeListener : dataChangeListenerList) {
                                    dataChangeListener.deviceDataChangeListener(bytes, characteristic.getUuid());
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                // Connected is reported only once the notification descriptor is written, so by
                // then the notification path is set up.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (connectStateListener != null) {
                        connectStateListener.deviceConnectStateListener(true);
                    }
                } else {
                    disconnect();
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    gatt.discoverServices();
                } else {
                    disconnect();
                }
            }
        });
    }

    /**
     * Only requests the disconnect. The field is cleared and the GATT closed when
     * onConnectionStateChange reports STATE_DISCONNECTED.
     */
    public void disconnect() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Sends data to a gw device in 18-byte chunks, each framed with a random message id from 0 to
     * 254 and a 1-based index. A new thread fills writeQueue and writes the first frame, and
     * onCharacteristicWrite then sends the rest.
     */
    public void writeGwData(byte[] data, UUID uuid) {
        List<byte[]> dataList = splitDataPackets(data, 18);
        int random = new Random().nextInt(255);
        new Thread(() -> {
            try {
                sendDataPackets(dataList, random);
                writeNext(uuid);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }).start();
    }

    private List<byte[]> splitDataPackets(byte[] data, int packetSize) {
        List<byte[]> packets = new ArrayList<>();
        int totalLength = data.length;
        int startIndex = 0;
        // Uses ceiling division: 40 bytes with packetSize 18 give (40 + 17) / 18 = 3 packets of
        // 18, 18 and 4 bytes. Empty data gives no packets.
        int packetCount = (totalLength + packetSize - 1) / packetSize;
        for (int i = 0; i < packetCount; i++) {
            int endIndex = Math.min(startIndex + packetSize, totalLength);
            byte[] packet = Arrays.copyOfRange(data, startIndex, endIndex);
            packets.add(packet);
            startIndex += packetSize;
        }
        return packets;
    }

    // Filled by the sending thread and polled on the Bluetooth callback thread, so it is a
    // thread-safe queue.
    Queue<byte[]> writeQueue = new ConcurrentLinkedQueue<>();

    public void writeNext(UUID uuid) {
        if (writeQueue.isEmpty()) {
            return;
        }
        writeData(writeQueue.poll(), uuid);
    }

    private void sendDataPackets(List<byte[]> dataList, int random) throws InterruptedException {
        // Clearing first drops frames left over from an earlier message, so only the newest
        // message is sent.
        writeQueue.clear();
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        boolean isMax = false;

        for (int i = 0; i < dataList.size(); i++) {
            byte[] element = dataList.get(i);
            WriteBuffer writeBuffer = new WriteBuffer(2 + element.length);

            // Each frame is an id byte, an index byte, then up to 18 data bytes, so a frame is at
            // most 20 bytes.
            writeBuffer.writeByte(random);
            writeBuffer.writeByte(i + 1);
            writeBuffer.writeBytes(element);

            writeQueue.add(writeBuffer.array());
            if (i == dataList.size() - 1 && element.length == 18) {
                isMax = true;
            }
        }

        // When the last chunk is a full 18 bytes, its frame is 20 bytes long, so a 2-byte frame
        // with the next index is added. The message then still ends with a frame shorter than 20
        // bytes, the same end rule the notification handler applies. For 36 bytes, frames 1 and 2
        // carry 18 bytes each and frame 3 holds only the header.
        if (isMax) {
            WriteBuffer writeBuffer = new WriteBuffer(2);
            writeBuffer.writeByte(random);
            writeBuffer.writeByte(dataList.size() + 1);
            writeQueue.add(writeBuffer.array());
        }
    }

    /**
     * Runs on the UI thread after a Bluetooth-only reply has been parsed into DevicePropertyLocal.
     * The first reply after connectDevice that carries a password result takes the first branch.
     * Every other reply refreshes device info and notifies listeners.
     */
    private void handleDeviceReply() {
        LogUtil.logDebug(TAG, "deviceBackDevice devicePropertyLocal:" + DevicePropertyLocal.getInstance().toString());
        if (!(DevicePropertyLocal.getInstance().getPasswordCorrect() == null || DevicePropertyLocal.getInstance().getInitialed())) {
            // On a correct password, initialed is set before the write so later replies take the
            // else branch. The device gets the fixed 010100 command and checkPassword becomes 0.
            // Non-wifi models then wait 500 ms and call BtDataModel.writeGwOilReCal.
            if (DevicePropertyLocal.getInstance().getPasswordCorrect()) {
                byte[] data = HexConver.hexStringToByteArray("010100");
                DevicePropertyLocal.getInstance().setInitialed(true);
                writeData(data, Contract.GW_WRITE_CHARACTERISTIC_UUID);
                deviceModel.setCheckPassword(0);

                if (deviceModel.isWifi()) return;
                try {
                    Thread.sleep(500);
                    BtDataModel.writeGwOilReCal();
                } catch (Exception e) {
				    Log.e("Scent", Objects.requireNonNull(e.getLocalizedMessage()));
                }
            } else {
                // A wrong password sets checkPassword to 2 and leaves initialed false, so a later
                // reply runs this check again. Listeners get null data on the gw read UUID.
                deviceModel.setCheckPassword(2);
                for (DeviceListener deviceListener : dataChangeListenerList) {
                    deviceListener.deviceDataChangeListener(null, Contract.GW_READ_CHARACTERISTIC_UUID);
                }
            }
        } else {
            // A failure while converting the properties is logged, and listeners are still
            // notified.
            try {
                DevicePropertyLocal.getInstance().tranToDeviceInfoModel();
                BtDataModel.readBluetoothData();
            } catch (Exception e) {
                LogUtil.logErr(TAG, "tranToDeviceInfoModel Error:" + e.getMessage());
            }
            for (DeviceListener deviceListener : dataChangeListenerList) {
                deviceListener.deviceDataChangeListener(null, Contract.GW_READ_CHARACTERISTIC_UUID);
            }
        }
    }


    /**
     * Sets the device that connectDevice, the heartbeat and reply handling use, and empties its
     * grade and aroma lists.
     */
    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        deviceModel.getGradeModelList().clear();
        deviceModel.getAromaModelList().clear();
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceConnectState(DeviceListener connectStateListener) {
        this.connectStateListener = connectStateListener;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<DeviceListener> getDataChangeListenerList() {
        return dataChangeListenerList;
    }

    /**
     * Adds the listener and keeps it in the list only while the view is on the window: a view
     * taken off leaves no listener behind, and one shown again listens again.
     */
    public void addDataChangeListener(View view, final DeviceListener listener) {
        dataChangeListenerList.add(listener);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The listener is already added once above. This check keeps the attach callback
                // from adding it a second time when the view is first attached.
                if (!dataChangeListenerList.contains(listener)) {
                    dataChangeListenerList.add(listener);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                dataChangeListenerList.remove(listener);
            }
        });
    }

}
