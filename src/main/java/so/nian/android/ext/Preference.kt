package so.nian.android.ext

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate over SharedPreferences: reads and writes the string under [name], with
 * [default] when nothing is stored. The preferences are opened on first use, so an Activity may
 * create it in a property initializer.
 */
class Preference(val context: Context, val name: String, private val default: String) : ReadWriteProperty<Any?, String> {

    private val prefs: SharedPreferences by lazy { context.getSharedPreferences("default", Context.MODE_PRIVATE) }

    override fun getValue(thisRef: Any?, property: KProperty<*>): String = prefs.getString(name, default) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        prefs.edit().putString(name, value).apply()
    }
}
