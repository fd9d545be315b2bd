/*
 * Builds a sharing QR code from the MeshShare passed in the fragment arguments and shows it as a
 * bitmap with a text for its grade. initView reads the arguments, loads the user's groups and
 * scenes, keeps those with non-empty names while summing a byte length for each list, hands both
 * lists to MeshQrCode.encrypt, then renders getQrText into the image view and styles the host
 * toolbar. The resulting text is kept in strQrCode, which sendInfo and sendData resend over UDP on
 * background threads until onDestroyView sets isDestroy.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshQrCode;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.StatusBarUtil;
import com.draletro.zxing.utils.QrCodeUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

public class QrCodeFragment extends SingleBackFragment {


    /**
     * Argument keys: KEY_SHARE_CODE holds the Serializable MeshShare, and KEY_SHARE_GRADE holds
     * the int grade given to MeshQrCode.
     */
    public static final String KEY_SHARE_CODE = "key_share_code";
    public static final String KEY_SHARE_GRADE = "key_share_grade";

    /**
     * Filled by QrCodeFragment$$ViewBinder from the layout ids and set back to null on unbind.
     */
    ImageView fragmentQrcodeIvQr;
    TextView fragmentQrcodeTvContext;

    private MeshShare meshShare;

    private MeshQrCode qrCode;
    /**
     * Text encoded into the QR image; set in initView and read by the sender threads, so those
     * threads must not start before initView has produced it.
     */
    private String strQrCode;
    private int grade;
    /**
     * Volatile because it is written on the main thread in onDestroyView and read in the sender
     * threads' loops, which stop once it is true.
     */
    private volatile boolean isDestroy;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_code;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the resend loops in sendInfo and sendData; each loop first finishes its current
        // send and sleep.
        isDestroy = true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Bundle arguments = getArguments();
        meshShare = (MeshShare) arguments.getSerializable(KEY_SHARE_CODE);
        // getInt yields 0 when the key is absent.
        grade = arguments.getInt(KEY_SHARE_GRADE);
        // Without a share there is nothing to encode, so the host activity is closed and setup
        // stops.
        if (meshShare == null) {
            mBaseActivity.finish();
            return;
        }
        qrCode = new MeshQrCode(grade);

        List<MeshGroup> groups = appDb.getGroups(meshShare.getUserName());
        List<MeshGroup> newGroup = new ArrayList<>();
        // The length starts at 1, and each named group adds 2, plus 1, plus its UTF-8 byte count;
        // for example, the names "A" and "Kitchen" give 1 + 4 + 10 = 15. Groups with empty names
        // are left out of both the list and the count.
        int len = 1;
        for (MeshGroup group : groups) {
            String groupName = group.getGroupName();
            if (!TextUtils.isEmpty(groupName)) {
                newGroup.add(group);
                len+=2;
                try {
                    byte[] bytes = groupName.getBytes("utf-8");
                    len+=1;
                    len+=bytes.length;

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If UTF-8 encoding were unavailable, only the one byte is counted and the
                    // name bytes are not.
                    len+=1;
                }
            }
        }
        List<MeshScene> scenes = appDb.getScenes(meshShare.getUserName());
        List<MeshScene> newScene = new ArrayList<>();
        // Scenes are counted the same way: start at 1 and add 3 plus the UTF-8 length of each
        // non-empty name.
        int sLen = 1;
        for (MeshScene group : scenes) {
            String sceneName = group.getSceneName();
            if (!TextUtils.isEmpty(sceneName)) {
                newScene.add(group);
                sLen+=2;
                try {
                    byte[] bytes = sceneName.getBytes("utf-8");
                    sLen+=1;
                    sLen+=bytes.length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    sLen+=1;
                }
            }
        }



        // Each length is passed together with its filtered list, so the counts cover exactly the
        // names that were kept.
        qrCode.encrypt(meshShare,newGroup,len,newScene,sLen);
        // Dimension values are converted to pixels and truncated to int for the bitmap size.
        int width = (int) getResources().getDimension(R.dimen.qr_width);
        int height = (int) getResources().getDimension(R.dimen.qr_height);
        try {

            strQrCode = qrCode.getQrText();
            Bitmap bitmap = QrCodeUtils.Create2DCode(strQrCode, width, height);
            // If Create2DCode returns null, the image stays empty while the grade text below is
            // still set.
            if (bitmap != null) {
                fragmentQrcodeIvQr.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Grade 1 shows the high-share text; any other grade shows the low-share text.
        fragmentQrcodeTvContext.setText(qrCode.getGrade() == 1 ? R.string.share_high : R.string.share_low);

        // Toolbar and status bar styling apply only when the fragment is hosted by the tag
        // activity.
        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
            tagActivity.tvTitle.setText(SingleBackPage.QR_CODE.getTitle());
            tagActivity.tvTitle.setSupportGradient(true);
            StatusBarUtil.setColor(getActivity(), Color.WHITE, 105);
        }
    }

    /**
     * Opens one socket and starts a thread that sends strQrCode every 3 seconds to port 8003. The
     * address comes from the mesh.qr.broadcast system property, or the limited broadcast address
     * if that property is unset, and the TTL is 4. A failed send is logged and the loop continues;
     * the socket is closed only after isDestroy ends the loop. Errors while creating the socket or
     * resolving the address are logged, and then no thread starts.
     */
    private void sendInfo() {
        try {
            final MulticastSocket multicastSocket = new MulticastSocket();
            multicastSocket.setTimeToLive(4);
            final InetAddress address = InetAddress.getByName(System.getProperty("mesh.qr.broadcast", "255.255.255.255"));

            new Thread() {
                @Override
                public void run() {
                    super.run();

                    while (!isDestroy) {
                        try {

                            // getBytes without a charset uses the platform default encoding.
                            byte[] bb = strQrCode.getBytes();
                            DatagramPacket packet = new DatagramPacket(bb, bb.length, address, 8003);
                            multicastSocket.send(packet);
                            Log.e("sendInfo", "发送广播完毕");
                        } catch (Exception e) {
                            Log.e("sendInfo", "发送广播异常1：" + e.getMessage());
                            e.printStackTrace();
                        }
                        SystemClock.sleep(3000);
                    }
                    multicastSocket.close();
                }
            }.start();

        } catch (Exception e) {
            Log.e("sendInfo", "发送广播异常2:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Starts a thread that sends strQrCode to port 8091 on the given server every 2 seconds, or 3
     * seconds after a failed send, until isDestroy is set. Unlike sendInfo, it never closes the
     * socket, which stays with the caller.
     */
    private void sendData(final DatagramSocket theSocket, final InetAddress server) throws IOException {
        new Thread() {
            @Override
            public void run() {
                super.run();

                while (!isDestroy) {
                    try {
                        String content = strQrCode;
                        Log.e("sendData", "---发送的内容为---：" + content);
                        DatagramPacket theOutput = new DatagramPacket(
                                content.getBytes(), content.length(), server, 8091);
                        theSocket.send(theOutput);
                        SystemClock.sleep(2000);

                    } catch (IOException e) {
                        Log.e("sendData", "---发送的内容异常---：" + e.getMessage());
                        e.printStackTrace();
                        SystemClock.sleep(3000);
                    }

                }
            }
        }.start();

    }


}
