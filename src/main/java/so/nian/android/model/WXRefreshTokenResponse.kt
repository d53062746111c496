/*
 * Holds access token, expiry, refresh token, openid and scope strings.
 */
package so.nian.android.model

data class WXRefreshTokenResponse(
    var access_token: String,
    var expires_in: String,
    var refresh_token: String,
    var openid: String,
    var scope: String
)
