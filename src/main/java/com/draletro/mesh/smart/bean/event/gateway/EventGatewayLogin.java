/*
 * Login-progress event with a Throwable payload. flag holds one of three states (start 0, success
 * 1, fail 2) and stays at start when a constructor doesn't set it.
 */
package com.draletro.mesh.smart.bean.event.gateway;

import cn.aldevia.restful.api.app.UserAuthApi;

import com.draletro.mesh.smart.bean.event.EventAbs;

/**
 * 网关登录事件
 * Throwable 错误信息
 */
public class EventGatewayLogin extends EventAbs<Throwable> {

    //登录状态标志
    public static final int FLAG_LOGIN_START = 0;
    public static final int FLAG_LOGIN_SUCCESS = 1;
    public static final int FLAG_LOGIN_FAIL = 2;
    //登录状态值
    public int flag = FLAG_LOGIN_START;

    /**
     * No constructor sets this, so it stays null unless a caller assigns it.
     */
    public UserAuthApi.UserAuthResponse userAuthResponse = null;
    //登录事件：登录成功 or 失败 or 断开连接
    public EventGatewayLogin(EVENT event) {
        this.event = event;
    }

    public EventGatewayLogin(EVENT event, int flag) {
        this.event = event;
        this.flag = flag;
    }

    public EventGatewayLogin(EVENT event, Throwable throwable, int flag) {
        this.event = event;
        this.tag = throwable;
        this.flag = flag;
    }

}
