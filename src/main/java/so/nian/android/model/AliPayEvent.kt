/*
 * Carries a single integer state value, with no other fields.
 */
package so.nian.android.model

data class AliPayEvent(
        val state: Int
)
