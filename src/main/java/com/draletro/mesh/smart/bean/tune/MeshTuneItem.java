/*
 * Holds one timed command decoded from a 16-byte effect record or a 5-byte scene record.
 */
package com.draletro.mesh.smart.bean.tune;

import com.draletro.utils.LeBleUtils;

import java.io.Serializable;

public class MeshTuneItem implements Serializable {

    /**
     * These are the record sizes the byte constructor recognizes; any other length leaves id and
     * time at 0 and command null.
     */
    public static final int MESH_TUNE_ITEM_LENGTH = 16;
    public static final int MESH_TUNE_ITEM_SCENE_LENGTH = 5;

    private int id;
    private int time;
    private byte[] command;

    public MeshTuneItem(byte[] data){
        if (data != null){
            if (data.length == MESH_TUNE_ITEM_LENGTH){
                // Layout: byte 0 is not read, bytes 1-4 hold the time via LeBleUtils.bytes2int,
                // byte 5 is the unsigned id, and bytes 6-15 are the 10-byte command.
                byte[] temp = new byte[4];
                System.arraycopy(data,1,temp,0,4);
                time = LeBleUtils.bytes2int(temp);
                id = data[5] & 0xff;
                command = new byte[10];
                System.arraycopy(data,6,command,0,10);
            }else if (data.length == MESH_TUNE_ITEM_SCENE_LENGTH){
                // Scene layout: bytes 0-3 hold the time in little-endian order and byte 4 is the
                // id; no command is kept.
                byte[] temp = new byte[4];
                System.arraycopy(data,0,temp,0,4);
                time = megreInt(temp);
                id = data[0+4] & 0xff;
            }
        }

    }

    /**
     * Builds an int with byte i at bit 8*i; for example, {0x10, 0x27, 0, 0} gives 0x2710 = 10000.
     */
    private int megreInt(byte[] data){
        int result = 0;
        if (data != null){
            for(int i=0;i<data.length;i++){
                result |= (data[i] & 0xff) << ( i * 8);
            }
        }
        return result;
    }

    /**
     * Copies the first 10 bytes, so command must hold at least 10, and later changes to the
     * caller's array do not show here.
     */
    public MeshTuneItem(int id, int time, byte[] command) {
        this.id = id;
        this.time = time;
        this.command = new byte[10];
        System.arraycopy(command, 0, this.command, 0, 10);
    }

    /**
     * Leaves command null, as a scene record does.
     */
    public MeshTuneItem(int id, int time) {
        this.id = id;
        this.time = time;
    }


    /**
     * getter method
     *
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * setter method
     *
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * getter method
     *
     * @return the time
     */
    public int getTime() {
        return time;
    }

    /**
     * setter method
     *
     * @param time the time to set
     */
    public void setTime(int time) {
        this.time = time;
    }

    /**
     * getter method
     *
     * @return the command
     */
    public byte[] getCommand() {
        return command;
    }

    /**
     * setter method
     *
     * @param command the command to set
     */
    public void setCommand(byte[] command) {
        this.command = command;
    }
}
