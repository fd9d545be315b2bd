/*
 * Singleton BLE scan filter that accepts only mesh devices whose advertised name matches one of
 * several registered parameter sets. LeBluetooth hands each scan record to filter, which walks the
 * record's advertising structures. The name structure selects the matching MeshParameters and its
 * password. The second manufacturer-data structure supplies the vendor ID check and the mesh
 * address used to build a MeshPeripheral. Parameters must be registered before scanning, because
 * filter rejects every device while the set is empty; destory stops scanning and drops both the
 * instance and its parameters.
 */
package com.draletro.ble.lib.mesh;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.util.SparseArray;

import com.draletro.ble.lib.scan.LeBluetooth;
import com.draletro.ble.lib.scan.ScanCallback;
import com.draletro.utils.LeArrays;
import com.draletro.utils.LeBleUtils;
import com.draletro.utils.LeLogUtils;

import java.util.List;
import java.util.Locale;

public final class MeshMultScan extends LeBluetooth<MeshPeripheral> {
    private MeshMultScan(){}
    private static MeshMultScan mInstance;
    public void setLeScanCallback(ScanCallback<MeshPeripheral> leScanCallback) { super.setLeScanCallback(leScanCallback); }

    /**
     * Creation is guarded by the class lock, so concurrent first calls share one instance. After
     * destory sets mInstance to null, the next call builds a fresh scanner.
     */
    public static MeshMultScan getInstance() {
        synchronized (MeshMultScan.class) {
            if(mInstance == null) {
                mInstance = new MeshMultScan();
            }
        }
        return mInstance;
    }

    /**
     * Registered name/password sets, keyed 0, 1, 2 and so on by addFilterParameters. filter reads
     * them in ascending key order.
     */
    private SparseArray<MeshParameters> filterParameters = new SparseArray<>();

    public SparseArray<MeshParameters> getFilterParameters() { return filterParameters; }
    /**
     * Replaces the whole set by reference. Null is allowed: filter treats it as empty, and the add
     * and clear methods recreate the array.
     */
    public void setFilterParameters(SparseArray<MeshParameters> filterParameters) {
        this.filterParameters = filterParameters;
   }

    /**
     * Empties the set, first recreating it if destory or setFilterParameters left it null.
     */
    public void clearParameters() {
        if(filterParameters == null) {
            filterParameters = new SparseArray<>();
        }
        filterParameters.clear();
    }

    /**
     * A null or empty list is ignored. Each element goes through the single-item overload, which
     * skips null elements.
     */
    public void addFilterParameters(List<MeshParameters> parameters) {
        if(parameters == null || parameters.size() == 0) return;
        for(MeshParameters p:parameters){
            addFilterParameters(p);
        }
   }

    public void addFilterParameters(MeshParameters parameters) {
        if(filterParameters == null) filterParameters = new SparseArray<>();
        if(parameters == null) return;
        // The key is the current size, so entries added after a clear get keys 0, 1, 2 in order.
        // The same parameters added twice take two keys, and filter uses the first enabled match.
        filterParameters.put(filterParameters.size(),parameters);
   }

    /**
     * Writes each byte as two uppercase hex digits; for example, {0x0A, (byte) 0xFF} gives 0AFF.
     */
    public static String toStr(byte[] bytes){
        StringBuilder value_=new StringBuilder();
        for(byte b:bytes){
            String hex=String.format("%02X", b);
            if(hex.length()==1){
                hex="0"+hex;
            }
            value_.append(hex);
        }
        return value_.toString();
    }

