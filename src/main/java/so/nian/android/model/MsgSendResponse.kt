/*
 * Mutable string triple; @JvmField exposes each property to Java as a public field.
 */
package so.nian.android.model

data class MsgSendResponse(@JvmField var success: String, @JvmField var msgid: String, @JvmField var lastdate: String)
