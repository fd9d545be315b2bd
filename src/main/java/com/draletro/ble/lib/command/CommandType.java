package com.draletro.ble.lib.command;

/**
 * Kind of GATT operation a Command performs on its characteristic.
 */
public enum CommandType {
	
	/**
	 * read buffer
	 */
	READ,

	/**
	 * write buffer
	 */
	WRITE,

	/**
	 * write buffer no response
	 */
	WRITE_NO_RESPONSE,

	/**
	 * sub notify
	 */
    ENABLE_NOTIFY,

	/**
	 * unsub notify
	 */
    DISABLE_NOTIFY,
    
}
