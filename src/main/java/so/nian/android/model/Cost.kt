/*
 * Immutable wrapper holding a cost as a String, not a number.
 */
package so.nian.android.model

data class Cost(val cost: String)
