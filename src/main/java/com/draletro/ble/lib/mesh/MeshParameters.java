/*
 * Scan filter settings that add a mesh name and password to the base Parameters.
 */
package com.draletro.ble.lib.mesh;

import com.draletro.ble.lib.scan.Parameters;

public class MeshParameters extends Parameters {

    public final static String MESH_NAME     = "Light";
    public final static String MESH_PASSWORD = "2018";

    /**
     * Encodes meshName with the platform default charset, and the scanners compare these bytes
     * with the advertised name. meshName must therefore not be null.
     */
    public byte[] getNameBytes() {
        return meshName.getBytes();
    }

    /**
     * Uses MESH_NAME and MESH_PASSWORD, and the two-argument constructor sets enable to true.
     */
    public MeshParameters(){
        this(MESH_NAME,MESH_PASSWORD);
    }

    public MeshParameters(String meshName, String meshPassword) {
        this.meshName = meshName;
        this.meshPassword = meshPassword;
        this.enable = true;
    }

    /**
     * Passes the enable flag, scan period and rssi to Parameters and stores the name and password
     * here.
     */
    public MeshParameters(boolean enable,int scanPeriod,int rssi,String meshName, String meshPassword) {
        super(enable,scanPeriod,rssi);
        this.meshName = meshName;
        this.meshPassword = meshPassword;
    }

    public String meshName;
    public String meshPassword;
    public boolean enable;

}
