/*
 * Models one mesh device as a row persisted through xUtils, plus live state that is parsed from
 * raw byte reports and not stored. The two-argument constructor fills type, firmware and the
 * six-byte address from scan data. Status reports go through the byte-array constructor or
 * refresh, which share one layout keyed by the byte at index 2. For static reports, both call
 * clearDynamicMode to drop earlier mode fields. Marker instances with sentinel short addresses
 * (0x7FFFFFFF, 0xFFFF) serve as sort entries and the all-devices target. Alarms live in an
 * in-memory list keyed by alarm id, and the check values need setCheckParams to be called first.
 */
package com.draletro.mesh.smart.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.alarm.MeshAlarm;
import com.draletro.utils.LeLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@Table(name = MeshDevice.TABLE_MESH_DEVICE)
public class MeshDevice extends BaseDevice implements Comparable<MeshDevice>, MeshDeviceType {

	/**
	 * Starts true and is never cleared by any constructor, so it stays true unless setMemroy is
	 * called.
	 */
	@Transient
	private boolean isMemroy = true;
	@Transient
	private boolean sceneSelect = false;
	@Transient
	private boolean hasPullStatus = false;
	@Transient
	private boolean copyright = false;

	public static final String TABLE_MESH_DEVICE = "MeshDevice";

	public static final String COLUMN_MESHDEVICE_MAC = "meshdevice_mac";
	public static final String COLUMN_MESHDEVICE_MAC_STR = "meshdevice_mac_str";
	public static final String COLUMN_MESHDEVICE_NAME = "meshdevice_name";
	public static final String COLUMN_MESHDEVICE_SHORT_ADDR = "meshdevice_shortaddr";
	public static final String COLUMN_MESHDEVICE_MAIN_TYPE = "meshdevice_main_type";
	public static final String COLUMN_MESHDEVICE_SECOND_TYPE = "meshdevice_second_type";
	public static final String COLUMN_MESHDEVICE_GATEWAY_MAC = "meshdevice_gateway_mac";

	@Column(column = MeshDevice.COLUMN_MESHDEVICE_NAME)
	private String name;
	@Column(column = MeshDevice.COLUMN_MESHDEVICE_SHORT_ADDR)
	private int shortAddr;
	@Column(column = MeshDevice.COLUMN_MESHDEVICE_MAIN_TYPE)
	private int mainType;
	@Column(column = MeshDevice.COLUMN_MESHDEVICE_SECOND_TYPE)
	private int secondType;
    /**
     * Not persisted, so a device read from the table has 0 here until a scan sets it, which makes
     * supportAlarm false and changes the check values.
     */
    @Transient
	private int firmwareVersion;//固件版本
	/**
	 * Filled from bytes 4 to 9 of a scan record and used to derive macs when that string is empty.
	 */
	@Column(column = MeshDevice.COLUMN_MESHDEVICE_MAC)
	private byte[] addr;

	@Column(column = MeshDevice.COLUMN_MESHDEVICE_MAC_STR)
	private String macs;

	@Transient
	private int status;

	/**
	 * Selects which bytes of a status report carry state, level, colour or mode; values outside 1
	 * to 5 leave those fields untouched.
	 */
	@Transient
	private int dataType;
	@Transient
	private int state;
	@Transient
	private int modeId;
	@Transient
	private int hue;
	@Transient
	private int sat;
	@Transient
	private int ttc;

	@Transient
	private int hops;

	/**
	 * Stored in its own column, named directly here rather than through a constant.
	 */
	@Column(column = "mesh_share_user_name")
	private String fromUsername;

	@Column(column = MeshDevice.COLUMN_MESHDEVICE_GATEWAY_MAC)
	private byte[] gatewayMacAddress = null;

	/**
	 * Kept in memory only; addAlarm and removeAlarm match entries by alarm id, not by object
	 * identity.
	 */
	@Transient
	private List<MeshAlarm> alarmList = new ArrayList<>();

	public MeshDevice() {
		super(1);
		name = "";
		setSort(0);
	}

