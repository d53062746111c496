/*
 * Caches the views of one coin-store list row, found once at construction so recycled rows skip
 * fresh lookups.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import so.nian.android.R

class ViewHolderCoinStoreItem(view: View) : RecyclerView.ViewHolder(view) {
    val head = view.findViewById(R.id.head) as ImageView
    val name = view.findViewById(R.id.name) as TextView
    val content = view.findViewById(R.id.content) as TextView
    val count = view.findViewById(R.id.count) as TextView
    val outLayout = view.findViewById(R.id.outlayout) as RelativeLayout
    /**
     * shadow and divideline are kept as plain View with no cast, so any view type under those ids
     * fits.
     */
    val shadow: View = view.findViewById(R.id.shadow)
    val divideline: View = view.findViewById(R.id.divideline)
}
