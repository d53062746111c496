/*
 * One comment record; type defaults to 0 when the caller omits it.
 */
package so.nian.android.model

data class Comment(
    var id: String,
    val content: String,
    val uid: String,
    val user: String,
    val lastdate: String,
    val member: Int,
    val type: Int = 0
)
