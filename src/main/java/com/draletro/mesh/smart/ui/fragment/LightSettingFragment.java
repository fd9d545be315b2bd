/*
 * Lets the user change one mesh light's settings and push new firmware to it. initView reads the
 * device from the arguments, fills the power-memory switch, light-string point count and test
 * controls, asks the light for its version and registers on EventBus; onDestroyView unregisters
 * and unbinds. A firmware update runs as a chain: a tap starts a mesh connection through login, an
 * EventOta with status 2 opens file selection, an EventPath delivers the file, parseFile reads it,
 * ble connects through BleManager and justWrite sends OtaPacketParser packets one per write
 * callback. The loading dialog, isChooseFile and isLast are state shared along that chain.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.draletro.ble.lib.mesh.MeshAdapter;
import com.draletro.ble.lib.mesh.MeshPeripheral;
import com.draletro.ble.lib.mesh.MeshUuid;
import com.draletro.mesh.smart.AppMesh;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshTime;
import com.draletro.mesh.smart.bean.event.EventCommand;
import com.draletro.mesh.smart.bean.event.EventOta;
import com.draletro.mesh.smart.bean.event.EventPath;
import com.draletro.mesh.smart.bean.event.EventTime;
import com.draletro.mesh.smart.dialog.LoadingDialog;
import com.draletro.mesh.smart.ui.FileSelectActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.StatusBarUtil;
import com.draletro.mesh.smart.utils.SPUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 灯设置界面的碎片，包括设置 电源记忆，灯带点数，OTA 升级
 */
