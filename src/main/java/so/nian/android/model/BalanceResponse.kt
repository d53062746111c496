/*
 * Wraps BalanceInfo; error and status are Int here, unlike other responses.
 */
package so.nian.android.model

data class BalanceResponse(
        val error: Int,
        val status: Int,
        val data: BalanceInfo
)
