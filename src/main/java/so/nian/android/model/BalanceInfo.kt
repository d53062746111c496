/*
 * Pairs an integer balance with its WechatBindInfo binding details.
 */
package so.nian.android.model

data class BalanceInfo(
        val balance: Int,
        val wechat: WechatBindInfo
)
