/*
 * Lets the user pick a Wi-Fi network and send its name and password to a gateway with a multicast
 * smart-link broadcast. A BroadcastReceiver registered in onCreate listens for Wi-Fi state,
 * connection and scan broadcasts. Tapping the network field starts a scan, and when results arrive
 * refreshLocalWifiListData collapses them by SSID and shows them in the PopWifi drop-down. Picking
 * an entry sets ssid and bssid and refreshes the field. The confirm button starts the linker,
 * whose listener finishes the activity with RESULT_OK on completion or shows a timeout dialog.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.lidroid.xutils.util.LogUtils;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.PopMenu;
import com.recycler.XAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GatewayNetSettingFragment extends BaseGatewayFragment {

    /**
     * Argument key for the MAC of the gateway being configured; onCreate ends the page when
     * arguments exist but this value is empty, and onLinked compares module MACs against it.
     */
    public static final String BUNDLE_GATEWAY_MAC = "gateway_mac";

    public static final String WIFI_AUTH_OPEN = "";
    public static final String WIFI_AUTH_ROAM = "[ESS]";

    EditText ettNetwork;
    EditText ettNetworkPassword;

    /**
     * Smart-link timeout in milliseconds: 45 * 1000 = 45000, that is 45 seconds, passed to
     * setTimeoutPeriod in initView.
     */
    private static final int TIMEOUT_SMART_LINKER = 45 * 1000;
    private MulticastSmartLinker smartLinker;
    private WifiManager wifiManager = null;
    //接收wifi广播
    private WifiBroadcastReceiver wifiReceiver;
    private PopWifi popWifi;
    /**
     * Pop-up width in pixels: screen width minus the left and right page padding, computed in
     * initView and returned by PopWifi.popWidth.
     */
    private int width = 0;
    /**
     * Name of the chosen network without quotes; refreshInfo shows it in ettNetwork, and it is
     * blanked while Wi-Fi is being disabled.
     */
    private String ssid = null;
    private String bssid = null;
    private String mac = null;

    /**
     * Handles the three actions registered in openWifiBroadcast; only a scan-results broadcast
     * fills and shows the network pop-up.
     */
    final class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                refreshLocalWifiListData();
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra defaults to 0, which equals WIFI_STATE_DISABLING, so such a
                // broadcast takes the disabling branch.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        LogUtils.d("已经关闭");
                        break;
                    // While Wi-Fi shuts down, the chosen network and typed password are dropped,
                    // the field is blanked, and the scan spinner and open pop-up are closed, since
                    // any scan results no longer apply.
                    case WifiManager.WIFI_STATE_DISABLING:
                        LogUtils.d("正在关闭");
                        ssid = "";
                        bssid = "";
                        ettNetworkPassword.setText("");
                        refreshInfo();
                        mLoadingDialog.stop();
                        popWifi.dismiss();
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        LogUtils.d("已经打开");
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        LogUtils.d("正在打开");
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        LogUtils.d("未知状态");
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                } else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                } else if (NetworkInfo.State.CONNECTING == networkInfo.getState()) {
                } else {
                    NetworkInfo.State state = networkInfo.getState();
                }

            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mac stays null; with arguments an empty MAC ends the page at once,
        // since onLinked needs a gateway MAC to match.
        if (getArguments() != null) {
            mac = getArguments().getString(BUNDLE_GATEWAY_MAC);
            if (TextUtils.isEmpty(mac)) {
                mBaseActivity.finish();
            }
        }
        // Paired with closeWifiBroadcast in onDestroyView, so broadcasts are handled from creation
        // until the view is destroyed.
        openWifiBroadcast();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeWifiBroadcast();
        // The linker is a shared instance from getInstance, so the listener is detached before
        // stopping to keep later callbacks from reaching this fragment after its views are gone.
        if (smartLinker != null) {
            smartLinker.setOnSmartLinkListener(null);
            smartLinker.stop();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_net_setting;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080-pixel-wide screen with 16-pixel padding on each side gives 1080 - 16
        // - 16 = 1048.
        width = (int) (dm.widthPixels - getResources().getDimension(R.dimen.page_padding_left) - getResources().getDimension(R.dimen.page_padding_right));
        // A null key listener blocks typing, so the text comes only from refreshInfo, and a tap on
        // the field starts a scan through the bound click handler.
        ettNetwork.setKeyListener(null);

        popWifi = new PopWifi(getActivity());
        popWifi.setOnItemSelectedListener(new PopMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View popView, Object itemValue, int pos) {
                if (getActivity().isFinishing()) {
                    return;
                }
                ScanResult info = (ScanResult) itemValue;
                String auth = "";
                if (info.capabilities != null) {
                    auth = info.capabilities.trim();
                    if (auth.equals(WIFI_AUTH_OPEN)) {
                    } else if (auth.equals(WIFI_AUTH_ROAM)) {
                    }
                }
                // ScanResult.SSID carries no surrounding quotes, so unlike getSSID no stripping is
                // needed here.
                ssid = info.SSID;
                bssid = info.BSSID;
                refreshInfo();
            }

            @Override
            public void onDismiss() {
                popWifi.getmAdapter().clear();
            }
        });
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getSSID then refreshInfo prefill the field with the network the phone is connected to,
        // if any.
        getSSID();
        refreshInfo();
        smartLinker = MulticastSmartLinker.getInstance();
        smartLinker.setMixType(2);
        smartLinker.setTimeoutPeriod(TIMEOUT_SMART_LINKER);
        smartLinker.setOnSmartLinkListener(new OnSmartLinkListener() {

            @Override
            public void onLinked(SmartLinkedModule module) {
                // Only the module whose MAC matches this gateway stops the linker; other devices
                // answering the broadcast are ignored.
                if (mac.equals(module.getMac())) {
                    LogUtils.i(module.getMac());
                    smartLinker.stop();
                }
            }

            @Override
            public void onCompleted() {
                // The result is delivered only after the loading dialog closes: its dismiss
                // listener sets RESULT_OK and finishes, so the listener must be set before stop is
                // called.
                mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent();
                        mBaseActivity.setResult(Activity.RESULT_OK, intent);
                        mBaseActivity.finish();
                    }
                });
                mLoadingDialog.stop();
            }

            @Override
            public void onTimeOut() {
                mLoadingDialog.stop();
                // A timeout leaves the page open, so the user can retry with another password.
                showConfirmDialog(R.string.title_gateway_setting_network, R.string.error_timeout, null);
            }
        });
    }

    public void onClickFragmentGatewayNetworkSetting(View view) {
        switch (view.getId()) {
            case R.id.fragment_gateway_net_setting_net:
                if(wifiManager ==null){
                    mBaseActivity.showShortToast(R.string.error_unknown);
                    return;
                }
                if (!wifiManager.isWifiEnabled()) {
                    mBaseActivity.showShortToast(R.string.error_wifi_close);
                    return;
                }

                mLoadingDialog.start();
                // The spinner started above is stopped by refreshLocalWifiListData when
                // SCAN_RESULTS_AVAILABLE_ACTION arrives, or by the receiver's disabling branch.
                wifiManager.startScan();
                break;
            case R.id.fragment_gateway_net_setting_confirm:
                final String netname = ettNetwork.getText().toString();

                if (TextUtils.isEmpty(netname)) {
                    mBaseActivity.showShortToast(R.string.select_netword);
                    return;
                }

                try {
                    LogUtils.i(System.currentTimeMillis() + "");
                    // The password is trimmed but the network name is sent as shown. The loading
                    // dialog starts only if start returns normally; a thrown exception is just
                    // printed, so no dialog appears.
                    smartLinker.start(getContext(), ettNetworkPassword.getText().toString().trim(), netname);
                    mLoadingDialog.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * WifiInfo.getSSID wraps a valid UTF-8 name in double quotes, so "Home" (6 characters) is
     * stored as Home. An unquoted value leaves this.ssid unchanged. bssid is overwritten whenever
     * connection info is returned.
     */
    public void getSSID() {
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                bssid = wifiInfo.getBSSID();
                // Requiring a length above 2 keeps a bare pair of quotes from being stored as an
                // empty name.
                if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
                    this.ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }
    }

    /**
     * 注册Wifi扫描结束广播
     */
    private void openWifiBroadcast() {
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // 监听wifi是开关变化的状态
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // 监听wifi连接状态广播,是否连接了一个有效路由
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        //监听wifi列表变化（开启一个热点或者关闭一个热点）
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        getActivity().registerReceiver(wifiReceiver, filter);
    }

    /**
     * 关闭Wifi扫描结束广播
     */
    private void closeWifiBroadcast() {
        if (wifiReceiver != null) {
            getActivity().unregisterReceiver(wifiReceiver);
        }
        // Once nulled, a second call skips the unregister step.
        wifiReceiver = null;
    }


    /**
     * 急需刷新列表数据
     */
    private void refreshLocalWifiListData() {
        // Drops the previous list and the scan spinner before reading fresh results.
        popWifi.getmAdapter().clear();
        mLoadingDialog.stop();
        List<ScanResult> listLocalWifiData = wifiManager.getScanResults();
        // Keeps one entry per SSID, the strongest: for two access points named Office at -70 and
        // -50 dBm, the -50 one wins because -50 > -70. LinkedHashMap keeps the order in which each
        // SSID was first seen.
        Map<String, ScanResult> filterMap = new LinkedHashMap<>(listLocalWifiData.size());
        for (ScanResult result : listLocalWifiData) {
            if (filterMap.containsKey(result.SSID)) {
                if (result.level > filterMap.get(result.SSID).level) {
                    filterMap.put(result.SSID, result);
                }
            } else {
                filterMap.put(result.SSID, result);
            }
        }
        popWifi.getmAdapter().append2Bottom(new ArrayList<>(filterMap.values()));
        // Anchored under the network field and sized by popWidth.
        popWifi.showAsDropDown(ettNetwork);
    }

    /**
     * Pushes the current ssid into the network field; a null ssid shows as empty text.
     */
    private void refreshInfo() {
        String password = ettNetworkPassword.getText().toString().trim();
        ettNetwork.setText(ssid);
    }

    /**
     * Network drop-down; mAdapter is set when onCreateAdapter runs, and the fragment fills it
     * through getmAdapter.
     */
    final class PopWifi extends PopMenu {

        private AdapterWifi mAdapter;

        PopWifi(Activity activity) {
            super(activity);
        }

        public AdapterWifi getmAdapter() {
            return mAdapter;
        }

        @Override
        protected View onCreateView() {
            return LayoutInflater.from(mContext).inflate(R.layout.layout_sort_pop, null);
        }

        @Override
        protected ListView findListView(View root) {
            return ((ListView) root.findViewById(R.id.sort_menu_list));
        }

        @Override
        protected BaseAdapter onCreateAdapter() {
            // Assigns and returns in one step, so getmAdapter hands out the same adapter the list
            // displays.
            return mAdapter = new AdapterWifi();
        }

        @Override
        public int popWidth() {
            return width;
        }

        @Override
        public int popHeight() {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * List adapter over scan results that shows one SSID per row.
     */
    final class AdapterWifi extends XAdapter<ScanResult> {

        class ViewHolder {

            TextView wifiName;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

        @Override
        protected View getRealView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused; the holder is kept in the view's tag, so
            // reuse skips the id lookups.
            if (convertView == null) {
                convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.adapter_wifi, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ScanResult info = (ScanResult) getItem(position);
            holder.wifiName.setText(info.SSID);
            return convertView;
        }
    }

}
