/*
 * Immutable pair of a title string and a content string.
 */
package so.nian.android.model

data class NianNotify(
    val title:String,
    val content:String,
)
