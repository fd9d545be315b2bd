/*
 * Singleton BLE scan filter for a single mesh network. filter accepts a device only when its
 * complete local name equals the configured MeshParameters name and its second manufacturer-data
 * structure carries the expected vendor ID. The mesh address comes from that structure and the
 * password from the parameters, and both go into the returned MeshPeripheral. setParameters must
 * run before scanning: until then nameLength is 0 and every named device is rejected.
 */
package com.draletro.ble.lib.mesh;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.draletro.ble.lib.scan.LeBluetooth;
import com.draletro.ble.lib.scan.ScanCallback;
import com.draletro.utils.LeArrays;
import com.draletro.utils.LeLogUtils;

import java.util.Locale;

public final class MeshScan1 extends LeBluetooth<MeshPeripheral> {
    private MeshScan1(){}
    private static MeshScan1 mInstance;
    public void setLeScanCallback(ScanCallback<MeshPeripheral> leScanCallback) { super.setLeScanCallback(leScanCallback); }

    /**
     * Creation is guarded by the class lock, so concurrent first calls share one instance.
     */
    public static MeshScan1 getInstance() {
        synchronized (MeshScan1.class) {
            if(mInstance == null) {
                mInstance = new MeshScan1();
            }
        }
        return mInstance;
    }

    private MeshParameters parameters;
    /**
     * Caches the name's byte length for the quick length check in filter. The cache is updated
     * only for a non-empty name, so passing null or an empty name keeps the earlier length.
     */
    public void setParameters(MeshParameters parameters) {
        this.parameters = parameters;
        if(parameters!=null && !TextUtils.isEmpty(parameters.meshName)){
            nameLength = parameters.getNameBytes().length;
        }
    }

    private int nameLength = 0;
    @Override
    protected MeshPeripheral filter(BluetoothDevice device, int rssi, byte[] scanRecord) {
        int i = 0;
        byte[] name = null;
        int getAdvFlags = 0;
        // Same structure walk as in MeshMultScan: a length byte and a type byte, advancing by the
        // length plus one, and stopping at a zero length byte or the end of the record.
        for(int length = scanRecord.length;i<length && scanRecord[i]!=(byte)0x00;i+=(scanRecord[i] & 0xFF)+1){
            final int fieldLength = scanRecord[i] & 0xFF;
            if (i + fieldLength >= length) break;
            switch (scanRecord[i+1] & 0xFF){
                case 0x09: {
                    final int nameLengthFromScanData = fieldLength - 1;
                    // Rejects empty names, and names longer than the configured one, before
                    // copying. With a meshName of Light, nameLength is 5, so a 6-byte name is
                    // dropped at once.
                    if (nameLengthFromScanData > nameLength || nameLengthFromScanData <=0) return null;
                    name = new byte[nameLengthFromScanData];
                    System.arraycopy(scanRecord, i + 2, name, 0, nameLengthFromScanData);
                    // The field is read once, so the null test and the comparison use the same
                    // object even if setParameters replaces it meanwhile.
                    final MeshParameters parameter = this.parameters;
                    if(parameter == null || !LeArrays.equals(name, parameter.getNameBytes())) return null;
                    break;
                }
                case 0xFF:
                    ++getAdvFlags;
                    if(getAdvFlags == 2){
                        // A fresh snapshot that supplies the password below. The name test
                        // confirms that the name matched earlier in this record.
                        final MeshParameters current = this.parameters;
                        // A device is accepted only after its name has matched.
                        if (name == null || current == null) return null;
                        // Bytes up to i + 14 are read, so the record needs at least i + 15 bytes.
                        if (i + 2 + 13 > scanRecord.length) return null;
                        int vid= (scanRecord[i + 2]<<8) + scanRecord[i + 3];
                        if(vid!=MeshCode.VENDOR_ID) {
                            LeLogUtils.w(String.format(Locale.getDefault(),
                                    "search filter name[%s] not support",device.getName()));
                            return null;
                        }
                        // 厂商数据: 2 字节后跳过 4 字节, 再 3 字节, 然后是 2 字节 mesh 地址 (低位在前)
                        int j = 2;
                        byte productIdLow,productIdHigh;
                        byte statusIsOnline,onoff,defaultVectorMode;
                        int m;
                        productIdLow         =   (scanRecord[i+2+j++]);
                        productIdHigh        =   (scanRecord[i+2+j++]);
                        j += 4;
                        statusIsOnline       =   (scanRecord[i+2+j++]);
                        onoff                =   (scanRecord[i+2+j++]);
                        defaultVectorMode    =   (scanRecord[i+2+j++]);
                        // Both address bytes are masked, so a low byte of 0x34 and a high byte of
                        // 0x80 give 0x8034 rather than a negative value.
                        m=(scanRecord[i+2+j++] & 0xFF)+((scanRecord[i+2+j++] & 0xFF)<<8);
                        // The password is current.meshPassword encoded with the platform default
                        // charset.
                        return new MeshPeripheral(device,scanRecord,rssi,name,current.meshPassword.getBytes(),m);
                    }
                default:
            }
        }
        // A record with no second manufacturer structure, or one that starts with a zero length
        // byte, ends here as a rejection.
        return null;
    }
}
