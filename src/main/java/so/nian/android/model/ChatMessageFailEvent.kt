/*
 * Immutable pair of integer type and id; the id here is an Int, unlike the String id in
 * ChatMessageAutoSendOKEvent.
 */
package so.nian.android.model

data class ChatMessageFailEvent(val type:Int,val id:Int)
