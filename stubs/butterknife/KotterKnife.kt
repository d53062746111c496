/*
 * Stand-in for kotterknife's butterknife.bindView (Kotlin property delegates that find a view by id
 * the first time the property is read).
 */
package butterknife

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> =
    LazyView(id) { activity -> activity.findViewById<View>(id) }

/** Also serves DialogFragment; the fragment's view must exist when the property is first read. */
fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> =
    LazyView(id) { fragment -> fragment.view!!.findViewById<View>(id) }

private class LazyView<T, V : View>(private val id: Int, private val find: (T) -> View?) : ReadOnlyProperty<T, V> {
    private var value: V? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        return value ?: (find(thisRef) as V? ?: throw IllegalStateException("View ID $id for '${property.name}' not found."))
            .also { value = it }
    }
}
