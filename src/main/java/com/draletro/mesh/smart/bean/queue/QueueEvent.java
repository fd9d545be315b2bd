/*
 * Tracks one pending device command (address, tag, command byte, optional params) and its retry
 * budget. retry() stamps the start time and counts an attempt, isTimeout() then reports once DELAY
 * ms have passed, and canRetry() allows attempts while the count is under MAX_COUNT.
 */
package com.draletro.mesh.smart.bean.queue;

public class QueueEvent {
    public static final int DELAY = 400;//超时时间
    public static final int DELAY2 = 5;
    public static final int MAX_COUNT = 3;//最大重复次数
    public int addr;//设备地址
    public byte tag;//设备序列号;
    public byte commond;
    private long startTime;//记录启动时间
    private int retryCount;//重复次数
    private boolean canPoll;
    private byte [] params;
    public QueueEvent(int addr, byte commond, byte tag) {
        this.addr = addr;
        this.tag = tag;
        this.commond = commond;
        retryCount = 0;
        canPoll = false;
    }
    public QueueEvent(int addr, byte commond, byte tag,byte[] params) {
        this.addr = addr;
        this.tag = tag;
        this.commond = commond;
        retryCount = 0;
        this.params=params;
        canPoll = false;
    }
    /**
     * Leaves commond at 0 and params null.
     */
    public QueueEvent(int addr, byte tag) {
        this.addr = addr;
        this.tag = tag;
        retryCount = 0;
        canPoll = false;
    }

    //判断是否超时
    public boolean isTimeout() {
        // Before the first retry() the start time is 0, so this is true at once.
        return Math.abs(System.currentTimeMillis() - startTime) >= DELAY;
    }

    //再次尝试
    public boolean canRetry() {
        // With MAX_COUNT 3, counts 0 to 2 pass, so three retry() calls use it up.
        return retryCount < MAX_COUNT;
    }

    public void retry() {
        startTime = System.currentTimeMillis();
        retryCount++;
    }

    public void setCanPoll() {
        this.canPoll = true;
    }

    public boolean isCanPoll() {
        return canPoll;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public byte[] getParams() {
        return params;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }
}
