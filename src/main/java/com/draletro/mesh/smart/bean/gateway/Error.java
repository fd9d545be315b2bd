/*
 * Holds a numeric error code and its message text as public fields.
 */
package com.draletro.mesh.smart.bean.gateway;

public class Error {

    public int code;
    public String msg;
}
