/*
 * Read-only response holding integer status and error codes beside a Leave payload.
 */
package so.nian.android.model

data class ShopLeaveResponse(
    val status: Int,
    val error: Int,
    val data: Leave

)
