/*
 * Pairs integer status and error codes with a non-null Cost payload.
 */
package so.nian.android.model

data class CostResponse(
    val status: Int,
    val error: Int,
    val data: Cost
)
