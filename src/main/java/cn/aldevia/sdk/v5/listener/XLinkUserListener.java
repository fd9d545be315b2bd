package cn.aldevia.sdk.v5.listener;

/**
 * The signed-in user was logged out, and why.
 */
public interface XLinkUserListener {

    enum LogoutReason {
        /** logout() was called */
        USER_LOGOUT,
        /** the access token could not be refreshed */
        TOKEN_EXPIRED,
        /** the same account signed in elsewhere */
        SINGLE_SIGN_KICK_OFF
    }

    void onUserLogout(LogoutReason reason);
}
