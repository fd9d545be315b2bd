package com.draletro.ble.lib.command;

import com.draletro.ble.lib.bluetooth.Peripheral;

/**
 * Result of a Command run against a Peripheral. success carries an untyped payload and error an
 * integer id.
 */
public interface CommandCallback {
	/**
	 * @param peripheral  {@link Peripheral}
	 * @param command     {@link Command}
	 */
	void success(Peripheral peripheral, Command command, Object data);

	/**
	 * @param peripheral  {@link Peripheral}
	 * @param command     {@link Command}
	 * @param errorId     错误id
	 */
	void error(Peripheral peripheral, Command command, int errorId);

	/**
	 * @param peripheral  {@link Peripheral}
	 * @param command     {@link Command}
	 */
	boolean timeout(Peripheral peripheral, Command command);
}
