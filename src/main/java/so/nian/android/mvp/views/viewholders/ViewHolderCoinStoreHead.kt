/*
 * Caches the coin-store header's total text and buy button, found once when the holder is built.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView

import so.nian.android.R

class ViewHolderCoinStoreHead(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Reads the layout id allcoin, not coin.
     */
    val coin = view.findViewById(R.id.allcoin) as TextView
    val buy = view.findViewById(R.id.buy) as Button
}
