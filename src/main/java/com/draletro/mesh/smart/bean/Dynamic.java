/*
 * Describes a selectable dynamic lighting mode as a drawable resource id, a string resource id and
 * a numeric mode id, stored in the xUtils table "Dynamic" and passed between screens as a
 * Serializable. Static factories build fixed catalogues of modes: the numbered defaults 1 to 4,
 * the bunch modes 17 to 20 and the belt modes 33 to 40. Each factory builds a new ArrayList on
 * every call, so a caller may reorder or trim its list without affecting other callers.
 */
package com.draletro.mesh.smart.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.draletro.mesh.smart.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 动态对象
 */
@Table(name = "Dynamic")
public class Dynamic implements Serializable {

  /**
   * Key under which a Dynamic is put into a Bundle; the column name constants below are shared
   * with the field annotations, so queries can use the same strings.
   */
  public static final String BUNDLE_DYNAMIC = "bundle_dynamic";
  public static final String COLUMN_DYNAMIC_RES_ID = "dynamic_res_id";
  public static final String COLUMN_DYNAMIC_NAME_ID = "dynamic_name_id";
  public static final String COLUMN_DYNAMIC_MODE_ID = "dynamic_mode_id";
  /**
   * Primary key column; it stays 0 after construction because the constructor only sets the
   * resource and mode values.
   */
  @Id
  private int id;
  @Column(column = COLUMN_DYNAMIC_RES_ID)
  private int imgResId;
  @Column(column = COLUMN_DYNAMIC_NAME_ID)
  private int nameId;
  @Column(column = COLUMN_DYNAMIC_MODE_ID)
  private int modeId;

  public Dynamic(int imgResId, int nameId, int modeId) {
    this.imgResId = imgResId;
    this.nameId = nameId;
    this.modeId = modeId;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getImgResId() {
    return imgResId;
  }

  public void setImgResId(int imgResId) {
    this.imgResId = imgResId;
  }

  public int getNameId() {
    return nameId;
  }

  public void setNameId(int nameId) {
    this.nameId = nameId;
  }

  public int getModeId() {
    return modeId;
  }

  public void setModeId(int modeId) {
    this.modeId = modeId;
  }

  /**
   * Mode 1 is always present; modes 2 to 4 are added only when isSpecialMeter is true, so the list
   * holds either 1 or 4 entries.
   */
  public static List<Dynamic> getDefaults(boolean isSpecialMeter) {
    List<Dynamic> modeList = new ArrayList<>();
    modeList.add(new Dynamic(R.drawable.selector_btn_dynamic1, R.string.lable_dynamic1, 1));
    if (isSpecialMeter) {
      modeList.add(new Dynamic(R.drawable.selector_btn_dynamic2, R.string.lable_dynamic2, 2));
      modeList.add(new Dynamic(R.drawable.selector_btn_dynamic3, R.string.lable_dynamic3, 3));
      modeList.add(new Dynamic(R.drawable.selector_btn_dynamic4, R.string.lable_dynamic4, 4));
    }
    return modeList;
  }

  public static List<Dynamic> getDefaults() {
    List<Dynamic> modeList = new ArrayList<>();
    modeList.add(new Dynamic(R.drawable.selector_btn_dynamic1, R.string.lable_dynamic1, 1));
    modeList.add(new Dynamic(R.drawable.selector_btn_dynamic2, R.string.lable_dynamic2, 2));
    modeList.add(new Dynamic(R.drawable.selector_btn_dynamic3, R.string.lable_dynamic3, 3));
    modeList.add(new Dynamic(R.drawable.selector_btn_dynamic4, R.string.lable_dynamic4, 4));
    return modeList;
  }

  /**
   * Entries are in display order, not mode id order: smooth 18, jump 17, random 19, sparklers 20.
   */
  public static List<Dynamic> getBunchModes() {
    List<Dynamic> modeList = new ArrayList<>();
    modeList.add(new Dynamic(R.drawable.icon_dynamic_mode_smooth,
      R.string.dynamic_mode_smooth, 18));
    modeList.add(new Dynamic(R.drawable.icon_dynamic_mode_jump,
      R.string.dynamic_mode_jump, 17));
    modeList.add(new Dynamic(R.drawable.icon_dynamic_mode_random,
      R.string.dynamic_mode_random, 19));
    modeList.add(new Dynamic(R.drawable.icon_dynamic_mode_bunch_sparklers,
      R.string.dynamic_mode_bunch_sparklers, 20));
    return modeList;
  }

  /**
   * Belt modes use ids 33 to 40 in order; smooth and jump reuse the bunch icons and labels but
   * carry ids 37 and 38 instead of 18 and 17, so the mode id, not the resource, tells the modes
   * apart.
   */
  public static List<Dynamic> getBeltModes() {
    List<Dynamic> modeList = new ArrayList<>();

    modeList.add(new Dynamic(R.drawable.icon_dynamic_mode_belt_marquee,
      R.string.dynamic_mode_belt_marquee, 33));
    modeList.add(new Dynamic(R.drawable.icon_dynamic_mode_belt_wave,
      R.string.dynamic_mode_belt_interlace, 34));
    modeList.add(new Dynamic(R.drawable.icon_dynamic_mode_belt_gap,
      R.string.dynamic_mode_belt_color, 35));
    modeList.add(new Dynamic(R.drawable.icon_dynamic_mode_belt_meteor,
      R.string.dynamic_mode_belt_meteor, 36));
    modeList.add(new Dynamic(R.drawable.icon_dynamic_mode_smooth,
      R.string.dynamic_mode_smooth, 37));
    modeList.add(new Dynamic(R.drawable.icon_dynamic_mode_jump,
      R.string.dynamic_mode_jump, 38));
    modeList.add(new Dynamic(R.drawable.icon_dynamic_mode_belt_pile,
      R.string.dynamic_mode_belt_pile, 39));
    modeList.add(new Dynamic(R.drawable.icon_dynamic_mode_random,
      R.string.dynamic_mode_belt_random, 40));
    return modeList;
  }

}
