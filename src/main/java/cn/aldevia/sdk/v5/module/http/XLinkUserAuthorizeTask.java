package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.api.app.UserAuthApi;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkHttpProxy;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

/**
 * Signs a user in by email and password. On success the user id, tokens and cloud auth
 * string go to XLinkUserManager, a cloud session of another id or auth is closed and, when the
 * config asks for it and the SDK is started, the cloud connection is opened; the task completes
 * with the server's answer.
 */
public class XLinkUserAuthorizeTask extends XLinkHttpTask<UserAuthApi.UserAuthResponse, UserAuthApi.UserAuthResponse> {
    private static final String TAG = "XLinkUserAuthorizeTask";

    private final String mCorpId;
    private final String mEmail;
    private final String mPassword;

    private XLinkUserAuthorizeTask(Builder builder) {
        super(builder);
        mCorpId = builder.corpId;
        mEmail = builder.email;
        mPassword = builder.password;
    }

    @Override
    protected HttpRunnable<UserAuthApi.UserAuthResponse> createRequest() {
        if (StringUtil.isEmpty(mCorpId) || StringUtil.isEmpty(mEmail) || StringUtil.isEmpty(mPassword)) {
            setError(new XLinkCoreException("corp id, account or password is empty", 400601));
            return null;
        }
        return XLinkHttpProxy.getInstance().authorizeUser(mCorpId, null, mEmail, mPassword,
                XLinkSDK.getConfig().getAuthResource());
    }

    @Override
    protected void onResponse(UserAuthApi.UserAuthResponse body) {
        XLog.d(TAG, "user authorized: " + body.userId);
        XLinkUserManager userManager = XLinkUserManager.getInstance();
        boolean otherIdentity = userManager.getUid() != body.userId
                || !StringUtil.equals(userManager.getAuthString(), body.authorize);
        userManager.setUid(body.userId);
        userManager.setAccessToken(body.accessToken);
        userManager.setRefreshToken(body.refreshToken);
        userManager.setCloudAuthString(body.authorize);
        if (otherIdentity) {
            // a running cloud session was opened with the previous id and auth: it closes, so the
            // next connection signs in as this user
            CloudMQTTClientManager.getInstance().stop();
        }
        if (XLinkSDK.getConfig().isConnectCloudAfterAuthorizationFinished() && XLinkSDK.isStarted()) {
            XLinkSDK.connectCloud();
        }
        setResult(body);
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends Task.Builder<XLinkUserAuthorizeTask, Builder, UserAuthApi.UserAuthResponse> {
        private String corpId;
        private String email;
        private String password;

        private Builder() {
        }

        public Builder setCorpId(String corpId) {
            this.corpId = corpId;
            return this;
        }

        public Builder setEmail(String email, String password) {
            this.email = email;
            this.password = password;
            return this;
        }

        @Override
        public XLinkUserAuthorizeTask build() {
            return new XLinkUserAuthorizeTask(this);
        }
    }
}
