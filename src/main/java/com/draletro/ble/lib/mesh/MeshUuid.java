package com.draletro.ble.lib.mesh;

import java.util.UUID;

/**
 * GATT service and characteristics of a mesh light. All share the base
 * 00010203-0405-0607-0809-0a0b0c0d19xx: the service is 1910, and LightSettingFragment writes
 * commands to 1912 and firmware packets to 1913 under it. Notify is 1911 and pair is 1914.
 */
public enum MeshUuid {

    SERVICE("00010203-0405-0607-0809-0a0b0c0d1910"),
    CHARACTERISTIC_NOTIFY("00010203-0405-0607-0809-0a0b0c0d1911"),
    CHARACTERISTIC_COMMAND("00010203-0405-0607-0809-0a0b0c0d1912"),
    CHARACTERISTIC_OTA("00010203-0405-0607-0809-0a0b0c0d1913"),
    CHARACTERISTIC_PAIR("00010203-0405-0607-0809-0a0b0c0d1914");

    public final UUID value;

    MeshUuid(String uuid) {
        this.value = UUID.fromString(uuid);
    }
}
