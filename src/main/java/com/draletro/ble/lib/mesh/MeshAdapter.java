/*
 * Drives a scan, connect and login cycle for mesh lights on its own HandlerThread and turns
 * numeric controller events into calls on a client Callback. scan() installs filter parameters,
 * sets MODE_SCAN_MESH and posts LoopEventTask, which reruns every six seconds, asks the scanner to
 * start and ends the attempt after 40 seconds unless continuous scanning was requested. Scan hits
 * pass through ScanCallback into a queue drained by a separate worker thread, and the first light
 * not already pending is stored in meshPeripheralList and handed to MeshController.connect. The
 * connect-success event triggers login with the light's name and password, and login success stops
 * scanning and reports onConnect. start() must run before scan or reScan do anything, and stop()
 * releases the scanner, controller, thread and scan listener.
 */
package com.draletro.ble.lib.mesh;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.draletro.ble.lib.command.Command;
import com.draletro.utils.LeBleUtils;
import com.draletro.utils.LeLogUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 扫描Mesh灯,连接扫描到的第一个灯并登录
 */
public class MeshAdapter {

    /**
     * Error ids passed to Callback.onDisconnect; the scan timeout path passes
     * STATE_MESH_SCAN_TIMEOUT as its id instead.
     */
    public static final int ERROR_CODE_CONNECT_FAIL = 1; //连接失败
    public static final int ERROR_CODE_LOGIN_FAIL = 2; //登录失败

    /**
     * Status codes; only STATE_MESH_SCAN_COMPLETED and STATE_MESH_SCAN_TIMEOUT reach the client
     * through setStatus and onStatusChanged, and STATE_MESH_SCAN_TIMEOUT also serves as an error
     * id for onDisconnect.
     */
    public static final int STATE_IDLE = -1; // 静止状态
    public static final int STATE_CONNECTING = 0; //连接中
    public static final int STATE_CONNECTED = 1; //已连接
    public static final int STATE_LOGINING = 2; //登录中
    public static final int STATE_LOGIN = 3; //登录成功
    public static final int STATE_LOGOUT = 4; //登出
    public static final int STATE_MESH_OFFLINE = 5; //mesh灯下线(连接断开)
    public static final int STATE_MESH_SCAN_COMPLETED = 6; //mesh灯扫描完成
    public static final int STATE_MESH_SCAN_TIMEOUT = 7;///mesh灯扫描超时
    public static final int STATE_SCANING = 8; //正在进行扫描
    public static final int STATE_SCAN_COMPLETE = 9; //扫描完成
    public static final int STATE_SCAN_TIMEOUT = 10; //扫描超时

    /**
     * Modes read by LoopEventTask on every tick; only MODE_SCAN_MESH and MODE_AUTO_CONNECT_MESH do
     * work there, and any other value leaves the tick empty.
     */
    private static final int MODE_IDLE = -1; //空闲模式
    private static final int MODE_SCAN_MESH = 2; //扫描可连接的Mesh广播包
    private static final int MODE_UPDATE_MESH = 4; //扫描Mesh全局广播包,接收同步消息
    private static final int MODE_AUTO_CONNECT_MESH = 8; //对添加的Mesh进行自动连接
    private static final int MODE_OTA = 16; //OTA方式
    private static final int MODE_DELETE = 32; //删除组

    private static final String TAG = "MeshAdapter";

    private Context mContext; //上下文
    private MeshMultScan meshMultScan; //搜索器
    private MeshController meshController; //控制器
    private Callback mCallback;

    /**
     * Every light the scan worker has processed, keyed by MAC; scan() never clears it, so lights
     * from earlier scans stay reachable through getMeshPeripheral.
     */
    private Map<String, MeshPeripheral> newMeshPeripheralList; //所有扫描到的Mesh集合

    /**
     * When true, LoopEventTask skips the 40-second timeout and keeps scanning until stopped.
     */
    private boolean isScan; //扫描状态
    /**
     * Start of the current scan attempt in milliseconds; timeOut measures the 40-second window
     * from it.
     */
    private long lastScanTime; //上一次扫描时间

