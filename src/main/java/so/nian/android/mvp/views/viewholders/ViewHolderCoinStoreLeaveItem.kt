/*
 * Caches the views of a coin-store leave row, including a date text and its enclosing layout, each
 * found once when the holder is built. A missing id makes its cast throw then.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import so.nian.android.R

class ViewHolderCoinStoreLeaveItem(view: View) : RecyclerView.ViewHolder(view) {
    val coin = view.findViewById(R.id.coin) as TextView
    val title = view.findViewById(R.id.title) as TextView
    val desc = view.findViewById(R.id.desc) as TextView
    val date = view.findViewById(R.id.date) as TextView
    val action = view.findViewById(R.id.action) as Button
    val dateLayout = view.findViewById(R.id.datelayout) as LinearLayout
}
