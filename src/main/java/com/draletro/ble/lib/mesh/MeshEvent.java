/*
 * Event codes, plus a small carrier that pairs one code with an optional payload object. Each
 * success code except LOGIN_SUCCESS_OTA has its failure one above it; for example, CONNECT_SUCCESS
 * is 3 and CONNECT_FAILURE is 4. NOTIFICATION_RECEIVE follows at 22, and every code listed has a
 * distinct value.
 */
package com.draletro.ble.lib.mesh;

public class MeshEvent {

    //连接成功
    public static final int CONNECT_SUCCESS = 3;
    //连接失败
    public static final int CONNECT_FAILURE = CONNECT_SUCCESS + 1;
    //登陆失败
    public static final int LOGIN_FAILURE = 1;
    //登陆成功
    public static final int LOGIN_SUCCESS = 0;
    //OTA登陆成功
    public static final int LOGIN_SUCCESS_OTA = 1000;
    //重置网络成功
    public static final int RESET_MESH_SUCCESS = 10;
    //重置网络失败
    public static final int RESET_MESH_FAILURE = RESET_MESH_SUCCESS + 1;
    //使能通知成功
    public static final int ENABLE_NOTIFICATION_SUCCESS = 20;
    //使能通知失败
    public static final int ENABLE_NOTIFICATION_FAILURE = ENABLE_NOTIFICATION_SUCCESS + 1;
    //接受到通知
    public static final int NOTIFICATION_RECEIVE = ENABLE_NOTIFICATION_FAILURE + 1;
    //获取 LTK 成功
    public static final int GET_LTK_SUCCESS = 30;
    //获取 LTK 失败
    public static final int GET_LTK_FAILURE = GET_LTK_SUCCESS + 1;
    //删除 MESH 网络成功
    public static final int DELETE_SUCCESS = 40;
    //删除 Mesh 网络失败
    public static final int DELETE_FAILURE = DELETE_SUCCESS + 1;
    //命令成功
    public static final int COMMAND_SUCCESS = 50;
    //命令失败
    public static final int COMMAND_FAILURE = COMMAND_SUCCESS + 1;
    //信道报文
    public static final int COMMAND_ITEM = 90;

    //OTA升级
    public static final int OTA_SUCCESS = 71;
    /**
     * Both are derived from OTA_SUCCESS (71): OTA_FAILURE is 72 and OTA_PROGRESS is 73.
     */
    public static final int OTA_FAILURE = OTA_SUCCESS + 1;
    public static final int OTA_PROGRESS = OTA_SUCCESS + 2;

    //固件版本
    public static final int GET_FIRMWARE_SUCCESS = 80;
    public static final int GET_FIRMWARE_FAILURE = 81;

    //强度变化
    public static final int RSSI_CHANGED = 60;

    public int event;
    /**
     * Payload for the event. The one-argument constructor leaves it null, and both public fields
     * can be changed after construction.
     */
    public Object obj;

    public MeshEvent(int event) {
        this.event = event;
    }

    public MeshEvent(int event, Object obj) {
        this.event = event;
        this.obj = obj;
    }

}
