/*
 * Immutable holder of a single boolean result, compared by value.
 */
package so.nian.android.model

data class LongClickGIFUpEvent(val res: Boolean)
