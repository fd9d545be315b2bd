package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.api.app.UserApi;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkHttpProxy;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;

/**
 * Checks that the access token is still accepted by reading the user's info with it. An expired
 * token fails with the server's error code (e.g. 4031021), which XLinkCloudConnectionManager
 * acts on.
 */
public class XLinkCheckAccessTokenTask extends XLinkHttpTask<UserApi.UserInfoResponse, UserApi.UserInfoResponse> {

    private XLinkCheckAccessTokenTask(Builder builder) {
        super(builder);
    }

    @Override
    protected HttpRunnable<UserApi.UserInfoResponse> createRequest() {
        return XLinkHttpProxy.getInstance().getUserInfo(XLinkUserManager.getInstance().getUid());
    }

    @Override
    protected void onResponse(UserApi.UserInfoResponse body) {
        setResult(body);
    }

    @Override
    public String getTaskName() {
        return "XLinkCheckAccessTokenTask";
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends Task.Builder<XLinkCheckAccessTokenTask, Builder, UserApi.UserInfoResponse> {
        private Builder() {
        }

        /**
         * How long the check may wait for the server, in ms.
         */
        public Builder setDependenceTimeout(int timeout) {
            return setTimeout(timeout);
        }

        @Override
        public XLinkCheckAccessTokenTask build() {
            return new XLinkCheckAccessTokenTask(this);
        }
    }
}
