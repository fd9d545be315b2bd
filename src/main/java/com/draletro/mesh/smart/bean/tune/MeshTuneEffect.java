/*
 * One timed lighting action of a tune, stored with its target element id, start time and raw
 * command bytes. There are two packet forms: 16 bytes (byte 0x10, time low byte first, element id,
 * 10 command bytes) for node effects, and 5 bytes (time, then one scene id byte) for the scene.
 * buildCommand fills the command from a group, device or scene; encrypt picks the packet form by
 * command length, and parseEffect or parseEffectScene read packets back. Effects sort by time,
 * which MeshTune uses for playback order.
 */
package com.draletro.mesh.smart.bean.tune;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.utils.LeBleUtils;
import com.draletro.utils.LeColorUtils;

import java.io.Serializable;

@Table(name = "MeshTuneEffect")
public class MeshTuneEffect extends MeshTuneBase implements Serializable, Comparable<MeshTuneEffect> {
    /**
     * 16 = 1 leading byte + 4 time bytes + 1 element id + 10 command bytes.
     */
    public static final int EFFECT_LENGTH = 16;
    /**
     * 5 = 4 time bytes + 1 scene id.
     */
    public static final int EFFECT_LENGTH_FOR_SCENE = 5;
    public static final int EFFECT_COMMAND_SIZE = 10;
    @Column(column = COLUMN_MESH_TUNE_EFFECT_COMMAND)
    private byte[] command;
    @Column(column = COLUMN_MESH_TUNE_EFFECT_KEY)
    private String uniqueKey = null;
    @Column(column = "mesh_tune_element_id")
    private int elementId;
    @Column(column = COLUMN_MESH_TUNE_EFFECT_TIME)
    private int effectTime;

    /**
     * Element 0, time 0, empty key and no command, so isEmpty stays true until a command is set.
     */
    public MeshTuneEffect() {
        this(0, "");
    }

    public MeshTuneEffect(int elementId, int time, String uniqueKey) {
        super();
        this.elementId = elementId;
        this.effectTime = time;
        this.uniqueKey = uniqueKey;
    }

    public MeshTuneEffect(int time, String uniqueKey) {
        this(0, time, uniqueKey);
    }

    //主机端解析命令包
    public boolean parseEffect(byte[] cmdBytes) {
        // Only exactly 16 bytes are accepted; byte 0 is skipped without being checked.
        if (cmdBytes == null || cmdBytes.length != EFFECT_LENGTH) {
            return false;
        }
        //加载时间
        byte[] intBytes = new byte[4];
        System.arraycopy(cmdBytes, 1, intBytes, 0, 4);
        effectTime = LeBleUtils.bytes2int(intBytes);
        // Read unsigned, so element ids range from 0 to 255.
        elementId = cmdBytes[5] & 0xFF;
        //复制底层指令
        command = new byte[EFFECT_COMMAND_SIZE];
        System.arraycopy(cmdBytes, 6, command, 0, EFFECT_COMMAND_SIZE);
        return true;
    }

