/*
 * Groups integer codes for dynamic lighting modes as constants on an annotation type. The values
 * fall in three bands: 1 to 5 for general modes, 17 to 20 for light-string modes and 33 to 40 for
 * belt modes.
 */
package com.draletro.ble.lib.mesh;

public @interface IDynamicMode {
    int ACTION_DYNAMIC_MODE_COLOR_SINGLE = 1;
    int ACTION_DYNAMIC_MODE_RBG = 2;
    int ACTION_DYNAMIC_MODE_COLOR_FUL = 3;
    int ACTION_DYNAMIC_MODE_COLOR_RANDOM = 4;
    int ACTION_DYNAMIC_MODE_KFR = 5;

    int ACTION_DYNAMIC_MODE_BELT_MARQUEE = 33;
    int ACTION_DYNAMIC_MODE_BELT_INTERLACE = 34;
    int ACTION_DYNAMIC_MODE_BELT_COLORS = 35;
    int ACTION_DYNAMIC_MODE_BELT_METEOR = 36;
    int ACTION_DYNAMIC_MODE_BELT_SMOOTH = 37;
    int ACTION_DYNAMIC_MODE_BELT_JUMP = 38;
    int ACTION_DYNAMIC_MODE_BELT_PILE = 39;
    int ACTION_DYNAMIC_MODE_BELT_RANDOM = 40;

    //灯串灯模式
    int ACTION_DYNAMIC_MODE_BUNCH_JUMP = 17;      //跳变
    int ACTION_DYNAMIC_MODE_BUNCH_SMOOTH = 18;    //渐变
    int ACTION_DYNAMIC_MODE_BUNCH_RANDOM = 19;   //随机
    int ACTION_DYNAMIC_MODE_BUNCH_SPARKLERS = 20;
}
