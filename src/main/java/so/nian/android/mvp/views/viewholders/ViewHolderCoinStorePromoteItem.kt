/*
 * Caches the views of a coin-store promote row, found once when the holder is built.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import so.nian.android.R

class ViewHolderCoinStorePromoteItem(view: View) : RecyclerView.ViewHolder(view) {
    val coin = view.findViewById(R.id.coin) as TextView
    val title = view.findViewById(R.id.title) as TextView
    /**
     * desc is read from the layout id subdesc, not desc.
     */
    val desc = view.findViewById(R.id.subdesc) as TextView
    val action = view.findViewById(R.id.action) as Button
    val dateLayout = view.findViewById(R.id.datelayout) as LinearLayout
}
