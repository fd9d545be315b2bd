/*
 * Tracks the client-side state of one gateway identified by a MAC string: its cloud device handle,
 * child and subscribed-child devices keyed by MAC, per-child switch states, and a table from child
 * short address to group id. Data points come in through parseXLinkDataPoint and
 * parseChildDeviceState, which rebuild the table or record switch states. bind reads the table and
 * the child map to produce a payload in the same byte layout that parseBindChildDevice reads, and
 * getUnBindDevice finds a child missing from the table. Progress flags and event markers describe
 * sync state, and all of it crosses an Android Parcel in one fixed order.
 */
package com.draletro.mesh.smart.bean.gateway;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;

import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import com.draletro.mesh.smart.bean.BaseDevice;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.bean.event.gateway.EventGateway;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Gateway implements Parcelable {

    /**
     * Data-point index whose boolean value is a child switch state; both parse methods match on
     * it.
     */
    public static final int GATEWAY_SWICTH_CHILD_DEVICE = 1;
    /**
     * Data-point index whose byte-array value is the binding table read by parseBindChildDevice.
     */
    public static final int GATEWAY_BIND_CHILD_DEVICE = 2;
    /**
     * Equals 3, the size of one binding entry (address, group low byte, group high byte); bind
     * stops adding entries once fewer than this many bytes remain.
     */
    public static final int GATEWAY_BIND_DATA_POINT_LENGTH = GATEWAY_BIND_CHILD_DEVICE + 1;

    /**
     * 网关的Mac地址
     */
    private String mac;


    /**
     * Default markers for a new gateway; both are parcelled by ordinal, with -1 standing for null.
     */
    private EventAbs.EVENT event = EventAbs.EVENT.GW_SYNC_DEVICE_LIST;
    private EventGateway.EVEN_GATEWAY even_gateway = EventGateway.EVEN_GATEWAY.START;

    /**
     * Progress flags; reset() sets all four back to false.
     */
    private boolean loading = false;
    private boolean loadDataPoint = false;
    private boolean scanChildDevice = false;
    private boolean oldConnect = false;


    /**
     * Switch state per child short address, filled only by parseChildDeviceState and kept across
     * clear().
     */
    private ArrayMap<Integer, Boolean> arrayStatus = new ArrayMap<>();

    /**
     * shortAddr, groupId
     */
    private ArrayMap<Integer, Integer> arrayBind = new ArrayMap<>();


    /**
     * Cloud-side handle of the gateway itself; connect() reads its connection state.
     */
    private XDevice xDevice;
    /**
     * Children keyed by their MAC string; getUnBindDevice and bind walk its values in the map's
     * iteration order.
     */
    private ArrayMap<String, XDevice> arrayChildDevice = new ArrayMap<>();
    private ArrayMap<String, XDevice> arraySubscribeChildDevice = new ArrayMap<>();

    public XDevice getDevice() {
        return xDevice;
    }

    public void setDevice(XDevice xDevice) {
        this.xDevice = xDevice;
    }

    public void clearChildDevice() {
        arrayChildDevice.clear();
    }

    /**
     * Keyed by getMacAddress(), so adding a device whose MAC is already present replaces the
     * earlier entry.
     */
    public void addChildDevice(XDevice xDevice) {
        arrayChildDevice.put(xDevice.getMacAddress(), xDevice);
    }

    /**
     * Removal is by MAC only, so a different object with the same MAC removes the stored one.
     */
    public void removeChildDevice(XDevice xDevice) {
        arrayChildDevice.remove(xDevice.getMacAddress());
    }

    public void clearSubscribeChildDevice() {
        arraySubscribeChildDevice.clear();
    }

    public void addSubscribeChildDevice(XDevice xDevice) {
        arraySubscribeChildDevice.put(xDevice.getMacAddress(), xDevice);
    }

    public void removeSubscribeChildDevice(XDevice xDevice) {
        arraySubscribeChildDevice.remove(xDevice.getMacAddress());
    }

    /**
     * Returns the live map itself, so changes made through it change this gateway.
     */
    public ArrayMap<String, XDevice> getArrayChildDevice() {
        return arrayChildDevice;
    }

    /**
     * Replaces the map instance; a map fetched earlier through the getter no longer reflects later
     * adds or clears.
     */
    public void setArrayChildDevice(ArrayMap<String, XDevice> arrayChildDevice) {
        this.arrayChildDevice = arrayChildDevice;
    }

    public ArrayMap<String, XDevice> getArraySubscribeChildDevice() {
        return arraySubscribeChildDevice;
    }

    public void setArraySubscribeChildDevice(ArrayMap<String, XDevice> arraySubscribeChildDevice) {
        this.arraySubscribeChildDevice = arraySubscribeChildDevice;
    }

    /**
     * True only when a handle is set and its cloud state equals CONNECTED; with no handle it
     * returns false instead of throwing.
     */
    public boolean connect() {

        if (xDevice != null)
            return xDevice.getCloudConnectionState().equals(XDevice.State.CONNECTED);
        return false;
    }

    /**
     * Only the MAC is set, so xDevice stays null and connect() returns false until setDevice is
     * called.
     */
    public Gateway(String mac) {
        this.mac = mac;
    }


    public int getBindChildCount() {
        return arrayBind.size();
    }

    public ArrayMap<Integer, Integer> getArrayBind() {
        return arrayBind;
    }

    /**
     * Empties the three device and binding maps but leaves arrayStatus, the flags, the events and
     * the device handle as they are.
     */
    public void clear() {

        arrayChildDevice.clear();
        arraySubscribeChildDevice.clear();
        arrayBind.clear();
    }


    /**
     * 解析网关绑定的子设备
     * 首字节为数量，随后每3字节依次为：短地址、组地址低字节、组地址高字节
     *
     * @param datas 数据点的原始字节
     */
    public void parseBindChildDevice(byte[] datas) {

        // Null or empty input leaves the current table untouched; only non-empty input clears and
        // rebuilds it.
        if (datas != null && datas.length > 0) {

            arrayBind.clear();

            // The declared count is capped by the whole 3-byte entries that follow, so reading
            // never runs past the array: length 8 with a first byte of 5 reads (8-1)/3 = 2
            // entries.
            int count = Math.min(datas[0] & 0XFF, (datas.length - 1) / 3);

            for (int i = 0; i < count; i++) {

                // Entries start right after the count byte, at offsets 1, 4, 7 and so on.
                int index = 1 + i * 3;

                byte[] bindDatas = new byte[3];

                System.arraycopy(datas, index, bindDatas, 0, bindDatas.length);

                int shortAdd = bindDatas[0] & 0xFF;

                // Group id is little-endian: entry bytes 0x34 then 0x12 give 0x1234, which is
                // 4660.
                int groupId = ((bindDatas[2] & 0xFF) << 8 | (bindDatas[1] & 0XFF));

                // A repeated short address overwrites the earlier group id, so the table holds one
                // group per address.
                arrayBind.put(shortAdd, groupId);
            }
        }
    }

    /**
     * Dispatches one data point by its index; only index 2 with a byte-array value changes state,
     * by rebuilding the binding table. Returns false for a null point and true otherwise, whether
     * or not anything was parsed.
     */
    private boolean parseXLinkDataPoint(XLinkDataPoint xLinkDataPoint) {

        boolean result = false;

        if (xLinkDataPoint == null) {
            return result;
        }

        int index = xLinkDataPoint.getIndex();

        switch (index) {

            case GATEWAY_SWICTH_CHILD_DEVICE:

                if (xLinkDataPoint.getType().equals(DataPointValueType.BOOL)) {

                    boolean switchChildDevice = ((Boolean) xLinkDataPoint.getValue()).booleanValue();

                }

                break;

            case GATEWAY_BIND_CHILD_DEVICE:

                if (xLinkDataPoint.getType().equals(DataPointValueType.BYTE_ARRAY)) {

                    byte[] buffers = (byte[]) xLinkDataPoint.getValue();

                    parseBindChildDevice(buffers);
                }
                break;

        }


        return true;
    }


    /**
     * 解析子设备的状态
     *
     * @param deviceDataPoint 网关Mac地址加子设备短地址
     * @param xLinkDataPoint  开关数据点
     */
    public boolean parseChildDeviceState(String deviceDataPoint, XLinkDataPoint xLinkDataPoint) {

        // Anything other than a non-empty key with a boolean point at the switch index returns
        // false without touching arrayStatus.
        if (!TextUtils.isEmpty(deviceDataPoint) && xLinkDataPoint != null) {

            if (xLinkDataPoint.getIndex() == GATEWAY_SWICTH_CHILD_DEVICE &&
                    xLinkDataPoint.getType().equals(DataPointValueType.BOOL)) {

                int index = deviceDataPoint.indexOf(mac);

                // The key must begin with this gateway's MAC; a MAC found later in the string, or
                // not at all, gives a non-zero index.
                if (index != 0) {
                    return false;
                }

                int length = mac.length();

                // The remainder is read as a decimal short address, so key "<mac>12" gives 12; a
                // key equal to the MAC leaves an empty remainder and Integer.valueOf throws
                // NumberFormatException.
                String state = deviceDataPoint.substring(length);

                int shortAddr = Integer.valueOf(state);

                Boolean switchState = (Boolean) xLinkDataPoint.getValue();

                // A later report for the same address overwrites the earlier state.
                arrayStatus.put(shortAddr, switchState);

                return true;

            }
        }

        return false;
    }


    /**
     * Returns the first child whose MAC (the gateway's MAC plus the bind address in two decimal
     * digits) is not bound. Returns null when every child is bound or there are no children.
     */
    public XDevice getUnBindDevice() {


        Iterator<XDevice> iterator = arrayChildDevice.values().iterator();


        while (iterator.hasNext()) {

            // find is reset for every child, so each child is checked against the whole table.
            boolean find = false;

            XDevice controller = null;


            controller = iterator.next();

            for (int i = 0; i < arrayBind.size(); i++) {

                // Address 7 formats as "<mac>07"; an address of 100 or more prints three digits.
                String mac = String.format(Locale.getDefault(), "%s%02d", getMac(), arrayBind.keyAt(i));

                if (controller.getMacAddress().equals(mac)) {
                    find = true;
                    break;
                }
            }

            // The first unmatched child in iteration order wins, so which one is returned depends
            // on the map's order.
            if (!find) {

                return controller;
            }
        }


        return null;
    }


    /**
     * Builds a payload for the given devices and groups: a count byte, then for each item a child
     * address byte and its id as low then high byte. An id already in the table reuses its bound
     * address; otherwise a free child address is chosen. Returns null when any item gets no
     * address; the list must be non-null.
     */
    public byte[] bind(List<BaseDevice> list) {


        // Addresses written so far in this payload; the fallback search skips these.
        List<Integer> arrayCache = new ArrayList<>();

        // 10 bytes hold the count plus three entries; the loop stops there. Unused trailing bytes
        // stay zero because the whole array is returned.
        ByteBuffer byteBuffer = ByteBuffer.allocate(10);

        // Placeholder count byte, overwritten at offset 0 once the real count is known.
        byteBuffer.put((byte) 0);

        int count = 0;

        // Stops at the end of the list, once as many items as there are children are placed, or
        // when fewer than 3 bytes remain: 5 items and 2 children give 2 entries, and the 10-byte
        // buffer never holds more than 3.
        while ((count < list.size()) && (count < arrayChildDevice.size())
                && byteBuffer.remaining() >= GATEWAY_BIND_DATA_POINT_LENGTH) {

            BaseDevice baseDevice = list.get(count);

            int addrIdOrGroupId;

            // Groups contribute their group id; any other BaseDevice is cast to MeshDevice and
            // gives its short address, so a different subtype throws ClassCastException.
            if (baseDevice instanceof MeshGroup) {

                MeshGroup meshGroup = (MeshGroup) baseDevice;

                addrIdOrGroupId = meshGroup.getGroupId();

            } else {
                MeshDevice meshDevice = (MeshDevice) baseDevice;
                addrIdOrGroupId = meshDevice.getShortAddr();
            }

            // 0 doubles as not found, so a table entry whose short address is 0 is treated as
            // unbound.
            int addrId = 0;

            // The first table entry whose group id equals this item's id supplies the address
            // already bound to it.
            for (int i = 0; i < arrayBind.size(); i++) {

                int groupId = arrayBind.valueAt(i);

                if (groupId == addrIdOrGroupId) {

                    addrId = arrayBind.keyAt(i);

                    break;
                }
            }


            //判断是否是已经绑定的
            if (addrId == 0) {

                // Otherwise takes the last MAC byte of the first child whose last MAC byte is not
                // an address already used in this payload.
                Iterator<XDevice> iterator = arrayChildDevice.values().iterator();

                while (iterator.hasNext()) {

                    boolean find = false;

                    XDevice controller = iterator.next();

                    byte[] childMac = controller.getMac();

                    for (Integer id : arrayCache) {

                        if ((childMac[childMac.length - 1] & 0xFF) == id) {
                            find = true;
                            break;
                        }
                    }

                    if (!find) {

                        byte[] macBuffer = controller.getMac();
                        int length = macBuffer.length;
                        int index = length - 1;
                        // The byte is read unsigned, so 0xC8 becomes 200 here. The later (byte)
                        // cast still writes 0xC8.
                        addrId = macBuffer[index] & 0xFF;
                        break;
                    }
                }
            }

            // No free address was found; a child whose last MAC byte is 0 also lands here because
            // 0 means not found, and the whole call returns null even if earlier items were
            // written.
            if (addrId == 0) {
                return null;
            }

            arrayCache.add(addrId);

            byteBuffer.put((byte) addrId);

            // Id goes out little-endian, matching parseBindChildDevice: group 0x0102 writes 0x02
            // then 0x01, and bits above 16 are dropped.
            byteBuffer.put((byte) ((addrIdOrGroupId) & 0XFF));
            byteBuffer.put((byte) ((addrIdOrGroupId >> 8) & 0XFF));

            count++;
        }

        // Absolute put at index 0 replaces the placeholder without moving the buffer position.
        byteBuffer.put(0, (byte) count);

        // With one entry the result is count 1, the three entry bytes, then six zero bytes.
        return byteBuffer.array();
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public EventAbs.EVENT getEvent() {
        return event;
    }

    public void setEvent(EventAbs.EVENT event) {
        this.event = event;
    }

    public EventGateway.EVEN_GATEWAY getEvenGateway() {
        return even_gateway;
    }

    public void setEvenGateway(EventGateway.EVEN_GATEWAY even_gateway) {
        this.even_gateway = even_gateway;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoadDataPoint() {
        return loadDataPoint;
    }

    public void setLoadDataPoint(boolean loadDataPoint) {
        this.loadDataPoint = loadDataPoint;
    }

    public boolean isScanChildDevice() {
        return scanChildDevice;
    }

    public void setScanChildDevice(boolean scanChildDevice) {
        this.scanChildDevice = scanChildDevice;
    }


    public boolean isOldConnect() {
        return oldConnect;
    }

    public void setOldConnect(boolean oldConnect) {
        this.oldConnect = oldConnect;
    }

    /**
     * Clears the four progress flags only; maps, events and the device handle stay.
     */
    public void reset() {
        setLoading(false);
        setOldConnect(false);
        setLoadDataPoint(false);
        setScanChildDevice(false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the Parcel constructor exactly; each map goes as its size
     * followed by alternating key and value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.xDevice);
        dest.writeString(this.mac);
        // A null enum is written as -1, which the constructor turns back into null.
        dest.writeInt(this.event == null ? -1 : this.event.ordinal());
        dest.writeInt(this.even_gateway == null ? -1 : this.even_gateway.ordinal());
        dest.writeByte(this.loading ? (byte) 1 : (byte) 0);
        dest.writeByte(this.loadDataPoint ? (byte) 1 : (byte) 0);
        dest.writeByte(this.scanChildDevice ? (byte) 1 : (byte) 0);
        dest.writeByte(this.oldConnect ? (byte) 1 : (byte) 0);

        dest.writeInt(this.arrayStatus.size());
        for (Map.Entry<Integer, Boolean> entry : this.arrayStatus.entrySet()) {
            dest.writeValue(entry.getKey());
            dest.writeValue(entry.getValue());
        }
        dest.writeInt(this.arrayBind.size());
        for (Map.Entry<Integer, Integer> entry : this.arrayBind.entrySet()) {
            dest.writeValue(entry.getKey());
            dest.writeValue(entry.getValue());
        }
        dest.writeInt(this.arrayChildDevice.size());
        for (Map.Entry<String, XDevice> entry : this.arrayChildDevice.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeSerializable(entry.getValue());
        }
        dest.writeInt(this.arraySubscribeChildDevice.size());
        for (Map.Entry<String, XDevice> entry : this.arraySubscribeChildDevice.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeSerializable(entry.getValue());
        }
    }

    /**
     * Reads fields in the order writeToParcel wrote them; an ordinal outside an enum's range would
     * throw ArrayIndexOutOfBoundsException.
     */
    protected Gateway(Parcel in) {
        this.xDevice = (XDevice) in.readSerializable();
        this.mac = in.readString();
        int tmpEvent = in.readInt();
        this.event = tmpEvent == -1 ? null : EventAbs.EVENT.values()[tmpEvent];
        int tmpEven_gateway = in.readInt();
        this.even_gateway = tmpEven_gateway == -1 ? null : EventGateway.EVEN_GATEWAY.values()[tmpEven_gateway];
        this.loading = in.readByte() != 0;
        this.loadDataPoint = in.readByte() != 0;
        this.scanChildDevice = in.readByte() != 0;
        this.oldConnect = in.readByte() != 0;
        int arrayStatusSize = in.readInt();
        // Each map is rebuilt with capacity for the written entry count.
        this.arrayStatus = new ArrayMap<Integer, Boolean>(arrayStatusSize);
        for (int i = 0; i < arrayStatusSize; i++) {
            // readValue returns the boxed Integer or Boolean that writeValue stored, so the casts
            // match the writes.
            Integer key = (Integer) in.readValue(Integer.class.getClassLoader());
            Boolean value = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.arrayStatus.put(key, value);
        }
        int arrayBindSize = in.readInt();
        this.arrayBind = new ArrayMap<Integer, Integer>(arrayBindSize);
        for (int i = 0; i < arrayBindSize; i++) {
            Integer key = (Integer) in.readValue(Integer.class.getClassLoader());
            Integer value = (Integer) in.readValue(Integer.class.getClassLoader());
            this.arrayBind.put(key, value);
        }
        int arrayChildDeviceSize = in.readInt();
        this.arrayChildDevice = new ArrayMap<String, XDevice>(arrayChildDeviceSize);
        for (int i = 0; i < arrayChildDeviceSize; i++) {
            String key = in.readString();
            XDevice value = (XDevice) in.readSerializable();
            this.arrayChildDevice.put(key, value);
        }
        int arraySubscribeChildDeviceSize = in.readInt();
        this.arraySubscribeChildDevice = new ArrayMap<String, XDevice>(arraySubscribeChildDeviceSize);
        for (int i = 0; i < arraySubscribeChildDeviceSize; i++) {
            String key = in.readString();
            XDevice value = (XDevice) in.readSerializable();
            this.arraySubscribeChildDevice.put(key, value);
        }
    }

    /**
     * Lets Android rebuild a Gateway from a Parcel through the protected constructor and create
     * typed arrays.
     */
    public static final Creator<Gateway> CREATOR = new Creator<Gateway>() {
        @Override
        public Gateway createFromParcel(Parcel source) {
            return new Gateway(source);
        }

        @Override
        public Gateway[] newArray(int size) {
            return new Gateway[size];
        }
    };
}
