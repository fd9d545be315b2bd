/*
 * Annotation type holding integer loop-mode codes, each a distinct single bit.
 */
package com.draletro.mesh.smart.bean.music;

public @interface MusicLoopMode {
    int LOOP_MODE_IDLE = 0x01;//空闲模式
    int LOOP_MODE_LIST = 0x08;//列表模式
    int LOOP_MODE_RANDOM = 0x04;//随机模式
    int LOOP_MODE_SINGLE = 0x02;//单曲
}
