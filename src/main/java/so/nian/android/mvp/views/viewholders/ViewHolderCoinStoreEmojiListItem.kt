/*
 * Caches the views of one coin-store emoji-list row, looked up once when the holder is built so a
 * recycled row reuses them on rebind. A missing id or a wrong view type makes its cast throw then.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import so.nian.android.R

class ViewHolderCoinStoreEmojiListItem(view: View) : RecyclerView.ViewHolder(view) {
    val image = view.findViewById(R.id.image) as ImageView
    val cardView = view.findViewById(R.id.cardview) as CardView
    val title = view.findViewById(R.id.title) as TextView
    val desc = view.findViewById(R.id.desc) as TextView
    val cost = view.findViewById(R.id.cost) as TextView
    val notfree = view.findViewById(R.id.notfree) as ImageView
    val outlayout = view.findViewById(R.id.outlayout) as RelativeLayout
}
