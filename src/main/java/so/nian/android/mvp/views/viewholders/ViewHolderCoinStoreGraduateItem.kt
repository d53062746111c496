/*
 * Holds the single action button of a coin-store graduate row, found once at construction.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button

import so.nian.android.R

class ViewHolderCoinStoreGraduateItem(view: View) : RecyclerView.ViewHolder(view) {
    val action = view.findViewById(R.id.action) as Button
}
