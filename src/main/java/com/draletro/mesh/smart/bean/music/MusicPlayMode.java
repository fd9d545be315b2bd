package com.draletro.mesh.smart.bean.music;

/**
 * Idle is -1, outside the 0 to 4 range used by the other actions.
 */
public @interface MusicPlayMode {
    int ACTION_IDLE = -0x01;//空闲模式-未播放
    int ACTION_PLAY = 0x00;//播放模式
    int ACTION_PLAYING = 0x01;//播放中
    int ACTION_PAUSE = 0x02;//暂停
    int ACTION_STOP = 0X03;//停止
    int ACTION_SUSPEND = 0x04;//搁置
}
