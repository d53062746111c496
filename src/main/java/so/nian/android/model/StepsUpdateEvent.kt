/*
 * Immutable record of an integer type, three strings and a hasNewImage flag.
 */
package so.nian.android.model

data class StepsUpdateEvent(
    val type: Int,
    val stepId: String,
    val content: String,
    val image: String,
    val hasNewImage: Boolean
)
