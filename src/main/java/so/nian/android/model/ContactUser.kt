/*
 * Contact entry whose name, uid and type stay fixed after construction.
 */
package so.nian.android.model

/**
 * follow is var, so changing it changes equality and hash code.
 */
data class ContactUser(val name:String,val uid: String,val type: Int,var follow: Int)
