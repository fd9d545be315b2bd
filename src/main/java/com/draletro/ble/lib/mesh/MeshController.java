/*
 * Runs one session with a mesh peripheral over Bluetooth LE: connecting with a login deadline, a
 * challenge-and-reply login on the pair characteristic, encrypted command frames on the command
 * characteristic, decrypted notifications, and a packet-by-packet firmware transfer. connect hands
 * this controller to the peripheral as its MeshCallback, so connection, discovery, notification
 * and RSSI changes come back through the on* methods. login queues a write and then a read;
 * LoginCallback checks the reply, stores the derived key in token and sets isLogin. Most senders
 * pass through sendNormalCommand, which refuses to send until isLogin is set. They then build a
 * 20-byte frame with a 24-bit sequence number, encrypt it with token and a nonce from the MAC
 * bytes and that number, and queue it. Results reach the single ControllerCallback as numbered
 * MeshEvents.
 */
package com.draletro.ble.lib.mesh;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.draletro.ble.lib.bluetooth.Peripheral;
import com.draletro.ble.lib.command.Command;
import com.draletro.ble.lib.command.CommandCallback;
import com.draletro.ble.lib.command.CommandType;
import com.draletro.ble.lib.utils.ColorUtils;
import com.draletro.utils.LeArrays;
import com.draletro.utils.LeBleUtils;
import com.draletro.utils.LeLogUtils;
import com.telink.crypto.AES;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Implements MeshPeripheral.MeshCallback so that connect can pass this object to the peripheral,
 * which then calls onConnect, onDisconnect, onServicesDiscovered, onNotify and onRssiChanged on
 * it.
 */
public class MeshController implements MeshPeripheral.MeshCallback {
    private Context context;
    /**
     * Only the low 24 bits go into frames and nonces. connect sets it to Integer.MAX_VALUE so the
     * next frame starts from a random value. disconnect sets it to 0, so a frame sent after that
     * without a new connect carries number 1.
     */
    private int sequenceNumber = 0;
    private MeshPeripheral meshPeripheral = null;
    /**
     * Written only under the instance lock: cleared by disconnect, set by LoginCallback once the
     * session key is verified, and read through isLogin().
     */
    private boolean isLogin = false;
    /**
     * Eight bytes refilled in place by each login call; LoginCallback reads the same array to
     * derive the session key, so a second login before the read reply arrives changes the value
     * the key is built from.
     */
    private byte[] loginRandm = null;
    /**
     * meshName and meshPassword are set only by login after their 16-byte length check; their
     * bytewise XOR is the AES key for both the challenge and the session key; disconnect sets both
     * to null.
     */
    private byte[] meshName;
    private byte[] meshPassword;
    /**
     * Session key returned by getSessionKey; sendCommand uses it to encrypt frames and onNotify
     * uses it to decrypt packets; it is null before login and after disconnect.
     */
    private byte[] token;

    private Random random = null;
    private ControllerCallback mCallback = null;
    private LoginCallback loginCallback = null;
    private NotifyCallback notifyCallback = null;
    private NormalCallback normalCallback = null;
    private Handler mHandler = null;
    /**
     * When true, every plaintext frame built by the opcode-based senders is posted as event 90
     * before it is encrypted.
     */
    private boolean isCollectCommand = false;
    /**
     * Login deadline in seconds used by the two-argument connect.
     */
    private static final int TIMEOUTSECONDS = 20;
    /**
     * Posted on mHandler by connect and removed by connect and disconnect; it disconnects and
     * posts event 4 when login has not finished by the deadline.
     */
    private CheckDelayTask checkDelayTask;

    /**
     * The OTA tags are compared by OtaCommandCallback to pick the next step;
     * sendNextOtaPacketCommand sets TAG_OTA_WRITE on data packets and TAG_OTA_LAST on the final
     * check packet.
     */
    private static final int TAG_OTA_WRITE = 501;
    private static final int TAG_OTA_LAST = 502;
    private static final int TAG_OTA_READ = 503;
    private static final int TAG_OTA_CHECK = 504;

    /**
     * One parser per controller, so calling startOta again discards the packet position of any
     * transfer still in progress.
     */
    private final OtaCommandCallback otaCallback = new OtaCommandCallback();
    private final OtaPacketParser otaPacketParser = new OtaPacketParser();

    /**
     * new Handler() binds to the Looper of the calling thread and throws on a thread without one,
     * so the controller must be built on a Looper thread; CheckDelayTask later runs on that
     * thread.
     */
    public MeshController(ControllerCallback callback) {
        mCallback = callback;
        normalCallback = new NormalCallback();
        notifyCallback = new NotifyCallback();
        loginCallback = new LoginCallback();
        loginRandm = new byte[8];
        random = new SecureRandom();
        mHandler = new Handler();
        this.checkDelayTask = new CheckDelayTask();
    }

    /**
     * Same as the three-argument form with the 20-second login deadline.
     */
    public synchronized void connect(Context mContext, MeshPeripheral meshPeripheral) {
        connect(mContext, meshPeripheral, TIMEOUTSECONDS);
    }

    /**
     * The steps run in this order: reset the sequence, drop every pending handler task including
     * an older deadline, disconnect a still-connected earlier peripheral, start the new
     * connection, then arm the deadline. A timeoutSeconds of zero or less arms no deadline; 20
     * becomes a delay of 20000 ms.
     */
    public synchronized void connect(Context mContext, MeshPeripheral meshPeripheral, int timeoutSeconds) {

        // Integer.MAX_VALUE is above 0xffffff, so generateSequenceNumber re-seeds randomly on the
        // first frame of the new connection.
        sequenceNumber = Integer.MAX_VALUE;

        if (mHandler != null) {
            mHandler.removeCallbacks(this.checkDelayTask);
            mHandler.removeCallbacksAndMessages(null);
        }

        context = mContext;
        // An earlier peripheral that is no longer connected is replaced without a disconnect call.
        if (this.meshPeripheral != null && this.meshPeripheral.isConnected()) {
            this.meshPeripheral.disconnect();
        }
        this.meshPeripheral = meshPeripheral;
        // Passing this registers the controller for the peripheral's connection and notification
        // callbacks.
        this.meshPeripheral.connect(context, this);
        if (timeoutSeconds > 0) {
            this.mHandler.postDelayed(this.checkDelayTask, timeoutSeconds * 1000);
        }
    }

    /**
     * Drops the login first so that sendNormalCommand on other threads starts refusing, cancels
     * the deadline, closes the link and clears the key material and context. onDisconnect,
     * CheckDelayTask and the login failure paths all call it, so it can run more than once for one
     * connection.
     */
    public void disconnect() {

        synchronized (this) {
            synchronized (this) {
                isLogin = false;
            }

            if (this.mHandler != null) {
                this.mHandler.removeCallbacks(this.checkDelayTask);
                this.mHandler.removeCallbacksAndMessages(null);
            }

            if (this.meshPeripheral != null) {
                this.meshPeripheral.disconnect();
            }
            this.meshName = null;
            this.meshPassword = null;

            // With 0 stored, the next generateSequenceNumber returns 1 instead of a random start.
            this.sequenceNumber = 0;
            this.token = null;
            this.context = null;
        }
    }

    /**
     * Turns on posting of each plaintext frame as event 90.
     */
    public void setCollectCommand(boolean isCollectCommand) {
        this.isCollectCommand = isCollectCommand;
    }

    public MeshPeripheral getMeshPeripheral() {
        return this.meshPeripheral;
    }

    /**
     * Fills the given array in place from SecureRandom and returns that same array, so in login
     * rands and loginRandm are one object.
     */
    private byte[] generateRandom(byte[] randoms) {
        random.nextBytes(randoms);
        return randoms;
    }

