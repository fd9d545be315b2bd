/*
 * Reference-counted singleton that repeatedly calls XLinkCoreSDK.broadcastAdvertisement on a Timer
 * while at least one caller holds it. The first acquire starts the timer and the release that
 * drops the count to zero cancels it. Callers must pair each acquire with a release. Both methods
 * are synchronized on the instance, so the count and the timer change together.
 */
package cn.aldevia.sdk.core.util;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreSDK;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时提速的广播器
 */
public class Advertiser {
    private static final String TAG = "Advertiser";
    /**
     * A value of zero or below means no limit; the task turns it into Integer.MAX_VALUE.
     */
    private static final int DEFAULT_SPEED_UP_TIMES = -1;
    /**
     * Milliseconds between broadcasts: 3000.
     */
    private static final int DEFAULT_SPEED_UP_INTERVAL = 3 * 1000;

    /**
     * Number of acquire calls not yet released; a timer exists only while this is positive.
     */
    private volatile int refCount;
    private Timer timer;
    private AdvertiseTimerTask timerTask;
    private int speedUpTimes = DEFAULT_SPEED_UP_TIMES;
    private int speedUpInterval = DEFAULT_SPEED_UP_INTERVAL;

    private Advertiser() {

    }

    private static class LazyHolder {
        private static final Advertiser INSTANCE = new Advertiser();
    }

    public static Advertiser getInstance() {
        return LazyHolder.INSTANCE;
    }

    public synchronized void acquire() {
        XLog.d(TAG, "acquire, refCount:" + refCount);

        // Later holders only raise the count and share the timer that is already running.
        if (refCount > 0) {
            refCount++;
            return;
        }

        refCount = 1;

        XLog.d(TAG, "schedule advertise: speedUpTimes -> " + speedUpTimes + " speedUpInterval -> " + speedUpInterval);

        timer = new Timer();
        timerTask = new AdvertiseTimerTask(speedUpTimes);
        // Zero delay, so the first broadcast goes out at once and then every speedUpInterval
        // milliseconds.
        timer.scheduleAtFixedRate(timerTask, 0, speedUpInterval);
    }

    public synchronized void release() {
        XLog.d(TAG, "release, refCount:" + refCount);

        // With a count of 2 this lowers it to 1 and returns; with 1 or 0 it falls through and
        // stops. Extra releases just leave the count at 0.
        if (refCount - 1 > 0) {
            refCount--;
            return;
        }

        refCount = 0;

        XLog.d(TAG, "stop");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private static class AdvertiseTimerTask extends TimerTask {
        private int remainingTimes;

        public AdvertiseTimerTask(int times) {
            // With the default of -1 the task keeps running until release cancels it or a
            // broadcast fails.
            remainingTimes = times <= 0 ? Integer.MAX_VALUE : times;
        }

        @Override
        public void run() {
            XLog.d(TAG, "AdvertiseTimerTask run: " + hashCode());

            // The broadcast runs first. The count is lowered only after a successful broadcast,
            // and a false result cancels this task while leaving the Timer to be cancelled by
            // release.
            if (!XLinkCoreSDK.getInstance().broadcastAdvertisement()
                    || remainingTimes-- < 0) {
                cancel();
            }
        }
    }
}
