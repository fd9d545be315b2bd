/*
 * Pairs a command with the callback to be told its outcome; clear drops both references.
 */
package com.draletro.ble.lib.command;

public class CommandContext {
	public CommandCallback callback;
    public Command command;

    public CommandContext(CommandCallback callback, Command command) {
        this.callback = callback;
        this.command = command;
    }
    public void clear() {
        command = null;
        callback = null;
    }
}