    /**
     * Checks the device's login reply and derives the session key. The key is meshName XOR
     * meshPassword. The device's eight random bytes (rands), zero-padded to 16, are encrypted
     * under it; result is rands followed by bytes 8 to 15 of the ciphertext, reversed over the
     * range 8 to 15. If that differs from the device's 16-byte reply (the random parameter, which
     * hides the SecureRandom field), null is returned. Otherwise the app's loginRandom and rands
     * fill the two halves of a block, AES.encrypt is run again over key and that block, and the
     * whole output is reversed.
     */
    private byte[] getSessionKey(byte[] meshName, byte[] meshPassword, byte[] loginRandom, byte[] rands, byte[] random) throws Exception {
        byte[] encrypted;
        byte[] plainText = new byte[16];
        System.arraycopy(rands, 0, plainText, 0, rands.length);
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) (meshName[i] ^ meshPassword[i]);
        }
        encrypted = AES.encrypt(plainText, key);
        byte[] result = new byte[16];
        System.arraycopy(rands, 0, result, 0, rands.length);
        System.arraycopy(encrypted, 8, result, 8, 8);

        LeBleUtils.reverse(result, 8, 15);
        // A mismatch means the device did not derive the same check value from its random bytes,
        // and LoginCallback treats the null as a failed login.
        if (!LeArrays.equals(result, random)) {
            return null;
        }

        System.arraycopy(loginRandom, 0, plainText, 0, loginRandom.length);
        System.arraycopy(rands, 0, plainText, 8, rands.length);
        encrypted = AES.encrypt(key, plainText);
        LeBleUtils.reverse(encrypted, 0, encrypted.length - 1);
        return encrypted;
    }

    /**
     * Events are dropped when no ControllerCallback was supplied.
     */
    private void postMeshEvent(MeshEvent event) {
        if (mCallback != null) {
            mCallback.onMeshEvent(event);
        }
    }

    /**
     * Both arguments must be 16-byte arrays; otherwise event 1 is posted and no state changes. The
     * pair write is 17 bytes: byte 0 is 12, bytes 1 to 8 are the app's fresh random bytes, and
     * bytes 9 to 16 are the upper half of their encryption under name XOR password, reversed. This
     * is the same layout getSessionKey later checks on the device's reply. The read tagged 257 is
     * queued after the write, and LoginCallback acts only on that read.
     */
    public void login(byte[] meshNameOrLongTermKey, byte[] meshPasswordOrLtpk) {
        if (meshNameOrLongTermKey != null && meshNameOrLongTermKey.length == 16) {
            if (meshPasswordOrLtpk != null && meshPasswordOrLtpk.length == 16) {
                this.meshName = meshNameOrLongTermKey;
                this.meshPassword = meshPasswordOrLtpk;
                Log.i("meshName", toStr(meshName));
                Log.i("meshPassword", toStr(meshPassword));
                // This XOR block is the same AES key that getSessionKey rebuilds from the stored
                // name and password.
                byte[] plainText = new byte[16];
                for (int i = 0; i < plainText.length; i++) {
                    plainText[i] = (byte) (meshName[i] ^ meshPassword[i]);
                }
                Log.i("---开始plaintext", toStr(plainText));

                // rands is loginRandm itself, so the bytes sent here are the ones LoginCallback
                // later passes to getSessionKey.
                byte[] rands = generateRandom(loginRandm);
                byte[] plainText2 = new byte[16];
                Log.i("---开始randm", toStr(rands));
                Log.i("", toStr(plainText2));
                System.arraycopy(rands, 0, plainText2, 0, rands.length);
                Log.i("", toStr(plainText2));

                byte[] encrypted;
                try {
                    // The random bytes are zero-padded to 16 and encrypted with the XOR key, in
                    // the same argument order as the first encryption in getSessionKey.
                    encrypted = AES.encrypt(plainText2, plainText);
                } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchProviderException e) {
                    disconnect();
                    postMeshEvent(new MeshEvent(1));
                    return;
                }
                Log.i("---开始encrypted", toStr(encrypted));

                byte[] commandData = new byte[17];
                commandData[0] = (byte) 12;
                System.arraycopy(rands, 0, commandData, 1, rands.length);
                System.arraycopy(encrypted, 8, commandData, 9, 8);

                LeBleUtils.reverse(commandData, 9, 16);
                Log.i("commandData", toStr(commandData));
                Log.i("", toStr(commandData));
                Command command = Command.newInstance();
                command.commandType = CommandType.WRITE;
                command.datas = commandData;
                command.serviceUUID = MeshUuid.SERVICE.value;
                command.characteristicUUID = MeshUuid.CHARACTERISTIC_PAIR.value;
                // Tag 256 (0x100) marks the challenge write; LoginCallback.success ignores its
                // completion.
                command.tag = 256;
                sendCommand(command, loginCallback);

                command = Command.newInstance();
                command.commandType = CommandType.READ;
                command.serviceUUID = MeshUuid.SERVICE.value;
                command.characteristicUUID = MeshUuid.CHARACTERISTIC_PAIR.value;
                // Tag 257 equals the 0x101 that LoginCallback.success tests, so the reply to this
                // read drives the rest of the login.
                command.tag = 257;
                sendCommand(command, loginCallback);

                return;
            }
            // Reached when the password is null or not 16 bytes long.
            postMeshEvent(new MeshEvent(1));
            return;
        }

        // Reached when the name is null or not 16 bytes long.
        postMeshEvent(new MeshEvent(1));
    }


    /**
     * Builds the 8-byte send nonce. The MAC bytes are copied first, so an array longer than 8
     * throws. Byte 4 is then set to 0x01 and bytes 5 to 7 take the sequence number low byte first,
     * so only MAC bytes 0 to 3 remain. Example: sequence 0x123456 gives bytes 5 to 7 equal to 56
     * 34 12.
     */
    private byte[] getSecIVM(byte[] macBytes, int sequenceNumber) {
        byte[] nounce = new byte[8];
        System.arraycopy(macBytes, 0, nounce, 0, macBytes.length);
        nounce[4] = 0x01;
        nounce[5] = (byte) (sequenceNumber & 0xff);
        nounce[6] = (byte) ((sequenceNumber >> 8) & 0xff);
        nounce[7] = (byte) ((sequenceNumber >> 16) & 0xff);
        return nounce;
    }

    /**
     * Receive nonce: the first three MAC bytes, with bytes 3 to 7 left zero for onNotify to fill
     * from the packet.
     */
    private byte[] getSecIVS(byte[] macBytes) {
        byte[] nounce = new byte[8];
        nounce[0] = macBytes[0];
        nounce[1] = macBytes[1];
        nounce[2] = macBytes[2];
        return nounce;
    }

    /**
     * Values up to 0xffffff are just incremented. Anything larger, such as the Integer.MAX_VALUE
     * set by connect, is first replaced by Math.round(r * 0xfffffe) + 1 for a random r in [0, 1)
     * and then incremented, so each connection starts counting from a random point.
     */
    private int generateSequenceNumber() {
        if (sequenceNumber > 0xffffff) {
            sequenceNumber = Math.round((float) Math.random() * 0xfffffe) + 1;
        }
        sequenceNumber++;
        return sequenceNumber;

    }

    /**
     * Writes data unencrypted, with tag 770 and no callback, to the notify characteristic; it does
     * nothing before login.
     */
    public void updateNotification(byte[] data) {
        synchronized (this) {
            if (!this.isLogin) {
                return;
            }
        }
        Command command = Command.newInstance();
        command.commandType = CommandType.WRITE;
        command.datas = data;
        command.serviceUUID = MeshUuid.SERVICE.value;
        command.characteristicUUID = MeshUuid.CHARACTERISTIC_NOTIFY.value;
        command.tag = 770;
        sendCommand(command, null);
    }
