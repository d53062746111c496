/*
 * Pairs an app id with its secret as two mutable strings.
 */
package so.nian.android.model

data class Auth(
        var appid: String,
        var appsecret: String
)
