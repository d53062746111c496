/*
 * Callbacks a presenter uses to show loading, the list, an empty state, errors and single-item
 * refreshes.
 */
package so.nian.android.mvp.view

import so.nian.android.model.ContactUser
import so.nian.mvp.views.View

interface FindContactsView : View {

    fun loading(loading : Boolean)

    fun showEmpty()

    fun showError(msg : String)

    fun showList(list : MutableList<ContactUser>)

    fun listItemUpdate()

}
