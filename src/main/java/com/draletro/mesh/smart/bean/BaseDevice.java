/*
 * Holds the runtime state shared by device, group and scene beans: on/off state, level, mode,
 * color, switch and fade times, and color temperature. Every field is @Transient, so xUtils keeps
 * it out of the database. Subclasses supply the icon and the display name.
 */
package com.draletro.mesh.smart.bean;

import android.content.Context;

import com.lidroid.xutils.db.annotation.Transient;

public abstract class BaseDevice extends BaseBean {

	/**
	 * Interface fields are implicitly static final, so this annotation type only serves as a
	 * holder for the type codes.
	 */
	public @interface DeviceType {
		int DEVICE_TYPE_ALL = 0;
		int DEVICE_TYPE_DEVICE = 1;
		int DEVICE_TYPE_DEVICE_TYPE = 11;
		int DEVICE_TYPE_GROUP = 2;
		int DEVICE_TYPE_SCENE = 3;
	}

	public static final String BASE_DEVICE = "base_device";
	
	@Transient
	protected int state;// 状态，1 为打开
	@Transient
	protected int level;// 亮度
	@Transient
	protected int modeId;// 模式，如lamp，填充颜色，彩光等
	@Transient
	protected int color;// 颜色
	@Transient
	protected int switchTime;// 切换时间
	@Transient
	protected int faddTime;// 渐变时间
	@Transient
    protected int cct; // 色温

	/**
	 * The constructor always overwrites this initial value with its argument.
	 */
	@Transient
	private int type = DeviceType.DEVICE_TYPE_ALL;

	public BaseDevice(int type) {
		super();
        this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getLevel() {
		return level;
	}
	
	/**
	 * Only a state of exactly 1 counts as open, and every other value returns false.
	 */
	public boolean isOpen() {
		return state == 1;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getModeId() {
		return modeId;
	}

	public void setModeId(int modeId) {
		this.modeId = modeId;
	}

	public int getColor() {
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public int getSwitchTime() {
		return switchTime;
	}
	
	public void setSwitchTime(int switchTime) {
		this.switchTime = switchTime;
	}
	
	public int getFaddTime() {
		return faddTime;
	}
	
	public void setFaddTime(int faddTime) {
		this.faddTime = faddTime;
	}

	public int getCct() {
		return cct;
	}

	public void setCct(int cct) {
		this.cct = cct;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public abstract int getIcon();

	public abstract String getName(Context context);

}