	/**
	 * Parses a status report of at least 10 bytes: 0 short address, 1 online status, 2 data type,
	 * 3 to 6 payload, 8 ttc and 9 hops; byte 7 is not read.
	 */
	public MeshDevice(byte[] datas) {
		super(1);
		name = "";
		setSort(0);
		if (datas != null && datas.length >= 10) {
			shortAddr = datas[0] & 0xff;
			status = (byte) datas[1] & 0xff;
			dataType = (byte) datas[2] & 0xff;
			switch (dataType) {
				case 1:
					state = (byte) datas[3] & 0xff;
					clearDynamicMode();
					break;
				case 2:
					state = (byte) datas[3] & 0xff;
					level = (byte) datas[4] & 0xff;
					clearDynamicMode();
					break;
				case 3:
					state = (byte) datas[3] & 0xff;
					level = (byte) datas[4] & 0xff;
					hue = (byte) datas[5] & 0xff;
					sat = (byte) datas[6] & 0xff;
					clearDynamicMode();
					break;
				case 4:
					state = (byte) datas[3] & 0xff;
					level = (byte) datas[4] & 0xff;
					cct = (byte) datas[5] & 0xff;
					clearDynamicMode();
					break;
				// A mode report forces state to on and reads switchTime little-endian, so bytes
				// 0x10 and 0x02 give 0x10 + 0x200 = 528.
				case 5:
					state = 1;
					modeId = (byte) datas[3] & 0xff;
					switchTime = ((byte) datas[4] & 0xff) + (((byte) datas[5] & 0xff) << 8);
					faddTime = (byte) datas[6] & 0xff;
					break;
			}
			// Read for every data type, including unknown ones, so these two values always update.
			ttc = (byte) datas[8] & 0xff;
			hops = (byte) datas[9] & 0xff;
		} else {
			// Throwing null raises a NullPointerException, so callers see that exception type for
			// null or short input.
			throw null;
		}
	}

	//扫描到的设备
	public MeshDevice(int deviceShortAdrss, byte[] datas) {
		// Builds a device from a scan record of at least 10 bytes; the short address comes from
		// the parameter, and datas[0] is ignored.
		super(1);

		name = "";
		setSort(0);

		if (datas == null || datas.length < 10) {
			throw null;
		}
		shortAddr = deviceShortAdrss & 0xff;
		Log.i("扫描获取短地址", shortAddr + "");
		mainType = datas[1] & 0xff;    //主类型
		secondType = datas[2] & 0xff;
		firmwareVersion = datas[3] & 0xff;
		if (addr == null)
			addr = new byte[6];
		// Copies exactly six bytes, from index 4 to 9, which the length check of 10 guarantees
		// exist.
		System.arraycopy(datas, 4, addr, 0, addr.length);

		if (addr != null && addr.length == 6) {
			// Builds a colon-separated uppercase form; bytes 0x0A and 0xFF become "0A" and "FF".
			macs = String.format(Locale.getDefault(), "%02X:%02X:%02X:%02X:%02X:%02X",
					addr[0], addr[1], addr[2], addr[3], addr[4], addr[5]);
		}
	}

	//扫描特殊
	public MeshDevice(MeshDevice device) {
		// Builds a sort entry from another device, taking only its main type, so RGBW collapses to
		// LIGHT_RGB and RGB and RGBW devices share one entry.
		super(11);
		setState(1);
		setStatus(1);
		setLevel(127);
		// This sentinel is the value isSortType tests for.
		setShortAddr(0x7FFFFFFF);
		setMainType((device.isRGBLight()) ? MeshDeviceType.LIGHT_RGB : device.getMainType());
		setSort(1);
	}

	//特殊
	public MeshDevice(int deviceShortAddr, int type) {
		// Builds a marker device with a caller-chosen address and main type, shown as on and
		// online at mid level.
		super(11);

		setState(1);
		setStatus(1);
		setLevel(127);
		setShortAddr(deviceShortAddr);
		setMainType(type);
		setSort(1);
		isMemroy = true;
	}

