/*
 * Caches the coin, title, description and action button of a coin-store VIP row, each looked up
 * once when the holder is built.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView

import so.nian.android.R

class ViewHolderCoinStoreVIPItem(view: View) : RecyclerView.ViewHolder(view) {
    val coin = view.findViewById(R.id.coin) as TextView
    val title = view.findViewById(R.id.title) as TextView
    val desc = view.findViewById(R.id.desc) as TextView
    val action = view.findViewById(R.id.action) as Button
}
