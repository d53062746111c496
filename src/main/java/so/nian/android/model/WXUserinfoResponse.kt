/*
 * Holds eight profile values, all mutable strings, with generated equality and copying.
 */
package so.nian.android.model

data class WXUserinfoResponse(var openid: String, var nickname: String, var sex: String, var province: String,
                         var city: String, var country: String, var headimgurl: String, var unionid: String)
