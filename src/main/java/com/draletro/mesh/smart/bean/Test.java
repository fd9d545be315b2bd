/*
 * Declares four private float limits, for weight and for edge length, width and height.
 */
package com.draletro.mesh.smart.bean;

public class Test {

    private static final float MAX_WEIGHT = 20.0F;
    private static final float MAX_EDGE_LENGTH = 18.0F;
    private static final float MAX_EDGE_WIDTH = 14.0F;
    private static final float MAX_EDGE_HEIGHT = 8.0F;

}
