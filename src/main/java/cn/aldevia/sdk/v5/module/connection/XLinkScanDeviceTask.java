/*
 * Runs a LAN discovery scan for a set of product ids. execute registers a discovery listener with
 * the UDP server manager and starts a timer that broadcasts one scan per product at once and then
 * every scan interval, plus an optional one-shot timer task that ends the scan. Each answering
 * device of a wanted product is reported once per task, deduplicated by device tag. onStop removes
 * the listener and cancels the timer, and it locks the same monitor as execute, so cleanup cannot
 * interleave with setup.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.xlinkpro.DiscoverListener;
import cn.aldevia.sdk.core.java.xlinkpro.XLinkUdpServerManager;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.listener.XLinkScanDeviceListener;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks for devices of the given products on the LAN: a discovery broadcast goes out at once and
 * then every retry interval, and each device that answers is reported once to the scan listener
 * (through the task's listener executor, while the scan runs).
 * The task completes (with no result) when the scan time (setTotalTimeout) is over; without one
 * it scans until cancelled.
 */
public class XLinkScanDeviceTask extends Task<Void> {
    private static final String TAG = "XLinkScanDeviceTask";
    private static final int DEFAULT_SCAN_INTERVAL = 1000;

    private final List<String> mProductIds;
    private final int mScanTime;
    private final int mScanInterval;
    private final XLinkScanDeviceListener mScanListener;
    /**
     * A concurrent set, so that add both checks and records a find in one step while answers come
     * in from the discovery callback; add returns false for a tag already present.
     */
    private final Set<String> mFoundTags = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Written only under the task's monitor, in execute and onStop.
     */
    private Timer mTimer;

    private final DiscoverListener mDiscoverListener = new DiscoverListener() {
        @Override
        public void onDeviceResponseInfo(byte[] mac, byte[] pid, String macStr, String pidStr) {
            // Answers for products not asked for are ignored; the match is by exact product id
            // string.
            if (!mProductIds.contains(pidStr)) {
                return;
            }
            final XDevice device = new XDevice();
            device.setMac(mac);
            device.setProductId(pidStr);
            // The state check keeps answers that arrive after the task stopped from being
            // recorded. add then lets only the first answer of a tag through, so a device that
            // answers each of three broadcasts is reported once.
            if (getState() == State.RUNNING && mFoundTags.add(device.getDeviceTag())) {
                XLog.d(TAG, "found device " + device.getDeviceTag());
                if (mScanListener != null) {
                    // told as the task's other news, and only while the scan still runs
                    tellListener(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again when the runnable runs, because the scan may have
                            // ended between queueing it and running it.
                            if (getState() == State.RUNNING) {
                                mScanListener.onScanResult(device);
                            }
                        }
                    });
                }
            }
        }
    };

    private XLinkScanDeviceTask(Builder builder) {
        super(builder);
        mProductIds = builder.productIds;
        mScanTime = builder.scanTime;
        mScanInterval = builder.scanInterval;
        mScanListener = builder.scanListener;
    }

    @Override
    public synchronized void execute() throws Exception {
        // execute holds the monitor, so onStop either ran before this check, or waits until setup
        // ends and then removes what was set up.
        if (getState() != State.RUNNING) {
            // cancelled before the run began; onStop has already cleaned up
            return;
        }
        // An empty product list could match no answer, so the task fails at once with code 400601.
        if (mProductIds.isEmpty()) {
            setError(new XLinkCoreException("no product id to scan for", 400601));
            return;
        }
        XLinkUdpServerManager.getInstance().addDiscoverListener(mDiscoverListener);
        // The timer thread is a daemon named after the task, so a scan left running does not keep
        // the JVM alive.
        mTimer = new Timer(TAG, true);
        // A fixed-delay schedule with no initial delay: with an interval of 1000, broadcasts go
        // out near 0, 1000 and 2000 ms, one per product each time.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (String pid : mProductIds) {
                    XLinkUdpServerManager.getInstance().broadcastScan(null, pid);
                }
            }
        }, 0, mScanInterval);
        // A scan time of zero or less schedules no end, so only cancelling stops the scan.
        if (mScanTime > 0) {
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Completing with null is the normal end of a scan; each find already went to
                    // the scan listener.
                    setResult(null);
                }
            }, mScanTime);
        }
    }

    @Override
    public void onStop(Task<Void> task, Result<Void> result) {
        // This is the same monitor execute holds, so cleanup never runs partway through setup.
        synchronized (this) {
            XLinkUdpServerManager.getInstance().removeDiscoverListener(mDiscoverListener);
            if (mTimer != null) {
                mTimer.cancel();
                // Cleared so that a second stop finds no timer to cancel.
                mTimer = null;
            }
        }
        super.onStop(task, result);
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends Task.Builder<XLinkScanDeviceTask, Builder, Void> {
        /**
         * Starts empty, so a task built without setProductIds fails in execute with code 400601.
         */
        private List<String> productIds = new ArrayList<>();
        private int scanTime;
        private int scanInterval = DEFAULT_SCAN_INTERVAL;
        private XLinkScanDeviceListener scanListener;

        private Builder() {
        }

        /**
         * Products to look for.
         */
        public Builder setProductIds(String... productIds) {
            // Copied into a new list, so later writes to the caller's array do not change the
            // scan.
            this.productIds = new ArrayList<>(Arrays.asList(productIds));
            return this;
        }

        /**
         * How long the scan runs, in ms.
         */
        @Override
        public Builder setTotalTimeout(int scanTime) {
            // Kept here as the scan time and not passed to the base builder, so this setter gives
            // the base task no timeout.
            this.scanTime = scanTime;
            return this;
        }

        /**
         * Pause between two discovery broadcasts, in ms.
         */
        @Override
        public Builder setRetryInterval(int scanInterval) {
            // A zero or negative interval is ignored and the previous value stays (1000 ms by
            // default), since Timer.schedule rejects a period that is not positive.
            if (scanInterval > 0) {
                this.scanInterval = scanInterval;
            }
            return this;
        }

        public Builder setScanDeviceListener(XLinkScanDeviceListener listener) {
            this.scanListener = listener;
            // The scan listener also becomes the task's general listener, so it hears completion
            // and errors too.
            return setListener(listener);
        }

        @Override
        public XLinkScanDeviceTask build() {
            return new XLinkScanDeviceTask(this);
        }
    }
}
