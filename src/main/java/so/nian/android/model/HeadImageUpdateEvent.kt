/*
 * Immutable holder of one name string, with value-based equality and copy.
 */
package so.nian.android.model

data class HeadImageUpdateEvent(val name: String)
