/*
 * Pairs a label resource with a delay in seconds and formats the delay as minutes and seconds.
 */
package com.draletro.mesh.smart.bean;

import android.content.Context;

import com.draletro.mesh.smart.R;

import java.io.Serializable;
import java.util.Locale;

/**
 * 功能: 延时
 */
public class MeshDelay implements Serializable {

  public static final String BUNDLE_MESH_DELAY = "bundle_mesh_delay";
  private int resId;
  private int value;

  public MeshDelay(int resId, int value) {
    this.resId = resId;
    this.value = value;
  }

  public int getResId() {
    return resId;
  }

  public void setResId(int resId) {
    this.resId = resId;
  }

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
  }

  /**
   * Splits value into whole minutes and leftover seconds and drops a zero part: 90 gives 1 minute
   * 30 seconds, 120 gives only 2 minutes, and 0 gives 0 seconds, so a zero delay still yields
   * text.
   */
  public String format(Context context) {
    StringBuilder sb = new StringBuilder();
    int minute = value / 60;
    int second = value % 60;
    if (minute > 0) {
      sb.append(String.format(Locale.getDefault(), "%d%s", minute,
        context.getResources().getString(R.string.minute)));
    }
    if (value == 0 || second > 0) {
      sb.append(String.format(Locale.getDefault(), "%d%s", second,
        context.getResources().getString(R.string.second)));
    }
    return sb.toString();
  }
}
