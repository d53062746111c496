/*
 * Immutable pair of a code string and an integer position, compared by value.
 */
package so.nian.android.model

data class SendGIFEvent(
    val code: String,
    val position: Int
)
