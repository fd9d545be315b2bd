/*
 * Empty concrete subclass of D with no members of its own.
 */
package com.draletro.mesh.smart.bean.test;

public class B  extends D{
}
