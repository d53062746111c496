/*
 * Read-only response holding integer status and error codes beside a PromoteDreams payload.
 */
package so.nian.android.model

data class ShopPromoteResponse(
    val status: Int,
    val error: Int,
    val data: PromoteDreams

)
