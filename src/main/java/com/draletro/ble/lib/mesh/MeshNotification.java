/*
 * Holds one notification's opcode, source address and parameter bytes, ten by default.
 */
package com.draletro.ble.lib.mesh;

public class MeshNotification {

    public static final int INFO_LENGTH = 20;

    public int opCode = 0;
    public int src = 0;
    public byte[] params = new byte[10];
}
