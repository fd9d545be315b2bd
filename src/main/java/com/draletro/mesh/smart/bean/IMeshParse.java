package com.draletro.mesh.smart.bean;

/**
 * 功能: 编解码数据接口
 */
public interface IMeshParse<T> {

  // 数据加解密密钥表 (256 字节)
  byte[] MESH_DATE_KEY = new byte[256];

  /**
   * 解码
   *
   * @param input 数据源
   */
  void encrypt(T input);

  /**
   * 编码
   */
  T encode();
}
