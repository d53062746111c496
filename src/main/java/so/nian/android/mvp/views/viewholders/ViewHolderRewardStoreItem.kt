/*
 * Keeps one row's coin total text and button; the action field maps to the layout's buy id, so
 * click handling on action targets that button.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView

import so.nian.android.R

class ViewHolderRewardStoreItem(view: View) : RecyclerView.ViewHolder(view){
    val allcoin:TextView
    val action:Button

    init {
        allcoin = view.findViewById(R.id.allcoin) as TextView
        action = view.findViewById(R.id.buy) as Button
    }
}
