/*
 * Stores a one-key configuration row. It is decoded from a byte packet by the varargs constructor
 * and encoded back by getParams. The type selects the meaningful fields: a delay for the level,
 * colour-temperature and colour switch types, mode, switch and fade values for the dynamic type,
 * and two scene ids for the scene type. meshType is derived from the target address, or forced to
 * 3 for scenes, and it chooses the byte layout getParams writes. Two-byte values are little-endian
 * in both directions.
 */
package com.draletro.mesh.smart.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 一键配置
 */
@Table(name = "MeshOneKey")
public class MeshOneKey implements Serializable {

    public static final String COLUMN_MESHONEKEY_TYPE = "type";
    public static final String COLUMN_MESHONEKEY_SHORTADDR = "short_addr";
    public static final String COLUMN_MESHONEKEY_DELAYTIME = "delay_time";
    public static final String COLUMN_MESHONEKEY_MODEID = "mode_id";
    public static final String COLUMN_MESHONEKEY_FADETIME = "fade_time";
    public static final String COLUMN_MESHONEKEY_SWITCHTIME = "switch_time";
    public static final String COLUMN_MESHONEKEY_SHORTCLICKSCENEID = "short_click_sceneid";
    public static final String COLUMN_MESHONEKEY_LONGCLICKSCENEID = "long_click_sceneId";
    public static final String COLUMN_MESHONEKEY_MESHTYPE = "mesh_type";
    public static final String COLUMN_MESHONEKEY_MINDEVICETYPE = "min_device_type";

    public static final int DELAY_UNIT = 10;

    public static final int ONEKEY_TYPE_BROADCAST = 0;
    public static final int ONEKEY_TYPE_SWITCH_LEVEL = 1;
    public static final int ONEKEY_TYPE_SWITCH_CCT = 2;
    public static final int ONEKEY_TYPE_SWITCH_COLOR = 3;
    public static final int ONEKEY_TYPE_DYNAMIC = 4;
    public static final int ONEKEY_TYPE_SCENE = 5;

    //-----------for db
    @Id
    protected long id;
    @Column(column = "meshdevice_mac_str")
    private String macs;

    @Column(column = COLUMN_MESHONEKEY_TYPE)
    private int type;
    //广播地址
    @Column(column = COLUMN_MESHONEKEY_SHORTADDR)
    private int shortAddr;
    //广播延时
    @Column(column = COLUMN_MESHONEKEY_DELAYTIME)
    private int delayTime;
    //模式类型
    @Column(column = COLUMN_MESHONEKEY_MODEID)
    private int modeId;
    //切换时间
    @Column(column = COLUMN_MESHONEKEY_SWITCHTIME)
    private int switchTime;
    //渐变时间
    @Column(column = COLUMN_MESHONEKEY_FADETIME)
    private int fadeTime;
    //短按
    @Column(column = COLUMN_MESHONEKEY_SHORTCLICKSCENEID)
    private int shortClickSceneId;
    //长按
    @Column(column = COLUMN_MESHONEKEY_LONGCLICKSCENEID)
    private int longClickSceneId;
    //Mesh类别
    @Column(column = COLUMN_MESHONEKEY_MESHTYPE)
    private int meshType;
    //Mesh内最小的设备类型
    @Column(column = COLUMN_MESHONEKEY_MINDEVICETYPE)
    private int minDeviceType;

    //---------for db

    public MeshOneKey() {
        // Integer.MAX_VALUE is the same value the parser gives the 0xFFFF address, so a default
        // instance is encoded through the default branch of getParams.
        this(Integer.MAX_VALUE);
    }

    public MeshOneKey(int meshType) {
        this.meshType = meshType;
        delayTime = 0;
        modeId = 0;
        switchTime = 0;
        fadeTime = 0;
        // Scene ids start at -1, outside the 0 to 255 range a parsed byte can produce.
        shortClickSceneId = -1;
        longClickSceneId = -1;
        minDeviceType = 6;
    }

