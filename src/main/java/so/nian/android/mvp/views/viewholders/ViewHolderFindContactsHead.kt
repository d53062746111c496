/*
 * Caches a header row's share layout, found once when the holder is built, so the adapter can bind
 * it without repeated view lookups.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import so.nian.android.R

class ViewHolderFindContactsHead(var view: View) : RecyclerView.ViewHolder(view) {
    val shareLayout:LinearLayout
    val mView:View = view
    init {
        shareLayout = view.findViewById(R.id.sharelayout) as LinearLayout
    }
}
