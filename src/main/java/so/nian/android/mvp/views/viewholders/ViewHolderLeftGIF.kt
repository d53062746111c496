/*
 * Holds the avatar, Fresco SimpleDraweeView image and time label of one row, all looked up once in
 * init so binding only sets their content.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView

import so.nian.android.R

class ViewHolderLeftGIF(var view: View) : RecyclerView.ViewHolder(view){
    val head:ImageView
    val img:SimpleDraweeView
    val time:TextView
    val mView:View = view

    init {
        head = view.findViewById(R.id.head) as ImageView
        img = view.findViewById(R.id.img) as SimpleDraweeView
        time = view.findViewById(R.id.time) as TextView
    }
}
