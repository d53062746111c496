/*
 * Immutable event value carrying an integer state and a name string.
 */
package so.nian.android.model

data class WXBindEvent(
    val state: Int,
    val name: String
)
