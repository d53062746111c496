/*
 * Holds one read-only entry: four String fields plus private as an Int.
 */
package so.nian.android.model

data class PromoteDream (val id: String, val image: String, val lastdate: String, val private: Int, val title: String)
