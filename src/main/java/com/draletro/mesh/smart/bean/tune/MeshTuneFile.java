/*
 * Reads a tune asset and turns it into a MeshTune. encode() loads the whole asset and checks two
 * header bytes against the key table MESH_DATE_KEY. It then XOR-decodes the rest with that table
 * and reads a header (timestamp, name, total time), a table of element ids, 16-byte effects and
 * 5-byte scene effects. Effects are grouped into elements numbered from 1, and scene effects go
 * into one element at index 0. Finally every effect is renumbered to its element's id.
 */
package com.draletro.mesh.smart.bean.tune;

import android.content.Context;
import android.content.res.AssetManager;

import com.draletro.mesh.smart.bean.IMeshParse;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.utils.LeBleUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MeshTuneFile implements IMeshParse<MeshTune>, Serializable {

    /**
     * The Context supplies the AssetManager, and filePath is a path inside the app's assets.
     */
    private Context context;
    private String filePath;

    private MeshTuneFile(Context context, String filePath){
        this.context = context;
        this.filePath = filePath;
    }

    /**
     * Returns a new reader on each call; nothing is cached.
     */
    public static MeshTuneFile getInstance(Context context, String filePath){
        return new MeshTuneFile(context, filePath);
    }

    @Override
    public void encrypt(MeshTune object) {

    }

    @Override
    public MeshTune encode() {
        MeshTune tune =  new MeshTune(4);
        byte[] data = null;
        boolean result = false;
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(filePath);
            int length = inputStream.available();
            data = new byte[length];
            // result is true only if one read filled the whole buffer sized by available();
            // otherwise encode returns null.
            result = inputStream.read(data) == length;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!result) return null;
        ByteBuffer byteBuffer = ByteBuffer.allocate(data.length);
        // The first byte is the starting index into the key table, so it must be a valid index; it
        // is copied through unchanged.
        int key = data[0]&0xff;
        byteBuffer.put((byte) key);
        // the two header bytes must decode to the key table entries
        for (int i = 1; i < 3;i++) {
            // Each header byte is XORed with the running key value and must equal the table entry
            // at that index. For example, a first byte of 5 means byte 1 XOR 5 must equal
            // MESH_DATE_KEY[5] and byte 2 XOR 6 must equal MESH_DATE_KEY[6]; body decoding then
            // starts at index 7.
            byte value = (byte) (data[i] ^ key);
            if( result = value == MESH_DATE_KEY[key]){
                byteBuffer.put(value);
                key++;
            }else {
                break;
            }
        }
        // If the header check fails, nothing from the file is parsed, and the tune is returned as
        // constructed rather than null.
        if (result){
            // The key wraps to 0 at the end of the table, so a body longer than the table reuses
            // it cyclically.
            for (int i = 3;i<data.length;i++){
                byteBuffer.put((byte) (data[i] ^ MESH_DATE_KEY[key]));
                key++;
                if (key >= MESH_DATE_KEY.length){
                    key = 0;
                }
            }
            // Position 3 skips the key byte and the two header bytes; the remaining fields are
            // read in file order.
            byteBuffer.flip();
            byteBuffer.position(3);
            byte[] times = new byte[8];
            byteBuffer.get(times);
            long timestamp = LeBleUtils.bytes2Long(times);
            tune.setTimestamp(timestamp);
            // The one-byte name length is read unsigned, so names can be up to 255 bytes; the
            // bytes are decoded with the platform default charset.
            byte length = byteBuffer.get();
            byte[] tuneNameData = new byte[length&0xff];
            byteBuffer.get(tuneNameData);
            String tuneName = new String(tuneNameData);
            tune.setTuneName(tuneName);
            byte[] totalTimes = new byte[4];
            byteBuffer.get(totalTimes);
            int totalTime = LeBleUtils.bytes2int(totalTimes);
            tune.setTotalTime(totalTime);
            int targetSize = byteBuffer.get()&0xff;
            byte[] mElementArray = new byte[targetSize];
            byteBuffer.get(mElementArray);
            // Two-byte little-endian count; for example, bytes 0x2C 0x01 give 44 + 256 = 300
            // effects of 16 bytes each.
            int effectSize = (byteBuffer.get()&0xff) + ((byteBuffer.get() &0xff)<<8);
            List<MeshTuneEffect> effectList = new ArrayList<>();
            long millis = System.currentTimeMillis();
            for (int i=0;i<effectSize;i++){
                byte[] command = new byte[16];
                byteBuffer.get(command);
                MeshTuneEffect effect = new MeshTuneEffect();
                if (effect.parseEffect(command)) {
                    // Keys are consecutive numbers counted from the current time, so they are
                    // unique within this parse; an effect that fails to parse leaves a gap.
                    effect.setUniqueKey(Long.toString(millis + i));
                    effect.setTimestamp(timestamp);
                    effectList.add(effect);
                }
            }
            // Element i gets id i+1 and collects the effects whose file id equals entry i of the
            // element-id table. If the table repeats an id, the same effect object is added to
            // several elements.
            for (int i=0;i<targetSize;i++){
                int elementId = mElementArray[i]&0xff;
                MeshTuneElement element = new MeshTuneElement();
                element.setElementId(i+1);
                element.setTimestamp(timestamp);
                List<MeshTuneEffect> elementEffectList = element.getEffectList();
                for (MeshTuneEffect mEffect : effectList){
                    if (mEffect.getElementId() == elementId) {
                        elementEffectList.add(mEffect);
                    }
                }
                // Adding at i+1 needs the list to already hold index 0; that slot is replaced by
                // the scene element below.
                tune.getElementList().add(i+1, element);
            }
            // parse scene effects
            int selectSize = (byteBuffer.get()&0xff) + ((byteBuffer.get() &0xff)<<8);
            // The scene element has id 0 and type 3; its effects are the 5-byte records parsed by
            // parseEffectScene.
            MeshTuneElement<MeshScene> sceneElement  = new MeshTuneElement(new MeshScene(), 0);
            for (int i=0;i<selectSize;i++){
                byte[] command = new byte[5];
                byteBuffer.get(command);
                MeshTuneEffect effect = new MeshTuneEffect();
                effect.setElementId(0);
                effect.setTimestamp(timestamp);
                if (effect.parseEffectScene(command)){
                    sceneElement.addEffect(effect);
                }
            }
            tune.getElementList().set(0,sceneElement);
        }
        // Rewrites each effect's id to its element's id, replacing the ids read from the file.
        for (MeshTuneElement element : tune.getElementList()){
            element.changeEffectId(element.getElementId());
        }
        return tune;
    }
}
