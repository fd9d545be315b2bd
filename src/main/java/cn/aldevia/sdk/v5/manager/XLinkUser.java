/*
 * Holds one user's access token, refresh token, auth string and uid, and serves the tokens through
 * XLinkAuthProvider.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.restful.XLinkAuthProvider;

public  class  XLinkUser implements XLinkAuthProvider {
    private String mAccessToken;
    private String mRefreshToken;
    private String mAuthString;
    private int    mUid;

    @Override
    public String getAccessToken() {
        return mAccessToken;
    }

    @Override
    public String getRefreshToken() {
        return mRefreshToken;
    }

    public int getAppId() {
        // Returns the same mUid field as getUid.
        return mUid;
    }

    @Override
    public void setAccessToken(String accessToken) {
        // A null argument is stored as an empty string, so after any call to this setter
        // getAccessToken does not return null.
        mAccessToken = wrapEmptyString(accessToken);
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        // Stored as given, so unlike the access token it may be null.
        mRefreshToken = refreshToken;
    }

    @Override
    public void onReauthorization() {
    }

    public  String getAuthString(){
        return mAuthString;
    }

    public void setAuthString(String token) {
        mAuthString = wrapEmptyString(token);
    }

    private String wrapEmptyString(String str) {
        if (str == null) {
            // Reports the null on standard error and substitutes an empty string in its place.
            System.err.println("xLinkUser set string value is null");
            str = "";
        }
        return str;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }
}
