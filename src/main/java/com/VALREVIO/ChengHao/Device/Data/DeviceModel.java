/*
 * Holds what the app knows about one scent device, for both the "ak" and "gw" families that mf
 * tells apart. deviceFiltration builds one from a Bluetooth scan result, parsing manufacturer data
 * for the family, wifi or cellular support, product number and mac; setDeviceInfo builds one from
 * an Aliyun DeviceInfo instead. Setters normalize input: names lose an SA_/SE_ prefix, which is
 * kept in appendName, macs lose colons, and an image number becomes a full URL. Many getters
 * replace a null field with an empty string or a new object on first read, and getAromaModel
 * creates aroma channels on demand.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.VALREVIO.ChengHao.Device.Data.gw.NozzleCustom;
import com.VALREVIO.ChengHao.Device.Data.gw.NozzleData;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceModel {
    private String deviceName;//不带SA_/SE_前缀
    /**
     * Holds the stripped SA_ or SE_ prefix; in deviceFiltration, its presence alone also marks a
     * device as ak.
     */
    private String appendName;
    private BluetoothDevice bluetoothDevice;
    private boolean fan;
    private boolean oil;
    private boolean battery;
    private boolean roundBattery;
    private boolean showWind;
    private String oilUI;
    private boolean lock;
    private boolean reply;
    private boolean manyAroma;
    private boolean hidVersion;
    private DeviceInfo deviceInfo;
    /**
     * CalculateModel reads entry grade minus one to get a schedule's work and pause times.
     */
    private List<GradeModel> gradeModelList;
    private List<AromaModel> aromaModelList;
    private int maxGrade;
    private int customOnMin;
    private int customOnMax;
    private int customOffMin;
    private int customOffMax;
    private boolean custom;
    private String mac;//不带冒号
    private String roomId;
    private String sno;
    private String imageUrl;
    private String deviceType;
    private String deviceLabel;
    private String PCBVersion;
    private String equipmentVersion;
    private String productName;
    private String productKey;
    private TotalControlModel controlModel;
    private LampModel lampModel;
    private boolean showLabel;
    private int checkPassword;
    private int batteryAmount;
    /**
     * Either "gw" or "ak"; CalculateModel picks the refresh payload and UUID by it.
     */
    private String mf;
    private byte[] heartBytes;
    private boolean wifi;
    private boolean cellular;
    private int status;
    private double blueVersion;
    private int rssi;
    private String iotId;
    private int pid;
    private List<NozzleCustom> nozzleCustom;
    private List<NozzleData> multiNozzle;
    /**
     * Defaults are one nozzle in total, current nozzle 1, and modelNode 4.
     */
    private Integer curNozzle = 1;
    private Integer totalNozzle = 1;
    private Integer modelNode = 4;

    public DeviceModel() {
        // Labels are shown unless turned off.
        showLabel = true;
    }

    /**
     * Returns null when the device has no name or mac. It also returns null when the advert has
     * neither gw manufacturer data nor ak data nor an SA_/SE_ name prefix.
     */
    public static DeviceModel deviceFiltration(ScanResult result) {
        ScanRecord scanRecord = result.getScanRecord();

        DeviceModel model = new DeviceModel();
        // Fills name and mac from the BluetoothDevice; the advertised name is used only when the
        // device reports none.
        model.setBluetoothDevice(result.getDevice());
        if (model.getDeviceName().isEmpty()) model.setDeviceName(scanRecord.getDeviceName());
        // getDeviceName and getMac return "" instead of null, so these checks also cover a missing
        // name or address.
        if (model.getDeviceName().isEmpty() || model.getMac().isEmpty()) {
            return null;
        }

        // Manufacturer data is looked up by ID in the scan record, and each lookup returns null
        // when that ID is absent.
        byte[] akData = scanRecord.getManufacturerSpecificData(22851);//ak厂商数据
        byte[] bytesGw = scanRecord.getManufacturerSpecificData(17932);//gw厂商数据
        byte[] bytesGn = scanRecord.getManufacturerSpecificData(61441);//gw厂商数据
        byte[] gwData = bytesGw;
        // The first gw ID is used, and the second only when the first is missing; any gw data
        // takes precedence over ak data.
        gwData = gwData == null ? bytesGn : gwData;
        if (gwData != null) {
            model.setMf("gw");
            // Fields are read from this text by character position and parsed as hex.
            String text = HexConver.bytesToString(gwData);
            if (text.length() > 1) {
                // The first two characters set the link: "01" or "02" means wifi, and "B1" or "B2"
                // means cellular.
                model.setWifi(text.startsWith("01") || text.startsWith("02"));
                model.setCellular(text.startsWith("B1") || text.startsWith("B2"));
            }
            // Characters 2-5 as hex give the product number; for example, "0A1B" gives 2587.
            if (text.length() > 5) model.setPid(Integer.parseInt(text.substring(2, 6), 16));//产品编号
            if (text.length() > 33) {
                // Twelve characters from position 22 replace the Bluetooth address as mac.
                String mac = text.substring(22, 34);
                model.setMac(mac);
                // The mac is appended only to names not in PURE_DEVICE_NAME and shorter than 15
                // characters, so "Scent" becomes "Scent_" plus the mac; getDeviceName still cuts
                // the result to 16 bytes.
                if (!Contract.PURE_DEVICE_NAME.contains(model.getDeviceName()) && model.getDeviceName().length() < 15)//名字长度可以写入
                    model.setDeviceName(model.getDeviceName() + "_" + mac);
            }
        } else if (akData != null || !model.getAppendName().isEmpty()) {
            // Reached through ak data or a name prefix; without data, only mf is set here.
            model.setMf("ak");
            if (akData != null) {
                String text = HexConver.bytesToString(akData);
                // ak data starting with "02" gets a fixed heartbeat packet.
                if (text.startsWith("02")) model.setHeartBytes(HexConver.hexStringToByteArray("E0AA55"));//简易心跳包
                if (text.length() > 7) {
                    // Characters 2-7 give the image number; zero leaves imageUrl unset, so
                    // getImageUrl returns "".
                    int imageId = Integer.parseInt(text.substring(2, 8), 16);//产品编号
                    if (imageId > 0) model.setImageUrl(String.valueOf(imageId));
                }
                if (text.length() > 9) {
                    // Characters 8-9 are expanded to eight bits: a leading "01" means wifi and
                    // "10" means cellular, so "40" becomes 01000000, which is wifi.
                    String wifiBin = HexConver.hexadecimalToBinary(text.substring(8, 10), 8);
                    model.setWifi(wifiBin.startsWith("01"));//wifi判断
                    model.setCellular(wifiBin.startsWith("10"));
                }
                if (text.length() > 21) {
                    // Twelve characters from position 10 replace the Bluetooth address as mac.
                    String mac = text.substring(10, 22);
                    model.setMac(mac);
                }
            }
        } else {
            return null;
        }

        return model;
    }

    /**
     * Grows the list until index is valid, and each new model's index is its position counted from
     * 1. Example: on an empty list, index 1 adds models with index 1 and 2 and returns the second.
     */
    public AromaModel getAromaModel(int index) {
        // getAromaModelList creates the list if it is null, so aromaModelList can be used directly
        // below.
        while (getAromaModelList().size() <= index) {
            AromaModel model = new AromaModel();
            aromaModelList.add(model);
            model.index = aromaModelList.size();
        }
        return aromaModelList.get(index);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        // Like the other lazily defaulted strings here, roomId is returned as "" rather than null.
        if (this.roomId == null) {
            this.roomId = "";
        }
        return this.roomId;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getRssi() {
        return this.rssi;
    }

    public void setCheckPassword(int checkPassword) {
        this.checkPassword = checkPassword;
    }

    public int getCheckPassword() {
        return this.checkPassword;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductKey() {
        return this.productKey;
    }

    public void setGradeModelList(List<GradeModel> gradeModelList) {
        this.gradeModelList = gradeModelList;
    }

    public List<GradeModel> getGradeModelList() {
        if (this.gradeModelList == null) {
            this.gradeModelList = new ArrayList<>();
        }
        return this.gradeModelList;
    }

    public List<AromaModel> getAromaModelList() {
        if (this.aromaModelList == null) {
            this.aromaModelList = new ArrayList<>();
        }
        return this.aromaModelList;
    }

    public void setLampModel(LampModel lampModel) {
        this.lampModel = lampModel;
    }

    public LampModel getLampModel() {
        if (this.lampModel == null) {
            this.lampModel = new LampModel();
        }
        return this.lampModel;
    }

    public void setPCBVersion(String PCBVersion) {
        this.PCBVersion = PCBVersion;
    }

    public String getPCBVersion() {
        if (this.PCBVersion == null) {
            this.PCBVersion = "";
        }
        return this.PCBVersion;
    }

    public void setEquipmentVersion(String equipmentVersion) {
        this.equipmentVersion = equipmentVersion;
    }

    public String getEquipmentVersion() {
        if (this.equipmentVersion == null) {
            this.equipmentVersion = "";
        }
        return this.equipmentVersion;
    }

    public void setControlModel(TotalControlModel controlModel) {
        this.controlModel = controlModel;
    }

    public TotalControlModel getControlModel() {
        if (this.controlModel == null) {
            this.controlModel = new TotalControlModel();
        }
        return this.controlModel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public boolean isShowLabel() {
        return this.showLabel;
    }

    public void setDeviceLabel(String deviceLabel) {
        this.deviceLabel = deviceLabel;
    }

    public String getDeviceLabel() {
        if (this.deviceLabel == null) {
            this.deviceLabel = "";
        }
        return this.deviceLabel;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        // Takes mac and name from the record: the name becomes the colon-free mac in upper case,
        // and the device is marked ak.
        this.deviceInfo = deviceInfo;
        setMac(deviceInfo.mac);
        setDeviceName(this.mac.toUpperCase());
        this.mf = "ak";
    }

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public void setCustomOffMin(int customOffMin) {
        this.customOffMin = customOffMin;
    }

    public int getCustomOffMin() {
        return this.customOffMin;
    }

    public void setCustomOffMax(int customOffMax) {
        this.customOffMax = customOffMax;
    }

    public int getCustomOffMax() {
        return this.customOffMax;
    }

    public void setCustomOnMin(int customOnMin) {
        this.customOnMin = customOnMin;
    }

    public int getCustomOnMin() {
        return this.customOnMin;
    }

    public void setCustomOnMax(int customOnMax) {
        this.customOnMax = customOnMax;
    }

    public int getCustomOnMax() {
        return this.customOnMax;
    }

    public void setMaxGrade(int maxGrade) {
        this.maxGrade = maxGrade;
    }

    public int getMaxGrade() {
        return this.maxGrade;
    }

    public void setBatteryAmount(int batteryAmount) {
        this.batteryAmount = batteryAmount;
    }

    public int getBatteryAmount() {
        return this.batteryAmount;
    }

    public void setShowWind(boolean showWind) {
        this.showWind = showWind;
    }

    public boolean isShowWind() {
        return showWind;
    }

    public void setOilUI(String oilUI) {
        this.oilUI = oilUI;
    }

    public String getOilUI() {
        if (this.oilUI == null) {
            // Defaults to "000" when unset.
            this.oilUI = "000";
        }
        return this.oilUI;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isLock() {
        return lock;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    public boolean isReply() {
        return reply;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setFan(boolean fan) {
        this.fan = fan;
    }

    public boolean isFan() {
        return this.fan;
    }

    public void setOil(boolean oil) {
        this.oil = oil;
    }

    public boolean isOil() {
        return this.oil;
    }

    public void setBattery(boolean battery) {
        this.battery = battery;
    }

    public boolean isBattery() {
        // Reports a battery only when both battery and roundBattery are set.
        return this.battery && this.roundBattery;
    }

    public void setRoundBattery(boolean roundBattery) {
        this.roundBattery = roundBattery;
    }

    public boolean isRoundBattery() {
        return this.roundBattery;
    }

    public void setManyAroma(boolean manyAroma) {
        this.manyAroma = manyAroma;
    }

    public boolean isManyAroma() {
        return manyAroma;
    }

    public void setHidVersion(boolean hidVersion) {
        this.hidVersion = hidVersion;
    }

    public boolean isHidVersion() {
        return hidVersion;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setBlueVersion(double blueVersion) {
        this.blueVersion = blueVersion;
    }

    public double getBlueVersion() {
        return this.blueVersion;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return this.iotId;
    }

    public void setMf(String mf) {
        this.mf = mf;
    }

    public String getMf() {
        return this.mf;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        // Requires a non-null device, whose name and address go through setDeviceName and setMac.
        this.bluetoothDevice = bluetoothDevice;
        setDeviceName(this.bluetoothDevice.getName());
        setMac(this.bluetoothDevice.getAddress());
    }

    public BluetoothDevice getBluetoothDevice() {
        return this.bluetoothDevice;
    }

    public void setHeartBytes(byte[] heartBytes) {
        this.heartBytes = heartBytes;
    }

    public byte[] getHeartBytes() {
        return this.heartBytes;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public boolean isWifi() {
        return this.wifi;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return this.pid;
    }

    public void setCellular(boolean cellular) {
        this.cellular = cellular;
    }

    public boolean isCellular() {
        return this.cellular;
    }

    public void setImageUrl(String imageUrl) {
        // The raw value is replaced at once. With Global version 1, id "42" becomes the main host
        // plus "/productImage/42bt.png"; otherwise it ends in "42.png".
        this.imageUrl = imageUrl;
        if (Global.getInstance().version == 1) {
            this.imageUrl = NetworkManager.MAIN_HOST() + "/productImage/" + imageUrl + "bt.png";
        } else {
            this.imageUrl = NetworkManager.MAIN_HOST() + "/productImage/" + imageUrl + ".png";
        }
    }

    public String getImageUrl() {
        if (this.imageUrl == null) {
            this.imageUrl = "";
        }
        return this.imageUrl;
    }

    public void setDeviceName(String deviceName) {
        // A null name is ignored and the current name is kept.
        if (deviceName == null) {
            return;
        }
        // "SA_Scent" stores "Scent" with appendName "SA_"; a later name without a prefix leaves
        // appendName unchanged.
        if (deviceName.startsWith("SA_") || deviceName.startsWith("SE_")) {
            this.appendName = deviceName.substring(0, 3);
            this.deviceName = deviceName.substring(3);
        } else {
            this.deviceName = deviceName;
        }
    }

    public String getDeviceName() {
        if (this.deviceName == null) {
            this.deviceName = "";
        }
        // Cuts the stored name to 16 UTF-8 bytes, and the cut is permanent; a multi-byte character
        // split at the cut decodes as a replacement character.
        byte[] nameBytes = this.deviceName.getBytes(StandardCharsets.UTF_8);
        if (nameBytes.length > 16) {
            this.deviceName = new String(Arrays.copyOfRange(nameBytes, 0, 16), StandardCharsets.UTF_8);
        }
        return this.deviceName;
    }

    public void setMac(String mac) {
        if (mac == null) {
            return;
        }
        // "AA:BB:CC:DD:EE:FF" is stored as "AABBCCDDEEFF", and null is ignored.
        if (mac.contains(":")) {
            this.mac = mac.replace(":", "");
        } else {
            this.mac = mac;
        }
    }

    public String getMac() {
        if (this.mac == null) {
            this.mac = "";
        }
        return this.mac;
    }

    public String getAppendName() {
        if (this.appendName == null) {
            this.appendName = "";
        }
        return this.appendName;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getSno() {
        return this.sno;
    }

    public List<NozzleCustom> getNozzleCustom() {
        return nozzleCustom;
    }

    public void setNozzleCustom(List<NozzleCustom> nozzleCustom) {
        this.nozzleCustom = nozzleCustom;
    }

    public List<NozzleData> getMultiNozzle() {
        return multiNozzle;
    }

    public void setMultiNozzle(List<NozzleData> multiNozzle) {
        this.multiNozzle = multiNozzle;
    }

    public Integer getCurNozzle() {
        return curNozzle;
    }

    public void setCurNozzle(Integer curNozzle) {
        this.curNozzle = curNozzle;
    }

    public Integer getTotalNozzle() {
        return totalNozzle;
    }

    public void setTotalNozzle(Integer totalNozzle) {
        this.totalNozzle = totalNozzle;
    }

    public Integer getModelNode() {
        return modelNode;
    }

    public void setModelNode(Integer modelNode) {
        this.modelNode = modelNode;
    }
}