	//刷新设备状态
	public void refresh(int addr, byte[] data) {
		// Applies a status report only when the given address equals this device's short address;
		// data[0] is not read, and otherwise only a warning with the address in hex is logged.
		if (addr == shortAddr) {
			status = (byte) data[1] & 0xff;;
			dataType = (byte) data[2] & 0xff;
			// Same byte layout and branches as the status-report constructor, so a change to one
			// must be matched in the other.
			switch (dataType) {
				case 1:
					state = (byte) data[3] & 0xff;
					clearDynamicMode();
					break;
				case 2:
					state = (byte) data[3] & 0xff;
					level = (byte) data[4] & 0xff;
					clearDynamicMode();
					break;
				case 3:
					state = (byte) data[3] & 0xff;
					level = (byte) data[4] & 0xff;
					hue = (byte) data[5] & 0xff;
					sat = (byte) data[6] & 0xff;
					clearDynamicMode();
					break;
				case 4:
					state = (byte) data[3] & 0xff;
					level = (byte) data[4] & 0xff;
					cct = (byte) data[5] & 0xff;
					clearDynamicMode();
					break;
				case 5:
					state = 1;
					modeId = (byte) data[3] & 0xff;
					switchTime = ((byte) data[4] & 0xff) + (((byte) data[5] & 0xff) << 8);
					faddTime = (byte) data[6] & 0xff;
					break;
			}
			ttc = (byte) data[8] & 0xff;
			hops = (byte) data[9] & 0xff;
		} else {
			LeLogUtils.w(String.format(Locale.getDefault(), "refresh device(addr[0X%x] fail)", addr));
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMainType() {
		return mainType;
	}

	public void setMainType(int type) {
		this.mainType = type;
	}

	public int getSecondType() {
		return secondType;
	}

	public void setSecondType(int secondType) {
		this.secondType = secondType;
	}

	public int getShortAddr() {
		return shortAddr;
	}

	public void setShortAddr(int shortAddr) {
		this.shortAddr = shortAddr;
	}

	public byte[] getAddr() {
		return addr;
	}

	public void setAddr(byte[] addr) {
		this.addr = addr;
	}

	/**
	 * Same result as isOnline: any nonzero status counts as online.
	 */
	public boolean onLine() {
		return this.status != 0;
	}
	
	public int getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(int firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * Makes ten RGB devices named "0" to "9", each on and online with its own random level.
	 */
	public static List<MeshDevice> getTestDatas() {
		List<MeshDevice> datas = new ArrayList<MeshDevice>();
		for (int i = 0; i < 10; i++) {
			MeshDevice deviceInfo = new MeshDevice();
			deviceInfo.setName(String.valueOf(i));
			deviceInfo.setMainType(LIGHT_RGB);
			// nextInt(255) yields 0 to 254, so the modulo leaves the value unchanged.
			deviceInfo.setLevel(new Random().nextInt(255) % 256);
			deviceInfo.setState(1);
			deviceInfo.setStatus(1);
			datas.add(deviceInfo);
		}
		return datas;
	}

	public static MeshDevice getAllMeshDevice() {
		MeshDevice device = new MeshDevice();
		device.setType(DeviceType.DEVICE_TYPE_ALL);
		device.setState(1);
		device.setLevel(127);
		// address of all devices
		device.setShortAddr(0xFFFF);
		return device;
	}

	@Transient
	private int sort;

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * Orders by main type from high to low, so type 4 sorts before type 2; all other fields are
	 * ignored, and equal types compare as 0.
	 */
	@Override
	public int compareTo(MeshDevice another) {
		if (this.mainType < another.getMainType()) {
			return 1;
		} else if (this.mainType > another.getMainType()) {
			return -1;
		} else {
			return 0;
		}
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTtc() {
		return ttc;
	}

	public void setTtc(int ttc) {
		this.ttc = ttc;
	}

	public int getHops() {
		return hops;
	}

	public void setHops(int hops) {
		this.hops = hops;
	}

	@Override
	public boolean isOpen() {
		return state != 0;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int getCct() {
		return cct;
	}

	@Override
	public void setCct(int cct) {
		this.cct = cct;
	}

	public boolean mustCheck() {
		return false;
	}

	/**
	 * Compares the full int, unlike isLight and isSwitch, which cast to byte first.
	 */
	public boolean isRGBLight() {
		return mainType ==  MeshDeviceType.LIGHT_RGB
				|| mainType == MeshDeviceType.LIGHT_RGBW;
	}

	/**
	 * The byte cast keeps only the low 8 bits, so 0x104 matches LIGHT_RGB here. Curtain motors and
	 * plain switches count as lights for this check.
	 */
	public boolean isLight() {
		return (byte) mainType == MeshDeviceType.LIGHT_CCT
				|| (byte) mainType == MeshDeviceType.LIGHT_DIMMABLE
				|| (byte) mainType == MeshDeviceType.LIGHT_RGB
				|| (byte) mainType == MeshDeviceType.LIGHT_RGBW
				|| (byte) mainType == MeshDeviceType.LIGHT_RGBWC
				|| (byte) mainType == MeshDeviceType.LIGHT_BUNCH
				|| (byte) mainType == MeshDeviceType.LIGHT_BELT
				|| (byte) mainType == MeshDeviceType.LIGHT_POWE_LI
				|| (byte) mainType == MeshDeviceType.MOTOR_CL
				|| (byte) mainType == MeshDeviceType.SWITCH_DEVICE;
	}

	public boolean isGateway() {
		return (byte) mainType == MeshDeviceType.GATEWAY;
	}

	public boolean isOnline() {
		return status != 0;
	}

	public boolean isSwitch(){
		return (byte) mainType == MeshDeviceType.SWITCH_DIMMABLE
				|| (byte) mainType == MeshDeviceType.SWITCH_DIMMABLE_COLOR
				|| (byte) mainType == MeshDeviceType.ONE_KEY;
	}

	/**
	 * Type 0 gives the all-lights label and type 11 gives null. Any other type shows the generic
	 * light label at short address 0, otherwise the stored name.
	 */
	@Override
	public String getName(Context context) {
		switch (super.getType()) {
		case 0:
			return context.getResources().getString(R.string.lights_all);
		case 11:
			return null;
		default:
			if (0 == shortAddr) {
				return context.getResources().getString(R.string.tab_light);
			} else {
				return this.getName();
			}
		}
	}

	/**
	 * True only for entries made with the 0x7FFFFFFF sentinel, such as the one the copy
	 * constructor builds.
	 */
	public boolean isSortType() {
		return shortAddr == 0x7FFFFFFF;
	}

	public boolean isSortHead() {
		return shortAddr ==  -1;
	}

	/**
	 * Follows the same type branches as getName(Context): type 11 returns 0, meaning no drawable.
	 */
	@Override
	public int getIcon() {
		switch (super.getType()) {
			case 0:
				return R.drawable.icon_light_all;
			case 11:
				return 0;
			default:
			if (0 == shortAddr) {
				return R.drawable.icon_light_single;
			} else {
				return getDeviceIconId();
			}
		}
	}
	/**
	 * Picks an icon by main type and then by second type. An RGB light with second type 0x06 gets
	 * the down-light icon, and a CCT light with 0x06 gets the CCT down-light variant.
	 */
	public int getDeviceIconId(){
		switch (getMainType()){
			case LIGHT_BUNCH:
				return R.drawable.icon_light_bunch;
			case LIGHT_BELT:
				return R.drawable.icon_light_belt;
			case SWITCH_DIMMABLE:
			case SWITCH_DIMMABLE_COLOR:
				return R.drawable.icon_fittin;
			case GATEWAY:
				return R.drawable.icon_gateway;
			case MOTOR_CL:
				switch (getSecondType()){
					case SECOND_TYPE_CEILING:
						return R.drawable.icon_jl_cl;
					case SECOND_TYPE_DEFAULE:
					default:
						return R.drawable.icon_gd_cl;
				}
			case LIGHT_DIMMABLE:
				return R.drawable.icon_light_common;
			case LIGHT_CCT:
				switch (getSecondType()){
					case SECOND_TYPE_CEILING:
						return R.drawable.icon_light_ceiling;
					case SECOND_TYPE_STRIP:
						return R.drawable.icon_light_strip;
					case SECOND_TYPE_FLOOD:
						return R.drawable.icon_light_flood;
					case SECOND_TYPE_AMBIENT:
						return R.drawable.icon_light_ambient;
					case SECOND_TYPE_DOWN_LIGHT:
						return R.drawable.icon_light_down_cct;
					case SECOND_TYPE_PANEL_LIGHT:
						return R.drawable.icon_light_panel_cct;
					case SECOND_TYPE_DEFAULE:
					default:
						return R.drawable.icon_light_cct;
				}
			case LIGHT_RGBWC:
				switch (getSecondType()){
					case SECOND_TYPE_BULE:
						return R.drawable.icon_light_rgbwc;
					case SECOND_TYPE_CEILING:
						return R.drawable.icon_light_ceiling;
					case SECOND_TYPE_STRIP:
						return R.drawable.icon_light_strip;
					case SECOND_TYPE_FLOOD:
						return R.drawable.icon_light_flood;
					case SECOND_TYPE_AMBIENT:
						return R.drawable.icon_light_ambient;
					case SECOND_TYPE_DEFAULE:
					default:
						return R.drawable.icon_light_rgbwc;
				}
			case LIGHT_RGBW:
			case LIGHT_RGB:
				switch (getSecondType()){
					case SECOND_TYPE_CEILING:
						return R.drawable.icon_light_ceiling;
					case SECOND_TYPE_STRIP:
						return R.drawable.icon_light_strip;
					case SECOND_TYPE_FLOOD:
						return R.drawable.icon_light_flood;
					case SECOND_TYPE_AMBIENT:
						return R.drawable.icon_light_ambient;
					case SECOND_TYPE_DOWN_LIGHT:
						return R.drawable.icon_light_down;
					case SECOND_TYPE_STAGE_LIGHT:
						return R.drawable.icon_light_stage;
					case SECOND_TYPE_PANEL_LIGHT:
						return R.drawable.icon_light_panel;
					case SECOND_TYPE_DEFAULE:
					default:
						return R.drawable.icon_light_rgb;
				}
			case SWITCH_DEVICE:
				return R.drawable.icon_switch;
			case ONE_KEY:
				return R.drawable.icon_one_key;

		}
		// Reached for any main type without a case, such as sensors or LIGHT_SWITCH.
		return R.drawable.icon_light_rgb;
	}

	@Override
	public int getModeId() {
		return modeId;
	}
	@Override
	public void setModeId(int meshType) {
		this.modeId = meshType;
	}
	public int getHue() {
		return hue;
	}

	public void setHue(int hue) {
		this.hue = hue;
	}

	public int getSat() {
		return sat;
	}

	public void setSat(int sat) {
		this.sat = sat;
	}

	@Override
	public int getSwitchTime() {
		return switchTime;
	}
	@Override
	public void setSwitchTime(int switchTime) {
		this.switchTime = switchTime;
	}
	@Override
	public int getFaddTime() {
		return faddTime;
	}
	@Override
	public void setFaddTime(int faddTime) {
		this.faddTime = faddTime;
	}
	
	/**
	 * Always returns 0, whatever the device state.
	 */
	public int getCaleMode() {
		return CALE_CHECK_MODE;
	}

	public boolean isMemroy() {
		return isMemroy;
	}

	public void setMemroy(boolean isMemroy) {
		this.isMemroy = isMemroy;
	}

	/**
	 * faddTime is set to -1 while modeId and switchTime go to 0.
	 */
	public void clearDynamicMode() {
		modeId = 0;
		faddTime = -1;
		switchTime = 0;
	}

	public boolean isSceneSelect() {
		return sceneSelect;
	}

	public void setSceneSelect(boolean sceneSelect) {
		this.sceneSelect = sceneSelect;
	}
	
	public String getFromUsername() {
		return fromUsername;
	}

	public void setFromUsername(String fromUsername) {
		this.fromUsername = fromUsername;
	}
	
	public boolean isHasPullStatus() {
		return hasPullStatus;
	}

	public void setHasPullStatus(boolean hasPullStatus) {
		this.hasPullStatus = hasPullStatus;
	}

	public boolean isCopyright() {
		return copyright;
	}

	public void setCopyright(boolean copyright) {
		this.copyright = copyright;
	}

	/**
	 * Derives the colon-separated form from addr on first use and caches it in macs, which is a
	 * persisted column. It stays null or empty when addr is not six bytes.
	 */
	public String getMacs() {
		if(TextUtils.isEmpty(macs))
			if (addr != null && addr.length == 6) {
				macs = String.format(Locale.getDefault(), "%02X:%02X:%02X:%02X:%02X:%02X",
						addr[0], addr[1], addr[2], addr[3], addr[4], addr[5]);
			}
		return macs;
	}

	public void setMacs(String macs) {
		this.macs = macs;
	}

	/**
	 * Ignores null and any alarm whose id already exists, leaving the first stored one in place.
	 */
	public void addAlarm(MeshAlarm alarm) {
		if (alarm != null) {
			boolean add = true;
			for (int i = 0; i < alarmList.size(); i++) {
				if (alarmList.get(i).getAlarmId() == alarm.getAlarmId()) {
					add = false;
				}
			}
			if (add) {
				alarmList.add(alarm);
			}

		}

	}

	/**
	 * Scans from the end and removes only the last entry with a matching id, returning true. Null
	 * or no match returns false.
	 */
	public boolean removeAlarm(MeshAlarm alarm) {
		if (alarm != null) {
			for (int i = alarmList.size() - 1; i >= 0; --i) {
				if (alarmList.get(i).getAlarmId() == (alarm.getAlarmId())) {
					alarmList.remove(i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True from firmware version 5 upward; a device loaded from the table has version 0 and so
	 * reports false.
	 */
	public boolean supportAlarm() {
		return (firmwareVersion >= VERSION_HAS_ALARM);
	}

	public void clearAlarm() {
		alarmList.clear();
	}

	public boolean isOneKeyDevice() {
		return mainType == ONE_KEY;
	}

	@Transient
	private int iosVersion;
	@Transient
	private int androidVersion;


	/**
	 * Must be called before buildEncode or buildCheck, or both add 0 for these versions.
	 */
	public void setCheckParams(int iosVersion, int androidVersion) {
		this.iosVersion = iosVersion;
		this.androidVersion = androidVersion;
	}

	public static final int CALE_CHECK_MODE = 0;

	public static final int VERSION_HAS_ALARM = 5;
	public static final int VERSION_MUST_CHECK = 8;

	/**
	 * Keeps the low 16 bits: 0x12345 becomes 0x2345.
	 */
	public static int getUint16(int datas) {
		return (datas & 0xFFFF);
	}

	public static short getUint8(int byt) {
		return (short) (byt & 0xFF);
	}

	/**
	 * Example with firmwareVersion 3: p1 is 3, p2 is 0, low is 3|0x11 = 19, high is 2. The result
	 * is (19 << 2) + 3 = 79.
	 */
	public int cacleFirmware() {
		final int[] r = {0, 1, 2, 3, 4, 5, 6, 7, 8};
		int p1 = firmwareVersion & 0xFF;
		int p2 = firmwareVersion >> 8;
		int low = p1 | 0x11;
		int high = p2 | 0x2;
		int result = (p2 << 3) + 0x44 + p1 + low + high;
		// intermediate values are computed but not used
		for (int i = 0; i < r.length; i++) {
			int shifted = (result << r[i]) % 0xFF;
		}
		// The modulo binds tighter than the shift, so this is low << (high % 10).
		return (low << high % 10) + firmwareVersion;
	}

	/**
	 * Sums the firmware value with the iOS and Android versions: firmware 3, iOS 1 and Android 2
	 * give 79 + 1 + 2 = 82.
	 */
	public int buildEncode() {
		int num = cacleFirmware();
		int part2 = iosVersion;
		int part3 = androidVersion;
		int part4 = getCaleMode();
		return num + part2 + part3;
	}

	public int buildCheck() {
		// & binds tighter than |, so this is (firmwareVersion & 0xFF) | 0x2. For firmware 3, p1 is
		// 3 and p2 is (0 | 17) % 10 = 7.
		short p1 = getUint8(this.firmwareVersion & 0xFF | 0x2);
		short p2 = getUint8((firmwareVersion >> 8 | 0x11) % 10);
		int num = this.firmwareVersion + (p1 << p2);
		// Masked before androidVersion is added, so the final sum can exceed 0xFFFF. Firmware 3
		// gives 3 + (3 << 7) = 387, then 389 with Android version 2.
		num = getUint16(num);
		int part3 = androidVersion;
		num += part3;
		return num;
	}

	public void setGatewayMacAddress(byte[] gatewayMacAddress) {
		this.gatewayMacAddress = gatewayMacAddress;
	}

	public byte[] getGatewayMacAddress() {
		return gatewayMacAddress;
	}

	/**
	 * Returns twelve uppercase hex digits with no separators, or null unless exactly six bytes are
	 * stored.
	 */
	public String getGatewayMac() {

		if(gatewayMacAddress != null && gatewayMacAddress.length == 6)

			return String.format(Locale.getDefault(),"%02X%02X%02X%02X%02X%02X", (gatewayMacAddress[0] & 0xff),
					(gatewayMacAddress[1] & 0xff), (gatewayMacAddress[2] & 0xff),
					(gatewayMacAddress[3] & 0xff), (gatewayMacAddress[4] & 0xff),
					(gatewayMacAddress[5] & 0xff));
		return null;

	}
}
