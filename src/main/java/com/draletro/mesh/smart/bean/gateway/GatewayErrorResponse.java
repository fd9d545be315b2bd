/*
 * Pairs a text string with a nested Error holding code and message.
 */
package com.draletro.mesh.smart.bean.gateway;

public class GatewayErrorResponse {
    public String text;
    public Error error;

}
