/*
 * Immutable pair of an integer state and an email string.
 */
package so.nian.android.model

data class EmailBindEvent(val state: Int, val email: String)
