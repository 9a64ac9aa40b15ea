package com.VALREVIO.ChengHao.BlueVersion;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Other.Contract;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * Test helper: one diffuser played through Robolectric's Bluetooth shadows. It advertises what DeviceModel's
 * filter reads, offers the GATT services the app uses, receives every write and answers, on the main looper
 * as a radio would, in the layouts BtDataModel (AK) and BluetoothDataParser / HexConver (GW) read.
 */
public class FakeDiffuser {

    public enum Kind { AK, GW, GW_WIFI }

    public final Kind kind;
    public final String name, address, mac;
    public String password = "1234";
    /** AK: advertises a cellular module (flags byte 10xxxxxx) instead of a Bluetooth-only one. */
    public boolean cellular;
    /** AK: bytes 12-17 of the login answer; 13 = shown parts (oil 01, battery 02, custom 04, aromas 08, fan 10), 14 = reply 80, power 40, lamp 10, oil UI (low 3 bits), 17 = lamp UI. */
    public byte[] akFlags = {0, 1, 0, 0, 0, 0};
    /** GW_WIFI: the network the app provisioned (decrypted {CID, URL, PL: {SSID, Password}, TIMEZONE}); answered with the MAC. */
    public JSONObject provisioned;
    /** AK state: packets sent after the app sets the clock (0x21), first byte = BtDataModel's code; 0x45 goes last. */
    public final List<byte[]> akPackets = new ArrayList<>();
    /** GW state: data points by id; each value is what follows the id: data type [+ 2-byte size] + payload. */
    public final TreeMap<Integer, byte[]> points = new TreeMap<>();
    /** What the app wrote: AK packets; GW frames (FF, count, points), for Wi-Fi rebuilt from the decrypted JSON. */
    public final List<byte[]> received = new ArrayList<>();
    public BluetoothGatt gatt;

    private final Handler radio = new Handler(Looper.getMainLooper());
    private final Set<UUID> notifying = new HashSet<>();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    public FakeDiffuser(Kind kind, String name, String address) {
        this.kind = kind;
        this.name = name;
        this.address = address;
        this.mac = address.replace(":", "");
        if (kind == Kind.AK) {
            akPackets.add(concat(new byte[]{0x42}, utf8(name.replaceFirst("^S[AE]_", ""))));
            akPackets.add(concat(new byte[]{0x45}, utf8("T100")));
        } else {
            points.put(1, new byte[]{0x01, 0x01});
            points.put(5, point(0xBF, utf8("V1.2 V3.4")));
            points.put(6, point(0xBF, utf8(name)));
        }
    }

    /** Forgets the app's Bluetooth singletons (they outlive a test in Robolectric's loader); Bluetooth on. */
    public static void resetBluetooth() {
        try {
            Field field = BluetoothManager.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        DevicePropertyLocal.setInstanceNull();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Puts the advertisement in the air: each scan started from now on reports it. */
    public FakeDiffuser advertise() {
        byte[] data = kind == Kind.AK ? new byte[]{0x01, 0, 0, 0, (byte) (cellular ? 0x80 : 0)} // heartbeat type, image id 0, no Wi-Fi
                : new byte[]{(byte) (kind == Kind.GW_WIFI ? 1 : 0), 0, 7, 0, 0, 0, 0, 0, 0, 0, 0}; // Wi-Fi flag, product 7
        BluetoothDevice device = advertise(name, address, kind == Kind.AK ? 22851 : 17932, concat(data, HexConver.hexStringToByteArray(mac)));
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        return this;
    }

    /** Any advertisement: a local name, and manufacturer data when company > 0. */
    public static BluetoothDevice advertise(String name, String address, int company, byte[] data) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        byte[] record = concat(new byte[]{(byte) (utf8(name).length + 1), 0x09}, utf8(name),
                company > 0 ? new byte[]{(byte) (data.length + 3), (byte) 0xFF, (byte) company, (byte) (company >> 8)} : new byte[0], data);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0));
        return device;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Sends to the app: an AK packet as is; a GW frame in packets of a 2-byte header + up to 18 bytes (Wi-Fi: encrypted JSON). */
    public void send(byte[] message) {
        if (kind == Kind.AK) {
            notifyApp(Contract.AK_CHARACTERISTIC_UUID, message);
            return;
        }
        if (kind == Kind.GW_WIFI) {
            JSONObject json = new JSONObject();
            json.put("time", System.currentTimeMillis() / 1000);
            json.put("data", HexConver.dpStringToJson(HexConver.bytesToString(message)));
            message = HexConver.dataEncrypt(json, mac);
        }
        sendPackets(Contract.GW_READ_CHARACTERISTIC_UUID, message);
    }