    /**
     * params[0] is never read; the type is at params[1]. Null or fewer than seven bytes makes
     * throw null raise a NullPointerException. The dynamic case also reads params[7], so it needs
     * eight bytes.
     */
    public MeshOneKey(byte... params) {
        this();
        if (params == null || params.length < 7) {
            throw null;
        }
        type = params[1] & 0xFF;
        // Little-endian: bytes 0x03, 0x80 give 0x8003, which is 32771.
        shortAddr = ((params[2] & 0xFF) + ((params[3] & 0xFF) << 8));
        // 65535 maps to Integer.MAX_VALUE, and 32769 to 32775 map to 2. Any other address maps to
        // 0.
        if (shortAddr == 65535) {
            setMeshType(Integer.MAX_VALUE);
        } else if (shortAddr > 32768 && shortAddr < 32776) {
            // group address
            setMeshType(2);
        } else {
            setMeshType(0);
        }
        // Broadcast and unrecognised types keep only the type and address.
        switch (type) {
            case ONEKEY_TYPE_SWITCH_LEVEL:
            case ONEKEY_TYPE_SWITCH_CCT:
            case ONEKEY_TYPE_SWITCH_COLOR:
                // For example, bytes 0x2C, 0x01 give a delay of 300.
                delayTime = ((params[4] & 0xFF) + ((params[5] & 0xFF) << 8));
                break;
            case ONEKEY_TYPE_DYNAMIC:
                modeId = params[4] & 0xFF;
                switchTime = (params[5] & 0xFF) + ((params[6] & 0xFF) << 8);
                // The fade time is a single byte, 0 to 255.
                fadeTime = params[7] & 0xFF;
                break;
            case ONEKEY_TYPE_SCENE:
                // Overrides the address-based meshType so getParams uses the scene layout.
                setMeshType(3);
                shortClickSceneId = params[4] & 0xFF;
                longClickSceneId = params[5] & 0xFF;
                break;
            default:
                break;

        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShortAddr() {
        return shortAddr;
    }

    public void setShortAddr(int shortAddr) {
        this.shortAddr = shortAddr;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getModeId() {
        return modeId;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    public int getSwitchTime() {
        return switchTime;
    }

    public void setSwitchTime(int switchTime) {
        this.switchTime = switchTime;
    }

    public int getFadeTime() {
        return fadeTime;
    }

    public void setFadeTime(int fadeTime) {
        this.fadeTime = fadeTime;
    }

    public int getShortClickSceneId() {
        return shortClickSceneId;
    }

    public void setShortClickSceneId(int shortClickSceneId) {
        this.shortClickSceneId = shortClickSceneId;
    }

    public int getLongClickSceneId() {
        return longClickSceneId;
    }

    public void setLongClickSceneId(int longClickSceneId) {
        this.longClickSceneId = longClickSceneId;
    }

    public int getMeshType() {
        return meshType;
    }

    public int getMinDeviceType() {
        return minDeviceType;
    }

    public void setMinDeviceType(int minDeviceType) {
        this.minDeviceType = minDeviceType;
    }

    public void setMeshType(int meshType) {
        this.meshType = meshType;
    }

    public String getMacs() {
        return macs;
    }

    public void setMacs(String macs) {
        this.macs = macs;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Fills a 10-byte buffer in which unwritten positions stay 0. The type goes at index 0, so
     * every field sits one position earlier than in the packet the constructor parses.
     */
    public byte[] getParams() {
        byte[] params = new byte[10];
        params[0] = (byte) getType();
        switch (getMeshType()) {
            // Scene layout: the address, then the short-press and long-press scene ids as one byte
            // each.
            case 3:
                params[1] = (byte) (getShortAddr() & 0xFF);
                params[2] = (byte) ((getShortAddr() >> 8) & 0xFF);
                params[3] = (byte) (getShortClickSceneId() & 0xFF);
                params[4] = (byte) (getLongClickSceneId() & 0xFF);
                break;
            case 0:
            case 2:
                // Single-address and group layouts: the address followed by either the two-byte
                // delay or mode, two-byte switch time and fade time.
                if (getType() != ONEKEY_TYPE_DYNAMIC) {
                    params[1] = (byte) (getShortAddr() & 0xFF);
                    params[2] = (byte) ((getShortAddr() >> 8) & 0xFF);
                    params[3] = (byte) (getDelayTime() & 0xFF);
                    params[4] = (byte) ((getDelayTime() >> 8) & 0xFF);
                } else {
                    params[1] = (byte) (getShortAddr() & 0xFF);
                    params[2] = (byte) ((getShortAddr() >> 8) & 0xFF);
                    params[3] = (byte) (getModeId() & 0xFF);
                    params[4] = (byte) (getSwitchTime() & 0xFF);
                    params[5] = (byte) ((getSwitchTime() >> 8) & 0xFF);
                    params[6] = (byte) (getFadeTime() & 0xFF);
                }
                break;
            case 4:
                // only the type byte is sent
                break;
            // Covers Integer.MAX_VALUE and any unlisted meshType. Both address bytes take the low
            // byte, so 0xFFFF encodes as 0xFF 0xFF.
            default:
                if (getType() != ONEKEY_TYPE_DYNAMIC) {
                    params[1] = (byte) (getShortAddr() & 0xFF);
                    params[2] = (byte) (getShortAddr() & 0xFF);
                    params[3] = (byte) (getDelayTime() & 0xFF);
                    params[4] = (byte) ((getDelayTime() >> 8) & 0xFF);
                } else {
                    params[1] = (byte) (getShortAddr() & 0xFF);
                    params[2] = (byte) (getShortAddr() & 0xFF);
                    params[3] = (byte) (getModeId() & 0xFF);
                    params[4] = (byte) (getSwitchTime() & 0xFF);
                    params[5] = (byte) ((getSwitchTime() >> 8) & 0xFF);
                    params[6] = (byte) (getFadeTime() & 0xFF);
                }
                break;
        }

        return params;
    }
}
