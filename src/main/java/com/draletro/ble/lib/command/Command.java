/*
 * Describes one BLE GATT operation as a plain mutable holder: the service and characteristic it
 * targets, the kind of operation, the payload bytes, a caller tag and a delay. The shorter
 * constructors chain down to the five-argument one, which always resets delay to zero. toString
 * renders the payload as hex for logging.
 */
package com.draletro.ble.lib.command;

import com.draletro.utils.LeBleUtils;

import java.util.UUID;

public class Command {
	public UUID serviceUUID;
	public UUID characteristicUUID;
    public CommandType commandType;
	public byte[] datas;
	public Object tag;
	public int delay;

	/**
	 * Defaults to a write with no target, payload or tag; the public fields are meant to be filled
	 * in afterwards.
	 */
	public Command() {
        this(null, null, CommandType.WRITE);
    }

    public Command(UUID serviceUUID, UUID characteristicUUID, CommandType commandType) {
		this(serviceUUID, characteristicUUID, commandType, null);
	}

	public Command(UUID serviceUUID, UUID characteristicUUID, CommandType commandType, byte[] datas) {
        this(serviceUUID, characteristicUUID, commandType, datas, null);
    }

	public Command(UUID serviceUUID, UUID characteristicUUID, CommandType commandType, byte[] datas, Object tag) {
		this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
        this.commandType = commandType;
        this.datas = datas;
        this.tag = tag;
        this.delay = 0;
	}

	public static Command newInstance() {
        return new Command();
    }

	/**
	 * Drops only the target and payload; commandType, tag and delay keep their values, so a reused
	 * instance still carries them.
	 */
	public void clear() {
        serviceUUID = null;
        characteristicUUID = null;
        datas = null;
    }

	@Override
	public String toString() {
		return "Command{" +
                "serviceUUID=" + serviceUUID +
                ", characteristicUUID=" + characteristicUUID +
                ", commandType=" + commandType +
                ", datas=" + LeBleUtils.byte2Hex(datas) +
                ", tag=" + tag +
                ", delay=" + delay +
                '}';
	}
}
