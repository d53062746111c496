/*
 * Holds one notification record; only invited and followed are var and can change after
 * construction, while every other field stays fixed.
 */
package so.nian.android.model

data class NianNotification(
    val cid: String,
    val cname: String,
    val content: String,
    val cuid: String,
    val dream: String,
    val dreamtitle: String,
    val id: String,
    val image: String,
    var invited: Int,
    val isConfirm: Int,
    val isread: Int,
    val lastdate: Long,
    val step: String,
    val type: Int,
    var followed: Int
)
