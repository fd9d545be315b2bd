/*
 * Base for the typed event classes: every event carries an EVENT kind in event and a payload of
 * type T in tag. Both fields are public and mutable, and nothing here sets them, so subclass
 * constructors fill them.
 */
package com.draletro.mesh.smart.bean.event;

/**
 * 事件抽象基类
 *
 * @param <T> 事件携带数据泛型
 */
public abstract class EventAbs<T> {
    //事件
    public EVENT event;
    //事件携带数据
    public T    tag;

    /**
     * 事件枚举值
     */
    public enum EVENT {
        COMMAND_SEND,
        COMMAND_RECEIVE,
        ADD,
        REFRESH,
        DELETE,
        CONNECT_START,
        CONNECT,
        DISCONNECT,
        CLEAR,
        CONNECT_TIMEOUT,
        PULL_DEVICE_INFO_FOR_SCENE_SUC,
        PULL_DEVICE_INFO_FOR_SCENE_ERROR,
        HEART_BEAT,
        GW_LOGIN_IN,
        GW_LOGIN_OUT,
        /**
         * GW_DATA_POINT, GW_SYNC_DEVICE_LIST and the scan and subscribe values below are each
         * hard-wired by one gateway event subclass's constructors.
         */
        GW_DATA_POINT,
        GW_STATE,
        GW_SYNC_DEVICE_LIST,
        GW_SCAN_LOCAL_DEVICE,
        GW_SUBSCRIBE_DEVICE,
        GW_SCAN_CHILD_DEVICE,
        GW_SUBSCRIBE_CHILD_DEVICE
    }
}
