/*
 * Caches a dream-steps header row's users button and cross image once; reassigning view later does
 * not refresh them.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView

import so.nian.android.R

class ViewHolderDreamStepsHeadUsersBtn(var view: View) : RecyclerView.ViewHolder(view) {
    val usersBtn = view.findViewById(R.id.usersbtn) as Button
    val cross = view.findViewById(R.id.cross) as ImageView
}
