/*
 * Immutable holder of a single phone string, compared by value.
 */
package so.nian.android.model

data class NianContacts(val phone: String)
