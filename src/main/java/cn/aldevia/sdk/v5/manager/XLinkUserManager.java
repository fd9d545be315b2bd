/*
 * Keeps one user session for the whole SDK: a lazily created singleton wraps a single XLinkUser
 * and serves its tokens, auth string, uid and app id to the REST auth providers. Per-plugin access
 * tokens live in a separate concurrent map. Each setter writes to the user when one exists and
 * then calls updateUserInstance, which pushes auth string and uid into the core config. The three
 * logout paths share cleanBeforeLogout, which blanks credentials, then disconnect or stop the SDK
 * and report the reason to the registered listener. Pairing-session info is uploaded or removed
 * through the HTTP proxy, and every callback is relayed to the caller's optional listener.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.restful.XLinkAuthProvider;
import cn.aldevia.restful.XLinkPluginAuthProvider;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.restful.api.plugin.PluginTypeEnum;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.http.HttpCallback;
import cn.aldevia.sdk.common.http.HttpRequest;
import cn.aldevia.sdk.common.http.HttpResponse;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.java.inner.PairingReadable;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.v5.listener.XLinkUserListener;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户管理类
 */
public class XLinkUserManager implements XLinkAuthProvider, XLinkPluginAuthProvider {

    private static final String TAG = "UserManager";

    /**
     * Passes a positive id through unchanged; zero or a negative id falls back to the session uid.
     * For example, checkUserId(-1) with session uid 42 gives 42, and gives -1 when there is no
     * user.
     */
    public static int checkUserId(int userId) {
        if (userId > 0) {
            return userId;
        }
        return XLinkUserManager.getInstance().getUid();
    }

    /**
     * Null plugin types are filtered out in the accessors before they reach the map, since a
     * ConcurrentHashMap does not accept null keys.
     */
    private Map<PluginTypeEnum, String> mPluginAccessTokens = new ConcurrentHashMap<>();

    /**
     * Created by init in the constructor and recreated by cleanBeforeLogout if it is null; setUser
     * can still replace it with any value, including null.
     */
    private XLinkUser mUser;
    private XLinkUserListener mListener;

