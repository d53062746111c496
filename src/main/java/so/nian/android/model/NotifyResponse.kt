/*
 * Holds three mutable strings for reply, like and news notice values.
 */
package so.nian.android.model

data class NotifyResponse(
    var notice_reply:String,
    var notice_like:String,
    var notice_news:String
)
