/*
 * Holds rhythm lighting settings stored through xUtils table annotations: color mode, change mode,
 * brightness cap, a hue range and a loop mode. getHue maps a position to a hue inside the range
 * according to the color mode, drawing on the transient Random in random mode. reset() restores
 * every column except id to its default and reseeds the Random.
 */
package com.draletro.mesh.smart.bean.rhythm;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Locale;
import java.util.Random;

@Table(name = "RhythmInfo")
public class RhythmInfo implements Serializable {

    public static final int COLOR_MODE_SMART = 0x00;
    public static final int COLOR_MODE_ORDER = 0x01;
    public static final int COLOR_MODE_RANDOM = 0x02;

    public static final int MUSIC_LOOP_SINGLE = 0x00;
    public static final int MUSIC_LOOP_RANDOM = 0x01;
    public static final int MUSIC_LOOP_LIST = 0x02;

    public static final int RANDOM_MIN = 0x00;//Hue
    /**
     * 0x168 is 360, the top of the default hue range.
     */
    public static final int RANDOM_MAX = 0x168;//Hue

    public static final int CHANGE_MODE_LEAP = 0x00;//跳变
    public static final int CHANGE_MODE_GRADUAL = 0x01;//渐变
    public static final int CHANGE_MODE_DISCO = 0x02;//迪斯科

    //主键ID
    @Id
    private int id;

    //颜色模式:智能，顺序，随机
    @Column(column = COLUMN_RHYTHM_INFO_COLOR_MODE_ID)
    private int colorModeId = COLOR_MODE_SMART;

    //颜色变化模式：跳变，渐变，迪斯科
    @Column(column = COLUMN_RHYTHM_INFO_CHANGE_MODE_ID)
    private int changeModeId = CHANGE_MODE_GRADUAL;

    //最大亮度
    @Column(column = COLUMN_RHYTHM_INFO_MAX_BRIGHTNESS)
    private int maxBrightness = 0xFF;

    //颜色最小值
    @Column(column = COLUMN_RHYTHM_INFO_COLOR_RANGE_MIN)
    private int colorRangeMin = RANDOM_MIN;

    //颜色最大值
    @Column(column = COLUMN_RHYTHM_INFO_COLOR_RANGE_MAX)
    private int colorRangeMax = RANDOM_MAX;

    //循环模式
    @Column(column = COLUMN_RHYTHM_INFO_COLOR_LOOP_ID)
    private int loopId = MUSIC_LOOP_LIST;

    /**
     * Seeded from the clock at creation and again on reset; not stored.
     */
    @Transient
    private Random random = new Random(System.currentTimeMillis());

    @Transient
    private int orderIndex = 0;

    public int getChangeModeId() {
        return changeModeId;
    }

    public void setChangeModeId(int changeModeId) {
        this.changeModeId = changeModeId;
    }

    public boolean isDiscoMode() {
        return (getChangeModeId() == CHANGE_MODE_DISCO);
    }

    public boolean isGradualMode() {
        return (getChangeModeId() == CHANGE_MODE_GRADUAL);
    }

    public boolean isLeapMode() {
        return (getChangeModeId() == CHANGE_MODE_LEAP);
    }

    public int getMaxBrightness() {
        return maxBrightness;
    }

    public void setMaxBrightness(int maxBrightness) {
        this.maxBrightness = maxBrightness;
    }

    public int getColorRangeMin() {
        return colorRangeMin;
    }

    public void setColorRangeMin(int colorRangeMin) {
        this.colorRangeMin = colorRangeMin;
    }

    public int getColorRangeMax() {
        return colorRangeMax;
    }

    public void setColorRangeMax(int colorRangeMax) {
        this.colorRangeMax = colorRangeMax;
    }

    public void setColorRange(int colorRangeMin, int colorRangeMax) {
        this.colorRangeMin = colorRangeMin;
        this.colorRangeMax = colorRangeMax;
    }

    public int getColorModeId() {
        return colorModeId;
    }

    public void setColorModeId(int colorModeId) {
        this.colorModeId = colorModeId;
    }

    /**
     * Width of the hue range, e.g. 30 to 90 gives 60; negative when min exceeds max.
     */
    public int getColorRange() {
        return (getColorRangeMax() - getColorRangeMin());
    }


    /**
     * In order mode index is a step out of total; in the default smart mode a fraction from 0 to 1
     * keeps the hue inside the range; random mode ignores both arguments.
     */
    public int getHue(float index, int total) {
        int range = getColorRange();
        switch (getColorModeId()) {
            case COLOR_MODE_ORDER:
                // A zero or negative total is treated as 1 so the division below cannot divide by
                // zero.
                if (total <= 0) {
                    total = 1;
                }
                // range / total is integer division before the float multiply, e.g. range 360,
                // total 7, index 3: 360 / 7 = 51, times 3 = 153, plus min.
                int order = (int) (range / total * index);
                return order + getColorRangeMin();
            case COLOR_MODE_RANDOM:
                // nextInt needs a positive max; e.g. a range of 60 to 180 draws 0 to 179, modulo
                // 121 gives 0 to 120, plus 60 gives 60 to 180.
                int r = random.nextInt(getColorRangeMax()) % (range + 1);
                return r + getColorRangeMin();
            default:
                // Smart mode scales linearly, e.g. index 0.5 over 0 to 360 gives 180.
                return (int) (index * getColorRange() + getColorRangeMin());
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLoopId() {
        return loopId;
    }

    public void setLoopId(int loopId) {
        this.loopId = loopId;
    }

    public void reset() {
        this.colorModeId = COLOR_MODE_SMART;
        this.changeModeId = CHANGE_MODE_GRADUAL;
        this.maxBrightness = 0xFF;
        this.colorRangeMin = RANDOM_MIN;
        this.colorRangeMax = RANDOM_MAX;
        this.loopId = MUSIC_LOOP_LIST;
        random = new Random(System.currentTimeMillis());
        orderIndex = 0;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "colorModeId=[%d] changeModeId[%d] brightness[%d] Range[%d,%d] loopId[%d]", colorModeId, changeModeId, maxBrightness, colorRangeMin, colorRangeMax, loopId);
    }

    public static final String COLUMN_RHYTHM_INFO_COLOR_MODE_ID = "color_mode_id";
    public static final String COLUMN_RHYTHM_INFO_CHANGE_MODE_ID = "change_mode_id";
    public static final String COLUMN_RHYTHM_INFO_MAX_BRIGHTNESS = "max_brightness";
    public static final String COLUMN_RHYTHM_INFO_COLOR_RANGE_MIN = "color_range_min";
    public static final String COLUMN_RHYTHM_INFO_COLOR_RANGE_MAX = "color_range_max";
    public static final String COLUMN_RHYTHM_INFO_COLOR_LOOP_ID = "loop_id";
}