    /**
     * Null before start() and after stop(); enableLoop returns early in those cases.
     */
    private Handler loopHandler; //大循环,实现重连
    private MeshAdapter.LoopEventTask loopTask; //重连任务

    private ScanCallback mScanCallback;

    private final AtomicBoolean isStarted = new AtomicBoolean(); //MeshAdapter是否启动
    /**
     * Atomic because the loop thread and the scan worker read it while other code paths switch it
     * through exectMode.
     */
    private final AtomicInteger mode = new AtomicInteger(); //当前模式
    private final AtomicInteger status = new AtomicInteger(); //当前状态

    private HandlerThread mainThread;
    /**
     * Holds the single light chosen for connecting: process only adds a light when the map is
     * empty. It is cleared on connect failure, login failure and each new scan().
     */
    private Map<String, MeshPeripheral> meshPeripheralList; //正在连接的Mesh集合

    public MeshAdapter() {
        // The scan listener is created once here and registered with the scanner in start().
        this.mScanCallback = new ScanCallback();
        this.isStarted.set(false);
        this.mode.set(MODE_IDLE);
        this.status.set(STATE_IDLE);
        this.meshMultScan = MeshMultScan.getInstance();

        // Synchronized because the loop thread, the scan worker and controller callbacks all touch
        // it.
        this.meshPeripheralList = Collections.synchronizedMap(new HashMap<String, MeshPeripheral>());
        // Written by process under the adapter lock.
        this.newMeshPeripheralList = new HashMap<>();
        this.mainThread = null;
        this.loopTask = null;
        this.loopHandler = null;
        this.lastScanTime = 0;
        this.isScan = false;
        // Maps the controller's numeric events to mode changes, reconnect steps and Callback
        // calls.
        meshController = new MeshController(new MeshController.ControllerCallback() {
            @Override
            public void onMeshEvent(final MeshEvent event) {
                switch (event.event) {
                    case 90: //服务器返回消息
                        LeLogUtils.v("COMMAND_ITEM");
                        // Reply bytes are wrapped in a fresh Command so the client receives them
                        // through onCommandResponse, always flagged as a success.
                        byte[] data = (byte[]) event.obj;
                        if (mCallback != null) {
                            Command cmd = new Command();
                            cmd.datas = data;
                            mCallback.onCommandResponse(meshController.getMeshPeripheral(), mode.get(), cmd, true);
                        }
                        break;
                    case 51: //连接指令失败
                        LeLogUtils.v("COMMAND_FAILURE");
                        break;
                    case 4: //连接失败
                        LeLogUtils.e("CONNECT_FAILURE");
                        // Connect failure drops the pending light and any queued scan hits, so a
                        // later scan can choose a light afresh.
                        meshPeripheralList.clear();
                        if (mScanCallback != null) {
                            mScanCallback.cleanup();
                        }

                        if (mCallback != null) {
                            mCallback.onDisconnect(meshController, ERROR_CODE_CONNECT_FAIL);
                        }
                        break;
                    case 3: { //连接成功
                        LeLogUtils.v("CONNECT_SUCCESS");
                        // Mode and loop are stopped before login so LoopEventTask no longer asks
                        // the scanner to restart while the session is set up.
                        exectMode(MODE_IDLE); //状态机变为空闲
                        enableLoop(false);
                        setState(STATE_CONNECTED);
                        login();
                        break;
                    }
                    case 1: //登录失败
                        LeLogUtils.v("LOGIN_FAILURE");
                        exectMode(MODE_IDLE); //状态机变为空闲
                        enableLoop(false);
                        // Unlike connect failure, login failure also restarts scanning through
                        // reScan, which does nothing once the adapter is stopped.
                        meshPeripheralList.clear();
                        mScanCallback.cleanup();
                        if (mCallback != null) {
                            mCallback.onDisconnect(meshController, ERROR_CODE_LOGIN_FAIL);
                        }
                        reScan();
                        break;
                    case 0: //登录成功
                        LeLogUtils.v("LOGIN_SUCCESS");
                        // Scanning stops here, after login succeeds; the loop was already stopped
                        // on connect success.
                        meshMultScan.stopScan();
                        if (mCallback != null) {
                            mCallback.onConnect(meshController);
                        }
                        break;
                    case 22: { //接收到灯回复的通知
                        LeLogUtils.v("NOTIFICATION_RECEIVE");
                        byte[] notify = (byte[]) event.obj;
                        int op; //指令
                        int sour;
                        if (notify == null) {
                            break;
                        }
                        // Only frames of at least 20 bytes are decoded; shorter frames, and frames
                        // whose bytes 8 and 9 do not give the expected vendor code, return from
                        // onMeshEvent without reaching the client.
                        if (notify.length >= 20) {
                            // Byte 7 holds the opcode, read unsigned.
                            op = notify[7] & 0xff;
                            int vendorCode = (notify[8] << 8) + notify[9];
                            if (vendorCode != 4354) {
                                return;
                            }
                            // Bytes 3 and 4 are combined but only the low byte is kept, so sour
                            // equals notify[3] & 0xff; e.g. notify[3] = 0x05 and notify[4] = 0x01
                            // give i = 0x105 and sour = 5.
                            int i = notify[3] + (notify[4] << 8);
                            sour = i & 0xff;
                            Log.i("解码", "指令:" + op + " data:" + MeshController.toStr(notify));
                            LeLogUtils.v(String.format(Locale.getDefault(), "receive[%s]", LeBleUtils.byte2Hex(notify)));
                        } else {
                            return;
                        }

                        if (mCallback != null) {
                            mCallback.onNotify(meshController.getMeshPeripheral(), mode.get(), (byte) op, sour, notify);//解码
                        }

                        break;
                    }
                    // OTA events are only forwarded to the client; they change no mode or state
                    // here.
                    case 1000://开始进入ota升级流程
                        if (mCallback != null) {
                            mCallback.onStartOtaFile();
                        }
                        break;
                    case 1000001://OTA升级成功
                        if (mCallback != null) {
                            mCallback.onOtaSuccee();
                        }
                        break;
                    case 1000000://OTA升级失败
                        if (mCallback != null) {
                            mCallback.onOtaFail();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * 开启通知
     */
    public void startNotify() {
        // Enables notifications on the controller, then writes the single byte 1 through
        // updateNotification.
        meshController.enableNotification();
        meshController.updateNotification(new byte[]{1});
    }

    /**
     * Restarts the scan cycle with the filters and callback already installed, resetting the
     * 40-second timeout window; ignored before start().
     */
    public void reScan() {
        LeLogUtils.i("reScan");
        if (!isStarted.get()) {
            return;
        }
        lastScanTime = System.currentTimeMillis();
        exectMode(MODE_SCAN_MESH);
        enableLoop(true);
    }

    /**
     * A second call while started is ignored, so the thread and handler are created once per
     * start/stop pair.
     */
    public void start(Context context) {
        LeLogUtils.i("start");
        if (isStarted.get()) {
            LeLogUtils.i("MeshAdapter has started...");
            return;
        }
        this.mContext = context;

        mainThread = new HandlerThread("MeshAdapter Thread");
        mainThread.start();

        loopHandler = new Handler(mainThread.getLooper());
        loopTask = new LoopEventTask();

        // From here on the scanner reports hits to mScanCallback, which queues them for its
        // worker.
        meshMultScan.setLeScanCallback(mScanCallback);

        isStarted.set(true);
    }

    /**
     * 调用MeshController登陆,登陆成功之后才能操作
     */
    private void login() {
        LeLogUtils.i("login");
        if (!isStarted.get()) {
            return;
        }
        if (meshController == null) {
            return;
        }
        // Login needs a connected peripheral; otherwise the method returns silently and no login
        // event follows.
        final MeshPeripheral meshPeripheral = meshController.getMeshPeripheral();
        if (meshPeripheral == null) {
            return;
        }
        if (!meshPeripheral.isConnected()) {
            return;
        }
        byte[] name = meshPeripheral.getMeshName();
        byte[] pwd = meshPeripheral.getPassWord();
        // Name and password are padded with zeros or cut to exactly 16 bytes; e.g. a 5-byte name
        // becomes those 5 bytes plus 11 zero bytes.
        name = Arrays.copyOf(name, 16);
        pwd = Arrays.copyOf(pwd, 16);
        meshController.login(name, pwd);
    }

    /**
     * true posts the loop task for an immediate run, after which it reschedules itself every six
     * seconds; false removes it together with every other pending message on the handler.
     */
    private void enableLoop(boolean b) {
        if (loopHandler == null || loopTask == null) {
            return;
        }
        if (b) {
            loopHandler.post(loopTask);
        } else {
            loopHandler.removeCallbacks(loopTask);
            /*清空消息队列*/
            loopHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Retries compareAndSet with a freshly read value until it succeeds, which sets isStarted to b
     * atomically.
     */
    private void exectStart(boolean b) {
        while (true) {
            if (isStarted.compareAndSet(isStarted.get(), b)) {
                break;
            }
        }
    }

    /**
     * 切换状态机模式
     *
     * @param b 需要执行的状态机模式,例如:MODE_SCAN_MESH
     */
    public void exectMode(int b) {
        // Same retry pattern as exectStart, applied to the mode; LoopEventTask picks up the new
        // mode on its next tick.
        while (true) {
            if (mode.compareAndSet(mode.get(), b)) {
                break;
            }
        }
    }

    // 空实现,状态不做记录
    private synchronized void setState(int newStatus) {
    }

    /**
     * 进入空闲模式,该模式可以用来断开连接等
     */
    public void idleMode(boolean disconnect) {
        // Returns early when not started or already idle; otherwise idles the mode, stops the loop
        // and scanner, and drops the connection only when disconnect is true.
        if (!isStarted.get()) {
            return;
        }
        if (mode.get() == MODE_IDLE) {
            return;
        }
        exectMode(MODE_IDLE); //状态机切换为空闲
        enableLoop(false); //停止循环
        if (disconnect) {
            meshController.disconnect(); //断开上一个连接
        }
        meshMultScan.stopScan(); //停止搜索
    }

    /**
     * 设备是否支持
     */
    public boolean isMeshSupport() {
        return meshMultScan != null && meshMultScan.isSupport(mContext);
    }

    public boolean isEnable() {
        return meshMultScan != null && meshMultScan.isEnabled();
    }


    /**
     * 停止扫描
     */
    public void stopScan() {
        LeLogUtils.i("stopScan");
        this.isScan = false;
        // idleMode returns early when the mode is already idle, so the scanner and loop are also
        // stopped directly below.
        idleMode(true);
        MeshMultScan.getInstance().stopScan();
        enableLoop(false);
    }

    /**
     * Replaces the scanner's filter parameters without touching mode, loop or connection.
     */
    public void updateMeshParameters(List<MeshParameters> list) {
        meshMultScan.clearParameters();
        meshMultScan.addFilterParameters(list);
    }

    /**
     * Ignored before start(), while already in MODE_SCAN_MESH, with no filters or without BLE
     * support; otherwise it tears down the old scan and connection, installs the new filters and
     * callback, and starts the loop.
     */
    public void scan(List<MeshParameters> peripheralList, boolean isScan, Callback callback) {
        Log.i(TAG, "scan");
        if (!isStarted.get()) {
            Log.v(TAG, "search before start...");
            return;
        }

        if (mode.get() == MODE_SCAN_MESH) {
            Log.v(TAG, "MODE_SCAN_MESH return...");
            return;
        }

        if (peripheralList == null || peripheralList.isEmpty()) {
            return;
        }

        if (!meshMultScan.isSupport(mContext)) {
            Log.v(TAG, "ble unSupport return...");
            return;
        }
        setState(STATE_IDLE); //状态为空闲
        // While the old scan and connection are torn down, mCallback stays null so any events they
        // raise reach no client.
        mCallback = null;
        meshMultScan.stopScan(); //停止扫描
        // Blocks the calling thread until the scanner reports it has stopped.
        while (meshMultScan.isScanning()) {
        }

        meshController.disconnect(); //断开上个连接

        this.isScan = isScan;

        // Clearing the pending light lets process connect the first light found by this scan.
        meshPeripheralList.clear();

        meshMultScan.clearParameters();

        meshMultScan.addFilterParameters(peripheralList);

        exectMode(MODE_IDLE); //状态机切换为空闲
        Log.v(TAG, "--------------------");
        this.mCallback = callback;
        // Starts the 40-second window checked by LoopEventTask.timeOut.
        lastScanTime = System.currentTimeMillis();
        Log.e(TAG, "lastScanTime--->" + lastScanTime);
        exectMode(MODE_SCAN_MESH); //扫描
        enableLoop(true); //进入重连器
    }

    /**
     * 扫描或连接状态修改
     */
    private synchronized void setStatus(int newStatus, boolean anyMode, boolean forced) {
        //空闲状态
        if (!anyMode && mode.get() == MODE_IDLE) {
            // Unless anyMode is set, nothing is reported while the adapter is idle.
            return;
        }

        // Unless forced, setting the status it already has reports nothing; e.g. of two calls with
        // STATE_MESH_SCAN_COMPLETED only the first reaches onStatusChanged.
        if (!forced && status.get() == newStatus) {
            return;
        }

        // Retrying compareAndSet makes oldStatus the exact value replaced, which is then passed to
        // the callback.
        int oldStatus;
        do {
            oldStatus = status.get();
        } while (!status.compareAndSet(oldStatus, newStatus));

        if (mCallback != null) {
            mCallback.onStatusChanged(meshController, mode.get(), oldStatus, newStatus);
        }
    }

    /**
     * Shorthands that default anyMode and forced to false.
     */
    private void setStatus(int newStatus, boolean anyMode) {
        setStatus(newStatus, anyMode, false);
    }

    private void setStatus(int newStatus) {
        setStatus(newStatus, false, false);
    }


    //停止MeshAdapter并释放扫描器、控制器和工作线程
    public void stop() {
        LeLogUtils.i("stop");
        if (!isStarted.get()) {
            LeLogUtils.i("MeshAdapter has not start...");
            return;
        }

        // Clearing the flag first makes concurrent calls to scan, reScan and idleMode return early
        // during teardown.
        this.isStarted.set(false);
        this.lastScanTime = 0;

        exectMode(MODE_IDLE);
        exectStart(false);

        // isStarted is already false here, so idleMode returns at once; the loop, scanner and
        // controller are stopped explicitly below.
        idleMode(true); //进入空闲模式
        enableLoop(false);

        //停止并清理扫描器
        meshMultScan.destory();
        // The scanner is destroyed and the reference dropped, so isMeshSupport and isEnable return
        // false afterwards.
        this.meshMultScan = null;

        loopHandler.removeCallbacks(loopTask);
        loopHandler.removeCallbacksAndMessages(null);

        loopHandler = null;

        //销毁控制器
        if (meshController != null) {
            meshController.disconnect();
            meshController = null;
        }

        //销毁工作线程
        mainThread.quit();
        mainThread = null;

        // Cancelling sets the flag and wakes the scan worker so it leaves its loop.
        if (mScanCallback != null) {
            mScanCallback.cancel();
            mScanCallback = null;
        }
    }

    /**
     * 根据mac获取扫描到的设备
     */
    public MeshPeripheral getMeshPeripheral(String devMac) {
        // Looks up lights in newMeshPeripheralList, so any light processed since construction is
        // found, not only the connected one; unknown MACs give null.
        Log.e("MeshPeripheral","------newMeshPeripheralList--------"+newMeshPeripheralList.size());
        return newMeshPeripheralList.get(devMac);
    }

    public MeshController getMeshController() {
        return meshController;
    }

    public interface Callback {
        //连接
        void onConnect(MeshController controller);

        //扫描状态
        void onStatusChanged(MeshController controller, int mode, int oldStatus, int newStatus);

        //断开连接(连接断开,登录失败)
        void onDisconnect(MeshController controller, int errorId);

        //错误
        void onError(int errorId);

        /**
         * 扫描到灯
         *
         * @param peripheral
         * @param mode
         * @param scanRecord
         */
        boolean onLeScan(MeshPeripheral peripheral, int mode, byte[] scanRecord);

        /**
         * 用来同步当前Mesh组内其他灯的信息
         *
         * @param peripheral 当前连接时Mesh灯的信息
         * @param mode       mesh模式
         * @param opcode     指令
         * @param src        对应蓝牙地址
         * @param notifyData 原数据
         */
        void onNotify(MeshPeripheral peripheral, int mode, int opcode, int src, byte[] notifyData);

        /**
         * 指令回复
         *
         * @param mperipheral Mesh对等设备
         * @param mode        mesh模式
         * @param command     当前收到的数据
         * @param success     是否成功
         */
        void onCommandResponse(MeshPeripheral mperipheral, int mode, Command command, boolean success);

        /**
         * OTA成功
         */
        void onOtaSuccee();

        /**
         * OTA失败
         */
        void onOtaFail();

        /**
         * 开始OTA文件传输
         */
        void onStartOtaFile();
    }

    /**
     * 重连管理器
     */
    private final class LoopEventTask implements Runnable {

        /**
         * Interval between loop ticks and also the pause window used by autoConnect.
         */
        private static final int DELAYMILLIS = 6000;

        private long lastUpdateTime;
        /**
         * While pause is set, autoConnect skips ticks that fall within DELAYMILLIS of
         * lastUpdateTime.
         */
        private boolean pause;

        LoopEventTask() {
            this.pause = false;
            this.lastUpdateTime = 0L;
        }

        @Override
        public void run() {
            Log.e(TAG, "-----mode.get()-----:" + mode.get());
            // Dispatches on the current mode; each tick rechecks it, so a mode change takes effect
            // within six seconds.
            switch (mode.get()) {
                case MODE_SCAN_MESH: //扫描指定工程的Mesh灯
                    LeLogUtils.v("MODE_SCAN_MESH");
                    scan();
                    break;
                case MODE_AUTO_CONNECT_MESH:
                    LeLogUtils.v("AUTO_CONNECT_MESH");
                    autoConnect();
                    break;
                default:
                    break;
            }
            // Rescheduling happens whatever the mode, so in idle mode the task keeps ticking with
            // no work until enableLoop(false) or stop() removes it.
            if (loopHandler != null) {
                loopHandler.postDelayed(this, DELAYMILLIS);
            }
        }

        /**
         * 扫描方案
         */
        private void scan() {
            Log.v(TAG, "scan-----" + startScan());

            // If the scanner does not start, the mode drops to idle so later ticks do nothing
            // until scan or reScan sets it again.
            if (!startScan()) {
                exectMode(MODE_IDLE); //状态变为空闲模式
                return;
            }

            setState(STATE_SCANING);

            Log.v(TAG, "==scan===meshPeripheralList.size():" + meshPeripheralList.size());

            //扫描到了符合条件的灯
            if (meshPeripheralList.size() >= 1) {
                LeLogUtils.v("正在连接ing");
                setStatus(STATE_MESH_SCAN_COMPLETED);
                setState(STATE_SCAN_COMPLETE);
                setState(STATE_CONNECTING); //开始连接
            }
            timeOut();
        }

        /**
         * 扫描超时
         */
        private void timeOut() {
            long now = System.currentTimeMillis();
            // With continuous scanning requested the timeout never fires.
            if (!isScan) {
                // After 40 000 ms the attempt ends: timeout and then completion are reported,
                // scanning stops without disconnecting, and onDisconnect gets a null controller
                // with STATE_MESH_SCAN_TIMEOUT as its id; e.g. with a scan started at t = 0 and
                // ticks every 6 s, the tick at 42 s fires it.
                if (Math.abs(now - lastScanTime) >= 40 * 1000) {
                    LeLogUtils.e("scan timeout...");
                    setStatus(STATE_MESH_SCAN_TIMEOUT);
                    setStatus(STATE_MESH_SCAN_COMPLETED);
                    idleMode(false);//进入空闲模式
                    enableLoop(false); //停止扫描重连
                    if (mCallback != null) {
                        mCallback.onDisconnect(null, STATE_MESH_SCAN_TIMEOUT);
                    }
                }
            }
        }

        private void autoConnect() {
            LeLogUtils.v("autoConnect");
            boolean startScan = startScan();

            if (!startScan) {
                exectMode(MODE_IDLE); //状态变为空闲模式
                return;
            }

            // While paused, ticks within six seconds of lastUpdateTime return early; the first
            // later tick clears the pause.
            if (pause) {
                final long now = System.currentTimeMillis();
                if (now - lastUpdateTime < DELAYMILLIS) {
                    return;
                }
                pause = false;
            }

            // Once a light is pending, scanning stops.
            if (meshPeripheralList.isEmpty()) {
                checkOffline();
            } else {
                meshMultScan.stopScan();
            }
        }

        /**
         * Asks the scanner to start with a null argument; a false result sends both loop paths
         * back to idle.
         */
        private boolean startScan() {
            LeLogUtils.v("startScan isScanning:" + meshMultScan.isScanning() + "isStarted:" + meshMultScan.isStarted());
            return meshMultScan.startScan(null); //开始重新扫描
        }

        private void checkOffline() {
        }
    }


    /**
     * 监听扫描事件,在单独线程中逐个处理扫描到的设备
     */
    private final class ScanCallback implements com.draletro.ble.lib.scan.ScanCallback<MeshPeripheral> {

        /**
         * Scan hits waiting for the worker; it also serves as the monitor the worker waits on.
         */
        private final Queue<MeshPeripheral> mQueue;
        /**
         * MACs currently queued, used to drop repeat hits before the worker takes them; process
         * removes an entry when it dequeues it.
         */
        private final Map<String, MeshPeripheral> mMap;
        /**
         * Set by cancel to end the worker and reset on each scan start.
         */
        private final AtomicBoolean mCancelled;
        /**
         * The current worker; a worker that no longer matches it exits, so starting a new worker
         * retires the old one.
         */
        private volatile Thread mThread;

        ScanCallback() {
            mQueue = new ConcurrentLinkedQueue<MeshPeripheral>();
            mMap = new ConcurrentHashMap<>();
            mCancelled = new AtomicBoolean();
            mCancelled.set(false);
        }

        @Override
        public void onScanFail(int errorCode) {
            LeLogUtils.d(String.format(Locale.getDefault(), "search fail(errorId=%d)", errorCode));
            // Scanner failures are forwarded to the client unchanged through onError.
            if (null != mCallback) {
                mCallback.onError(errorCode);
            }
        }

        @Override
        public void onStartedScan() {
            LeLogUtils.d("onStartedScan");
            // Each scan start clears the cancel flag and launches a fresh worker.
            mCancelled.set(false);
            start();
        }

        @Override
        public void onStoppedScan() {
            LeLogUtils.d("onStoppedScan");
            // When scanning stops, pending hits are dropped and the worker is told to exit.
            cleanup();
            cancel();
        }

        /**
         * 扫描到设备
         */
        @Override
        public void onLeScan(MeshPeripheral peripheral) {
            LeLogUtils.v(String.format(Locale.getDefault(), "Scan found name[%s] mac[%s]", peripheral.getName(), peripheral.getMac()));

            // Hits are ignored while no client callback is set, e.g. during the teardown inside
            // scan().
            if (mCallback == null) {
                return;
            }


            // A MAC already waiting in the queue is not queued again.
            if (mMap.containsKey(peripheral.getMac())) {
                return;
            }

            //扫描到灯时停止循环
            enableLoop(false);

            // Queue and map change together under the queue lock before the worker is woken.
            synchronized (mQueue) {
                // 记录已入队的设备,防止重复处理
                mQueue.add(peripheral);
                mMap.put(peripheral.getMac(), peripheral);
                mQueue.notifyAll();
            }
        }

        /**
         * notifyAll wakes a worker blocked in wait so it sees the cancel flag.
         */
        public void cancel() {
            mCancelled.set(true);
            synchronized (mQueue) {
                mQueue.notifyAll();
            }
        }

        /**
         * Empties queue and map under the same lock the worker waits on.
         */
        public void cleanup() {
            synchronized (mQueue) {
                mQueue.clear();
                mMap.clear();
            }
        }

        /**
         * 启动新线程处理扫描到的设备
         */
        private void start() {
            // Each call replaces mThread, so an older worker exits at its next check.
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LeLogUtils.d("Thread start");
                    while (true) {
                        LeLogUtils.d("while");
                        // Exits when cancelled or when a newer worker has replaced this one.
                        if (mCancelled.get() || mThread != Thread.currentThread()) {
                            LeLogUtils.d("mCancelled");
                            break;
                        }
                        synchronized (mQueue) {
                            // Waits only when the queue is empty; any wake-up, including cancel or
                            // an interrupt, falls through to process, which returns when nothing
                            // is queued.
                            if (mQueue.isEmpty()) {
                                try {
                                    mQueue.wait();
                                    LeLogUtils.d("mQueue.wait()");
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    LeLogUtils.d("Thread InterruptedException");
                                }
                            }
                        }

                        //开始处理扫描到的设备
                        process();
                    }

                    // On exit the current worker empties the queue and the MAC map.
                    if (mThread == Thread.currentThread()) {
                        // The check keeps a retired worker from wiping hits queued for its
                        // successor.
                        cleanup();
                    }
                }
            });

            mThread.start();
        }

        /**
         * 处理队列里面的{@link MeshPeripheral}
         */
        private void process() {
            LeLogUtils.d("process");
            MeshPeripheral peripheral = mQueue.poll();

            // Null when the worker was woken with an empty queue.
            if (peripheral == null) {
                return;
            }

            // Removing the MAC lets the same light be queued again on a later hit.
            mMap.remove(peripheral.getMac());

            boolean connect;
            synchronized (MeshAdapter.this) {
                // Every processed light is remembered for getMeshPeripheral, whether or not it is
                // connected.
                if (!newMeshPeripheralList.containsKey(peripheral.getMac())) {
                    newMeshPeripheralList.put(peripheral.getMac(), peripheral);
                }

                //如果当前扫描到的灯(mac)已经是我们之前添加的灯,则不再次添加
                if (meshPeripheralList.containsKey(peripheral.getMac())) {
                    // A light already chosen for connecting is not connected again and not
                    // reported again through onLeScan.
                    return;
                }
                // Only the first light is connected: e.g. with lights A then B processed, A goes
                // into meshPeripheralList and is connected, while B is only reported through
                // onLeScan.
                connect = meshPeripheralList.size() == 0;
                if (connect) {
                    meshPeripheralList.put(peripheral.getMac(), peripheral);
                }
            }

            if (connect) {
                setState(STATE_CONNECTING); //连接中

                //开始连接
                meshController.connect(mContext, peripheral);
            }

            // Every processed light that is not already pending is passed to the client with its
            // raw advertisement, whether or not it was connected.
            if (mCallback != null) {
                //把广播包回调出去
                mCallback.onLeScan(peripheral, mode.get(), peripheral.getScanRecord());
            }
        }
    }
}
