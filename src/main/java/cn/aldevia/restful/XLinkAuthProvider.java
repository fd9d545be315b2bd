package cn.aldevia.restful;

/**
 * Holds the signed-in user's tokens for the REST client: {@link XLinkRestful} sends the access
 * token with every API request. onReauthorization is called when the tokens are no longer
 * accepted and the user must sign in again.
 */
public interface XLinkAuthProvider {

    String getAccessToken();

    void setAccessToken(String accessToken);

    String getRefreshToken();

    void setRefreshToken(String refreshToken);

    void onReauthorization();
}