//==========================OTA=====================================================================

    public void startOta(byte[] bytes) {
        // Needs a completed login. It loads the image into the parser and sends only the first
        // packet; OtaCommandCallback.success sends each later packet when the previous write
        // succeeds, so the transfer moves one packet at a time.
        Log.d("MeshController_startOta", "---------startOta-----" + bytes.length);
        if (!this.isLogin) {
            Log.d("MeshController_startOta", "---------设备没login-----");
            return;
        }
        // set clears index and progress, so calling startOta again restarts from packet 0.
        otaPacketParser.set(bytes);
        sendNextOtaPacketCommand();
    }

    /**
     * Sends opcode 0xC7 with no parameters as a write without response, tagged 1000, through
     * sendCommand2; that path does not check isLogin, so token must already be set.
     */
    public void sendGetVersionCommand(int address) {
        sendCommand2((byte) 0xC7, address, new byte[]{}, true, 1000, 0);
        Log.e("", "SendCommand 0xC7 getVersion");
    }

    /**
     * Shortcut that sends through NormalCallback, so success is reported as event 50.
     */
    public boolean sendCommand2(byte opcode, int address, byte[] params, boolean noResponse, Object tag, int delay) {
        return this.sendCommand(opcode, address, params, noResponse, tag, delay, normalCallback);
    }

    /**
     * Writes to the OTA characteristic without response and without encryption. While the parser
     * has packets left, it sends the next 20-byte data packet tagged TAG_OTA_WRITE. After the last
     * one it sends the 4-byte check packet tagged TAG_OTA_LAST and returns true; it returns false
     * for data packets.
     */
    private boolean sendNextOtaPacketCommand() {
        Log.d("MeshController_startOta", "---------sendNextOtaPacketCommand-----");
        UUID serviceUUID = MeshUuid.SERVICE.value;
        UUID characteristicUUID = MeshUuid.CHARACTERISTIC_OTA.value;
        Command command = Command.newInstance();
        command.serviceUUID = serviceUUID;
        command.characteristicUUID = characteristicUUID;
        command.commandType = CommandType.WRITE_NO_RESPONSE;
        boolean isCheck = false;
        if (otaPacketParser.hasNextPacket()) {
            command.datas = otaPacketParser.getNextPacket();
            for (int i = 0; i < command.datas.length; i++) {
            }
            command.tag = TAG_OTA_WRITE;
        } else {
            command.datas = otaPacketParser.getCheckPacket();
            command.tag = TAG_OTA_LAST;
            isCheck = true;
        }

        this.sendCommand(command, otaCallback);
        return isCheck;
    }

    /**
     * Builds the same 20-byte frame as sendCommand, but the nonce comes from the MAC given as a
     * string. It returns the encrypted bytes to the caller instead of queueing them on the
     * peripheral. It consumes a sequence number either way.
     */
    public byte[] sendCommandOta(byte opcode, int address, byte[] params, boolean noResponse, Object tag, int delay, CommandCallback commandCallback,String str_mac) {
        byte[] data = new byte[20];
        int seq = generateSequenceNumber();
        data[0] = (byte) (seq & 0xff);
        data[1] = (byte) (seq >> 8 & 0xff);
        data[2] = (byte) (seq >> 16 & 0xff);
        data[3] = (byte) 0;
        data[4] = (byte) 0;
        data[5] = (byte) (address & 0xff);
        data[6] = (byte) (address >> 8 & 0xff);
        data[7] = opcode;
        data[8] = (byte) 0x11;
        data[9] = (byte) 0x02;
        if (params != null) {
            System.arraycopy(params, 0, data, 10, params.length);
        }
        LeLogUtils.v(String.format(Locale.getDefault(), "mac[%s] send data[%s]", LeBleUtils.byte2Hex(opcode), LeBleUtils.byte2Hex(data)));
        if (this.isCollectCommand) {
            this.postMeshEvent(new MeshEvent(90, data));
        }
        return sendCommandOta(data, noResponse, tag, delay, commandCallback,str_mac);
    }

    /**
     * Frame layout: bytes 0 to 2 hold the sequence number low byte first, bytes 3 and 4 are zero,
     * bytes 5 and 6 hold the 16-bit address low byte first, byte 7 the opcode, bytes 8 and 9 the
     * fixed 0x11 0x02, and bytes 10 to 19 the params. Params longer than 10 bytes make arraycopy
     * throw; shorter ones leave zeros. Example: sequence 0x000102, address 0xffff and opcode 243
     * give 02 01 00 00 00 FF FF F3 11 02 followed by params.
     */
    public boolean sendCommand(byte opcode, int address, byte[] params, boolean noResponse, Object tag, int delay, CommandCallback commandCallback) {
        byte[] data = new byte[20];
        int seq = generateSequenceNumber();
        data[0] = (byte) (seq & 0xff);
        data[1] = (byte) (seq >> 8 & 0xff);
        data[2] = (byte) (seq >> 16 & 0xff);
        data[3] = (byte) 0;
        data[4] = (byte) 0;
        data[5] = (byte) (address & 0xff);
        data[6] = (byte) (address >> 8 & 0xff);
        data[7] = opcode;
        data[8] = (byte) 0x11;
        data[9] = (byte) 0x02;
        if (params != null) {
            System.arraycopy(params, 0, data, 10, params.length);
        }
        LeLogUtils.v(String.format(Locale.getDefault(), "mac[%s] send data[%s]", LeBleUtils.byte2Hex(opcode), LeBleUtils.byte2Hex(data)));
        // Event 90 carries the plaintext frame before encryption, so the posted bytes match what
        // the device decrypts.
        if (this.isCollectCommand) {

            this.postMeshEvent(new MeshEvent(90, data));
        }

        return sendCommand(data, noResponse, tag, delay, commandCallback);
    }
    /**
     * Same frame layout as sendCommand, but the result goes to the given callback; it is not gated
     * by isLogin.
     */
    public boolean sendCommand2(byte opcode, int address, byte[] params, boolean noResponse, Object tag, int delay,CommandCallback callback2) {
        byte[] data = new byte[20];
        int seq = generateSequenceNumber();
        data[0] = (byte) (seq & 0xff);
        data[1] = (byte) (seq >> 8 & 0xff);
        data[2] = (byte) (seq >> 16 & 0xff);
        data[3] = (byte) 0;
        data[4] = (byte) 0;
        data[5] = (byte) (address & 0xff);
        data[6] = (byte) (address >> 8 & 0xff);
        data[7] = opcode;
        data[8] = (byte) 0x11;
        data[9] = (byte) 0x02;
        if (params != null) {
            System.arraycopy(params, 0, data, 10, params.length);
        }
        LeLogUtils.v(String.format(Locale.getDefault(), "mac[%s] send data[%s]", LeBleUtils.byte2Hex(opcode), LeBleUtils.byte2Hex(data)));
        if (this.isCollectCommand) {

            this.postMeshEvent(new MeshEvent(90, data));
        }

        return sendCommand(data, noResponse, tag, delay, callback2);
    }

    /**
     * Encrypts the frame under token with a nonce built from the MAC bytes that the peripheral
     * returns for str_mac and the frame's own sequence bytes. It returns the ciphertext without
     * passing the built Command to the peripheral.
     */
    private byte[] sendCommandOta(byte[] data, boolean noResponse, Object tag, int delay, CommandCallback commandCallback,String str_mac) {
        Log.e("sendCommand", "------------otashuju-------------str_mac="+str_mac);
        Log.e("sendCommand", "------------otashuju-------------sequenceNumber="+sequenceNumber);
        byte[] macBytes = this.meshPeripheral.getMacBytes(str_mac);
        byte[] sk = this.token;
        // The nonce takes the command's own sequence number: commands are sent from more than one thread.
        byte[] nonce = this.getSecIVM(macBytes, (data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16);
        byte[] encData = AES.encrypt(sk, nonce, data);
        Command command = Command.newInstance();
        command.commandType = noResponse ? CommandType.WRITE_NO_RESPONSE : CommandType.WRITE;
        command.datas = encData;
        command.serviceUUID = MeshUuid.SERVICE.value;
        command.characteristicUUID = MeshUuid.CHARACTERISTIC_COMMAND.value;
        command.delay = delay;
        command.tag = tag;
        return encData;
    }

    public static  String toStr(byte[] data){
        StringBuilder bstr=new StringBuilder();
        for(byte i:data)
        {
            String temp = String.format("",i);
            if(temp.length()==1)
            {
                temp ="0"+temp;
            }
            bstr.append(temp);

        }
        return bstr.toString();
    }

    /**
     * Reads the 24-bit sequence number back out of frame bytes 0 to 2 for the nonce, encrypts the
     * whole frame with token, and queues it on the command characteristic as a write or a write
     * without response. The return value is whatever the peripheral's sendCommand reports.
     */
    private boolean sendCommand(byte[] data, boolean noResponse, Object tag, int delay, CommandCallback commandCallback) {
        byte[] macBytes = this.meshPeripheral.getMacBytes();
        byte[] sk = this.token;
        // The nonce takes the command's own sequence number: commands are sent from more than one thread.
        byte[] nonce = this.getSecIVM(macBytes, (data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16);
        byte[] encData = AES.encrypt(sk, nonce, data);
        Log.e("sendCommand macBytes",toStr(macBytes));
        Log.e("sendCommand sk",toStr(sk));
        Log.e("sendCommand nonce",toStr(nonce));
        Log.e("sendCommand data",toStr(encData));
        Command command = Command.newInstance();
        command.commandType = noResponse ? CommandType.WRITE_NO_RESPONSE : CommandType.WRITE;
        command.datas = encData;
        command.serviceUUID = MeshUuid.SERVICE.value;
        command.characteristicUUID = MeshUuid.CHARACTERISTIC_COMMAND.value;
        command.delay = delay;
        command.tag = tag;
        return this.sendCommand(command, commandCallback);
    }
//==========================light=======================================================

    /**
     * 广播设备上线
     */
    public boolean broadFoundDevice() {
        // Opcode 1 with no params to address 0xffff, the address the no-address overloads use in
        // place of a specific device.
        return sendNormalCommand((byte) 1, 0xffff, null, false);
    }

    /**
     * Through changeStatus this sends opcode 243 with params 01 01; changeClose sends 01 00.
     */
    public boolean changeOpen() {
        return changeStatus(0xffff, (byte) 1, (byte) 1);
    }

    public boolean changeOpen(int address) {
        return changeStatus(address, (byte) 1, (byte) 1);
    }

    public boolean changeClose() {
        return changeStatus(0xffff, (byte) 1, (byte) 0);
    }

    public boolean changeClose(int address) {
        return changeStatus(address, (byte) 1, (byte) 0);
    }

    public boolean changeColor(int color) {
        return changeColor(0xffff, color);
    }

    /**
     * ColorUtils fills the three HSL ints and each is narrowed to a byte, keeping its low 8 bits,
     * before being sent with opcode 226.
     */
    public boolean changeColor(int address, int color) {
        int[] hsl = new int[3];
        ColorUtils.Color2Hsl(color, hsl);
        return changeColor(address, new byte[]{(byte) hsl[0], (byte) hsl[1], (byte) hsl[2]});
    }

    private boolean changeColor(int address, byte[] value) {
        return sendNormalCommand((byte) 226, address, value, false);
    }

    /**
     * A single byte with opcode 210; the value keeps only its low 8 bits, so 300 is sent as 44.
     */
    public boolean changeLevel(int address, int saturation) {
        return changeLevel(address, new byte[]{(byte) saturation});
    }

    private boolean changeLevel(int address, byte[] value) {
        return sendNormalCommand((byte) 210, address, value, false);
    }

    /**
     * Opcode 237 with a leading 1 and then the cct byte; the four-argument form adds the
     * saturation byte and 1 or 0 for on.
     */
    public boolean changeCCT(int address, int cct) {
        return changeCCT(address, new byte[]{(byte) 1, (byte) cct});
    }

    public boolean changeCCT(int address, int cct, int saturation, boolean on) {
        return changeCCT(address, new byte[]{(byte) 1, (byte) cct, (byte) saturation, on ? (byte) 1 : (byte) 0});
    }

    private boolean changeCCT(int address, byte[] value) {
        return sendNormalCommand((byte) 237, address, value, false);
    }

    /**
     * Params are 0x10 0xF1 followed by status with opcode 234. status can add at most 8 bytes
     * before the frame's 10-byte param area is exceeded.
     */
    public boolean getStatus(int address, byte[] status) {
        byte[] result;
        if (status == null || status.length == 0) {
            result = new byte[]{(byte) 0x10, (byte) 0xf1};
        } else {
            result = new byte[status.length + 2];
            result[0] = (byte) 0x10;
            result[1] = (byte) 0xf1;
            System.arraycopy(status, 0, result, 2, status.length);
        }
        return getIntentStatus(address, result);
    }

    /**
     * 获取灯状态
     *
     * @param address 获取灯的地址
     */
    private boolean getIntentStatus(int address, byte... value) {
        return sendNormalCommand((byte) 234, address, value, false);
    }

    /**
     * 更新组信息
     *
     * @param address 设置灯的地址
     */
    public boolean updateGroup(int address, int groupId, boolean isAdd) {
        return updateGroup(address, new byte[]{(byte) (isAdd ? 0x1 : 0x0), (byte) (groupId & 0xff), (byte) (groupId >> 8 & 0xff)});
    }

    private boolean updateGroup(int address, byte[] value) {
        return sendNormalCommand((byte) 215, address, value, false);
    }

    /**
     * 获取组信息
     *
     * @param address 设置灯的地址
     */
    public boolean getGroup(int address) {
        return getGroup(address, new byte[]{});
    }

    private boolean getGroup(int address, byte[] value) {
        return sendNormalCommand((byte) 221, address, value, false);
    }

    /**
     * 改变地址
     *
     * @param address 要改变的灯的地址
     * @param newAddr 灯要改变的新地址
     * @param mac     要操作灯的mac
     */
    public boolean alterDeviceAddr(int address, int newAddr, byte[] mac) {
        byte[] data = new byte[mac.length + 2];
        data[0] = (byte) (newAddr & 0xff);
        data[1] = (byte) (newAddr >> 8 & 0xff);
        System.arraycopy(mac, 0, data, 2, mac.length);
        return alterDeviceAddr(address, data);
    }

    private boolean alterDeviceAddr(int address, byte[] data) {
        return sendNormalCommand((byte) 224, address, data, false);
    }


    /**
     * 获取所有场景
     */
    public boolean getScene() {
        return getScene(0xffff, 0);
    }

    /**
     * 获取此灯相关的所有场景
     *
     * @param address 此灯的地址
     */
    public boolean getSceneLocal(int address) {
        return getScene(address, 0xffff);
    }

    /**
     * 获取场景中用到此灯的所有场景
     *
     * @param address 此灯的地址
     */
    public boolean getSceneDetails(int address) {
        return getScene(address, 0);
    }

    /**
     * 获取场景
     *
     * @param address 获取灯的地址
     * @param sceneId 场景ID
     */
    public boolean getScene(int address, int sceneId) {
        byte[] temp = new byte[]{0x10, (byte) (sceneId)};
        return getScene(address, temp);
    }

    private boolean getScene(int address, byte[] data) {
        return sendNormalCommand((byte) 192, address, data, false);
    }

    /**
     * 新增场景
     *
     * @param address 场景依赖的灯的地址
     * @param data    命令信息
     */
    public boolean addScene(int address, byte... data) {
        return sendNormalCommand((byte) 238, address, data, false);
    }

    /**
     * 删除场景
     *
     * @param address 场景依赖的灯的地址
     * @param sceneId 场景ID
     */
    public boolean delScene(int address, int sceneId) {
        return delScene(address, new byte[]{0x0, (byte) sceneId});
    }

    private boolean delScene(int address, byte[] data) {
        return sendNormalCommand((byte) 238, address, data, false);
    }

    /**
     * 调用场景
     *
     * @param address 场景依赖的灯的地址
     * @param sceneId 场景ID
     */
    public boolean callScene(int address, int sceneId) {
        return callScene(address, new byte[]{(byte) sceneId});
    }

    private boolean callScene(int address, byte[] data) {
        return sendNormalCommand((byte) 239, address, data, false);
    }


    /**
     * 踢设备出mesh网络
     *
     * @param address 踢灯的地址
     */
    public boolean kickOut(int address) {
        return kickOut(address, new byte[]{0x1});
    }

    private boolean kickOut(int address, byte[] data) {
        return sendNormalCommand((byte) 227, address, data, false);
    }

    /**
     * 对灯设置时间
     *
     * @param address  灯的地址
     * @param calendar 存放了当前的时间的日历
     */
    public boolean setTime(int address, Calendar calendar) {
        byte[] data = new byte[]{
                (byte) (calendar.get(Calendar.YEAR) & 0xff),
                (byte) (calendar.get(Calendar.YEAR) >> 8 & 0xff),
                (byte) (calendar.get(Calendar.MONTH) + 1),
                (byte) (calendar.get(Calendar.DATE)),
                (byte) (calendar.get(Calendar.HOUR_OF_DAY)),
                (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND),
        };
        return setTime(address, data);
    }

    public boolean setTime(int address, byte[] data) {
        return sendNormalCommand((byte) 216, address, data, false);
    }

    /**
     * Opcode 232 with no params.
     */
    public boolean getTime(int address) {
        return sendNormalCommand((byte) 232, address, new byte[]{}, false);
    }

    public boolean getAlarmAll(int address) {
        return getAlarm(address, new byte[]{});
    }

    public boolean getAlarmAllIds(int address) {
        return getAlarm(address, new byte[]{});
    }

    public boolean getAlarmIds(int address) {
        return getAlarm(address, new byte[]{});
    }

    /**
     * Params 0x10 and the alarm id byte with opcode 230; getAlarmAll, getAlarmAllIds and
     * getAlarmIds send the same opcode with no params.
     */
    public boolean getAlarmByAlarmId(int address, int alarmId) {
        return getAlarm(address, new byte[]{0x10, (byte) alarmId});
    }

    private boolean getAlarm(int address, byte[] data) {
        return sendNormalCommand((byte) 230, address, data, false);
    }

    /***
     * @param address 给此灯添加闹钟
     * @param data    闹钟信息
     */
    public boolean addAlarm(int address, byte[] data) {
        return sendNormalCommand((byte) 217, address, data, false);
    }

    /**
     * 清除所有闹钟
     *
     * @param address 灯的地址
     */
    public boolean clearAlarm(int address) {
        return delAlarm(address, (byte) 0xff);
    }

    public boolean delAlarm(int address, byte alarmId) {
        return delAlarm(address, new byte[]{(byte) (0x1), alarmId});
    }

    private boolean delAlarm(int address, byte[] data) {
        return sendNormalCommand((byte) 217, address, data, false);
    }

    /**
     * 获取所有灯的信息
     */
    public boolean getDeviceInfo() {
        return getDeviceInfo(0xffff);
    }

    /**
     * Opcode 218 with the single param 0x10.
     */
    public boolean getDeviceInfo(int address) {
        return getDeviceInfo(address, new byte[]{(byte) 0x10});
    }

    private boolean getDeviceInfo(int address, byte[] data) {
        return sendNormalCommand((byte) 218, address, data, false);
    }

    /**
     * Returns false without sending for a null or empty name. The UTF-8 bytes go into a
     * zero-padded 9-byte buffer with opcode 240, and longer names are cut at 9 bytes. Example:
     * "Lamp" sends 4 bytes and then 5 zeros.
     */
    public boolean modifyDeviceName(int address, String newName) {
        if (!TextUtils.isEmpty(newName)) {
            try {
                byte[] nameByte = newName.getBytes("utf-8");

                byte[] data = new byte[9];

                System.arraycopy(nameByte, 0, data, 0, Math.min(nameByte.length, data.length));

                return modifyDeviceName(address, data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean modifyDeviceName(int address, byte[] name) {
        return sendNormalCommand((byte) 240, address, name, false);
    }

    /**
     * 获取设备名称
     *
     * @param address 灯的地址
     */
    public boolean getDeviceName(int address) {
        return getDeviceName(address, new byte[]{(byte) 0x10, (byte) 0xf0});
    }

    private boolean getDeviceName(int address, byte[] data) {
        return sendNormalCommand((byte) 234, address, data, false);
    }

    /**
     * 开关跳转
     *
     * @param address 设置灯的地址
     */
    public boolean getJumpMode(int address, int jumpModelOpen, int jumpModeClose, int jumpModeSwitch) {
        byte[] data = new byte[]{
                (byte) jumpModelOpen,
                (byte) jumpModeClose,
                (byte) jumpModeSwitch
        };
        return getJumpMode(address, data);
    }

    private boolean getJumpMode(int address, byte[] data) {
        return sendNormalCommand((byte) 242, address, data, false);
    }

    /**
     * 设置关门延时
     *
     * @param address 设置灯的地址
     */
    public boolean setCloseDelay(int address, int closeDelay) {
        return setCloseDelay(address, new byte[]{(byte) (closeDelay & 0xff), (byte) (closeDelay >> 8 & 0xff)});
    }

    /**
     * isClose true sends 0 and false sends 1, with opcode 242.
     */
    public boolean switchPowerMemory(int address, boolean isClose) {

        byte switchPowerMemory = (byte) (isClose ? 0x0 : 0x1);
        return setPowerMemory(address, switchPowerMemory);
    }

    /**
     * Opcode 203 with current as one byte, continued as two bytes low first, and temperate as one
     * byte.
     */
    public boolean setPoints(int address, int current, int continued, int temperate) {
        return sendNormalCommand((byte) 203, address, new byte[]{(byte) current,
                (byte) (continued & 0xff), (byte) (continued >> 8 & 0xff), (byte) temperate}, false);
    }

    public boolean getPoints(int address) {
        return sendNormalCommand((byte) 234, address, new byte[]{(byte) 0x10, (byte) 0xcb}, false);
    }

    private boolean setPowerMemory(int address, byte... data) {
        return sendNormalCommand((byte) 242, address, data, false);
    }

    public boolean getPowerMemory(int address) {
        return sendNormalCommand((byte) 234, address, new byte[]{(byte) 0x10, (byte) 0xf2}, false);
    }

    private boolean setCloseDelay(int address, byte[] data) {
        return sendNormalCommand((byte) 248, address, data, false);
    }

    /**
     * Reads the flag under the same lock that disconnect and LoginCallback use to write it.
     */
    public boolean isLogin() {
        synchronized (this) {
            return isLogin;
        }
    }

    /**
     * 获取关门信息
     */
    public boolean getCloseDelay(int address) {
        return getCloseDelay(address, new byte[]{});
    }

    private boolean getCloseDelay(int address, byte[] data) {
        return sendNormalCommand((byte) 249, address, data, false);
    }

    /**
     * Queues ENABLE_NOTIFY on the notify characteristic with tag 768, only after login;
     * NotifyCallback reports a failure as event 21.
     */
    public void enableNotification() {
        synchronized (this) {
            if (!this.isLogin) {
                return;
            }
        }
        Command command = Command.newInstance();
        command.commandType = CommandType.ENABLE_NOTIFY;
        command.serviceUUID = MeshUuid.SERVICE.value;
        command.characteristicUUID = MeshUuid.CHARACTERISTIC_NOTIFY.value;
        command.tag = 768;
        sendCommand(command, notifyCallback);
    }

    /**
     * Same as enableNotification, with DISABLE_NOTIFY and tag 769.
     */
    public void disableNotification() {
        synchronized (this) {
            if (!this.isLogin) {
                return;
            }
        }
        Command command = Command.newInstance();
        command.commandType = CommandType.DISABLE_NOTIFY;
        command.serviceUUID = MeshUuid.SERVICE.value;
        command.characteristicUUID = MeshUuid.CHARACTERISTIC_NOTIFY.value;
        command.tag = 769;
        sendCommand(command, notifyCallback);
    }

    /**
     * Opcode 254; the public overload builds the 10-byte payload.
     */
    private boolean setPDK(int address, byte[] pdk) {
        return sendNormalCommand((byte) 254, address, pdk, false);
    }

    /**
     * Public entry that always asks for a write with response.
     */
    public boolean sendNormalCommand(byte opcode, int address, byte[] params) {
        return sendNormalCommand(opcode, address, params, false);
    }

    /**
     * Builds and encrypts through sendCommandOta for the given MAC and returns the ciphertext; it
     * does not check isLogin.
     */
    public byte[] sendNormalCommandotA(byte opcode, int address, byte[] params,String str_mac) {
        return sendNormalCommandOta(opcode, address, params, false,str_mac);
    }

    /**
     * Like sendNormalCommand but passes a delay into the queued Command; false means either no
     * login or a refused queue.
     */
    private boolean sendNormalCommandAtDelay(byte opcode, int address, byte[] data, int delay, boolean noResponse) {
        boolean isLogin = isLogin();
        if (isLogin) {
            isLogin = sendCommand(opcode, address, data, noResponse, 0x200, delay, normalCallback);
        }

        return isLogin;
    }

    /**
     * Gate for most senders: with no login it returns false and consumes no sequence number.
     * Otherwise it sends with tag 0x200 through NormalCallback and returns the queueing result.
     */
    private boolean sendNormalCommand(byte opcode, int address, byte[] data, boolean noResponse) {
        boolean isLogin = isLogin();
        if (isLogin) {
            isLogin = sendCommand(opcode, address, data, noResponse, 0x200, 0, normalCallback);
        }
        return isLogin;
    }

    private byte[] sendNormalCommandOta(byte opcode, int address, byte[] data, boolean noResponse,String str_mac) {
        return sendCommandOta(opcode, address, data, noResponse, 0x200, 0, normalCallback,str_mac);
    }

    /**
     * meshPeripheral is only set by connect, so any send before the first connect throws.
     */
    private boolean sendCommand(Command command, CommandCallback commandCallback) {
        return this.meshPeripheral.sendCommand(command, commandCallback);
    }

    /**
     * Only logs; login is not started automatically on connect.
     */
    @Override
    public void onConnect(MeshPeripheral meshPeripheral) {
        LeLogUtils.i("connect");
    }

    /**
     * Clears the session through disconnect and then reports event 4, the same event the login
     * deadline posts.
     */
    @Override
    public void onDisconnect(MeshPeripheral meshPeripheral) {
        this.disconnect();
        if (this.mCallback != null) {
            this.mCallback.onMeshEvent(new MeshEvent(4));
        }
    }

    /**
     * Reports discovery as event 3 and nothing more.
     */
    @Override
    public void onServicesDiscovered(MeshPeripheral meshPeripheral, List<BluetoothGattService> services) {
        LeLogUtils.i("onServicesDiscovered time->" + System.currentTimeMillis());
        if (this.mCallback != null) {
            this.mCallback.onMeshEvent(new MeshEvent(3));
        }
    }

    /**
     * Every notification is decrypted, whatever its characteristic or tag. The nonce is the first
     * three MAC bytes followed by the packet's first five bytes. Example: a packet starting s0 s1
     * s2 s3 s4 gives the nonce m0 m1 m2 s0 s1 s2 s3 s4. The packet must hold at least five bytes,
     * and token must be set.
     */
    @Override
    public void onNotify(MeshPeripheral meshPeripheral, byte[] data, UUID serviceUUID, UUID characteristicUUID, Object tag) {
        byte[] macBytes = meshPeripheral.getMacBytes();
        byte[] nonce = this.getSecIVS(macBytes);
        System.arraycopy(data, 0, nonce, 3, 5);
        byte[] packets = AES.decrypt(this.token, nonce, data);
        if (this.mCallback != null) {
            this.mCallback.onMeshEvent(new MeshEvent(22, packets));
        }
    }

    /**
     * Event 60 with a null payload; the new value is not passed on.
     */
    @Override
    public void onRssiChanged(MeshPeripheral meshPeripheral) {
        if (this.mCallback != null) {
            this.mCallback.onMeshEvent(new MeshEvent(60, null));
        }
    }

    /**
     * changeStatus with the single byte 0x0E.
     */
    public boolean shortClick(int address) {
        byte group = 0x0e;
        return changeStatus(address, group);
    }

    /**
     * In the changeStatus helpers the first param byte picks the variant: 1 switch, 2 level, 0x30
     * cct and level, 3 level and switch, 9 cct and switch.
     */
    public boolean callSwitch(int address, boolean isOpen) {
        return changeStatus(address, (byte) 0x1, (byte) (isOpen ? 0x1 : 0x0));
    }

    public boolean callLevel(int address, int saturation) {
        return changeStatus(address, (byte) 0x2, (byte) saturation);
    }

    public boolean callClLevel(int address, int cct, byte saturation) {
        return changeStatus(address, (byte) 0x30, (byte) cct, saturation);
    }

    public boolean callSwitchAndLevel(int address, int saturation, boolean isOpen) {
        return changeStatus(address, (byte) 0x3, (byte) saturation, (byte) (isOpen ? 0x1 : 0x0));
    }

    public boolean callSwitchAndCct(int address, int cct, boolean isOpen) {
        return changeStatus(address, (byte) 0x9, (byte) cct, (byte) (isOpen ? 0x1 : 0x0));
    }

    /**
     * 延时开关，注意低字节先传
     *
     * @param address 灯的地址
     * @param delay   延时时间
     */
    public boolean callSwitchAndDelay(int address, int delay) {
        byte[] data = new byte[]{(byte) 0x1, (byte) 0x0, (byte) (delay & 0xff), (byte) ((delay >> 8) & 0xff)};
        return changeStatus(address, data);
    }

    /**
     * changeStatus with the single byte 15.
     */
    public boolean closeDelay(int address) {
        return changeStatus(address, (byte) 15);
    }

    /**
     * Seven params: 5, hue, saturation, on flag, then red, green and blue from the ARGB int. The
     * third HSL value is computed but not sent.
     */
    public boolean callSwitchAndColor(int address, int color, boolean isOpen) {
        int[] hsl = new int[3];
        ColorUtils.Color2Hsl(color, hsl);
        byte r;
        byte g;
        byte b;

        r = (byte) Color.red(color);
        g = (byte) Color.green(color);
        b = (byte) Color.blue(color);
        return changeStatus(address, (byte) 5, (byte) hsl[0], (byte) hsl[1], (byte) (isOpen ? 0x1 : 0x0), r, g, b);
    }

    /**
     * Params 4, hue and saturation from the HSL conversion.
     */
    public boolean callColor(int address, int color) {
        int[] hsl = new int[3];
        ColorUtils.Color2Hsl(color, hsl);
        return changeStatus(address, (byte) 0x4, (byte) hsl[0], (byte) hsl[1]);
    }

    /**
     * Params 6, hue, saturation, the saturation argument narrowed to a byte, and the on flag.
     */
    public boolean callColorAndLevelAndSwitch(int address, int color, int saturation, boolean isOpen) {
        int[] hsl = new int[3];
        ColorUtils.Color2Hsl(color, hsl);
        return changeStatus(address, (byte) 0x6, (byte) hsl[0], (byte) hsl[1], (byte) saturation
                , (byte) (isOpen ? 0x1 : 0x0));
    }

    /**
     * Params 11, mode, value low byte first, and the low 8 bits of color.
     */
    public boolean callMode(int address, int mode, int value, int color) {
        return changeStatus(address, (byte) 11, (byte) mode, (byte) (value & 0xff), (byte) (value >> 8 & 0xff), (byte) color);
    }

    /**
     * Params 12 and 0.
     */
    public boolean stopMode(int address) {
        return changeStatus(address, (byte) 12, (byte) 0);
    }

    /**
     * Params 22 followed by beltId, status, mode and brightness, each narrowed to a byte.
     */
    public boolean callBelt(int address, int beltId, int status, int mode, int brightness) {
        return changeStatus(address, (byte) 22, (byte) beltId, (byte) status, (byte) mode, (byte) brightness);
    }

    /**
     * Params 7, hue, saturation, the pitch low byte, the on flag and brightness.
     */
    public boolean callMusicMode(int address, int color, int pitch, int brightness, boolean isOpen) {
        int[] hsl = new int[3];
        ColorUtils.Color2Hsl(color, hsl);
        return changeStatus(address, (byte) 7, (byte) hsl[0], (byte) hsl[1], (byte) (pitch & 0xff), (byte) (isOpen ? 0x1 : 0x0)
                , (byte) brightness);
    }

    /**
     * 设置一键组
     *
     * @param address 灯的地址
     */
    public boolean setOneKey(int address, byte... mode) {
        return setMeshOneKey(address, mode);
    }

    /**
     * Nine zero bytes with opcode 247.
     */
    public boolean clearOneKey(int address) {
        byte[] data = new byte[9];
        Arrays.fill(data, (byte) 0);
        return setMeshOneKey(address, data);
    }

    /**
     * 获取一键组
     */
    public boolean getOneKey(int address) {
        return sendNormalCommand((byte) 234, address, new byte[]{(byte) 0x10, (byte) 0xf7}, false);
    }

    /**
     * 获取gateway信息
     */
    public boolean getGatewayInfo(int address) {
        return sendNormalCommand((byte) 234, address, new byte[]{(byte) 0x10, (byte) 0xf7, (byte) 0x1}, false);
    }

    /**
     * Opcode 234 with selector 0xF8.
     */
    public boolean sendHeartBeat(int address) {
        return sendNormalCommand((byte) 234, address, new byte[]{(byte) 0x10, (byte) 0xf8}, false);
    }

    public boolean setMeshOneKey(int address, byte[] mode) {
        return sendNormalCommand((byte) 247, address, mode, false);
    }

    /**
     * Opcode 243 with up to 10 data bytes; changeStatus2 uses opcode 241.
     */
    public boolean changeStatus(int address, byte... data) {
        return sendNormalCommand((byte) 243, address, data, false);
    }

    public boolean changeStatus2(int address, byte... data) {
        return sendNormalCommand((byte) 241, address, data, false);
    }

    /**
     * 设置pdk
     *
     * @param address 设置灯的地址
     */
    public boolean setPDK(int address, byte[] suiteMac, byte[] trailCode) {
        if (suiteMac == null || trailCode == null) {
            return false;
        }
        if (suiteMac.length + trailCode.length > 10) {
            return false;
        }
        byte[] result = new byte[10];
        System.arraycopy(suiteMac, 0, result, 0, suiteMac.length);
        System.arraycopy(trailCode, 0, result, suiteMac.length, trailCode.length);
        return setPDK(address, result);
    }

    /**
     * 更改灯的主要类型
     *
     * @param address 灯的地址
     */
    public boolean updateMainType(int address, byte mainType, byte secondTag) {
        return sendNormalCommand((byte) 246, address, new byte[]{(byte) 0x1, mainType, secondTag, (byte) 0x55}, false);
    }

    /**
     * 更改灯的次要类型
     *
     * @param address 灯的地址
     */
    public boolean updateSecondType(int address, byte secondType, byte mainTag) {
        return sendNormalCommand((byte) 246, address, new byte[]{(byte) 0x2, secondType, mainTag, (byte) 0x55}, false);
    }

    /**
     * 设置校验温度
     */
    public boolean setCheckKey(int address, int current, int continueTime, int check) {
        return sendNormalCommand((byte) 204, address, new byte[]{(byte) (current & 0xff), (byte) (current >> 8 & 0xff),
                (byte) (continueTime & 0xff), (byte) (continueTime >> 8 & 0xff), (byte) check}, false);
    }

    /**
     * 获取校验温度
     */
    public boolean getCheckValue(int address) {
        return sendNormalCommand((byte) 234, address, new byte[]{(byte) 0x10, (byte) 0xcc}, false);
    }


    /**
     * The only output channel: every result, error and received packet arrives here as a
     * MeshEvent.
     */
    public interface ControllerCallback {
        void onMeshEvent(MeshEvent event);
    }

    /**
     * Used by the opcode senders: success posts event 50 with the Command so listeners can match
     * its tag and bytes. Errors are not reported. timeout returns true, whereas the other
     * callbacks in this class return false.
     */
    private class NormalCallback implements CommandCallback {

        @Override
        public void success(Peripheral peripheral, Command command, Object result) {
            postMeshEvent(new MeshEvent(50, command));
        }

        @Override
        public void error(Peripheral peripheral, Command command, int errorCode) {

        }

        @Override
        public boolean timeout(Peripheral peripheral, Command command) {
            return true;
        }
    }

    /**
     * Reports only failures, as event 21; success and timeout produce no event.
     */
    private class NotifyCallback implements CommandCallback {

        @Override
        public void success(Peripheral peripheral, Command command, Object result) {

        }

        @Override
        public void error(Peripheral peripheral, Command command, int errorCode) {
            postMeshEvent(new MeshEvent(21));
        }

        @Override
        public boolean timeout(Peripheral peripheral, Command command) {
            return false;
        }
    }

    /**
     * Finishes login when the pair read returns. Byte 0 of the reply equal to 0x0E is treated as a
     * rejection and reported as event 1. Otherwise bytes 1 to 16 are the device's check value, and
     * the first 8 of them are its random bytes; the reply must therefore hold at least 17 bytes.
     */
    private class LoginCallback implements CommandCallback {
        @Override
        public void success(final Peripheral peripheral, Command command, Object result) {
            // tag is an Object, so the int 0x101 is boxed and matches the Integer 257 that login
            // stored; the write tagged 256 falls through.
            if (command != null && command.tag.equals(0x101)) {
                final byte[] random = (byte[]) result;
                if ((random == null) || (random.length == 0)) {
                    return;
                }
                if (random[0] == (byte) 0x0e) {
                    if (mCallback != null) {
                        mCallback.onMeshEvent(new MeshEvent(1));
                    }
                    return;
                }
                byte[] random16 = new byte[16];
                byte[] random8 = new byte[8];
                System.arraycopy(random, 1, random16, 0, 16);
                System.arraycopy(random, 1, random8, 0, 8);
                try {
                    Log.e("LoginCallback", "--LoginCallback---meshName=" + meshName + "--------meshPassword=" + meshPassword + "---------loginRandm=" + loginRandm);
                    Log.i("meshName", toStr(meshName));
                    Log.i("meshPassword", toStr(meshPassword));
                    token = getSessionKey(meshName, meshPassword, loginRandm, random8, random16);
                    Log.i("-------------token", toStr(token));
                    Log.i("-------------loginRandm", toStr(loginRandm));
                    Log.i("-------------rands", toStr(random8));
                    Log.i("", toStr(random16));
                    Log.i("", toStr(token));
                    // A null key means the device's check value did not match, so the link is
                    // closed and event 1 carries the text token error.
                    if (token == null) {
                        disconnect();
                        postMeshEvent(new MeshEvent(1, "token error"));
                        return;
                    }
                    // Set under the instance lock so that isLogin() on other threads sees it
                    // before events 1000 and then 0 are posted.
                    synchronized (MeshController.this) {
                        isLogin = true;
                    }
                    postMeshEvent(new MeshEvent(1000));
                    postMeshEvent(new MeshEvent(0));
                } catch (Exception e) {
                    // Any exception from key derivation ends the session and posts event 1 with
                    // the exception message.
                    disconnect();
                    postMeshEvent(new MeshEvent(1, e.getMessage()));
                }
            }
        }

        @Override
        public void error(Peripheral peripheral, Command command, int errorCode) {
            // Either login step failing posts event 1 with the error code, but the connection is
            // left open.
            postMeshEvent(new MeshEvent(1, errorCode));
        }

        @Override
        public boolean timeout(Peripheral peripheral, Command command) {
            return false;
        }
    }

    /**
     * Runs on the handler thread when the deadline passes; with no login by then it disconnects
     * and posts event 4, and after a login it does nothing.
     */
    private final class CheckDelayTask implements Runnable {

        @Override
        public void run() {
            synchronized (MeshController.class) {
                if (!isLogin) {
                    disconnect();
                    postMeshEvent(new MeshEvent(4));
                }
            }
        }
    }

    /**
     * Drives the OTA chain. A successful data write sends the next packet. Success of the check
     * packet posts event 1000001. Any error posts event 1000000 and sends nothing further, which
     * stops the transfer.
     */
    private class OtaCommandCallback implements CommandCallback {
        @Override
        public void success(Peripheral peripheral, Command command, Object result) {
            if (command.tag.equals(TAG_OTA_WRITE)) {
                sendNextOtaPacketCommand();
            } else if (command.tag.equals(TAG_OTA_READ)) {
                sendNextOtaPacketCommand();
            } else if (command.tag.equals(TAG_OTA_CHECK)) {
                // read packet state success
            } else if (command.tag.equals(TAG_OTA_LAST)) {
                postMeshEvent(new MeshEvent(1000001, command));
            }
        }

        @Override
        public void error(Peripheral peripheral, Command command, int errorCode) {
            postMeshEvent(new MeshEvent(1000000, command));
        }

        /**
         * Every timeout returns false; only a TAG_OTA_READ timeout also moves on to the next
         * packet.
         */
        @Override
        public boolean timeout(Peripheral peripheral, Command command) {
            if (command.tag.equals(TAG_OTA_CHECK)) {
                LeLogUtils.d("last read packet response timeout : ");
                return false;
            }
            if (command.tag.equals(TAG_OTA_READ)) {
                sendNextOtaPacketCommand();
            }
            return false;
        }
    }

    /**
     * Cuts the image into 16-byte slices. index is the last packet handed out, or -1 before the
     * first; total is the packet count.
     */
    private final class OtaPacketParser {
        private byte[] data;
        private int total;
        private int index;
        private int progress;

        public OtaPacketParser() {
            this.index = -1;
        }

        /**
         * total is size / 16 rounded up: 96 bytes give 6 packets and 100 bytes give 7. An empty
         * image gives 0, so the first send is already the check packet.
         */
        public void set(byte[] data) {
            this.clear();
            this.data = data;
            final int size = data.length;
            final int packetDataMaxLength = 16;
            if ((size % packetDataMaxLength) == 0) {
                this.total = size / packetDataMaxLength;
            } else {
                this.total = (int) Math.floor((size / packetDataMaxLength) + 1);
            }
        }

        public void clear() {
            this.progress = 0;
            this.total = 0;
            this.index = -1;
            this.data = null;
        }

        /**
         * True while a packet with number index + 1 exists.
         */
        public boolean hasNextPacket() {
            return this.total > 0 && this.index + 1 < this.total;
        }

        public int getNextPacketIndex() {
            return this.index + 1;
        }

        /**
         * Builds the packet first and only then advances index, so index always names the last
         * packet returned.
         */
        public byte[] getNextPacket() {
            final int packetIndex = this.getNextPacketIndex();
            final byte[] packet = this.getPacket(packetIndex);
            this.index = packetIndex;
            return packet;
        }

        /**
         * The packet is 20 bytes: index low byte first in bytes 0 and 1, up to 16 data bytes from
         * byte 2, and the CRC in bytes 18 and 19. A short final slice leaves 0xFF after the data.
         * Example: 100 bytes at index 6 take 100 - 96 = 4 bytes into bytes 2 to 5 and leave bytes
         * 6 to 17 as 0xFF. An image of 16 bytes or less is sent whole as packet 0.
         */
        public byte[] getPacket(int index) {
            int fileLength = this.data.length;
            final int packetDataMaxLength = 16;
            if (fileLength > packetDataMaxLength) {
                if ((index + 1) == this.total) {
                    fileLength -= index * packetDataMaxLength;
                } else {
                    fileLength = packetDataMaxLength;
                }
            }

            final int packetStateByteLength = 2;
            final int packetVerifyByteLength = 2;
            final int packetLength = fileLength + packetVerifyByteLength + packetStateByteLength;
            final byte[] packet = new byte[20];

            // Only bytes 2 to 17 are preset, because the index and CRC bytes are written
            // afterwards anyway.
            if (packetLength < packet.length) {
                for (int i = 2; i < packet.length - 2; i++) {
                    packet[i] = (byte) 0xff;
                }
            }
            // The slice starts at index * 16 in the image.
            System.arraycopy(this.data, index * packetDataMaxLength, packet, packetStateByteLength, fileLength);
            this.fillIndex(packet, index);
            this.fillCrc(packet, this.crc16(packet));
            return packet;
        }

        /**
         * Four bytes: the next index, which after the last data packet equals total, and the CRC
         * of those two bytes. Example: 7 packets give 07 00 followed by the CRC.
         */
        public byte[] getCheckPacket() {
            final byte[] packet = new byte[4];
            final int packetIndex = this.getNextPacketIndex();
            fillIndex(packet, packetIndex);
            this.fillCrc(packet, this.crc16(packet));
            return packet;
        }

        /**
         * Writes the index low byte first into the first two bytes.
         */
        public void fillIndex(byte[] packet, int index) {
            packet[0] = (byte) (index & 0xff);
            packet[1] = (byte) (index >> 8 & 0xff);
        }

        /**
         * Puts the CRC low byte first into the last two bytes of whatever length the packet has.
         */
        public void fillCrc(byte[] packet, int crc) {
            final int crcPosStart = packet.length - 2;
            packet[crcPosStart] = (byte) (crc & 0xff);
            packet[crcPosStart + 1] = (byte) (crc >> 8 & 0xff);
        }

        /**
         * Reflected CRC-16 with polynomial 0xA001, start value 0xFFFF and no final XOR (the
         * CRC-16/MODBUS parameters), over every byte except the last two. Each byte is
         * sign-extended into data, but only its lowest bit is read in each of the eight steps, so
         * the extension never affects the result. The & 0xffff undoes the sign of the short
         * 0xA001.
         */
        public int crc16(final byte[] packet) {
            int length = packet.length - 2;
            int value = 0xffff;
            short[] tb = new short[]{0x0000, (short) 0xa001};

            for (int index = 0; index < length; ++index) {
                int data = packet[index];
                for (int i = 0; i < 8; ++i) {
                    value = (value >> 1) ^ (tb[(value ^ data) & 1] & 0xffff);

                    data >>= 1;
                }
            }
            return value;
        }

        /**
         * Progress is the next index over total as a percentage, rounded down; it returns true
         * only when that percentage changes. Example: 7 packets with next index 4 give 57.
         */
        private boolean invalidateProgress() {
            final float progressFlag = (float) this.getNextPacketIndex() / this.total * 100;
            final int progress = (int) Math.floor(progressFlag);
            if (progress == this.progress) return false;
            this.progress = progress;
            return true;
        }

        /**
         * Last value stored by invalidateProgress; clear resets it to 0.
         */
        public int getProgress() {
            return this.progress;
        }
    }
}
