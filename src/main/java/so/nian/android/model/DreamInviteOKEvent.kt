/*
 * Immutable holder of one integer state, compared by value.
 */
package so.nian.android.model

data class DreamInviteOKEvent(val state: Int)
