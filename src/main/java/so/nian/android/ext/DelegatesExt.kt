/*
 * Builds Preference objects from a context, key and default; both factories construct Preference
 * from identical arguments.
 */
package so.nian.android.ext

import android.content.Context

object DelegatesExt {

    fun preferenceEmojiList(context: Context, name: String, default: String) = Preference(context, name, default)

    fun preference(context: Context, name: String, default: String) = Preference(context, name, default)

}
