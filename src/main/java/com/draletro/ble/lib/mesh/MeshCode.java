/*
 * Protocol constants for the mesh lighting devices: request opcodes (OP_), response codes (RESP_),
 * flag and selector bytes, value ranges, scene, alarm, group and task selectors, and command tags.
 * Opcodes above 0x7F are cast to byte and so hold negative Java values; (byte) 0xEA, for example,
 * is -22. A received byte must therefore be compared with these constants, or masked with 0xFF
 * before it is compared with an int. Many request and response codes share one byte value, so the
 * code alone does not identify the request. The @IntDef annotations have source retention, which
 * means lint checks int arguments at compile time only. The scanners in this package compare
 * VENDOR_ID with the vendor ID in the advertisement's manufacturer data.
 */
package com.draletro.ble.lib.mesh;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public final class MeshCode {
    //空模式值
    public static final int MODE_EMPTY = -1;
    /**
     * The private constructor stops callers from creating instances, so every member is reached
     * statically.
     */
    private MeshCode() {}
    //产家ID
    public final static int VENDOR_ID = 0x1102;
    //开关状态
    public static final byte STATE_OPEN =  1;
    /**
     * Switch values: 1 for on and 0 for off.
     */
    public static final byte STATE_CLOSE = 0;
    //状态
    public static final byte STATUS_ONLINE = 1;
    /**
     * Online flag: 1 for online and 0 for offline.
     */
    public static final byte STATUS_OFFLINE = 0;
    //本地地址
    public static final int LOCAL_ADDR = 0X0000;

    //广播ID
    public static final int BROAD = 0XFF;

    //场景获取
    public static final byte SCENE_GET_INDEX = -1;
    /**
     * Scene query selector. SCENE_GET_INDEX is -1, which is 0xFF once written as a byte, and
     * SCENE_GET_DETAILS is 0.
     */
    public static final byte SCENE_GET_DETAILS = 0;

    //场景返回
    public static final byte SCENE_RESP_INDEX = (byte) 0XAA;
    /**
     * SCENE_RESP_INDEX is (byte) 0xAA, which Java holds as -86. Compare a received byte with this
     * constant, not with the int 0xAA.
     */
    public static final byte SCENE_RESP_DETAILS = 0;

    /**
     * BROAD_CAST is the byte -1 (0xFF) and BROAD is the int 255. They share the same low eight
     * bits, but BROAD == BROAD_CAST is false unless the byte is first masked with 0xFF.
     */
    public static final byte BROAD_CAST = (byte) 0xFF;

    /**
     * Scene modes that lint accepts wherever this annotation is used: MODE_EMPTY (-1) or one of
     * the COLOR_ modes, 0 to 2.
     */
    @IntDef(value = {

            MODE_EMPTY,

            COLOR_STATUS,

            COLOR_LEVEL,

            COLOR_MUSIC
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface MeshSceneMode {}

    /**
     * Scene edit action: 0 deletes and 1 adds.
     */
    public static final int SCENE_DEL = 0;
    public static final int SCENE_ADD = 1;

    //场景模型
    public static final int SCENE_MODEL_SWITCH = 0;
    /**
     * The scene models count up in steps of one from SCENE_MODEL_SWITCH (0) to SCENE_MODEL_DYNAMIC
     * (4).
     */
    public static final int SCENE_MODEL_LEVEL = 1;
    public static final int SCENE_MODEL_COLOR = 2;
    public static final int SCENE_MODEL_CCT = 3;
    public static final int SCENE_MODEL_DYNAMIC = 4;

    public static final int KICK_OUT_MODEL_OUT_OF_MESH = 0;
    public static final int KICK_OUT_MODEL_RESET = 1;

    public @interface MeshKictOutModel {}

    /**
     * 跳变模式。
     */
    public static final int JUMP_MODE_COLOR_SINGLE       = 0X01;
    public static final int JUMP_MODE_RBG                = 0X02;
    public static final int JUMP_MODE_COLOR_FUL          = 0X03;
    public static final int JUMP_MODE_COLOR_RANDOM       = 0X04;
    public static final int JUMP_MODE_KFR                = 0X05;

    public @interface MeshJumpModel {}

    //色温范围
    public static final int CCT_MIN = 0;
    /**
     * Colour temperature runs from CCT_MIN to CCT_MAX, which is 0 to 100.
     */
    public static final int CCT_MAX = 100;

    //亮度范围
    public static final int LEVEL_MIN = 0;
    /**
     * Brightness spans 0 to 255, a full unsigned byte. A 255 stored in a Java byte reads back as
     * -1, so mask it with 0xFF when turning a received level into an int.
     */
    public static final int LEVEL_MAX = 255;

    //光圈状态
    public static final byte CL_STOP  = 0;
    /**
     * Aperture states: 0 for stop, 1 for start and 2 for close. MeshCCTLevel below lists all
     * three.
     */
    public static final byte CL_START = 1;
    public static final byte CL_CLOSE = 2;

    public static final byte CCT_L    = 0x00;
    public static final byte CCT_LS   = 0x01;

    /**
     * 颜色 亮度 模式
     */
    public static final byte COLOR_STATUS    = 0;
    /**
     * Colour modes 0, 1 and 2. These are the values MeshSceneMode accepts besides MODE_EMPTY.
     */
    public static final byte COLOR_LEVEL     = 1;
    public static final byte COLOR_MUSIC     = 2;

    /**
     * In the first six change codes, each combined value equals the OR of its parts: 0x01 | 0x02 =
     * 0x03, 0x04 | 0x01 = 0x05 and 0x04 | 0x02 = 0x06.
     */
    public static final byte MESH_CHANGE_SWITCH          = 0X01;
    public static final byte MESH_CHANGE_LEVEL           = 0X02;
    public static final byte MESH_CHANGE_LEVEL_AND_SWITCH= 0X03;
    public static final byte MESH_CHANGE_COLOR           = 0X04;
    public static final byte MESH_CHANGE_COLOR_AND_SWITCH= 0X05;
    public static final byte MESH_CHANGE_COLOR_AND_LEVEL = 0X06;
    /**
     * MESH_MUSIC_MODE2 has the same value as MESH_CHANGE_COLOR_AND_LEVEL, 0x06, so the two cannot
     * be told apart by value.
     */
    public static final byte MESH_MUSIC_MODE2            = 0X06;
    public static final byte MESH_MUSIC_MODE             = 0X07;
    public static final byte MESH_CHANGE_MODE            = 0X0B;
    public static final byte MESH_CHANGE_MODE_CLOSE      = 0X0C;
    public static final byte MESH_CHANGE_SWITCH_AND_CCT    = 0X09;
    public static final byte MESH_CHANGE_SHORT_CLICK      = 0X0E;
    public static final byte MESH_CLOSE_DELAY            = 0X0F;


    public static final byte MESH_CHANGE_CCT_LEVEL       = 0X14; //20
    public static final byte MESH_CHANGE_CCT             = 0X15; //21
    public static final byte MESH_CHANGE_BELT            = 0X16; //22

    /**
     * Lint checks values, not names, so any constant equal to a listed opcode passes.
     * OP_ONE_KEY_GET, for instance, is accepted because it is 0xEA, the same as OP_STATE_GET.
     */
    @IntDef({
            OP_LEVEL_SET,
            OP_COLOR_SET,
            OP_COLOR_TEMPERATURE_SET,
            OP_TIME_GET,
            OP_TIME_SET,
            OP_ALARM_ADD,
            OP_ALARM_GET,
            OP_ALARM_ALTER,
            OP_ALARM_DEL,
            OP_DEVICE_NAME_SET,
            OP_DEVICE_NAME_GET,
            OP_STATE_GET,
            OP_STATE_SET,
            OP_MUSIC_MODE_CHANGE,
            OP_JUMP_MODE_SET,
            OP_POWERON_MEMORY_SET,
            OP_POWERON_MEMORY_GET,
            OP_SCENE_ADD,
            OP_SCENE_CALL,
            OP_COLOR_TEMPERATURE_SET_UP,
            OP_COLOR_TEMPERATURE_SET_DOWN,
            OP_GROUP_SET,
            OP_GROUP_SET,
            OP_GROUP_GET,
            OP_TASK_DEL,
            OP_TASK_CALL,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface MeshLevel {}

    @IntDef({
            CL_START,
            CL_STOP,
            CL_CLOSE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface MeshCCTLevel {}

    /**
     * Alarm actions 0 to 4: add, delete, modify, open and close. MeshAlarmEvent limits annotated
     * int parameters to these five values.
     */
    public static final byte ALARM_ADD = 0;
    public static final byte ALARM_DEL = 1;
    public static final byte ALARM_MODIFY = 2;
    public static final byte ALARM_OPEN = 3;
    public static final byte ALARM_CLOSE = 4;

    @IntDef(value = {
            ALARM_ADD,
            ALARM_DEL,
            ALARM_MODIFY,
            ALARM_OPEN,
            ALARM_CLOSE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface MeshAlarmEvent {}

    //配对失败
    public static final byte RESP_PAIR_FAIL = 0x0E;

    //校验key
    public static final byte MESH_CHECK_KEY  = (byte) 0xCC;
    /**
     * The check-key opcode and its MESH_ counterpart share the value 0xCC.
     */
    public static final byte OP_CHECK_KEY_SET= (byte) 0xCC;

    //踢出网络
    public static final byte OP_KICK_OUT     = (byte) 0xE3;

    //状态获取
    public static final byte OP_STATE_GET    = (byte) 0XEA;
    /**
     * OP_STATE_GET_COM2 (0xF2) equals OP_JUMP_MODE_SET and OP_POWERON_MEMORY_SET. OP_STATE_SET
     * (0xF3) equals OP_MUSIC_MODE_CHANGE.
     */
    public static final byte OP_STATE_GET_COM2    = (byte) 0XF2;
    public static final byte OP_STATE_SET    = (byte) 0XF3;
    public static final byte OP_STATE_SET2   = (byte) 0XF1;
    public static final byte RESP_DEVICE     = (byte) 0XDB;
    public static final byte OP_DEVICE_INFO_GET = (byte) 0XDA;
    /**
     * RESP_ONE_KEY_GET, RESP_HEART_BEAT and RESP_POWERON_MEMORY also use 0xEB, so this code alone
     * does not say which request a reply answers.
     */
    public static final byte RESP_DEVICE_INFO    = (byte) 0XEB;

    //设备地址返回
    public static final byte RESP_DEVICE_ADDR           = (byte) 0xE1;

    //扫描回复
    public static final byte RESP_SCAN_DEVICE           = (byte) 0xDC; //广播标签位

    /**
     * Scan-reply values 1 to 5, one for each kind of light control.
     */
    public static final byte RESP_SCAN_DEVICE_SWITCH    = (byte) 0x01; //灯光开关 SWITCH
    public static final byte RESP_SCAN_DEVICE_BIRHGT    = (byte) 0x02; //明暗 BIRHGT
    public static final byte RESP_SCAN_DEVICE_COLOR     = (byte) 0x03; //颜色 COLOR
    public static final byte RESP_SCAN_DEVICE_CCT       = (byte) 0x04; //冷暖色温CCT
    public static final byte RESP_SCAN_DEVICE_DYNAMIC   = (byte) 0x05; //情景模式 DYNAMIC


    public static final byte OP_PASSWORD_ALTER = (byte) 0XFF; //修改密码
    public static final byte OP_NETNAME_ALTER  = (byte) 0XFE; //修改网络名称
    public static final byte OP_PAIR           = (byte) 0x0C; //配对
    public static final byte OP_BROAD_FOUND_DEVICE = (byte) 0x01; //搜索设备


    /**
     * 一键控制
     */
    public static final byte MESH_ONE_KEY = (byte) 0xF7;
    /**
     * OP_ONE_KEY_SET and MESH_ONE_KEY are both 0xF7, and so are OP_LEVEL_SECTION_GET and
     * RESP_LEVEL_SECTION.
     */
    public static final byte OP_ONE_KEY_SET = (byte) 0xF7; //开关状态
    /**
     * Six request constants share 0xEA: OP_STATE_GET, OP_ONE_KEY_GET, OP_HEART_BEAT_SET,
     * OP_GET_POINTS, OP_DEVICE_NAME_GET and OP_POWERON_MEMORY_GET.
     */
    public static final byte OP_ONE_KEY_GET = (byte) 0xEA; //状态获取
    public static final byte RESP_ONE_KEY_GET  = (byte) 0xEB;

    public static final byte F7_FOR_GATEWAY =  1;

    public static final byte OP_LEVEL_SET      = (byte) 0XD2; //明暗调节
    /**
     * OP_LEVEL_SET_DOWN (0xD9) equals OP_ALARM_ADD and OP_ALARM_DEL. OP_LEVEL_SET_UP (0xD8) equals
     * OP_TIME_SET.
     */
    public static final byte OP_LEVEL_SET_DOWN = (byte) 0XD9;
    public static final byte OP_LEVEL_SET_UP   = (byte) 0XD8;

    public static final byte OP_COLOR_TEMPERATURE_SET = (byte) 0XED; //颜色温度调节

    public static final byte OP_COLOR_SET      = (byte) 0XE2; //颜色调节



    public static final byte MESH_HEART_BEAT    = (byte) 0xF8; //设备主动上报
    public static final byte OP_HEART_BEAT_SET = (byte) 0XEA; //心跳包设置
    public static final byte RESP_HEART_BEAT    = (byte) 0XEB; //心跳包返回

    /**
     * MESH_COLOR_SETTING and OP_SET_POINTS are both 0xCB.
     */
    public static final byte MESH_COLOR_SETTING = (byte) 0xCB; //对于颜色的设置
    public static final byte OP_SET_POINTS      = (byte) 0xCB;  //设置颜色点
    public static final byte OP_GET_POINTS      = (byte) 0xEA;  //读取颜色点
    public static final byte FLAG_DEVICE_GET_DETAIL = (byte) 0xF1;

    /**
     * Stepwise colour temperature codes sit one apart: DOWN is 0xDF and UP is 0xDE.
     */
    public static final byte OP_COLOR_TEMPERATURE_SET_DOWN = (byte) 0xDF; //逐渐调暖
    public static final byte OP_COLOR_TEMPERATURE_SET_UP   = (byte) 0xDE; //逐渐调冷

    public static final byte OP_DEVICE_NAME_GET = (byte) 0XEA; //设备名称获取
    /**
     * FLAG_DEVICE_NAME_GET and OP_DEVICE_NAME_SET are both 0xF0. RESP_DEVICE_NAME (0xF1) equals
     * FLAG_DEVICE_GET_DETAIL and OP_STATE_SET2.
     */
    public static final byte FLAG_DEVICE_NAME_GET = (byte) 0XF0; //设备名称获取
    public static final byte OP_DEVICE_NAME_SET = (byte) 0XF0; //设备名称设置
    public static final byte RESP_DEVICE_NAME = (byte) 0XF1; //设备名称返回

    public static final byte OP_TIME_SET = (byte) 0xD8; //时间设置
    public static final byte OP_TIME_GET = (byte) 0xE8; //时间获取
    public static final byte RESP_TIME_INFO = (byte) 0xE9; //时间信息

    /**
     * OP_ALARM_ADD and OP_ALARM_DEL share 0xD9. Alter is 0xE5, get is 0xE6 and replies come on
     * 0xE7.
     */
    public static final byte OP_ALARM_ADD = (byte) 0xD9; //闹钟添加,改变,删除,开关
    public static final byte OP_ALARM_DEL = (byte) 0xD9; //闹钟添加,改变,删除,开关
    public static final byte OP_ALARM_ALTER = (byte) 0xe5; //闹钟添加,改变,删除,开关
    public static final byte OP_ALARM_GET = (byte) 0xE6; //闹钟获取
    /**
     * FLAG_ALARM_COUNT is 0xAA, the same bits as SCENE_RESP_INDEX.
     */
    public static final byte FLAG_ALARM_COUNT = (byte) 0xaa;
    public static final byte RESP_ALARM_INFO = (byte) 0xE7; //闹钟回复
    /**
     * RESP_ALARM and RESP_ALARM_INFO are the same code, 0xE7.
     */
    public static final byte RESP_ALARM = (byte) 0xE7; //闹钟回复

    public static final byte RESP_SCENE_INFO = (byte) 0xC1; //场景

    public static final byte OP_SCENE_CALL = (byte) 0xEF; //场景调用
    /**
     * Adding and deleting a scene use the same opcode, 0xEE. SCENE_ADD and SCENE_DEL above are the
     * separate selectors, 1 and 0.
     */
    public static final byte OP_SCENE_ADD = (byte) 0xEE;  //场景添加
    public static final byte OP_SCENE_DEL = (byte) 0xEE;  //场景删除
    /**
     * There are two scene-get opcodes, 0xC0 and 0xC2, with RESP_SCENE_INFO (0xC1) between them.
     */
    public static final byte OP_SCENE_GET = (byte) 0xC0;  //场景获取
    public static final byte OP_SCENE_GET2 = (byte) 0xC2;  //场景获取

    /**
     * OP_LEVEL_SECTION_SET (0xF6) has the same value as OP_TYPE_UPDATE.
     */
    public static final byte OP_LEVEL_SECTION_SET = (byte) 0xF6; //亮度区间设置
    public static final byte OP_LEVEL_SECTION_GET = (byte) 0xF7; //亮度区间获取
    public static final byte RESP_LEVEL_SECTION = (byte) 0xF7; //亮度区间返回

    public static final byte OP_JUMP_MODE_SET = (byte) 0XF2; //跳变模式设置
    public static final byte OP_MUSIC_MODE_CHANGE = (byte) 0XF3; //音乐模式切换

    public static final byte MESH_CHANGE_CL              = (byte) 0X30; //光圈状态

    public static final byte MESH_CHANGE_SWITCH_NEW      = (byte) 0X31;

    public static final byte OP_POWERON_MEMORY_SET = (byte) 0XF2; //上电记忆禁用设置
    public static final byte OP_POWERON_MEMORY_GET = (byte) 0XEA; //上电记忆禁用获取
    public static final byte FLAG_POWERON_MEMORY_GET = (byte) 0xF2;
    public static final byte RESP_POWERON_MEMORY = (byte) 0XEB; //上电记忆禁用返回

    /**
     * 0x55 is below 0x80, so it fits in a byte without a cast.
     */
    public static final byte OP_TYPE_UPDATE_CHECKSUM = 0x55; // OTA 校验
    public static final byte OP_TYPE_UPDATE = (byte) 0XF6; //设置升级

    //分组
    public static final byte OP_GROUP_SET = (byte) 0XD7; //分组设置
    /**
     * Group set is 0xD7. Group get and GROUP_GET_COUNT are both 0xDD, and GROUP_COUNT_MAX is 8.
     */
    public static final byte OP_GROUP_GET = (byte) 0XDD; //分组获取
    public static final byte RESP_GROUP_INFO = (byte) 0XD4;
    public static final byte GROUP_GET_COUNT = (byte) 0XDD;
    public static final byte GROUP_CMD2 = 1;
    public static final int GROUP_COUNT_MAX = 8;
    public static final int GROUP_START_INDEX1 = 0x8000;

    public static final byte OP_DEVICE_ADDR_SET = (byte) 0xe0;

    //任务
    public static final byte OP_TASK_ADD = (byte) 0XFA;
    /**
     * Task add and alter share 0xFA. Delete, get and call follow at 0xFB, 0xFC and 0xFD.
     */
    public static final byte OP_TASK_ALTER = (byte) 0XFA;
    public static final byte OP_TASK_DEL = (byte) 0XFB;
    public static final byte OP_TASK_GET = (byte) 0XFC;
    public static final byte OP_TASK_CALL = (byte) 0XFD;

    /**
     * The literals 01 and 02 have a leading zero, which makes them octal in Java. For the digits 0
     * to 7 the value is unchanged, but a literal such as 08 would not compile.
     */
    public static final byte CMD2_TYPE_UPDATE_MAIN = 01;
    public static final byte CMD2_TYPE_UPDATE_SECOND = 02;
    /**
     * The close-delay get and its response are both 0xF9, and set is 0xF8.
     */
    public static final byte RESP_DEVICE_CLOSE_DELAY= (byte) 0xF9;
    public static final byte OP_CLOSE_DEVICE_DELAY_GET = (byte) 0XF9;
    public static final byte OP_CLOSE_DEVICE_DELAY_SET = (byte) 0XF8;

    //命令标签
    public static final int MESH_CMD_TAG_LOGIN_WRITE = 0x100;
    /**
     * Command tags are ints, not bytes, and are grouped by the value above the low byte: 0x100 and
     * 0x101 for login, 0x200 for normal commands, and 0x300 to 0x302 for notifications.
     */
    public static final int MESH_CMD_TAG_LOGIN_READ = 0x101;
    public static final int MESH_CMD_TAG_NORMAL_COMMAND = 0x200;
    public static final int MESH_CMD_TAG_NOTIFY_ENABLE = 0x300;
    public static final int MESH_CMD_TAG_NOTIFY_DISABLE = 0x301;
    public static final int MESH_CMD_TAG_NOTIFY_UPDATE = 0x302;

    public static final byte TRANSMIT_COUNT = 16;
}
