/*
 * Carries openid, access_token and expires as read-only Strings.
 */
package so.nian.android.model

data class QQOAuthEvent(val openid: String, val access_token: String, val expires: String)
