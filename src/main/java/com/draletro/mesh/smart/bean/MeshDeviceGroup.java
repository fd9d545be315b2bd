/*
 * Holds a device address together with the raw bytes of its group ids.
 */
package com.draletro.mesh.smart.bean;

public class MeshDeviceGroup {
	public int addr;
	public byte[] groupIds;

	public MeshDeviceGroup(int addr, byte[] groupIds) {
		this.addr = addr;
		this.groupIds = groupIds;
	}
}
