/*
 * Annotation type holding integer codes for tune arrangement types, each a distinct bit.
 */
package com.draletro.mesh.smart.bean.tune;

public @interface IMeshTuneMode {
    int TYPE_MESH_TUNE_HAS_MUSIC = 0X01;    //自由编排
    int TYPE_MESH_TUNE_NO_MUSIC = 0X02;     //节律编排
    int TYPE_MESH_TUNE_AUTO = 0X08;         //智能编排
    int TYPE_MESH_TUNE_TEMPLATE = 0X04;     //模板编排
}
