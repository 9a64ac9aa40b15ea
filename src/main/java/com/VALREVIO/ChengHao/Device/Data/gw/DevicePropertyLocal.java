/*
 * Holds one process-wide snapshot of a device's properties, mostly in boxed fields where null
 * means the property was not reported. toByteArray packs each present property into an entry and
 * puts a 0xFF marker and the entry count in front. tranToDeviceInfoModel copies the same
 * properties onto the DeviceModel held by BluetoothManager. Callers get the shared object through
 * getInstance, fill it through setters, then call either method; setInstanceNull discards it so
 * the next getInstance starts from defaults. Only creation is synchronized; reads and writes of
 * the fields are not.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

import cn.hutool.core.collection.CollectionUtil;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Device.Data.GradeModel;
import com.VALREVIO.ChengHao.Device.Data.LampModel;
import com.VALREVIO.ChengHao.Device.Data.TotalControlModel;
import com.VALREVIO.ChengHao.Other.BluetoothDataParser;
import com.VALREVIO.ChengHao.Other.DataUtil;
import com.VALREVIO.ChengHao.Other.HexConver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class DevicePropertyLocal {
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile DevicePropertyLocal instance;
    private String pcbVersion;
    private String mcuVersion;
    private String deviceType;
    private String name;
    private String remark;
    private List<Task> tasks;
    private List<GearMode> fixedGear;
    private CustomizeGearModel customizeGear;
    private List<Integer> oilNumber;
    private List<Integer> oilRemaining;
    private Integer lightBrightness;
    private Long lightColor;
    private Mode mode;
    private LevelMode levelMode;
    private Integer power;
    /**
     * Defaults are model node 4, one nozzle in total and current nozzle 1; tranToDeviceInfoModel
     * reads totalNozzle only when multiNozzle is non-empty.
     */
    private Integer modelNode = 4;
    private Integer totalNozzle = 1;
    private Integer curNozzle = 1;
    private List<NozzleData> multiNozzle;
    private List<NozzleCustom> nozzleCustom;
    private QuickFragranceModel quickFragrance;
    private WindSensing windSensing;

    /**
     * Each of these stays null until set, and both toByteArray and tranToDeviceInfoModel treat
     * null as "not reported" and skip that property.
     */
    private Calendar currentTime;
    private Boolean on;
    private Boolean lock;
    private Boolean supportLock;
    private Light light;
    private Fan fan;
    private OilRemaining oil;
    private FixedGear manualGear;
    private CountDownModel countDown;
    private Battery battery;

    /**
     * When non-empty, toByteArray sends the password as raw US-ASCII bytes.
     */
    private String password;
    private Boolean passwordCorrect;
    /**
     * Unlike the other Boolean fields, initialed starts as false rather than null.
     */
    private Boolean initialed = false;

    /**
     * The unlocked check avoids taking the monitor once the object exists; the check inside the
     * lock stops two threads that both saw null from each building an instance.
     */
    public static DevicePropertyLocal getInstance() {
        if (instance == null) {
            synchronized (DevicePropertyLocal.class) {
                if (instance == null) {
                    instance = new DevicePropertyLocal();
                }
            }
        }
        return instance;
    }

    /**
     * Anyone still holding the old reference keeps using it, while the next getInstance call
     * builds a fresh object with default values.
     */
    public static void setInstanceNull() {
        instance = null;
    }

    /**
     * Appends an entry for each present property, counting the entries as it goes, then puts FF
     * and the count in front and joins everything with BluetoothDataParser.mergeByteArrays.
     * Entries always appear in this order: name, remark, on, fan, wind sensing, lock, light,
     * password, time, oil. For example, with only on=true and lock=false set, the result is FF 02,
     * 00 01 01 01, 00 03 11 00.
     */
    public byte[] toByteArray() {
        int itemCount = 0;

        List<byte[]> byteList = new ArrayList<>();
        // An empty name is skipped as well as a null one. The header is followed by the name
        // padded by HexConver to 19 bytes, which matches the 0x00,0x13 length field.
        if (getName() != null && !Objects.equals(getName(), "")) {
            itemCount = itemCount + 1;
            byteList.add(new byte[]{0x00, 0x06, (byte) 0xBF, 0x00, 0x13});
            byteList.add(HexConver.padStringToFixedLength(this.getName(), 19));
        }
        // Unlike the name, an empty remark is still sent. It is padded to 16 bytes, which matches
        // the 0x00,0x10 length field.
        if (getRemark() != null) {
            itemCount = itemCount + 1;
            byteList.add(new byte[]{0x00, 0x14, (byte) 0xAF, 0x00, 0x10});
            byteList.add(HexConver.padStringToFixedLength(this.getRemark(), 16));
        }
        // On/off and lock entries are four bytes with no length field, and the last byte is 1 for
        // true and 0 for false.
        if (this.getOn() != null) {
            itemCount = itemCount + 1;
            byteList.add(new byte[]{
                    (byte) 0x00,
                    (byte) 0x01,
                    (byte) 0x01,
                    (byte) (this.getOn() ? 1 : 0)
            });
        }
        // The fan entry declares a length of 3, followed by size, max level and current level,
        // each cut to its low byte by the cast.
        if (this.getFan() != null) {
            itemCount = itemCount + 1;
            byteList.add(new byte[]{
                    (byte) 0x00,
                    (byte) 0x02,
                    (byte) 0xAF,
                    (byte) 0x00,
                    (byte) 0x03,
                    (byte) this.getFan().getSize(),
                    (byte) this.getFan().getMaxLevel(),
                    (byte) this.getFan().getCurrentLevel()
            });
        }
        // The wind-sensing entry declares a length of 5: a constant 0x01, then on/off as 1/0,
        // pairing status, wind status and battery, each cast to a byte.
        if (this.getWindSensing() != null) {
            itemCount = itemCount + 1;
            WindSensing windSensing = this.getWindSensing();
            byteList.add(new byte[]{
                    (byte) 0x00,
                    (byte) 0x1C,
                    (byte) 0xAF,
                    (byte) 0x00,
                    (byte) 0x05,
                    (byte) 0x01,
                    (byte) (windSensing.isOnOff() ? 1 : 0),
                    (byte) windSensing.getPairingStatus(),
                    (byte) windSensing.getWindStatus(),
                    (byte) windSensing.getBattery(),
            });
        }
        // isLock returns a Boolean, so this null check must come before the ternary unboxes it, or
        // the ternary throws NullPointerException.
        if (this.isLock() != null) {
            itemCount = itemCount + 1;
            byteList.add(new byte[]{
                    (byte) 0x00,
                    (byte) 0x03,
                    (byte) 0x11,
                    (byte) (this.isLock() ? 1 : 0)
            });
        }
        // The light entry declares a length of 2: the light type, then a value chosen by that
        // type. Type 1 sends lightOn as 1/0 and type 3 sends the raw status.
        if (this.getLight() != null) {
            itemCount = itemCount + 1;
            if (this.getLight().getType() == 0x01) {
                byteList.add(new byte[]{
                        (byte) 0x00,
                        (byte) 0x0B,
                        (byte) 0xAF,
                        (byte) 0x00,
                        (byte) 0x02,
                        (byte) 0x01,
                        (byte) (this.getLight().isLightOn() ? 1 : 0)
                });
            } else if (this.getLight().getType() == 0x03) {
                byteList.add(new byte[]{
                        (byte) 0x00,
                        (byte) 0x0B,
                        (byte) 0xAF,
                        (byte) 0x00,
                        (byte) 0x02,
                        (byte) 0x03,
                        (byte) this.getLight().getStatus()
                });
            }
        }
        // A non-empty password counts as one entry and adds its US-ASCII bytes.
        if (this.password != null && !this.password.isEmpty()) {
            itemCount = itemCount + 1;
            byteList.add(new byte[]{});
            byteList.add(this.password.getBytes(StandardCharsets.US_ASCII));
        }
        // The time entry declares a length of 7 and is followed by DataUtil.calendarToByteArray of
        // currentTime.
        if (this.getCurrentTime() != null) {
            itemCount = itemCount + 1;
            byteList.add(new byte[]{0x00, 0x0A, (byte) 0xAF, 0x00, 0x07});
            byteList.add(DataUtil.calendarToByteArray(this.getCurrentTime()));
        }
        // Oil has two layouts chosen by its type. Type 0 is a one-byte entry: 0xC0 when
        // remainingPercent is null or 0, otherwise 0xC1.
        OilRemaining oil = this.getOil();
        if (oil != null) {
            itemCount = itemCount + 1;
            if (oil.type == 0) {
                byteList.add(new byte[]{
                        (byte) 0x00,
                        (byte) 0x08,
                        (byte) 0xAF,
                        (byte) 0x00,
                        (byte) 0x01,
                        (byte) ((oil.remainingPercent == null || oil.remainingPercent == 0) ? 0xC0 : 0xC1)
                });
            } else {
                // Any other type gets a 13-byte body: 0x71, then capacity, last remaining,
                // remaining percent and atomization as two-byte values from
                // HexConver.intToTwoByteArray with nulls sent as 0, then four zero bytes. That
                // makes 1 + 8 + 4, which matches the 0x0D length.
                byteList.add(new byte[]{
                        (byte) 0x00,
                        (byte) 0x08,
                        (byte) 0xAF,
                        (byte) 0x00,
                        (byte) 0x0D,
                        (byte) 0x71,

                        HexConver.intToTwoByteArray(oil.capacity == null ? 0 : oil.capacity)[0],
                        HexConver.intToTwoByteArray(oil.capacity == null ? 0 : oil.capacity)[1],
                        HexConver.intToTwoByteArray(oil.lastRemaining == null ? 0 : oil.lastRemaining)[0],
                        HexConver.intToTwoByteArray(oil.lastRemaining == null ? 0 : oil.lastRemaining)[1],
                        HexConver.intToTwoByteArray(oil.remainingPercent == null ? 0 : oil.remainingPercent)[0],
                        HexConver.intToTwoByteArray(oil.remainingPercent == null ? 0 : oil.remainingPercent)[1],
                        HexConver.intToTwoByteArray(oil.atomization == null ? 0 : oil.atomization)[0],
                        HexConver.intToTwoByteArray(oil.atomization == null ? 0 : oil.atomization)[1],
                        (byte) 0x00,
                        (byte) 0x00,
                        (byte) 0x00,
                        (byte) 0x00,
                });
            }
        }
        // The header is added last because the count is only known once every check has run. The
        // cast keeps only the low byte, which is enough since the checks above can add at most ten
        // entries.
        byteList.add(0, new byte[]{(byte) 0xFF, (byte) itemCount});
        return BluetoothDataParser.mergeByteArrays(byteList);
    }

    /**
     * Changes, in place, the DeviceModel returned by
     * BluetoothManager.getInstance().getDeviceModel() and returns nothing. A null property leaves
     * the matching DeviceModel value as it was, but the version, label, oil, wind, battery and
     * custom setters are written on every call.
     */
    public void tranToDeviceInfoModel() {
        DeviceModel deviceModel = BluetoothManager.getInstance().getDeviceModel();
        // A new LampModel is built on every call but is only attached when light is non-null;
        // show, state and ui copy supportLight, status and type.
        LampModel lampModel = new LampModel();
        if (this.getLight() != null) {
            lampModel.show = this.getLight().isSupportLight();
            lampModel.state = this.getLight().getStatus();
            lampModel.ui = this.getLight().getType();
            deviceModel.setLampModel(lampModel);
        }
        // When on is present, a new TotalControlModel marked visible and carrying the on/off value
        // replaces the previous one.
        if (this.getOn() != null) {
            TotalControlModel totalControlModel = new TotalControlModel();
            totalControlModel.show = true;
            totalControlModel.onOff = this.getOn();
            deviceModel.setControlModel(totalControlModel);
        }
        // A non-empty multiNozzle list switches the model node to 23 and copies the nozzle count
        // and the list; CollectionUtil.isEmpty counts null as empty.
        if (!CollectionUtil.isEmpty(this.multiNozzle)) {
            deviceModel.setModelNode(23);
            deviceModel.setTotalNozzle(this.getTotalNozzle());
            deviceModel.setMultiNozzle(this.multiNozzle);
        }
        if (!CollectionUtil.isEmpty(this.nozzleCustom)) {
            deviceModel.setNozzleCustom(this.nozzleCustom);
        }
        deviceModel.setHidVersion(true);
        deviceModel.setBlueVersion(4.0);
        if (this.getName() != null) {
            deviceModel.setDeviceName(this.getName());
        }
        // The remark drives both whether the label is shown and its text, and a null remark clears
        // both.
        deviceModel.setShowLabel(this.getRemark() != null);
        deviceModel.setDeviceLabel(this.getRemark() == null ? null : this.getRemark());
        deviceModel.setOil(true);
        // The lock, fan and custom flags are derived from which properties are present only while
        // the model's mf value is null.
        if (deviceModel.getMf() == null) {
            deviceModel.setLock(this.isLock() != null);
            deviceModel.setFan(this.getFan() != null);
            deviceModel.setCustom(this.getCustomizeGear() != null);
        }
        deviceModel.setShowWind(this.getWindSensing() != null);
        // Aroma slot 0 receives the fan and oil readings below.
        AromaModel aroma = deviceModel.getAromaModel(0);
        if (this.getFan() != null && aroma != null) {
            // A fan level of 0 or below sets totalFan to false, and any higher level sets it to
            // true.
            aroma.totalFan = this.getFan().getCurrentLevel() > 0;
        }
        deviceModel.setRoundBattery(true);
        // This runs whatever mf holds, so the custom flag always ends up matching whether
        // customizeGear is set.
        deviceModel.setCustom(this.getCustomizeGear() != null);
        OilRemaining oil = this.getOil();
        if (oil != null) {
            // Oil values are copied into aroma slot 0 with nulls as 0. Atomization is divided by
            // 1000, so 2500 becomes a fogAmount of 2.5.
            aroma.index = 1;
            aroma.total = oil.capacity == null ? 0 : oil.capacity;
            aroma.remainder = oil.remainingPercent == null ? 0 : oil.remainingPercent;
            aroma.oldOilAmount = oil.lastRemaining == null ? 0 : oil.lastRemaining;
            aroma.fogAmount = oil.atomization == null ? 0 : oil.atomization.intValue() / 1000f;
            // The oil UI string is "100" for oil type 0 and "010" for any other type.
            if (this.getOil().type == 0) {
                deviceModel.setOilUI("100");
            } else {
                deviceModel.setOilUI("010");
            }
            aroma.totalFog = true;
            if (this.getFan() != null) {
                aroma.totalFan = this.getFan().getCurrentLevel() <= 0 ? false : true;
            }
        }
        // Each fixed gear becomes a GradeModel with work taken from run and pause from pause, in
        // list order; a null or empty list leaves the model's grade list unchanged.
        if (this.fixedGear != null && !this.fixedGear.isEmpty()) {
            List<GradeModel> list = new ArrayList<>();
            for (GearMode gearMode : this.fixedGear) {
                GradeModel model = new GradeModel();
                model.work = gearMode.getRun();
                model.pause = gearMode.getPause();
                list.add(model);
            }
            deviceModel.setGradeModelList(list);
        }
    }

    /**
     * Lists only some fields and leaves out name, remark, password, versions, lock, wind sensing
     * and the nozzle fields. Fan and oil are appended without a label.
     */
    @Override
    public String toString() {
        return "DevicePropertyLocal{" +
                "on=" + on +
                "" + fan +
                ", supportLock=" + supportLock +
                ", mode=" + mode +
                ", levelMode=" + levelMode +
                ", tasks=" + tasks +
                ", countDown=" + countDown +
                ", manualGear=" + manualGear +
                ", quickFragrance=" + quickFragrance +
                ", power=" + power +
                "" + oil +
                ", oilNumber=" + oilNumber +
                ", currentTime=" + currentTime +
                ", light=" + light +
                ", battery=" + battery +
                ", passwordCorrect=" + passwordCorrect +
                ", fixedGear=" + fixedGear +
                ", customizeGear=" + customizeGear +
                '}';
    }

    /**
     * Returns null when on/off was never set, which both conversion methods use to skip the
     * property.
     */
    public Boolean getOn() {
        return on;
    }

    public void setOn(Boolean on) {
        this.on = on;
    }

    public Fan getFan() {
        return fan;
    }

    public void setFan(Fan fan) {
        this.fan = fan;
    }

    /**
     * Returns a Boolean that may be null, so callers must check it before unboxing.
     */
    public Boolean isSupportLock() {
        return supportLock;
    }

    public void setSupportLock(Boolean supportLock) {
        this.supportLock = supportLock;
    }

    public Calendar getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(Calendar currentTime) {
        this.currentTime = currentTime;
    }

    public OilRemaining getOil() {
        return oil;
    }

    public void setOil(OilRemaining oil) {
        this.oil = oil;
    }

    /**
     * May return null, which toByteArray and tranToDeviceInfoModel read as "no lock property".
     */
    public Boolean isLock() {
        return lock;
    }

    public void setLock(Boolean lock) {
        this.lock = lock;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public LevelMode getLevelMode() {
        return levelMode;
    }

    public void setLevelMode(LevelMode levelMode) {
        this.levelMode = levelMode;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    public CountDownModel getCountDown() {
        return countDown;
    }

    public void setCountDown(CountDownModel countDown) {
        this.countDown = countDown;
    }

    public FixedGear getManualGear() {
        return manualGear;
    }

    public void setManualGear(FixedGear manualGear) {
        this.manualGear = manualGear;
    }

    public QuickFragranceModel getQuickFragrance() {
        return quickFragrance;
    }

    public void setQuickFragrance(QuickFragranceModel quickFragrance) {
        this.quickFragrance = quickFragrance;
    }

    public Integer getPower() {
        return power;
    }

    public void setPower(Integer power) {
        this.power = power;
    }

    public Light getLight() {
        return light;
    }

    public void setLight(Light light) {
        this.light = light;
    }

    public Boolean getPasswordCorrect() {
        return passwordCorrect;
    }

    public void setPasswordCorrect(Boolean passwordCorrect) {
        this.passwordCorrect = passwordCorrect;
    }

    public List<GearMode> getFixedGear() {
        return fixedGear;
    }

    public void setFixedGear(List<GearMode> fixedGear) {
        this.fixedGear = fixedGear;
    }

    public CustomizeGearModel getCustomizeGear() {
        return customizeGear;
    }

    public void setCustomizeGear(CustomizeGearModel customizeGear) {
        this.customizeGear = customizeGear;
    }

    public List<Integer> getOilNumber() {
        return oilNumber;
    }

    public void setOilNumber(List<Integer> oilNumber) {
        this.oilNumber = oilNumber;
    }

    public String getPcbVersion() {
        return pcbVersion;
    }

    public void setPcbVersion(String pcbVersion) {
        this.pcbVersion = pcbVersion;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public List<Integer> getOilRemaining() {
        return oilRemaining;
    }

    public void setOilRemaining(List<Integer> oilRemaining) {
        this.oilRemaining = oilRemaining;
    }

    public Integer getLightBrightness() {
        return lightBrightness;
    }

    public void setLightBrightness(Integer lightBrightness) {
        this.lightBrightness = lightBrightness;
    }

    public Long getLightColor() {
        return lightColor;
    }

    public void setLightColor(Long lightColor) {
        this.lightColor = lightColor;
    }


    public Battery getBattery() {
        return battery;
    }

    public void setBattery(Battery battery) {
        this.battery = battery;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Boolean getInitialed() {
        return initialed;
    }

    public void setInitialed(Boolean initialed) {
        this.initialed = initialed;
    }

    public WindSensing getWindSensing() {
        return windSensing;
    }

    public void setWindSensing(WindSensing windSensing) {
        this.windSensing = windSensing;
    }

    public Integer getModelNode() {
        return modelNode;
    }

    public void setModelNode(Integer modelNode) {
        this.modelNode = modelNode;
    }

    /**
     * Read by tranToDeviceInfoModel only when multiNozzle is non-empty.
     */
    public Integer getTotalNozzle() {
        return totalNozzle;
    }

    public void setTotalNozzle(Integer totalNozzle) {
        this.totalNozzle = totalNozzle;
    }

    public Integer getCurNozzle() {
        return curNozzle;
    }

    public void setCurNozzle(Integer curNozzle) {
        this.curNozzle = curNozzle;
    }

    public List<NozzleData> getMultiNozzle() {
        return multiNozzle;
    }

    public void setMultiNozzle(List<NozzleData> multiNozzle) {
        this.multiNozzle = multiNozzle;
    }

    public List<NozzleCustom> getNozzleCustom() {
        return nozzleCustom;
    }

    public void setNozzleCustom(List<NozzleCustom> nozzleCustom) {
        this.nozzleCustom = nozzleCustom;
    }
}