    //主机端解析场景包
    public boolean parseEffectScene(byte[] cmdBytes) {
        // Short packet: bytes 0 to 3 hold the time and byte 4 is the scene id, kept as a one-byte
        // command for element 0.
        if (cmdBytes == null || cmdBytes.length != EFFECT_LENGTH_FOR_SCENE) {
            return false;
        }
        //加载时间
        byte[] intBytes = new byte[4];
        System.arraycopy(cmdBytes, 0, intBytes, 0, 4);
        effectTime = LeBleUtils.bytes2int(intBytes);
        elementId = 0;
        command = new byte[]{cmdBytes[4]};
        return true;
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public int getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(int effectTime) {
        this.effectTime = effectTime;
    }

    public byte[] getCommand() {
        return command;
    }

    public void setCommand(byte[] command) {
        this.command = command;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    /**
     * Replaces the command with 10 bytes, unused ones left 0; a null node leaves it unchanged. A
     * positive mode id writes 0x0B, mode, switch time and fade time; otherwise 0x06, two color
     * values from rgb, level, state and the on/off byte.
     */
    public void buildCommand(MeshGroup node, int rgb, boolean isOpen) {
        if (node == null) {
            return;
        }
        command = new byte[EFFECT_COMMAND_SIZE];
        if (node.getModeId() > 0) {
            //动态场景
            command[0] = (byte) 0x0B;
            command[1] = (byte) node.getModeId();
            // Switch time is written low byte first, e.g. 1000 (0x03E8) gives E8 then 03.
            command[2] = (byte) (node.getSwitchTime() & 0xFF);
            command[3] = (byte) ((node.getSwitchTime() >> 8) & 0xFF);
            command[4] = (byte) node.getFaddTime();
        } else {
            //色组解析
            int[] hsl = new int[3];
            // Only the first two values COLOR2HSL writes are kept, each cut to its low byte, e.g.
            // 300 becomes 44.
            LeColorUtils.COLOR2HSL(rgb, hsl);

            command[0] = (byte) 0x06;
            command[1] = (byte) (hsl[0] & 0xFF);
            command[2] = (byte) (hsl[1] & 0xFF);
            command[3] = (byte) node.getLevel();
            command[4] = (byte) node.getState();
            //是否关灯
            command[5] = (byte) (isOpen ? 0x00 : 0x01);
        }
    }

    /**
     * Same layout as the group form, but main type 3 writes 0x15, cct and the on/off byte at index
     * 2, and the color comes from the device itself.
     */
    public void buildCommand(MeshDevice node, boolean isOpen) {
        if (node == null) {
            return;
        }
        command = new byte[EFFECT_COMMAND_SIZE];
        if (node.getModeId() > 0) {
            //动态场景
            command[0] = (byte) 0x0B;
            command[1] = (byte) node.getModeId();
            command[2] = (byte) (node.getSwitchTime() & 0xFF);
            command[3] = (byte) ((node.getSwitchTime() >> 8) & 0xFF);
            command[4] = (byte) node.getFaddTime();
        } else if (node.getMainType() == 3) {
            //色温灯
            command[0] = (byte) 0x15;
            command[1] = (byte) node.getCct();
            command[2] = (byte) (isOpen ? 0x00 : 0x01);
        } else {
            int[] hsl = new int[3];
            LeColorUtils.COLOR2HSL(node.getColor(), hsl);

            command[0] = (byte) 0x06;
            command[1] = (byte) hsl[0];
            command[2] = (byte) hsl[1];
            command[3] = (byte) node.getLevel();
            command[4] = (byte) node.getState();
            //是否关灯
            command[5] = (byte) (isOpen ? 0x00 : 0x01);
        }
    }

    /**
     * A one-byte command is what marks a scene effect for getSceneId and encrypt; the scene id
     * keeps only its low byte.
     */
    public void buildCommand(MeshScene node) {
        if (node == null) {
            return;
        }
        command = new byte[1];
        command[0] = (byte) node.getSceneId();
    }

    /**
     * -1 unless element 0 holds a one-byte command; read unsigned, so a stored 0xC8 gives 200.
     */
    public int getSceneId() {
        if (elementId == 0 && !isEmpty() && command.length == 1) {
            return command[0] & 0xFF;
        }
        return -1;
    }

    public boolean isEmpty() {
        return command == null || command.length == 0;
    }

    /**
     * Returns null for an empty command; time is written low byte first, e.g. 1000 gives E8 03 00
     * 00.
     */
    public byte[] encrypt() {
        byte[] bytes = null;
        if (command != null && command.length > 0) {
            if (command.length == 1) {
                bytes = new byte[EFFECT_LENGTH_FOR_SCENE];
                bytes[0] = (byte) (effectTime & 0xFF);
                bytes[1] = (byte) ((effectTime >> 8) & 0xFF);
                bytes[2] = (byte) ((effectTime >> 16) & 0xFF);
                bytes[3] = (byte) ((effectTime >> 24) & 0xFF);
                bytes[4] = command[0];
            } else {
                bytes = new byte[EFFECT_LENGTH];
                bytes[0] = 0x10;
                bytes[1] = (byte) (effectTime & 0xFF);
                bytes[2] = (byte) ((effectTime >> 8) & 0xFF);
                bytes[3] = (byte) ((effectTime >> 16) & 0xFF);
                bytes[4] = (byte) ((effectTime >> 24) & 0xFF);
                bytes[5] = (byte) elementId;
                // The command must hold at least 10 bytes here, or System.arraycopy throws
                // IndexOutOfBoundsException; bytes beyond 10 are dropped.
                System.arraycopy(command, 0, bytes, 6, EFFECT_COMMAND_SIZE);
            }
        }
        return bytes;
    }

    //是否动态场景
    public int getModeId() {
        // -1 unless a non-scene element holds a 10-byte command starting with 0x0B.
        if (!isEmpty() && elementId > 0 && command.length == EFFECT_COMMAND_SIZE && command[0] == 0x0B) {
            return command[1] & 0xFF;
        }
        return -1;
    }

    public void setUniqueKey(String key) {
        this.uniqueKey = key;
    }

    /**
     * Unsigned byte 4 of a dynamic command; 0 whenever getModeId is not positive, including a mode
     * byte of 0.
     */
    public int getFaddTime() {
        int faddTime = 0;
        if (getModeId() > 0) {
            faddTime = command[4] & 0xFF;
        }
        return faddTime;
    }

    /**
     * True when the on/off byte is 0x00 (isOpen was true) or the effect is not a 10-byte node
     * command; that byte is index 2 for 0x15 commands, index 5 otherwise, which a 0x0B command
     * leaves 0.
     */
    public boolean isFaster() {
        boolean isFaster = true;
        if (!isEmpty() && elementId > 0 && command.length == EFFECT_COMMAND_SIZE) {
            if (command[0] != (byte) 0x15) {
                isFaster = (command[5] != 0x00) ? false : true;
            } else {
                isFaster = (command[2] != 0x00) ? false : true;
            }
        }
        return isFaster;
    }

    public static final String COLUMN_MESH_TUNE_EFFECT_COMMAND = "mesh_tune_effect_command";
    public static final String COLUMN_MESH_TUNE_EFFECT_KEY = "mesh_tune_effect_key";
    public static final String COLUMN_MESH_TUNE_EFFECT_TIME = "mesh_tune_effect_time";

    /**
     * Orders by time alone, so equal times compare as 0 and a stable sort keeps their order.
     */
    @Override
    public int compareTo(MeshTuneEffect next) {
        return Integer.compare(getEffectTime(), next.getEffectTime());
    }
}
