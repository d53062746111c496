/*
 * Immutable pair of a code string and an integer position.
 */
package so.nian.android.model

data class LongClickGIFEvent(val code: String, val position: Int)
