package so.nian.android.ext

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import so.nian.model.local.SPrefsApi

/**
 * Property delegate over SharedPreferences: reads and writes the string under [name], with
 * [default] when nothing is stored, in the signed-in user's file "ksp_<uid>" (where the Java screens
 * read the same keys, e.g. the sticker list). The preferences are opened on first use, so an
 * Activity may create it in a property initializer.
 */
class Preference(val context: Context, val name: String, private val default: String) : ReadWriteProperty<Any?, String> {

    private val prefs: SharedPreferences by lazy { context.getSharedPreferences("ksp_" + SPrefsApi.getUID(context), Context.MODE_PRIVATE) }

    override fun getValue(thisRef: Any?, property: KProperty<*>): String = prefs.getString(name, default) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        prefs.edit().putString(name, value).apply()
    }
}
