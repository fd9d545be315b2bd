/*
 * Base for parsers that turn notification bytes into a typed result.
 */
package com.draletro.ble.lib.parser;

public abstract class NotificationParser<T> {
	public abstract int parserCode();
	/**
	 * Implementations decode the raw notification payload into T; parserCode pairs each parser
	 * with a numeric code.
	 */
	public abstract T parser(byte[] data);
}
