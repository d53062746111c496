/*
 * Looks up once, in init, a row's avatar, SimpleDraweeView image and time label, plus a send-state
 * icon.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView

import so.nian.android.R

class ViewHolderRightGIF(var view: View) : RecyclerView.ViewHolder(view){
    val head:ImageView
    val img:SimpleDraweeView
    val time:TextView
    val sendState:ImageView
    val mView:View = view

    init {
        head = view.findViewById(R.id.head) as ImageView
        img = view.findViewById(R.id.img) as SimpleDraweeView
        time = view.findViewById(R.id.time) as TextView
        // sendState is the only field that ViewHolderLeftGIF lacks, so this holder's layout must
        // also provide a sendstate ImageView.
        sendState = view.findViewById(R.id.sendstate) as ImageView
    }
}
