/*
 * Single mutable integer; data class equality tracks its current value.
 */
package so.nian.android.model

data class Graduate(var graduate: Int)
