/*
 * Holds a flattened copy of a device, group or other list entry for display and editing, tagged by
 * tagType with one of the TAG_TYPE constants. Constructors copy fields straight from a MeshDevice
 * or MeshGroup, so the mode id and the fade and switch times arrive unchanged. Afterwards,
 * changing color, level or state through the setters clears the mode, so a manual adjustment is
 * never shown alongside a dynamic mode.
 */
package com.draletro.mesh.smart.bean;

/**
 * 功能: 数据复制
 */
public class MeshAgent extends BaseBean {

  public final static int TAG_TYPE_DEVICE = 0;
  public final static int TAG_TYPE_DEVICE_TYPE = 1;
  public final static int TAG_TYPE_GROUP = 2;
  public final static int TAG_TYPE_SCENE = 3;
  public final static int TAG_TYPE_DYNAMIC = 4;
  /**
   * Matches every tag type; Integer.MAX_VALUE keeps it apart from the numbered types 0 to 4.
   */
  public final static int TAG_TYPE_ALL = Integer.MAX_VALUE;

  // 二级类型
  private int secondType;
  // 来源
  private From from;
  // 分组Id,设备地址
  private int shortAddr;
  /**
   * Position of this entry in the list it was built from, supplied by the caller of each indexed
   * constructor.
   */
  private int listIndex;
  // 设备主类型
  private int mainType;
  // 色调
  private int color;
  // 亮度
  private int level;
  // 名称
  private String name;
  // 状态
  private int state;
  // 标记类型
  private int tagType;
  private int dataType;
  private int modeId;
  private int switchTime;
  private int faddTime;
  private int cct;
  private int icon;

  public MeshAgent() {
  }

  public MeshAgent(String name, int icon, int tagType) {
    this.name = name;
    this.icon = icon;
    this.tagType = tagType;
  }

  public MeshAgent(int listIndex, int shortAddr, int mainType, int color, int level, String name) {
    this.listIndex = listIndex;
    this.shortAddr = shortAddr;
    this.mainType = mainType;
    this.color = color;
    this.level = level;
    this.name = name;
  }

  /**
   * Group copy: shortAddr takes the group id and tagType is fixed to TAG_TYPE_GROUP; color, cct
   * and dataType are not copied and stay 0.
   */
  public MeshAgent(int listIndex, int mainType, MeshGroup meshGroup) {
    this.listIndex = listIndex;
    this.mainType = mainType;
    this.shortAddr = meshGroup.getGroupId();
    this.level = meshGroup.getLevel();
    this.state = meshGroup.getState();
    this.name = meshGroup.getGroupName();
    this.tagType = TAG_TYPE_GROUP;
    this.modeId = meshGroup.getModeId();
    this.switchTime = meshGroup.getSwitchTime();
    this.faddTime = meshGroup.getFaddTime();
    this.delayId = meshGroup.getDelayId();
    this.delayStartMillisecond = meshGroup.getDelayStartMillisecond();
  }

  /**
   * Device copy: the caller picks listIndex and tagType, while address, type, color, level, name,
   * state, data type, delay, mode, timing and cct come from the device.
   */
  public MeshAgent(int listIndex, int tagType, MeshDevice meshDevice) {
    this.listIndex = listIndex;
    this.shortAddr = meshDevice.getShortAddr();
    this.mainType = meshDevice.getMainType();
    this.color = meshDevice.getColor();
    this.level = meshDevice.getLevel();
    this.name = meshDevice.getName();
    this.state = meshDevice.getState();
    this.tagType = tagType;
    this.dataType = meshDevice.getDataType();
    this.delayId = meshDevice.getDelayId();
    this.delayStartMillisecond = meshDevice.getDelayStartMillisecond();
    this.modeId = meshDevice.getModeId();
    this.switchTime = meshDevice.getSwitchTime();
    this.faddTime = meshDevice.getFaddTime();
    this.cct = meshDevice.getCct();
  }

  /**
   * Only main types 4 and 5 count as RGB lights; any other value returns false.
   */
  public boolean isRGBLight() {
    return (mainType == 4) || (mainType == 5);
  }

  public int getSecondType() {
    return secondType;
  }

  public void setSecondType(int secondType) {
    this.secondType = secondType;
  }

  public From getFrom() {
    return from;
  }

  public void setFrom(From from) {
    this.from = from;
  }

  public int getShortAddr() {
    return shortAddr;
  }

  public void setShortAddr(int shortAddr) {
    this.shortAddr = shortAddr;
  }

  public int getMainType() {
    return mainType;
  }

  public void setMainType(int mainType) {
    this.mainType = mainType;
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
    clearMode();
  }

  public int getLevel() {
    return level;
  }

  /**
   * Mode id -1 marks no active mode, and the fade and switch times drop to 0. It is called by
   * setColor, setLevel and setState, but not by setCct or the constructors.
   */
  private void clearMode() {
    setModeId(-1);
    setFaddTime(0);
    setSwitchTime(0);
  }

  public void setLevel(int level) {
    this.level = level;
    clearMode();
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getListIndex() {
    return listIndex;
  }

  public void setListIndex(int listIndex) {
    this.listIndex = listIndex;
  }

  public int getTagType() {
    return tagType;
  }

  public void setTagType(int tagType) {
    this.tagType = tagType;
  }

  public int getModeId() {
    return modeId;
  }

  /**
   * Plain assignment with no clearing, so a caller restoring a mode after setColor, setLevel or
   * setState must set it afterwards, or clearMode overwrites it.
   */
  public void setModeId(int modeId) {
    this.modeId = modeId;
  }

  public int getSwitchTime() {
    return switchTime;
  }

  public void setSwitchTime(int switchTime) {
    this.switchTime = switchTime;
  }

  public int getDataType() {
    return dataType;
  }

  public void setDataType(int dataType) {
    this.dataType = dataType;
  }

  public int getFaddTime() {
    return faddTime;
  }

  public void setFaddTime(int faddTime) {
    this.faddTime = faddTime;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
    clearMode();
  }

  public int getIcon() {
    return icon;
  }

  public void setIcon(int icon) {
    this.icon = icon;
  }

  public int getCct() {
    return cct;
  }

  public void setCct(int cct) {
    this.cct = cct;
  }

  public enum From {EDIT, OTHER}
}
