/*
 * Immutable value holding an integer type and a String id; data class equality compares both
 * fields.
 */
package so.nian.android.model

data class ChatMessageAutoSendOKEvent(val type:Int,val id:String)
