/*
 * Mutable reply carrying status, error, message and data, every one a string.
 */
package so.nian.android.model

data class WechatPayResponse(var status: String, var error: String,
                             var message: String, var data: String)
