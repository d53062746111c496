/*
 * Holds access token, expiry, refresh token, openid, scope and unionid strings.
 */
package so.nian.android.model

data class WXAccessTokenResponse(
    var access_token: String,
    var expires_in: String,
    var refresh_token: String,
    var openid: String,
    var scope: String,
    var unionid: String
)
