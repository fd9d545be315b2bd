/*
 * Holds one shared string constant; nothing else is declared here.
 */
package com.draletro.utils;

public class LeConstants {

    public static final String ILUX_LIGHT = "iLuxLight";
}
