/*
 * Immutable event value carrying only an integer state code field.
 */
package so.nian.android.model

data class WXPayEvent(
    val state: Int
)