    private void sendPackets(UUID uuid, byte[] message) {
        for (int i = 0; i <= message.length / 18; i++) { // a packet under 20 bytes ends the message
            byte[] part = Arrays.copyOfRange(message, i * 18, Math.min(message.length, i * 18 + 18));
            notifyApp(uuid, concat(new byte[]{0x11, (byte) (i + 1)}, part));
        }
    }

    private void notifyApp(UUID uuid, byte[] value) {
        radio.post(() -> {
            if (gatt != null && notifying.contains(uuid)) {
                BluetoothGattCharacteristic characteristic = gatt.getService(uuid.equals(Contract.AK_CHARACTERISTIC_UUID)
                        ? Contract.AK_SERVICE_UUID : uuid.equals(Contract.GW_WIFI_READ_CHARACTERISTIC_UUID)
                        ? Contract.GW_WIFI_SERVICE_UUID : Contract.GW_SERVICE_UUID).getCharacteristic(uuid);
                characteristic.setValue(value);
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
            }
        });
    }

    /** A new GATT connection: offer the services, watch the app's writes, connect a moment later. */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying.clear();
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        boolean ak = kind == Kind.AK;
        BluetoothGattService service = new BluetoothGattService(ak ? Contract.AK_SERVICE_UUID : Contract.GW_SERVICE_UUID, 0);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(ak ? Contract.AK_CHARACTERISTIC_UUID
                : Contract.GW_READ_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY | (ak ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0), 0);
        notify.addDescriptor(new BluetoothGattDescriptor(Contract.DESCRIPTOR_UUID, 0));
        service.addCharacteristic(notify);
        if (!ak) {
            service.addCharacteristic(new BluetoothGattCharacteristic(Contract.GW_WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        }
        shadow.addDiscoverableService(service);
        if (kind == Kind.GW_WIFI) { // the Wi-Fi module's provisioning channel
            BluetoothGattService wifi = new BluetoothGattService(Contract.GW_WIFI_SERVICE_UUID, 0);
            BluetoothGattCharacteristic wifiNotify = new BluetoothGattCharacteristic(Contract.GW_WIFI_READ_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            wifiNotify.addDescriptor(new BluetoothGattDescriptor(Contract.DESCRIPTOR_UUID, 0));
            wifi.addCharacteristic(wifiNotify);
            wifi.addCharacteristic(new BluetoothGattCharacteristic(Contract.GW_WIFI_WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            shadow.addDiscoverableService(wifi);
        }
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifying.add(descriptor.getCharacteristic().getUuid());
                }
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue().clone();
                radio.post(() -> receive(value));
                app.onCharacteristicWrite(g, characteristic, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
                app.onCharacteristicChanged(g, characteristic, value);
            }
        });
        radio.post(newGatt::connect);
    }

    /** One written packet: AK packets are whole messages; GW packets lose their 2-byte header and join until one under 20 bytes. */
    private void receive(byte[] packet) {
        if (kind == Kind.AK) {
            received.add(packet);
            answerAk(packet);
            return;
        }
        incoming.write(packet, 2, packet.length - 2);
        if (packet.length < 20) {
            byte[] message = incoming.toByteArray();
            incoming.reset();
            if (kind == Kind.GW_WIFI) {
                JSONObject json = HexConver.dataDecrypt(message, mac);
                if (json.containsKey("PL")) { // Wi-Fi provisioning: the module joins and reports its MAC
                    provisioned = json;
                    JSONObject answer = new JSONObject();
                    answer.put("MAC", mac);
                    sendPackets(Contract.GW_WIFI_READ_CHARACTERISTIC_UUID, HexConver.dataEncrypt(answer, mac));
                    return;
                }
                message = frame(toPoints(json.getJSONObject("data")));
            }
            received.add(message);
            answerGw(message);
        }
    }

    private void answerAk(byte[] packet) {
        int code = packet[0] & 0xFF;
        if (code == 0x8F) {
            // Bytes 1-11: 4 characters, the protocol version "3.0", the brand key "OK", 2 characters; byte 13: oil shown.
            send(new String(packet, 1, packet.length - 1, StandardCharsets.UTF_8).startsWith(password)
                    ? concat(new byte[]{(byte) 0x8F}, utf8("AK013.0OK01"), akFlags)
                    : concat(new byte[]{(byte) 0x8F}, utf8("ERROR")));
        } else if (code == 0x21) {
            for (byte[] state : akPackets) {
                if (state[0] != 0x45) send(state);
            }
            for (byte[] state : akPackets) {
                if (state[0] == 0x45) send(state);
            }
        } else if (code == 0x52) { // asked for its identity: a cellular module answers with its MAC as text
            send(concat(new byte[]{0x52}, utf8(mac)));
        } else if (code > 0x21 && code < 0x40) { // a setting written as 0x2N is kept and reported as 0x4N
            byte[] state = packet.clone();
            state[0] = (byte) (code + 0x20);
            akPackets.removeIf(p -> p[0] == state[0]);
            akPackets.add(0, state);
        }
    }

    private void answerGw(byte[] message) {
        if (message.length == 1 && message[0] == 0) { // the query the app sends once the password is right
            send(frame(points));
            return;
        }
        Map<Integer, byte[]> written = parsePoints(message);
        byte[] login = written.remove(13); // AF, size, 01, password
        if (login != null) {
            boolean right = new String(login, 4, login.length - 4, StandardCharsets.US_ASCII).equals(password);
            TreeMap<Integer, byte[]> answer = new TreeMap<>(kind == Kind.GW_WIFI && right ? points : Map.of());
            answer.put(13, point(0xAF, new byte[]{(byte) (right ? 0xA1 : 0xA0)}));
            send(frame(answer));
        }
        points.putAll(written);
    }

    /** A frame's points, walked as BluetoothDataParser does; stops at an id above 30 or a cut-off point. */
    public static Map<Integer, byte[]> parsePoints(byte[] frame) {
        Map<Integer, byte[]> result = new TreeMap<>();
        for (int i = 2; i + 3 <= frame.length; ) {
            int id = (frame[i] & 0xFF) << 8 | frame[i + 1] & 0xFF, type = frame[i + 2] & 0xFF;
            int end = i + 3 + (type != 0xAF && type != 0xBF ? type & 0x0F
                    : i + 5 <= frame.length ? 2 + ((frame[i + 3] & 0xFF) << 8 | frame[i + 4] & 0xFF) : frame.length);
            if (id > 30 || end > frame.length) break;
            result.put(id, Arrays.copyOfRange(frame, i + 2, end));
            i = end;
        }
        return result;
    }

    /** The inverse of HexConver.dpStringToJson: {id: {type, value}} back to point bodies. */
    private static Map<Integer, byte[]> toPoints(JSONObject json) {
        Map<Integer, byte[]> result = new TreeMap<>();
        for (String key : json.keySet()) {
            int type = json.getJSONObject(key).getIntValue("type");
            String value = json.getJSONObject(key).getString("value");
            byte[] body = new byte[1 + (type & 0x0F)];
            body[0] = (byte) type;
            for (int i = body.length - 1, v = type == 0xAF || type == 0xBF ? 0 : Integer.parseInt(value); i > 0; i--, v >>= 8) {
                body[i] = (byte) v;
            }
            result.put(Integer.parseInt(key), type == 0xAF ? point(type, HexConver.hexStringToByteArray(value)) : type == 0xBF ? point(type, utf8(value)) : body);
        }
        return result;
    }

    /** Body of a data point with a 2-byte size (types 0xAF and 0xBF). */
    public static byte[] point(int type, byte[] payload) {
        return concat(new byte[]{(byte) type, (byte) (payload.length >> 8), (byte) payload.length}, payload);
    }

    /** FF, the point count, then id + body per point. */
    public static byte[] frame(Map<Integer, byte[]> points) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(points.size());
        points.forEach((id, body) -> out.write(concat(new byte[]{(byte) (id >> 8), (byte) (int) id}, body), 0, body.length + 2));
        return out.toByteArray();
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    public static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
