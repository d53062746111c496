/*
 * Caches the users image of a dream-steps header row; reassigning view later does not refresh it.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import so.nian.android.R

class ViewHolderDreamStepsHeadUsers(var view: View) : RecyclerView.ViewHolder(view) {
    val usersimage = view.findViewById(R.id.usersimage) as ImageView
}
