/*
 * Groups three Auth pairs, one each for wechat, weibo and qq.
 */
package so.nian.android.model

data class AuthKey(
        val wechat: Auth,
        val weibo: Auth,
        val qq: Auth
)
