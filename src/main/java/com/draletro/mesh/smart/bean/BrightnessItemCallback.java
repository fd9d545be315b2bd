/*
 * Callbacks for a BrightnessWidget adjustment: at start, on each change, and at stop.
 */
package com.draletro.mesh.smart.bean;

import com.draletro.mesh.smart.ui.widgets.BrightnessWidget;

public interface BrightnessItemCallback {
	void onBrightnessStart(BrightnessWidget bw, int percent);
	void onBrightnessChange(BrightnessWidget bw, int percent, int value);
	void onBrightnessStop(BrightnessWidget bw, int percent);
}