public class LightSettingFragment extends SingleBackFragment implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "LightSettingFragment";

    /**
     * Assigned by the ViewBinder in bind and set back to null in unbind, so these views are null
     * outside the bound view's lifetime.
     */
    TextView fragmentLightSettingTvOta;
    TextView tvVersion;
    Switch sBarSwitch;
    TextView tvMemory;
    TextView tvDes;
    LinearLayout layoutTest;
    TextView tvSj;
    Button btnModifyDeviceTypeEnter;
    LinearLayout mBeltPointsSetLL;
    TextView mLightStringPointsTv;

    /**
     * Set by justWrite or sendData once the check packet has been chosen, so the next successful
     * write callback finishes the update instead of sending again; ble resets it on each new
     * connection.
     */
    boolean isLast = false;

    /**
     * Starts a mesh connection to the given address only when the peripheral is not already
     * connected; the call returns without waiting for the connection.
     */
    private void login(String macWithColon){

        Log.e(TAG, "----login---111111111---------");
        MeshAdapter adapter=
                AppMesh.getInstance(getActivity()).getMeshAdapter();
        MeshPeripheral peripheral=
                AppMesh.getInstance(getActivity()).getMeshAdapter()
                .getMeshPeripheral(macWithColon);
        if(!peripheral.isConnected()){
            adapter.getMeshController().connect(getActivity(),peripheral);//连接蓝牙
            byte[] netKey= Arrays.copyOf(peripheral.getMeshName(),16);
            byte[] appKey=Arrays.copyOf(peripheral.getPassWord(),16);
        }
        Log.e(TAG, "----login---222222222222---------");

    }

    /**
     * Connects with BleManager and, on success, loads firmwareData into a fresh OtaPacketParser
     * and starts the write chain. A failed connect or a disconnect closes the loading dialog, and
     * only a failed connect re-enables the OTA label that parseFile disabled.
     */
    private void ble(String macWithColon, byte[] firmwareData){

        Log.e(TAG, "排序后的mac:" + macWithColon);
        BleManager.getInstance().connect(macWithColon, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.e(TAG, "开始连接");

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.e(TAG, "连接失败");
                dismissLoadDialog();
                // The label may already be null if the view was unbound before this callback ran.
                if (fragmentLightSettingTvOta != null) fragmentLightSettingTvOta.setEnabled(true);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.e(TAG, "连接成功，BleDevice即为所连接的BLE设备");

                // A new parser and a cleared isLast for every connection make a retry start at
                // packet 0 instead of continuing a previous run.
                otaPacketParser = new OtaPacketParser();
                otaPacketParser.set(firmwareData);
                isLast = false;

                justWrite(bleDevice);

            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                Log.e(TAG, "连接中断，isActiveDisConnected表示是否是主动调用了断开连接方法");
                dismissLoadDialog();
            }
        });
    }

    /**
     * Created per connection in ble; justWrite and sendData read it, so they must not run before a
     * successful connect.
     */
    private OtaPacketParser otaPacketParser;
    private byte[] iscc;

    /**
     * Splits firmware into 16-byte chunks and hands them out in order as 20-byte packets with a
     * 2-byte little-endian index and CRC, followed by a 4-byte check packet. index names the last
     * packet handed out, -1 before any.
     */
    private final class OtaPacketParser {
        private byte[] data;
        private int index = -1;
        private int total;
        private int progress;

        public void set(byte[] data) {
            clear();
            this.data = data;
            final int length = data.length;
            // total is the chunk count rounded up: 40 bytes gives 40 % 16 = 8, so total = 40 / 16
            // + 1 = 3; 32 bytes gives exactly 2; an empty array gives 0, so the writer goes
            // straight to the check packet.
            if (length % 16 == 0) {
                this.total = length / 16;
            } else {
                this.total = (int) Math.floor(length / 16 + 1);
            }
        }

        public void clear() {
            index = -1;
            total = 0;
            progress = 0;
            data = null;
        }

        public boolean hasNextPacket() {
            Log.e(TAG, "---total=" + total + "---index=" + index);
            // With total 3, index -1, 0 and 1 give true and index 2 gives false.
            return total > 0 && (index + 1) < total;
        }

        public int getNextPacketIndex() {
            return index + 1;
        }

        public byte[] getNextPacket() {
            // The packet is built before index moves, so an exception from getPacket leaves index
            // unchanged.
            final int pos = getNextPacketIndex();
            byte[] value = getPacket(pos);
            index = pos;
            return value;
        }

        /**
         * 数据包：2 字节序号 + 16 字节固件数据（不足部分填 0xFF）+ 2 字节 CRC
         */
        public byte[] getPacket(int position) {
            // Payload size is a full 16 except on the last chunk, which takes the remainder, while
            // data of 16 bytes or less is one chunk of its own length. For 40 bytes at position 2
            // that is 40 - 32 = 8, and adding the index and CRC bytes gives 12.
            int length = data.length > 16 ? (position + 1 == total ? data.length - position * 16 : 16) : data.length;
            length += 4;
            byte[] value = new byte[20];
            // A short chunk gets bytes 2 to 17 prefilled with 0xFF, so in the 8-byte example bytes
            // 10 to 17 stay 0xFF; the packet is 20 bytes either way.
            if (length < 20) {
                for (int i = 2; i < 18; i++) {
                    value[i] = (byte) 0xFF;
                }
            }
            System.arraycopy(data, position * 16, value, 2, length - 4);
            // The index goes in before the CRC because crc16 covers bytes 0 to 17, index included.
            fillIndex(value, position);
            fillCrc(value, crc16(value));

            return value;
        }

        /**
         * Carries the next index, which after the last chunk equals total (3 for 40 bytes), and
         * its CRC over the first 2 bytes; index is not moved, so repeated calls return the same
         * packet.
         */
        public byte[] getCheckPacket() {
            final byte[] value = new byte[4];
            final int index = getNextPacketIndex();
            fillIndex(value, index);
            fillCrc(value, crc16(value));
            return value;
        }

        public void fillIndex(byte[] value, int index) {
            final int pos = 0;
            value[pos] = (byte) (0x00FF & index);
            value[pos + 1] = (byte) (0x00FF & (index >> 8));
        }

        public void fillCrc(byte[] value, int crc) {
            final int pos = value.length - 2;
            value[pos] = (byte) (0x00FF & crc);
            value[pos + 1] = (byte) (0x00FF & (crc >> 8));
        }

        // CRC-16（反射多项式 0xA001，初值 0xFFFF），不含末尾 2 字节
        public int crc16(byte[] data) {
            int crc = 0xFFFF;
            int currByte;
            final int length = data.length - 2;
            short[] table = {0x0000, (short) 0xA001};
            // Works bit by bit, least significant first: table holds 0 or 0xA001, chosen by the
            // low bit of data byte xor crc. Sign extension of a negative byte never reaches the 8
            // low bits read by the shifts, and crc stays within 16 bits because it only shifts
            // right and xors with a 16-bit value.
            for (int i = 0; i < length; i++) {
                int byteValue = data[i];
                for (int j = 0; j < 8; j++) {
                    currByte = (byteValue ^ crc) & 1;
                    crc = (crc >> 1) ^ ((int) (table[currByte] & 0xffff));
                    byteValue >>= 1;
                }
            }
            return crc;
        }

        /**
         * Percentage of packets handed out, rounded down, reported as changed only when it differs
         * from the stored value: with total 3 and next index 1 it is 33, and a second call at the
         * same index returns false.
         */
        private boolean invalidateProgress() {
            final int progress = (int) Math.floor((float) getNextPacketIndex() / (float) total * 100);
            if (progress == this.progress) return false;
            this.progress = progress;
            return true;
        }

        public int getIndex() {
            return index;
        }

        public int getProgress() {
            return progress;
        }
    }

    /**
     * Messages posted here, such as the delayed 123 after a successful update, get only the
     * default handling; onDestroy drops any still pending.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Null whenever no dialog is held; dismissLoadDialog resets it so the next showLoadDialog
     * builds a fresh dialog with its new message.
     */
    private LoadingDialog loadingDialog;

    /**
     * The device MAC with its bytes in reverse order, built in initView and used by both login and
     * ble.
     */
    private String macAddress;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tagDevice = (MeshDevice) getArguments().getSerializable("tag_device");
        // Without a device nothing on this page can address a light, so the host activity is
        // closed and setup stops.
        if (tagDevice == null) {
            getActivity().finish();
            return;
        }
        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
            String title = getResources().getString(R.string.title_light_setting);
            title = String.format(java.util.Locale.getDefault(), title, tagDevice.getName());
            tagActivity.tvTitle.setText(title);
            tagActivity.tvTitle.setSupportGradient(true);
        }
        StatusBarUtil.setColor(getActivity(), 0xFFFFFFFF, 105);
        // The switch is set before the listener is attached, so restoring the saved state does not
        // fire onCheckedChanged and resend the memory command.
        sBarSwitch.setChecked(tagDevice.isMemroy());
        checkSwicht(tagDevice.isMemroy());
        sBarSwitch.setOnCheckedChangeListener(this);
        meshBle.getVersion(tagDevice.getShortAddr());
        Log.e("getMacs", "getMacs---------:" + tagDevice.getMacs());
        tvDes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });

        // Main type 9 alone gets the point-count row; the stored count, default "1", shows at once
        // while getPoints asks the light for its current value.
        if (tagDevice.getMainType() == 9) {
            meshBle.getPoints(tagDevice.getShortAddr());
            String points = SPUtils.getString(tagDevice.getMacs() + "point", "1");
            mLightStringPointsTv.setText(points);
            mBeltPointsSetLL.setVisibility(View.VISIBLE);
            mBeltPointsSetLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });
        }
        // Flags on mAppContext decide whether the test timing controls and the device-type button
        // appear.
        layoutTest.setVisibility(mAppContext.enableTimingByHand() ? View.VISIBLE : View.GONE);
        btnModifyDeviceTypeEnter.setVisibility(mAppContext.enableModifyDeviceType() ? View.VISIBLE : View.GONE);
        // Pairs with the unregister in onDestroyView; events posted before this point are not
        // delivered to this fragment.
        EventBus.getDefault().register(this);



        int adder=tagDevice.getShortAddr();

        String macs = tagDevice.getMacs();


        // MAC 地址按字节倒序排列
        String macWithoutColon="";

        // Reverses the byte order, so AA:BB:CC:DD:EE:FF becomes FF:EE:DD:CC:BB:AA; a colon follows
        // every part except index 0, which is appended last.
        String[] macAddStrings=macs.split(":");
        for (int i=macAddStrings.length-1;i>=0;i--){

            if(i==0){
                macWithoutColon+=macAddStrings[i];

            }else {
                macWithoutColon+=(macAddStrings[i])+":";
            }

        }
        macAddress=macWithoutColon;


    }

    /**
     * When a dialog is already held, message is ignored and the existing dialog is only shown
     * again.
     */
    public void showLoadDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(getActivity())
                    .setMessage(message)
                    .setCancelable(true)
                    .create();
            loadingDialog.show();
        } else {
            if (!loadingDialog.isShowing()) loadingDialog.show();
        }

    }

    public void dismissLoadDialog() {
        if (loadingDialog != null) loadingDialog.dismiss();
        loadingDialog = null;
    }

    private void showDialog() {
        // Prefills the dialog with the stored count; a confirmed non-empty entry is sent to the
        // light with setPoints, then saved and shown.
        String currentPoint = SPUtils.getString(tagDevice.getMacs() + "point", "1");
        final CustomDialog customDialog = new CustomDialog(getContext());
        customDialog.setMessage(currentPoint);
        customDialog.setYesOnClickListener(null, new CustomDialog.onYesOnClickListener() {
            @Override
            public void onYesClick(String yes) {
                if (!TextUtils.isEmpty(yes)) {
                    final int points = Integer.parseInt(yes);
                    meshBle.setPoints(tagDevice.getShortAddr(), tagDevice.getType(), points, tagDevice.getCaleMode());
                    SPUtils.put(tagDevice.getMacs() + "point", yes);
                    mLightStringPointsTv.setText(yes);
                }

            }
        });
        customDialog.show();
    }


    /**
     * Sends the next packet, or the check packet once none remain, and each write success calls
     * justWrite again, so packets go strictly one at a time. For 40 bytes that is packets 0, 1 and
     * 2, then the check packet, whose success ends the update.
     */
    private void justWrite(BleDevice bleDevice) {


        byte[] info = null;

        if (otaPacketParser.hasNextPacket()) {
            info = otaPacketParser.getNextPacket();

        } else {

            info = otaPacketParser.getCheckPacket();
            isLast = true;

        }


        BleManager.getInstance().write(
                bleDevice,
                "00010203-0405-0607-0809-0a0b0c0d1910",
                "00010203-0405-0607-0809-0a0b0c0d1913",
                info,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // 发送数据到设备成功

                        Log.e(TAG, "发送数据到设备成功total=" + total + "----current=" + current);

                        // isLast was set before this write was issued, so the callback knows
                        // whether the check packet was the one just sent.
                        if (!isLast) {

                            justWrite(bleDevice);

                        } else {


                            dismissLoadDialog();
                            // The try keeps a failure setting the label, such as a view nulled by
                            // unbind, from skipping the success toast.
                            try {
                                tvVersion.setText(mFileVersion);
                            } catch (Exception e) {

                            }

                            Toast.makeText(getActivity(), "升级成功", Toast.LENGTH_LONG).show();

                        }

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // 发送数据到设备失败

                        dismissLoadDialog();
                        Log.e(TAG, "发送数据到设备失败");
                        // Re-enables the OTA label so the user can start another attempt.
                        if (fragmentLightSettingTvOta != null) fragmentLightSettingTvOta.setEnabled(true);
                    }
                });
    }

    private byte[] sendOtaStartCommand() {

        // OTA_START in little-endian order: 0xFF01 puts the low byte 0x01 first, then 0xFF.
        return new byte[]{(byte) 0x01, (byte) 0xff};
    }

    private byte[] sendOtaEndCommand() {

        // OTA_END in little-endian order: 0xFF02 gives 0x02 then 0xFF.
        return new byte[]{(byte) 0x02, (byte) 0xff};
    }

    /**
     * Writes info to a second characteristic of the same service and, when isNext is true,
     * continues with justWrite, which needs the otaPacketParser that ble creates.
     */
    private void sendDataOta2(final BleDevice bleDevice, byte[] info, final boolean isNext) {


        BleManager.getInstance().write(
                bleDevice,
                "00010203-0405-0607-0809-0a0b0c0d1910",
                "00010203-0405-0607-0809-0a0b0c0d1912",
                info,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // 发送数据到设备成功

                        Log.e(TAG, "发送数据iscc到设备成功total=" + total + "----current=" + current);

                        if(isNext){
                            justWrite(bleDevice);
                        }

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // 发送数据到设备失败

                        dismissLoadDialog();
                        Log.e(TAG, "发送数据到设备失败");
                    }
                });
    }



    /**
     * Runs the same packet chain as justWrite, but through a BluetoothClient with writeNoRsp to
     * the MeshUuid OTA characteristic; code 0 counts as success and any other code ends the update
     * with an error toast.
     */
    private void sendData(final BluetoothClient mClient, final String finalNewMac) {

        byte[] info = null;

        if (otaPacketParser.hasNextPacket()) {
            info = otaPacketParser.getNextPacket();

        } else {

            info = otaPacketParser.getCheckPacket();
            isLast = true;

        }


        mClient.writeNoRsp(finalNewMac, MeshUuid.SERVICE.value, MeshUuid.CHARACTERISTIC_OTA.value, info, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {

                if (code == 0) {

                    if (!isLast) {

                        sendData(mClient, finalNewMac);

                    } else {


                        dismissLoadDialog();
                        try {
                            tvVersion.setText(mFileVersion);
                        } catch (Exception e) {

                        }

                        Toast.makeText(getActivity(), "升级成功", Toast.LENGTH_LONG).show();

                    }

                } else {

                    dismissLoadDialog();
                    Toast.makeText(getActivity(), "连接设备失败，请稍后再试", Toast.LENGTH_LONG).show();


                }
            }
        });
    }


    private void chooseFile(){

        // Clearing the flag first keeps a later EventOta status 2 from opening the picker again
        // unless the user taps once more; 11 is the request code.
        isChooseFile=false;
        Intent fileSelectIntent = new Intent(getActivity(), FileSelectActivity.class);
        startActivityForResult(fileSelectIntent, 11);

    }

    void onClickTestBtn(View v) {
        switch (v.getId()) {

            case R.id.fragment_light_setting_tv_ota:
            case R.id.tv_version:

                // isChooseFile makes a later EventOta status 2 open the file picker instead of
                // only closing the dialog.
                isChooseFile=true;
                showLoadDialog("");

                login(macAddress);

                break;


            case R.id.fragment_light_setting_test_timing_btn_xs:

                // Sends the phone's current time to the light.
                meshBle.setTime(tagDevice.getShortAddr(), new MeshTime(Calendar.getInstance()));

                break;
            case R.id.fragment_light_setting_test_timing_btn_dq:


                meshBle.getTime(tagDevice.getShortAddr());

                break;
            case R.id.fragment_light_setting_btn_modify_device_type:
                Bundle bundle = new Bundle();
                // Uses the same key that initView reads, so the next page gets this device.
                bundle.putSerializable("tag_device", tagDevice);
                SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.MODIFY_DEVICE_TYPE, bundle);
                break;

        }
    }

    private MeshDevice tagDevice;

    /**
     * 当电源记忆改变时
     *
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The in-memory device is updated first, then the memory setting is sent, the label
        // refreshed and pullPower asks for the light's power state.
        tagDevice.setMemroy(isChecked);
        meshBle.switchPowerMemory(tagDevice.getShortAddr(), isChecked);
        int addr = tagDevice.getShortAddr();
        Log.i("getShortAddr", "addr:" + addr);
        checkSwicht(isChecked);
        meshBle.pullPower(tagDevice.getShortAddr());
    }

    private static final int WWW = 50;
    private boolean leftTouch = false, rightTouch = false;
    private RectF leftRect = null, rightRect = null;
    private long lastTouchTimeMillis = 0;

    /**
     * 灯带点数通知
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommand(EventCommand event) {
        byte[] bytes = event.tag;
        // Only commands whose first byte is 0xcb are handled; bytes 2 and 3 hold the count low
        // byte first, so 0x2C, 0x01 gives 44 + 256 = 300.
        if (bytes[0] == (byte) 0xcb) {
            int point = (bytes[2] & 0xff) + (bytes[3] << 8);
            SPUtils.put(tagDevice.getMacs() + "point", point);

            String value = String.valueOf(point);
            mLightStringPointsTv.setText(value);

        }
    }


    /**
     * 设备时间通知
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshEvent(EventTime event) {
        tvSj.setText(event.tag.toString());
    }

    /**
     * True from an OTA tap until chooseFile runs, so EventOta status 2 opens the file picker only
     * for an update the user started.
     */
    private boolean isChooseFile = false;

    /**
     * OTA 升级状态
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshEvent(EventOta event) {
        // Status 1 ends with the success toast, 2 opens the picker when a tap is pending, and any
        // other value is a failure; each branch closes the loading dialog.
        if (event.getStatua() == 1) {
            dismissLoadDialog();
            Toast.makeText(getActivity(), "升级成功", Toast.LENGTH_LONG).show();
            // Posts message 123 after 10 seconds; onDestroy removes it if the fragment is
            // destroyed first.
            handler.sendEmptyMessageDelayed(123, 10000);
            try {
                tvVersion.setText(mFileVersion);
            } catch (Exception e) {

            }
        } else if (event.getStatua() == 2) {
            dismissLoadDialog();
            if(isChooseFile){
                chooseFile();
            }

        } else {

            dismissLoadDialog();
            Toast.makeText(getActivity(), "升级失败", Toast.LENGTH_LONG).show();

        }
    }

    private void checkSwicht(boolean b) {

        tvMemory.setText(b ? R.string.lable_light_memory_open : R.string.lable_light_memory_close);
    }

    public static final int OTA_START = 0xFF01;
    public static final int OTA_END = 0xFF02;

    /**
     * getOTA 固件路径
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshEvent2(EventPath event) {

        // An empty path skips the update while a non-empty version is still shown; with a path,
        // the dialog appears before parseFile so it covers the connect and the writes.
        mPath = event.getPath();
        String fileVersion = event.getVersion();

        if (!TextUtils.isEmpty(mPath)) {
            Log.d(TAG, "固件路径为：" + mPath);
            showLoadDialog("升级中，请勿中断...");
            parseFile();
        }

        if (!TextUtils.isEmpty(fileVersion)) {
            tvVersion.setText(fileVersion);
        }
    }

    // 固件版本
    private String mFileVersion;

    private String mPath;
    /**
     * Whole firmware file read by parseFile and handed to ble; cleared together with mPath when
     * reading fails.
     */
    private byte[] mFirmwareData;

    /**
     * Reads the file into memory, sized by available(), and takes the version from bytes 2 to 5
     * decoded with the default charset. A missing file or one shorter than 6 bytes lands in the
     * catch, which nulls all three fields before the parse error toast; otherwise the OTA label is
     * disabled and only a failed connect or write re-enables it.
     */
    private void parseFile() {
        try {
            Log.d("LightSetting_startOta", "---------parseFile-----");
            byte[] tmp = new byte[4];
            InputStream inputStream = new FileInputStream(mPath);
            mFirmwareData = new byte[inputStream.available()];
            inputStream.read(mFirmwareData);
            inputStream.close();
            System.arraycopy(mFirmwareData, 2, tmp, 0, 4);
            mFileVersion = new String(tmp);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("LightSetting_startOta", "---------parseFile-----e:" + e.getMessage());
            mFileVersion = null;
            mFirmwareData = null;
            mPath = null;
        }
        if (mFileVersion == null) {
            Toast.makeText(getActivity(), "File parse error!", Toast.LENGTH_SHORT).show();
            mPath = null;
            mFileVersion = null;
        } else {

            fragmentLightSettingTvOta.setEnabled(false);

            ble(macAddress, mFirmwareData);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the delayed message from a successful update so it is not delivered after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs the ViewBinder, which throws if a required view is absent from the layout.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters before unbinding so no EventBus handler touches the views after they are set
        // to null.
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_light_setting;
    }
}
