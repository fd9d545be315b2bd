/*
 * Byte codes for device main types and second types that MeshDevice compares against. isLight,
 * isSwitch and isGateway test the main codes against the low byte of mainType. getDeviceIconId
 * uses the second codes to choose an icon variant within a main type. Since these are bytes, any
 * code added must stay within signed byte range to match those casts. Second-type values only mean
 * something together with a main type.
 */
package com.draletro.mesh.smart.bean;

public interface MeshDeviceType {
	public static final byte LIGHT_SWITCH = 0x01; // 开关
	public static final byte LIGHT_DIMMABLE = 0x02;// 单色可调灯
	public static final byte LIGHT_CCT = 0x03;// 双色可调灯
	public static final byte LIGHT_RGB = 0x04;// RGB可调灯
	public static final byte LIGHT_RGBW = 0x05;// 四色可调灯
	public static final byte LIGHT_RGBWC = 0x06;// 五色可调灯
	
	public static final byte LIGHT_BUNCH = 0x08;// 排管灯
	public static final byte LIGHT_BELT = 0x09;// 灯带
	public static final byte ID_XS = 0x07;
	public static final byte LIGHT_POWE_LI = 0x0A;  //电力电保护器

	public static final byte GATEWAY = 0x20;//网关
	
	public static final byte SENSOR_MOTION = 0x14; // 人体红外传感器
	public static final byte SENSOR_LIGHT = 0x15; // 光感应传感器
	public static final byte SENSOR_MOTION_AND_LIGHT = 0x16;
	public static final byte SWITCH_TIMER = 0x17;
	
	public static final byte SWITCH_DIMMABLE = 0x12; // 单按键调光开关
	public static final byte SWITCH_DIMMABLE_COLOR = 0x13; // 双按键开关调色调光开关

	public static final byte SWITCH_DEVICE = 0x31;  //普通开关

    public static final byte MOTOR_CL = 0x30;  //窗帘电机

    public static final byte ONE_KEY = 0x11; //一键开关

    public static final byte SECOND_TYPE_DEFAULE = 0x00;
    //第二类型为本色筒灯
	public static final byte SECOND_TYPE_DOWN_LIGHT = 0x06;
	//第二类型为面板灯
	public static final byte SECOND_TYPE_PANEL_LIGHT = 0x08;

	//第二类型为灯带
	public static final byte SECOND_TYPE_STRIP = 0x03;
	//第二类型为工程类
	public static final byte SECOND_TYPE_FLOOD = 0x04;
	//第二类型为气氛灯
	public static final byte SECOND_TYPE_AMBIENT = 0x05;
	//舞台灯
	public static final byte SECOND_TYPE_STAGE_LIGHT = 0x07;
    //草坪灯
	public static final byte SECOND_TYPE_LAWN_LIGHT = 0x09;

    //第二类型为吸顶灯
    public static final byte SECOND_TYPE_CEILING = 0x02;

    //第二类型为蓝牙一代默认模式
    public static final byte SECOND_TYPE_BULE = 0x01;

	//主类型为排管灯
	public static final byte SECOND_TYPE_BUNCH_DEFAULE = 0x00;
	/**
	 * Reuses the numbers of SECOND_TYPE_BULE and SECOND_TYPE_CEILING, so the main type decides
	 * which meaning applies.
	 */
	public static final byte SECOND_TYPE_BUNCH_LINE_TWO = 0x01;
	public static final byte SECOND_TYPE_BUNCH_LINE_THREE = 0x02;


}
