/*
 * A scanned mesh peripheral that keeps its mesh name, password and mesh address and relays
 * connection events to one MeshCallback. connect stores the callback and then starts the base
 * connection. Each overridden event hook runs the base handler first and then calls the callback,
 * if one is set. newMeshAddr is held alongside meshAddr for callers to set and read.
 */
package com.draletro.ble.lib.mesh;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.draletro.ble.lib.bluetooth.Peripheral;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MeshPeripheral extends Peripheral {

    /**
     * Mesh address the scanners decode from the advertisement. setMeshAddr can replace it.
     */
    private int meshAddr;
    public void setMeshAddr(int addr) {
        this.meshAddr = addr;
    }

    private int newMeshAddr;

    /**
     * Set only by connect, and null until then, so events raised before connect reach only the
     * base class.
     */
    private MeshCallback mCallback;

    protected final Map<String,Object> advProperties = new HashMap<>();
    protected final Map<UUID, byte[]> characteristicsValue = new HashMap<>();

    /**
     * This constructor leaves passWord null; the scanners use the overload that takes a password.
     */
    public MeshPeripheral(BluetoothDevice device, byte[] scanRecord, int rssi, byte[] name, int meshAddr) {
        super(device,scanRecord,rssi);
        this.meshAddr = meshAddr;
        this.meshName = name;
    }

    public MeshPeripheral(BluetoothDevice device, byte[] scanRecord, int rssi, byte[] name,byte[] password, int meshAddr) {
        super(device,scanRecord,rssi);
        this.meshAddr = meshAddr;
        this.meshName = name;
        this.passWord = password;
    }

    private byte[] meshName;
    private byte[] passWord;

    /**
     * The callback is stored before super.connect so that events raised by the connection can find
     * it. A later connect replaces it.
     */
    public void connect(Context context,MeshCallback callback){
        this.mCallback = callback;
        super.connect(context);
   }

    /**
     * The base handler runs first, so the callback sees the peripheral after Peripheral has
     * processed the event. The other hooks follow the same order.
     */
    protected void onServicesDiscovered(final List<BluetoothGattService> services) {
        super.onServicesDiscovered(services);
        if(mCallback!=null) mCallback.onServicesDiscovered(this,services);
    }

    protected void onNotify(byte[] value, UUID service,UUID characteristic, Object data) {
        super.onNotify(value, service, characteristic, data);
        if(mCallback!=null) mCallback.onNotify(this, value, service, characteristic, data);
    }

    @Override
    protected void onRssiChanged() {
        super.onRssiChanged();
        if(mCallback!=null) mCallback.onRssiChanged(this);
    }

    @Override
    protected void onConnect() {
        super.onConnect();
        if(mCallback!=null) mCallback.onConnect(this);
    }

    @Override
    protected void onDisconnect() {
        super.onDisconnect();
        if(mCallback!=null) mCallback.onDisconnect(this);
    }

    public interface MeshCallback{
        void onServicesDiscovered(final MeshPeripheral peripheral, final List<BluetoothGattService> services);
        void onNotify(final MeshPeripheral peripheral, byte[] value, UUID service,UUID characteristic, Object data);
        void onRssiChanged(final MeshPeripheral peripheral);
        void onConnect(final MeshPeripheral peripheral);
        void onDisconnect(final MeshPeripheral peripheral);

    }

    public byte[] getMeshName() { return meshName; }

    /**
     * Returns null for a missing or empty name; otherwise it decodes the bytes with the platform
     * default charset.
     */
    public String getMeshNameByString(){
        if(meshName==null || meshName.length==0) return null;
        return new String(meshName);
    }

    public void setMeshName(byte[] meshName) { this.meshName = meshName; }

    public byte[] getPassWord() { return passWord; }

    public void setPassWord(byte[] passWord) { this.passWord = passWord; }

    public int getMeshAddr() { return meshAddr; }

    public int getNewMeshAddr() {
        return newMeshAddr;
    }

    public void setNewMeshAddr(int newMeshAddr) {
        this.newMeshAddr = newMeshAddr;
    }


}
