/*
 * Contract to encode an object to bytes and decode it back.
 */
package com.draletro.mesh.smart.bean;

public interface MeshParse {

    byte[] toParams();

    void parse(byte... params);
}
