/*
 * Abstract base with no members; M bounds its type parameter by it.
 */
package com.draletro.mesh.smart.bean.test;

public abstract class D {
}
