/*
 * Mutable pair of a nullable date string and an integer leave.
 */
package so.nian.android.model

data class Leave(var date: String?, var leave: Int)
