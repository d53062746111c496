/*
 * Single-field data class holding one mutable integer state, compared by value.
 */
package so.nian.android.model

data class StepsCreateEvent(var state: Int)
