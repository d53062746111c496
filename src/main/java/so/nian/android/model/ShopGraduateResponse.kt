/*
 * Read-only response holding integer status and error codes beside a Graduate payload.
 */
package so.nian.android.model

data class ShopGraduateResponse(
    val status: Int,
    val error: Int,
    val data: Graduate

)