    /**
     * Runs once, through LazyHolder, so the session starts with an empty XLinkUser rather than
     * null.
     */
    private XLinkUserManager() {
        init();
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, which gives thread-safe
     * lazy creation without explicit locking.
     */
    private static class LazyHolder {
        private static final XLinkUserManager INSTANCE = new XLinkUserManager();
    }

    public XLinkUser getUser() {
        return mUser;
    }

    /**
     * Replacing the user also refreshes the core config; with a null user, that config receives a
     * null auth string and uid -1.
     */
    public void setUser(XLinkUser user) {
        this.mUser = user;
        updateUserInstance();
    }

    public void setCloudAuthString(String authString) {
        if (null != mUser) {
            mUser.setAuthString(authString);
        }
        // The config is refreshed even when there is no user to hold the new value.
        updateUserInstance();
    }

    @Override
    public void setAccessToken(String accessToken) {
        if (null != mUser) {
            mUser.setAccessToken(accessToken);
        }
        updateUserInstance();
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        if (null != mUser) {
            mUser.setRefreshToken(refreshToken);
        }
        updateUserInstance();
    }

    @Override
    public void onReauthorization() {
        if (null != mUser) {
            mUser.onReauthorization();
        }
        tokenExpired();
    }

    /**
     * Returns 0 without a user, and isUserAuthorized treats 0 as not authorized.
     */
    public int getAppId() {
        if (null != mUser) {
            return mUser.getAppId();
        }
        return 0;
    }

    @Override
    public String getPluginAppId(PluginTypeEnum pte) {
        // Plugin ids come from the SDK's API config, not from the user session.
        return XLinkSDK.getConfig().getXLinkApiConfig().getPluginId(pte);
    }

    @Override
    public String getPluginAccessToken(PluginTypeEnum pte) {
        if (pte == null) {
            return null;
        }
        return mPluginAccessTokens.get(pte);
    }

    @Override
    public void setPluginAccessToken(PluginTypeEnum pte, String token) {
        if (pte == null) {
            return;
        }
        mPluginAccessTokens.put(pte, token);
    }

    @Override
    public String getAccessToken() {
        if (mUser != null) {
            return mUser.getAccessToken();
        }
        return null;
    }

    @Override
    public String getRefreshToken() {
        if (mUser != null) {
            return mUser.getRefreshToken();
        }
        return null;
    }

    public void setUid(int uid) {
        if (null != mUser) {
            mUser.setUid(uid);
        }
        updateUserInstance();
    }

    /**
     * -1 means there is no user; cleanBeforeLogout instead keeps the user and sets its uid to 0.
     */
    public int getUid() {
        if (null != mUser) {
            return mUser.getUid();
        }
        return -1;
    }

    public String getAuthString() {
        if (null != mUser) {
            return mUser.getAuthString();
        }
        return null;
    }

    /**
     * Deletes the cloud-side subscription record only when the device's MAC has a valid pairing
     * session, deviceId is positive and the protocol version is 6 or higher. Otherwise it returns
     * without calling the listener at all. userId is used as given and is not routed through
     * checkUserId.
     */
    public void removeDeviceSubscribedInfo(final int userId, final int deviceId, final XLinkCoreDevice device, final HttpCallback listener) {
        final String macAddress = device.getMacAddress();
        XLog.d(TAG, "remove pairing info:" + macAddress);
        PairingReadable ps = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(macAddress);
        if (ps == null) {
            return;
        }

        boolean valid = ps.isPairingSessionValid();
        if (!valid) {
            return;
        }

        if (deviceId <= 0) {
            return;
        }

        // Unlike uploadDeviceSubscribedInfo, this checks the version held by ProtocolManager, not
        // the device's own protocol version.
        int protocolVersion = ProtocolManager.getInstance().getProtocolVersion();
        if (protocolVersion < 6) {
            return;
        }

        // Each outcome is logged with the MAC address and then forwarded unchanged to the optional
        // caller listener.
        XLinkHttpProxy.getInstance().deleteDeviceSubscribedInfo(userId, deviceId)
                .enqueue(new HttpCallback<String>() {
                    @Override
                    public void onSuccess(HttpRunnable<String> runnable, HttpResponse<String> response) {
                        XLog.d(TAG, "remove device pairing info success:" + macAddress);
                        if (listener != null) {
                            listener.onSuccess(runnable, response);
                        }
                    }

                    @Override
                    public void onError(HttpRunnable<String> runnable, HttpResponse<String> response, Throwable t) {
                        XLog.d(TAG, "remove device pairing info fail:" + macAddress);
                        if (listener != null) {
                            listener.onError(runnable, response, t);
                        }
                    }

                    @Override
                    public void onCancel(HttpRunnable<String> runnable, HttpRequest request) {
                        if (listener != null) {
                            listener.onCancel(runnable, request);
                        }
                    }
                });
    }

    /**
     * Returns true once a request is enqueued, not when it succeeds. It returns false when the
     * session uid is not positive, and for protocol 6 or higher also when deviceId is not positive
     * or the pairing session is missing or invalid. For example, with no user the uid is -1 and
     * the result is false at once.
     */
    public boolean uploadDeviceSubscribedInfo(int deviceId, XLinkCoreDevice device, final HttpCallback listener) {
        // Passing -1 forces checkUserId to fall back to the session uid.
        int userId = XLinkUserManager.checkUserId(-1);
        if (userId <= 0) {
            return false;
        }

        XLog.d(TAG, "doUploadPairingInfo begin");
        // Devices on protocol 6 or higher register their own pairing session per device; older
        // devices upload the whole pairing table as a user property.
        int protocolVersion = device.getProtocolVersion();
        if (protocolVersion >= 6) {
            final String macAddress = device.getMacAddress();
            PairingReadable ps = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(macAddress);
            if (deviceId <= 0 || ps == null || !ps.isPairingSessionValid()) {
                return false;
            }
            XLinkHttpProxy.getInstance().setDeviceSubscribedInfo(userId, deviceId, ps)
                    .enqueue(new HttpCallback<DeviceApi.DeviceInfo>() {
                        @Override
                        public void onSuccess(HttpRunnable<DeviceApi.DeviceInfo> runnable, HttpResponse<DeviceApi.DeviceInfo> response) {
                            XLog.d(TAG, "upload pair info from v6 success" + response.getBody());
                            if (listener != null) {
                                listener.onSuccess(runnable, response);
                            }
                        }

                        @Override
                        public void onError(HttpRunnable<DeviceApi.DeviceInfo> runnable, HttpResponse<DeviceApi.DeviceInfo> response, Throwable t) {
                            XLog.d(TAG, "upload pair info from v6 fail" + (t != null ? t.getMessage() : ""));
                            if (listener != null) {
                                listener.onError(runnable, response, t);
                            }
                        }

                        @Override
                        public void onCancel(HttpRunnable<DeviceApi.DeviceInfo> runnable, HttpRequest request) {
                            if (listener != null) {
                                listener.onCancel(runnable, request);
                            }
                        }
                    });
        } else {
            // This legacy path uses neither deviceId nor the device.
            uploadSubscribedInfo2Property(userId, listener);
        }

        return true;
    }

    private void uploadSubscribedInfo2Property(int userId, final HttpCallback listener) {
        // Serializes all pairing sessions known to the core manager into one JSON value, not only
        // this device's session.
        String pairInfoJson = XLinkCoreDeviceManager.getInstance().generatePairInfoJson();
        XLinkHttpProxy.getInstance().setUserProperty(userId, pairInfoJson)
                .enqueue(new HttpCallback<String>() {
                    @Override
                    public void onSuccess(HttpRunnable<String> runnable, HttpResponse<String> response) {
                        XLog.d(TAG, "upload pair info success and try connect and subscribe device");
                        if (listener != null) {
                            listener.onSuccess(runnable, response);
                        }
                    }

                    @Override
                    public void onError(HttpRunnable<String> runnable, HttpResponse<String> response, Throwable t) {
                        XLog.d(TAG, "upload pairing info fail: " + response.getRawStr());
                        if (listener != null) {
                            listener.onError(runnable, response, t);
                        }
                    }

                    @Override
                    public void onCancel(HttpRunnable<String> runnable, HttpRequest request) {
                        if (listener != null) {
                            listener.onCancel(runnable, request);
                        }
                    }
                });
    }

    public void setUserManagerListener(XLinkUserListener listener) {
        this.mListener = listener;
    }

    public void init() {
        initUser();
    }

    /**
     * Reads its values through the singleton accessor, so it reflects the instance's current user.
     * A uid of -1 is also written as the text "-1".
     */
    public void updateUserInstance() {
        XLinkCoreConfig.getInstance()
                .setAuthString(getInstance().getAuthString())
                .setUserId(getInstance().getUid())

                .setUserIdText(String.valueOf(getInstance().getUid()));
    }

    /**
     * A user counts as authorized only if it exists, has a positive app id and has a non-empty
     * auth string. After cleanBeforeLogout the auth string is empty, so this returns false.
     */
    public boolean isUserAuthorized() {
        return mUser != null
                &&
                mUser.getAppId() > 0
                && !StringUtil.isEmpty(mUser.getAuthString());
    }

    /**
     * Creates a user only when none exists, so repeated calls keep the current session.
     */
    public void initUser() {
        if (mUser == null) {
            mUser = new XLinkUser();
        }
    }

    /**
     * Explicit logout only disconnects the cloud link, while kick-off and token expiry stop the
     * whole SDK. In all three paths, credentials are cleared before the listener is told.
     */
    public void logout() {
        cleanBeforeLogout();
        XLinkSDK.disconnectCloud();
        if (null != mListener) {
            mListener.onUserLogout(XLinkUserListener.LogoutReason.USER_LOGOUT);
        }
    }

    /**
     * Package-private; it reports SINGLE_SIGN_KICK_OFF after clearing credentials and stopping the
     * SDK.
     */
    void singleSignKickOff() {
        cleanBeforeLogout();
        XLinkSDK.stop();
        if (null != mListener) {
            mListener.onUserLogout(XLinkUserListener.LogoutReason.SINGLE_SIGN_KICK_OFF);
        }
    }

    public void tokenExpired() {
        cleanBeforeLogout();
        XLinkSDK.stop();
        if (null != mListener) {
            mListener.onUserLogout(XLinkUserListener.LogoutReason.TOKEN_EXPIRED);
        }
    }

    /**
     * Keeps the existing user object and its app id but blanks the tokens and auth string and sets
     * uid to 0. The core config is not refreshed here.
     */
    public void cleanBeforeLogout() {
        XLog.d(TAG, "clean user info");
        if (mUser != null) {
            mUser.setRefreshToken("");
            mUser.setAccessToken("");
            mUser.setAuthString("");
            mUser.setUid(0);
        } else {
            mUser = new XLinkUser();
        }
    }

    public static XLinkUserManager getInstance() {
        return LazyHolder.INSTANCE;
    }
}
