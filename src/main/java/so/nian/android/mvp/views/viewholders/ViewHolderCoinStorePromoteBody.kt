/*
 * Caches the title, time range, private-flag text and image of a coin-store promote body row, each
 * found once at construction.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import so.nian.android.R

class ViewHolderCoinStorePromoteBody(view: View) : RecyclerView.ViewHolder(view) {
    val title = view.findViewById(R.id.title) as TextView
    val timeRange = view.findViewById(R.id.timerange) as TextView
    val privateFlag = view.findViewById(R.id.privateflag) as TextView
    val image = view.findViewById(R.id.image) as ImageView
}
