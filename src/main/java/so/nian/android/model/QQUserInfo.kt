/*
 * Immutable record of three strings; equality, hashing and copy() compare all three.
 */
package so.nian.android.model

data class QQUserInfo(
    val ret: String,
    val nickname: String,
    val openid: String
)
