/*
 * Models one timed mesh alarm and converts it to and from a fixed byte record. The byte-array
 * constructor unpacks a record made of event, id, a packed action byte, week mask, hour, minute
 * and up to four payload bytes. What those payload bytes mean depends on the cmd nibble. getParams
 * packs the same layout back into 10 bytes, and getAction rebuilds the action byte. The week byte
 * is a bitmask indexed by WEEK ordinals: checkWeek and the per-day helpers read it, changeWeek
 * toggles it, and fromatWeek turns it into display text.
 */
package com.draletro.mesh.smart.bean.alarm;

import android.content.Context;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.utils.LeColorUtils;
import com.draletro.utils.LeLogUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MeshAlarm implements Serializable {
    /**
     * Ordinals are the values kept in the type field: TYPE_ONCE is 0 and TYPE_WEEK is 1, matching
     * the 3-bit type field of the action byte.
     */
    public enum Alarm_Type {
        TYPE_ONCE,
        TYPE_WEEK
    }

    /**
     * CLOSE is 0 and OPEN is 1, the value held in bit 7 of the action byte and the value isEnable
     * tests for.
     */
    public enum Alarm_Enable {
        CLOSE,
        OPEN
    }

    /**
     * Each ordinal is a bit index into the week mask, so SUN is bit 0 (0x01) and SAT is bit 6
     * (0x40).
     */
    public enum WEEK {
        SUN,
        MON,
        TUE,
        WED,
        THU,
        FRI,
        SAT
    }

    public static SimpleDateFormat FORMAT_ALARM_TIME = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private byte event = 0;//事件类型
    private byte alarmId = 0;
    private byte type;//重复周期
    private byte enable; //定时器活跃
    /**
     * Bitmask of repeat days by WEEK ordinal; 0 means the alarm runs once.
     */
    private byte week = 0;

    private boolean isOpen;
    private byte hour;
    private byte minute;

    private byte month;//月份
    private byte sceneId;//场景ID
    private byte level = 0;//亮度
    private byte cct;//色温
    private byte hue;
    private byte sat;//饱和度
    private byte dynamicId;//动态ID
    /**
     * Held as an int but written as two little-endian bytes, so only its low 16 bits reach the
     * record.
     */
    private int switchTime;//切换时间
    private byte fadeTime;//渐变时间
    private byte cmd;//类型
    /**
     * Filled from hue and sat only by the byte-array constructor; getParams never writes it, and
     * setColor does not change hue or sat.
     */
    private int color;//颜色

    private MeshDevice tagDevice;

    /**
     * Defaults give a once-only, enabled alarm using cmd 1, the on/off payload.
     */
    public MeshAlarm() {
        this.cmd = 1;
        this.type = (byte) Alarm_Type.TYPE_ONCE.ordinal();
        this.enable = (byte) Alarm_Enable.OPEN.ordinal();
        this.week = 0;
    }

    /**
     * Leaves cmd at 0, so getParams on such an object fills only the six header bytes and leaves
     * bytes 6 to 9 as zero until setCmd is called.
     */
    public MeshAlarm(byte hour, byte minute, byte enable, byte week) {
        this.hour = hour;
        this.minute = minute;
        this.enable = enable;
        this.week = week;
    }

    /**
     * Reads bytes up to index 5 for any cmd, index 6 for cmd 1, 7 for cmd 2, 8 for cmd 4 and 9 for
     * cmds 3 and 5; a shorter array throws ArrayIndexOutOfBoundsException. A cmd outside 1 to 5
     * leaves the payload fields at their defaults.
     */
    public MeshAlarm(byte[] bytes) {
        this.event = bytes[0];
        this.alarmId = bytes[1];
        // Byte 2 packs cmd in bits 0-3, type in bits 4-6 and enable in bit 7; for example 0x92
        // gives cmd 2, type 1, enable 1. The mask after each shift drops the sign bits that
        // shifting a signed byte brings in.
        this.cmd = (byte) (bytes[2] & 0x0F);
        this.type = (byte) ((bytes[2] >> 4) & 0x07);
        this.enable = (byte) ((bytes[2] >> 7) & 0x01);
        this.week = bytes[3];
        this.hour = bytes[4];
        this.minute = bytes[5];
        switch (cmd) {
            case 1:
                this.isOpen = bytes[6] != 0;
                break;
            case 2:
                this.isOpen = bytes[6] != 0;
                this.level = bytes[7];
                break;
            case 3:
                this.isOpen = bytes[6] != 0;
                this.level = bytes[7];
                this.hue = bytes[8];
                this.sat = bytes[9];
                // Hue and sat are scaled from 0-255 to 0-1 and turned into an RGB int with a fixed
                // lightness of 0.399.
                this.color = LeColorUtils.HSL2RGB((hue & 0xFF) / 255.0f, (sat & 0xFF) / 255.0f, 0.399f);
                break;
            case 4:
                this.isOpen = bytes[6] != 0;
                this.level = bytes[7];
                this.cct = bytes[8];
                break;
            case 5:
                this.dynamicId = bytes[6];
                // Little-endian: bytes 0x2C then 0x01 give 0x012C, which is 300.
                this.switchTime = bytes[7] & 0xFF | ((bytes[8] & 0xFF) << 8);
                this.fadeTime = bytes[9];
                break;
        }
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    /**
     * Masking with 0xFF prints the bytes as 0-255, so 9 and 5 give "09:05"; this is the text
     * MeshAlarmGroup.overTime parses.
     */
    public String getTime(){
        return String.format(Locale.getDefault(),"%02d:%02d",hour&0xFF,minute&0xFF);
    }

    public byte getFunction() {
        return function;
    }

    public void setFunction(byte function) {
        this.function = function;
    }

    /**
     * Held only for callers; neither the constructors nor getParams use it.
     */
    private byte function;//功能类型

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getEnable() {
        return enable;
    }

    public void setEnable(byte enable) {
        this.enable = enable;
    }

    public byte getWeek() {
        return week;
    }

    public void setWeek(byte week) {
        this.week = week;
    }



    public byte getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(byte alarmId) {
        this.alarmId = alarmId;
    }

    public MeshDevice getTagDevice() {
        return tagDevice;
    }

    public void setTagDevice(MeshDevice tagDevice) {
        this.tagDevice = tagDevice;
    }

    /**
     * Formats the raw signed bytes, so any byte above 127 prints as a negative number. The key
     * changes whenever enable is toggled, and each call logs it at error level.
     */
    public String getKey() {
        String key = String.format(Locale.getDefault(), "%d-%d-%d-%d", hour, minute, week, enable);
        LeLogUtils.e("key=" + key);
        return key;
    }

    /**
     * 是否启动
     *
     * @return
     */
    public boolean isEnable() {
        // True only for exactly 1, the OPEN ordinal; any other stored value counts as disabled.
        return enable == 1;
    }

    /**
     * 修改状态
     */
    public void changeEnable(boolean open) {
        this.enable = (byte) (open ? 1 : 0);
    }

    /**
     * 设定分钟
     *
     * @param minue
     */
    public void setMinute(int minue) {
        // The cast keeps only the low 8 bits: 300 becomes 44.
        this.minute = (byte) minue;
    }

    /**
     * 是否含有周日
     *
     * @return
     */
    public boolean isSun() {
        return checkWeek(WEEK.SUN);
    }

    /**
     * 是否含有周一
     *
     * @return
     */
    public boolean isMon() {
        return checkWeek(WEEK.MON);
    }

    /**
     * 是否含有周二
     *
     * @return
     */
    public boolean isTue() {
        return checkWeek(WEEK.TUE);
    }


    /**
     * 是否含有周三
     *
     * @return
     */
    public boolean isWed() {
        return checkWeek(WEEK.WED);
    }


    /**
     * 是否含有周四
     *
     * @return
     */
    public boolean isThu() {
        return checkWeek(WEEK.THU);
    }


    /**
     * 是否含有周五
     *
     * @return
     */
    public boolean isFri() {
        return checkWeek(WEEK.FRI);
    }


    /**
     * 是否含有周六
     *
     * @return
     */
    public boolean isSat() {
        return checkWeek(WEEK.SAT);
    }

    /**
     * 是否只执行一次
     *
     * @return
     */
    public boolean isOnce() {
        // An empty week mask means no repeat days, the same test getAction and fromatWeek use for
        // a one-time alarm.
        return week == 0;
    }

    /**
     * 检查星期
     *
     * @param week1
     * @return
     */
    public boolean checkWeek(WEEK week1) {
        // Unsigned shift then mask reads the single bit at the day's ordinal; with week 0x3E, MON
        // (bit 1) is set and SUN (bit 0) is not.
        return ((week >>> week1.ordinal()) & 0x01) == 1;
    }

    /**
     * change the week
     *
     * @param week
     */
    public void changeWeek(WEEK week) {
        // XOR flips the day's bit, so calling it twice with the same day restores the mask: 0x02
        // with MON becomes 0x00.
        this.week = (byte) ((1 << week.ordinal()) ^ (this.week));
    }

    public byte getHue() {
        return hue;
    }

    public void setHue(byte hue) {
        this.hue = hue;
    }

    public byte getSat() {
        return sat;
    }

    public void setSat(byte sat) {
        this.sat = sat;
    }

    public int getColor() {
        return color;
    }

    /**
     * 根据星期值获取显示的文字
     *
     * @param context
     * @return
     */
    public String fromatWeek(Context context) {
        StringBuilder sb = new StringBuilder();
        if (isOnce()) {
            sb.append(context.getString(R.string.lable_week_once));
        } else {
            // Exact masks win over per-day names: 0x7F is all seven bits, 0x3E is MON to FRI (bits
            // 1-5), 0x41 is SUN and SAT (bits 0 and 6).
            if (week == 0x7F) {
                sb.append(context.getString(R.string.lable_week_everyday));
            } else if (week == 0x3E) {
                sb.append(context.getString(R.string.lable_week_workday));
            } else if (week == 0x41) {
                sb.append(context.getString(R.string.lable_week_weekend));
            } else {
                // Any other mask lists the set days from Sunday to Saturday, each followed by a
                // space, so the text ends with a space.
                if (isSun()) {
                    sb.append(context.getString(R.string.lable_week_sunday)).append(" ");
                }
                if (isMon()) {
                    sb.append(context.getString(R.string.lable_week_monday)).append(" ");
                }
                if (isTue()) {
                    sb.append(context.getString(R.string.lable_week_tuesday)).append(" ");
                }
                if (isWed()) {
                    sb.append(context.getString(R.string.lable_week_wednesday)).append(" ");
                }
                if (isThu()) {
                    sb.append(context.getString(R.string.lable_week_thursday)).append(" ");
                }
                if (isFri()) {
                    sb.append(context.getString(R.string.lable_week_friday)).append(" ");
                }
                if (isSat()) {
                    sb.append(context.getString(R.string.lable_week_saturday)).append(" ");
                }
            }
        }

        return sb.toString();
    }


    public byte getEvent() {
        return event;
    }

    public void setEvent(byte event) {
        this.event = event;
    }

    /**
     * Recomputes type from week before packing, overwriting whatever setType stored: week 0 gives
     * TYPE_ONCE (0), any other mask gives TYPE_WEEK (1).
     */
    public byte getAction() {
        if (week == 0) {
            this.type = (byte) Alarm_Type.TYPE_ONCE.ordinal();
        } else {
            this.type = (byte) Alarm_Type.TYPE_WEEK.ordinal();
        }
        // With cmd 2, a nonzero week and enable 1 this gives 0x02 | 0x10 | 0x80 = 0x92.
        return (byte) ((cmd & 0x0F) | ((type & 0x07) << 4) | (((enable & 0x01) << 7)));
    }

    public byte getMonth() {
        return month;
    }

    public void setMonth(byte month) {
        this.month = month;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(byte day) {
        this.day = day;
    }

    /**
     * Like month, held only for callers and not part of the byte record.
     */
    private byte day;//天


    public void setHour(byte hour) {
        this.hour = hour;
    }

    public void setMinute(byte minute) {
        this.minute = minute;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public byte getSceneId() {
        return sceneId;
    }

    public void setSceneId(byte sceneId) {
        this.sceneId = sceneId;
    }

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public byte getCct() {
        return cct;
    }

    public void setCct(byte cct) {
        this.cct = cct;
    }

    public byte getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(byte dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getSwitchTime() {
        return switchTime;
    }

    public void setSwitchTime(int switchTime) {
        this.switchTime = switchTime;
    }

    public byte getFadeTime() {
        return fadeTime;
    }

    public void setFadeTime(byte fadeTime) {
        this.fadeTime = fadeTime;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public byte getHour() {
        return hour;
    }

    public byte getMinute() {
        return minute;
    }

    /**
     * 获取参数
     *
     * @return
     */
    public byte[] getParams() {
        // Always 10 bytes, and any index a payload does not use stays 0. The header matches the
        // layout the byte-array constructor reads.
        byte[] bytes = new byte[10];
        bytes[0] = event;
        bytes[1] = alarmId;
        // Calling getAction also rewrites type from the current week mask.
        bytes[2] = getAction();
        bytes[3] = week;
        bytes[4] = hour;
        bytes[5] = minute;
        switch (getCmd()) {
            case 1:
                bytes[6] = isOpen() ? (byte) 1 : 0;
                break;
            case 2:
                // cmd 2, 3 and 4 always write 1 here, whatever isOpen holds.
                bytes[6] = 1;
                bytes[7] = level;
                break;
            case 4:
                bytes[6] = 1;
                bytes[7] = level;
                bytes[8] = cct;
                break;
            case 3:
                bytes[6] = 1;
                bytes[7] = level;
                bytes[8] = hue;
                bytes[9] = sat;
                break;
            case 5:
                // Mirrors the constructor's read: the low byte of switchTime goes at index 7 and
                // the next byte at index 8.
                bytes[6] = dynamicId;
                bytes[7] = (byte) (switchTime & 0xFF);
                bytes[8] = (byte) ((switchTime >> 8) & 0xFF);
                bytes[9] = fadeTime;
                break;
        }
        return bytes;
    }
}
