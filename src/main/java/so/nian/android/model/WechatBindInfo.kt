/*
 * Immutable record pairing a `has` flag with an openid and name.
 */
package so.nian.android.model

data class WechatBindInfo(val has: Boolean, val openid: String, val name: String)