    /**
     * Returns a MeshPeripheral for an accepted device and null for any other.
     */
    @Override
    protected MeshPeripheral filter(BluetoothDevice device, int rssi, byte[] scanRecord) {
        int i = 0;
        byte[] name = null;
        byte[] password = null;
        int getAdvFlags = 0;
        // Each advertising structure is a length byte, a type byte and then its data. A zero
        // length byte or the end of the record stops the walk, and i advances by the length plus
        // one; a structure of length 2 at i = 0 moves i to 3.
        for(int length = scanRecord.length;i<length && scanRecord[i]!=(byte)0x00;i+=(scanRecord[i] & 0xFF)+1){
            final int fieldLength = scanRecord[i] & 0xFF;
            // Stops when the structure's last byte, at i + fieldLength, would fall outside the
            // record.
            if (i + fieldLength >= length) break;
            switch (scanRecord[i+1] & 0xFF){
                // Type 0x09 is the complete local name. Its data is fieldLength - 1 bytes,
                // starting at i + 2.
                case 0x09:
                    name = new byte[fieldLength - 1];
                    System.arraycopy(scanRecord,i+2, name,0, name.length);
                    boolean flag = false;
                    SparseArray<MeshParameters> params = this.filterParameters;
                    for(int j = 0;params != null && j < params.size();j++) {
                        MeshParameters parameter = params.valueAt(j);
                        // The first enabled entry whose name bytes match supplies the password. A
                        // disabled entry is skipped even when its name matches.
                        if(parameter.enable && LeArrays.equals(name,parameter.getNameBytes()) == true) {
                            LeLogUtils.v(String.format(Locale.getDefault(),
                                    "found filter name[%s]",LeBleUtils.byte2Hex(name)));
                            password = parameter.meshPassword.getBytes();
                            flag = true;
                            break;
                        }
                    }
                    // With no match the device is rejected at once, so a named but unregistered
                    // device never reaches the manufacturer-data step.
                    if(!flag) return null;
                    break;
                // Type 0xFF is manufacturer-specific data. The first such structure is passed
                // over, and only the second is read.
                case 0xFF:
                    ++getAdvFlags;
                    if(getAdvFlags == 2) {
                        // Bytes up to i + 14 are read, so the record must hold at least i + 15
                        // bytes.
                        if (i + 2 + 13 > scanRecord.length) return null;
                        // The vendor ID is the first two data bytes, high byte first, and it must
                        // equal MeshCode.VENDOR_ID.
                        int vid= (scanRecord[i + 2]<<8) + scanRecord[i + 3];
                        if(vid!=MeshCode.VENDOR_ID) {
                            LeLogUtils.v(String.format(Locale.getDefault(),
                                    "search filter name[%s] not support",device.getName()));
                            return null;
                        }
                        // A null password means no name structure matched before this point, so
                        // the name must come earlier in the record than the second manufacturer
                        // structure.
                        if(password==null){
                            LeLogUtils.v(String.format(Locale.getDefault(),
                                    "search filter name[%s] not support",device.getName()));
                            return null;
                        }
                        // 厂商数据: 2 字节后跳过 4 字节, 再 3 字节, 然后是 2 字节 mesh 地址 (低位在前)
                        int j = 2;
                        byte productIdLow,productIdHigh;
                        byte statusIsOnline,onoff,defaultVectorMode;
                        int m;
                        // With j starting at 2, the product ID bytes are at i + 4 and i + 5, and
                        // the three status bytes are at i + 10 to i + 12.
                        productIdLow         =   (scanRecord[i+2+j++]);
                        productIdHigh        =   (scanRecord[i+2+j++]);
                        j += 4;
                        statusIsOnline       =   (scanRecord[i+2+j++]);
                        onoff                =   (scanRecord[i+2+j++]);
                        defaultVectorMode    =   (scanRecord[i+2+j++]);
                        // Mesh address, with the low byte at i + 13 and the high byte at i + 14; a
                        // low byte of 0x34 and a high byte of 0x12 give 0x1234.
                        m=(scanRecord[i+2+j++] & 0xFF)+(scanRecord[i+2+j++]<<8);
                        Log.i("name",toStr(name));
                        // The peripheral carries the matched name, the password of the matching
                        // parameters and the decoded mesh address.
                        return new MeshPeripheral(device,scanRecord,rssi,name,password,m);
                    }
                default:
            }
        }
        // A record without a second manufacturer structure ends here and is rejected.
        return null;
    }

    /**
     * Stops scanning before clearing state, then drops the parameters and the singleton so that
     * getInstance starts over.
     */
    public void destory(){
        stopScan();
        filterParameters = null;
        mInstance = null;
       super.destory();
    }
}
