/*
 * Generic holder of one package-visible field whose type is bounded by D.
 */
package com.draletro.mesh.smart.bean.test;

public class M<T extends D> {
     T targer;
}
