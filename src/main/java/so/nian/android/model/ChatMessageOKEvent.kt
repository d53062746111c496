/*
 * Holds a type, an Int id and a url string; equality compares all three.
 */
package so.nian.android.model

data class ChatMessageOKEvent(val type:Int,val id:Int,val url:String)
