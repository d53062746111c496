/*
 * Immutable record pairing a step ID string with an integer change value.
 */
package so.nian.android.model

data class StepCommentUpdateEvent(
    val stepId: String,
    val change: Int
)
