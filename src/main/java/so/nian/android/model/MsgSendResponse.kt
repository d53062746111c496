package so.nian.android.model

/**
 * All fields are var, so reassigning any of them changes hashCode after construction.
 */
data class MsgSendResponse(var success: String, var msgid: String, var lastdate: String)
