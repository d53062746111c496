/*
 * Immutable event carrying only a name string, which equality compares.
 */
package so.nian.android.model

data class NotifyEvent(
    val name:String,
)
